/*
 * Calls the Notes bookmark provider directly from the test thread and checks both the bookmarks it
 * returns and the folder store read through Ui.storeLabels and NotesNativeCalls. populate returns
 * its list at once, while the store checks after add, remove, rename, move and insert go through
 * Ui.waitUntil with a condition built by storeHas or order. populate keeps its list per folder
 * until the folder is updated, so fresh calls NotesBookmarkProvider.updateBookmarkFolders first
 * when a test needs bookmarks matching the store. Ui.Events listeners record which folder ids were
 * reported as refreshed.
 */
package com.ibm.notes.client.tests;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.rcp.swt.dnd.URIDescriptor;
import com.ibm.rcp.swt.dnd.internal.URLDESCRIPTOR;
import com.ibm.rcp.ui.launcher.IBookmark;
import com.ibm.rcp.ui.launcher.IBookmarkProvider3;
import com.ibm.rcp.ui.launcher.IBookmarkSearchCallback;
import com.ibm.rcp.ui.launcher.LauncherManager;
import com.ibm.rcp.ui.launcher.UrlLauncherContributionItem;
import com.ibm.workplace.noteswc.NotesNativeCalls;
import com.ibm.workplace.noteswc.NoteswcPlugin;
import com.ibm.workplace.noteswc.bookmarks.NotesBookmark;
import com.ibm.workplace.noteswc.bookmarks.NotesBookmarkProvider;
import com.ibm.workplace.noteswc.bookmarks.internal.Activator;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The bookmark provider as the Notes client calls it, off the UI thread, checked in the stand-in's store.
 */
public class ProviderTest {

	private final IBookmarkProvider3 provider = Ui.provider();

	@BeforeEach
	public void settle() throws InterruptedException {
		Ui.idle();
	}

	/**
	 * True when the label's presence in the folder's store equals has, so one helper waits for
	 * arrivals (true) and removals (false).
	 */
	private Callable storeHas(final int folderId, final String label, final boolean has) {
		return new Callable() {
			public Object call() {
				return Boolean.valueOf(Ui.storeLabels(folderId).contains(label) == has);
			}
		};
	}

	/**
	 * Built with createBookmark(folderId, false), i.e. not a folder; it reaches the store only
	 * when passed to add or insert.
	 */
	private IBookmark link(int folderId, String label, String url) {
		IBookmark link = provider.createBookmark(folderId, false);
		link.setLabel(label);
		link.setURL(url);
		return link;
	}

	private List fresh(int folderId) {
		NotesBookmarkProvider.updateBookmarkFolders(folderId);
		return provider.populate(folderId);
	}

	@Test
	public void populatesRootFoldersAndTemporaryFolders() {
		// Root: Workspace is a workspace folder with id -4. The four temporary root folders, and
		// Yesterday in 131, are read only, while Projects is not.
		List root = provider.populate(-1);
		assertTrue(Ui.labels(root).containsAll(Arrays.asList("Mail Folders", "Projects", "Workspace", "History",
				"Internet Explorer Links", "Netscape Links", "Provider")), Ui.labels(root).toString());
		NotesBookmark workspace = (NotesBookmark) Ui.child(root, "Workspace");
		assertTrue(workspace.isWorkspaceFolder());
		assertEquals(-4, workspace.getFolderId());
		for (String temp : new String[] { "Workspace", "History", "Internet Explorer Links", "Netscape Links" }) {
			assertTrue(Ui.child(root, temp).isReadOnly(), temp);
		}
		assertFalse(Ui.child(root, "Projects").isReadOnly());
		assertTrue(Ui.child(provider.populate(131), "Yesterday").isReadOnly());
		assertEquals(Arrays.asList("Alpha Plan"), Ui.labels(provider.populate(21)));
	}

	@Test
	public void unknownFolderIsTemporary() {
		// Folder 33's bookmark comes back flagged temporary; an id with no folder, 4242, gives
		// null.
		List hidden = provider.populate(33);
		assertEquals(Arrays.asList("Hidden Link"), Ui.labels(hidden));
		assertTrue(((NotesBookmark) hidden.get(0)).isTemp());
		assertNull(provider.populate(4242));
	}

	@Test
	public void cachedUntilRefreshed() {
		List before = provider.populate(68);
		// The rename goes to the store only. populate(68) returns the same list object with the
		// old label "Cached" until fresh updates the folder and then shows "Renamed In Notes".
		NotesNativeCalls.rename(69, "Renamed In Notes", null);
		assertSame(before, provider.populate(68));
		assertEquals(Arrays.asList("Cached"), Ui.labels(provider.populate(68)));
		assertEquals(Arrays.asList("Renamed In Notes"), Ui.labels(fresh(68)));
	}

	@Test
	public void startupFolderAndLazyBookmarks() {
		// The startup folder is "Startup" with id 32. Of its children, Lazy Mail is lazy and Lazy
		// Web is not. createPlaceHolder(null) registers Lazy Mail's label and an image under its
		// URL.
		IBookmark startup = provider.getStartupFolder();
		assertEquals("Startup", startup.getLabel());
		assertEquals(32, startup.getFolderId());
		List children = provider.populate(32);
		NotesBookmark mail = (NotesBookmark) Ui.child(children, "Lazy Mail");
		assertTrue(mail.isLazy());
		assertFalse(((NotesBookmark) Ui.child(children, "Lazy Web")).isLazy());
		mail.createPlaceHolder(null);
		assertEquals("Lazy Mail", NoteswcPlugin.getLazyPerspectives().get("notes:///lazy/mail.nsf"));
		assertTrue(NoteswcPlugin.getBookmarkImages().containsKey("notes:///lazy/mail.nsf"));
	}

	@Test
	public void addsBookmarkFolderAndCopy() throws Exception {
		provider.populate(60);
		Ui.Events events = new Ui.Events();
		provider.addBookmarkProviderListener(events);
		IBookmark link = link(60, "New Link", "https://example.com/new");
		// The new link must appear in the store of 60 and, as its last entry, with the given label
		// and URL as a non-folder. The listener must see folder 60 refreshed, and populate then
		// lists it.
		provider.add(link);
		Ui.waitUntil("link added", storeHas(60, "New Link", true));
		NotesNativeCalls.Entry added = last(60);
		assertEquals("New Link", added.label);
		assertEquals("https://example.com/new", added.url);
		assertFalse(added.folder);
		Ui.waitUntil("update event", new Callable() {
			public Object call() {
				return Boolean.valueOf(events.saw(60));
			}
		});
		assertTrue(Ui.labels(provider.populate(60)).contains("New Link"));

		IBookmark folder = provider.createBookmark(60, true);
		folder.setLabel("New Folder");
		provider.add(folder);
		Ui.waitUntil("folder added", storeHas(60, "New Folder", true));
		assertTrue(last(60).folder);

		// createBookmark(65, Web) makes a copy of Web aimed at folder 65, which add then stores
		// there.
		IBookmark copy = provider.createBookmark(65, Ui.child(provider.populate(60), "Web"));
		provider.add(copy);
		Ui.waitUntil("copy added", storeHas(65, "Web", true));
		provider.removeBookmarkProviderListener(events);
	}

	/**
	 * Newest store entry of the folder, since adds land at the end; an empty folder throws.
	 */
	private static NotesNativeCalls.Entry last(int folderId) {
		List children = NotesNativeCalls.children(folderId);
		return (NotesNativeCalls.Entry) children.get(children.size() - 1);
	}

	@Test
	public void addToTemporaryFolderIsSkipped() throws Exception {
		provider.populate(131);
		IBookmark link = link(131, "Not Kept", "https://example.com/no");
		provider.add(link);
		// The second add, to 60, gives a point to wait on. Once it shows up, folder 131 must still
		// hold only Yesterday.
		IBookmark marker = link(60, "After Temp", "https://example.com/after");
		provider.add(marker);
		Ui.waitUntil("marker added", storeHas(60, "After Temp", true));
		assertEquals(Arrays.asList("Yesterday"), Ui.storeLabels(131));
	}

	@Test
	public void removesButKeepsTemporaryBookmarksExceptIELinks() throws Exception {
		provider.remove(Ui.child(provider.populate(60), "Remove Me"));
		Ui.waitUntil("removed", storeHas(60, "Remove Me", false));

		// Removing History's Yesterday leaves it in store 131, but the Internet Explorer Links
		// entry in 60 is removed. The check on 131 runs only after that later removal is seen.
		provider.remove(Ui.child(provider.populate(131), "Yesterday"));
		provider.remove(Ui.child(provider.populate(60), "Internet Explorer Links"));
		Ui.waitUntil("IE links removed", storeHas(60, "Internet Explorer Links", false));
		assertEquals(Arrays.asList("Yesterday"), Ui.storeLabels(131));
	}

	@Test
	public void renamesDirectlyAndThroughSetLabel() throws Exception {
		IBookmark inside = Ui.child(fresh(65), "Inside");
		// Both rename and setLabel on a bookmark from populate reach the store of folder 65.
		provider.rename(inside, "Inside Renamed", true);
		Ui.waitUntil("renamed", storeHas(65, "Inside Renamed", true));
		IBookmark again = Ui.child(provider.populate(65), "Inside Renamed");
		again.setLabel("Inside");
		Ui.waitUntil("renamed through setLabel", storeHas(65, "Inside", true));
	}

	@Test
	public void movesAndReorders() throws Exception {
		provider.move(Ui.child(fresh(60), "Mover"), 65);
		Ui.waitUntil("moved into Target", storeHas(65, "Mover", true));
		// Moving to -1 places the bookmark in store folder 0, the root, as the wait shows.
		provider.move(Ui.child(fresh(65), "Mover"), -1);
		Ui.waitUntil("moved into the root", storeHas(0, "Mover", true));
		provider.move(Ui.child(fresh(-1), "Mover"), 60);
		Ui.waitUntil("moved back", storeHas(60, "Mover", true));

		// within one folder: One Two Three
		List order = fresh(70);
		// Starting from One Two Three, moveBefore(Three, One) gives Three One Two. After fresh
		// re-reads the order, moveAfter(Three, Two) gives One Two Three again.
		provider.moveBefore(Ui.child(order, "Three"), Ui.child(order, "One"));
		Ui.waitUntil("Three first", order(70, "Three", "One", "Two"));
		order = fresh(70);
		provider.moveAfter(Ui.child(order, "Three"), Ui.child(order, "Two"));
		Ui.waitUntil("Three after Two", order(70, "One", "Two", "Three"));

		// across two folders
		provider.moveBefore(Ui.child(fresh(70), "Two"), Ui.child(fresh(65), "Inside"));
		// Two goes before Inside in folder 65, then back after One in 70, restoring One Two Three.
		Ui.waitUntil("Two before Inside", order(65, "Two", "Inside"));
		provider.moveAfter(Ui.child(fresh(65), "Two"), Ui.child(fresh(70), "One"));
		Ui.waitUntil("Two after One", order(70, "One", "Two", "Three"));

		// a temporary bookmark is added to the folder, and stays where it was
		provider.move(Ui.child(fresh(131), "Yesterday"), 74);
		// The store of 74 gets Yesterday while 131 still holds it.
		Ui.waitUntil("History's bookmark added to Mover", storeHas(74, "Yesterday", true));
		assertTrue(Ui.storeLabels(131).contains("Yesterday"));
	}

	private Callable order(final int folderId, final String... labels) {
		return new Callable() {
			public Object call() {
				List store = Ui.storeLabels(folderId);
				// Takes the first occurrence of labels[0] and requires the next labels.length
				// entries to match. For example, store [Two, Inside, X] and labels (Two, Inside)
				// give first 0, size 3 >= 2, and sublist [Two, Inside]. A missing first label
				// gives false.
				int first = store.indexOf(labels[0]);
				return Boolean.valueOf(first >= 0 && store.size() >= first + labels.length
						&& store.subList(first, first + labels.length).equals(Arrays.asList(labels)));
			}
		};
	}

	@Test
	public void insertsBeforeAndAfter() throws Exception {
		IBookmark first = link(75, "Inserted First", "https://example.com/first");
		// The anchor comes first and the new bookmark second; insertAfter takes the same order.
		provider.insertBefore(Ui.child(fresh(75), "Anchor"), first);
		Ui.waitUntil("inserted first", order(75, "Inserted First", "Anchor"));
		IBookmark after = link(75, "Inserted After", "https://example.com/after");
		provider.insertAfter(Ui.child(fresh(75), "Inserted First"), after);
		Ui.waitUntil("inserted after", order(75, "Inserted First", "Inserted After", "Anchor"));
	}

	private DropTargetEvent drop(final Object data) {
		return (DropTargetEvent) Ui.ui(new Callable() {
			public Object call() throws Exception {
				// A drop event on the workbench window's shell carrying the given data.
				return Ui.dropEvent(Ui.page().getWorkbenchWindow().getShell(), data);
			}
		});
	}

	@Test
	public void insertsDroppedLinks() throws Exception {
		IBookmark target = Ui.child(fresh(60), "Target");
		UrlLauncherContributionItem item = new UrlLauncherContributionItem();
		item.setLabel("Launcher Item");
		item.setUrl("https://example.com/launcher");
		// Drops on Target in 60 land in store folder 65. The launcher item and the descriptors
		// keep their names, a bare URL is labelled with its address, and the HTML anchor's text
		// has its entities turned into "Café & Co".
		provider.insert(target, drop(item), 0);
		Ui.waitUntil("launcher item", storeHas(65, "Launcher Item", true));
		provider.insert(target, drop(new URL("https://example.com/url")), 0);
		Ui.waitUntil("URL", storeHas(65, "https://example.com/url", true));
		provider.insert(target, drop(new URLDESCRIPTOR(new URL("https://example.com/desc"), "URL Descriptor")), 0);
		Ui.waitUntil("URL descriptor", storeHas(65, "URL Descriptor", true));
		provider.insert(target, drop(new URIDescriptor(new URI("notes:///uri.nsf"), "URI Descriptor")), 0);
		Ui.waitUntil("URI descriptor", storeHas(65, "URI Descriptor", true));
		provider.insert(target, drop("<p><A HREF=\"https://example.com/html\">Caf&eacute; &amp; Co</a></p>"), 0);
		Ui.waitUntil("HTML link", storeHas(65, "Café & Co", true));
		provider.insert(target, drop(new Object[] { new URLDESCRIPTOR(new URL("https://example.com/one"), "One Link"),
				new URL("https://example.com/two") }), 0);
		// The array drop adds both links. Only the second, which has no name and so takes its
		// address as label, is waited on.
		Ui.waitUntil("two links, each with its own label", storeHas(65, "https://example.com/two", true));

		int size = NotesNativeCalls.children(60).size();
		// A drop onto the bookmark Web is not stored in 60. The request recorded in
		// NotesNativeCalls.asked must name the label, the URL and "after 63", and the size of
		// folder 60 stays the same.
		provider.insert(Ui.child(fresh(60), "Web"), drop(new URLDESCRIPTOR(new URL("https://example.com/onto"), "Onto")), 0);
		Ui.waitUntil("drop onto a bookmark asked of Notes", new Callable() {
			public Object call() {
				return Boolean.valueOf(NotesNativeCalls.asked.contains(
						"add dropped on a bookmark: Onto | https://example.com/onto after 63"));
			}
		});
		assertEquals(size, NotesNativeCalls.children(60).size());
	}

	private IBookmark[] find(final String text) {
		final List results = new ArrayList();
		// The callback never cancels and collects every batch passed to addResults, in order.
		provider.find(new IBookmarkSearchCallback() {
			public String getFindString() {
				return text;
			}

			public boolean isCancelled() {
				return false;
			}

			public void addResults(IBookmark[] found) {
				results.addAll(Arrays.asList(found));
			}
		});
		return (IBookmark[]) results.toArray(new IBookmark[results.size()]);
	}

	@Test
	public void findsLeavingOutRepeatedPairs() {
		// Each label and URL pair appears once: Report and Report Archive. A text with no match
		// gives an empty array.
		IBookmark[] found = find("report");
		List labels = new ArrayList();
		for (int i = 0; i < found.length; i++) {
			labels.add(found[i].getLabel() + " " + found[i].getURL());
		}
		assertEquals(Arrays.asList("Report notes:///report.nsf", "Report Archive notes:///archive.nsf"), labels);
		assertEquals(0, find("nothing matches this").length);
	}

	private static String writeIcon(int size) throws Exception {
		// Writes a size x size, 24-bit PNG with a direct palette and all pixels zero to a temp
		// file, and returns its path.
		ImageData data = new ImageData(size, size, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		ImageLoader loader = new ImageLoader();
		loader.data = new ImageData[] { data };
		File file = File.createTempFile("icon", ".png");
		loader.save(file.getPath(), org.eclipse.swt.SWT.IMAGE_PNG);
		return file.getPath();
	}

	@Test
	public void iconsFromThemeFileAndDefaults() throws Exception {
		// The bookmark with id 64 gets a 48-pixel file icon, yet Iconic's descriptor gives a
		// 16-pixel image at 100% zoom. Web falls back to the workbench's shared element image, and
		// Mail in folder 10 gets the registry's descriptor for the given platform path.
		NotesNativeCalls.find(64).icon = writeIcon(48);
		List folder = fresh(60);
		ImageDescriptor iconic = Ui.child(folder, "Iconic").getImageDescriptor();
		assertEquals(16, iconic.getImageData(100).width);
		ImageDescriptor shared = PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_OBJ_ELEMENT);
		assertSame(shared, Ui.child(folder, "Web").getImageDescriptor());

		List mail = fresh(10);
		assertSame(Activator.getDefault().getImageRegistry().getDescriptor(
				"platform:/plugin/org.eclipse.ui/icons/full/eview16/bkmrk_nav.png"), Ui.child(mail, "Mail").getImageDescriptor());
	}

	@Test
	public void preferredImageSizeReloadsFolderIcon() {
		NotesBookmarkProvider notes = (NotesBookmarkProvider) provider;
		assertEquals(16, notes.getDefaultFolderImage().getImageData(100).width);
		// Preferred size 3 gives a 32-pixel folder image after populate(-1). The finally block
		// sets 1 again and repopulates, which gives 16 pixels once more.
		LauncherManager.getInstance().setPreferredImageSize(3);
		try {
			provider.populate(-1);
			assertEquals(32, notes.getDefaultFolderImage().getImageData(100).width);
		} finally {
			LauncherManager.getInstance().setPreferredImageSize(1);
			provider.populate(-1);
		}
		assertEquals(16, notes.getDefaultFolderImage().getImageData(100).width);
	}

	@Test
	public void refreshOnNotesRequestReachesListeners() throws Exception {
		final Ui.Events events = new Ui.Events();
		provider.addBookmarkProviderListener(events);
		provider.populate(-1);
		// The first isDirty result is dropped; only the second, with nothing changed in between,
		// must be false. After refreshBookmarks, listeners see -1 and populate leaves the root
		// dirty.
		provider.isDirty(-1);
		assertFalse(provider.isDirty(-1));
		NoteswcPlugin.refreshBookmarks();
		Ui.waitUntil("root refreshed", new Callable() {
			public Object call() {
				return Boolean.valueOf(events.saw(-1));
			}
		});
		provider.populate(-1);
		assertTrue(provider.isDirty(-1));
		provider.removeBookmarkProviderListener(events);
	}

	@Test
	public void homepageRefusedOnUiThread() {
		// On the test thread getHomepage gives null. Inside Ui.ui it throws a RuntimeException,
		// which is caught and returned so the assertion runs outside the callable.
		assertNull(provider.getHomepage());
		RuntimeException refused = (RuntimeException) Ui.ui(new Callable() {
			public Object call() {
				try {
					provider.getHomepage();
					return null;
				} catch (RuntimeException e) {
					return e;
				}
			}
		});
		assertNotNull(refused);
	}
}
