/*
 * Drives the context menu of rows in the Workspace list and checks the item labels and the Notes
 * command that each chosen item posts to the dispatcher. The tests call menuOf on a row before
 * each Ui.choose or submenu call, so the menu being read matches that row. posted reads only the
 * last dispatched message, so it checks the command sent by the latest choice. launcherMenu builds
 * a separate launcher menu and checks which of its open-in-new-window actions the provider leaves
 * visible.
 */
package com.ibm.notes.client.tests;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.notes.explorer.navigator.tree.NavigatorTreeNode;
import com.ibm.rcp.ui.launcher.IBookmark;
import com.ibm.workplace.noteswc.NotesViewContext;
import com.ibm.workplace.noteswc.ipc.NotesDispatcherService;
import com.ibm.workplace.noteswc.views.NotesViewHelper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The provider's bookmark menu, shown from the Workspace list, and the Notes commands its items post.
 */
public class MenuTest {

	private WorkspaceTest workspace;

	/**
	 * Each test gets a new WorkspaceTest, with its views shown and the "Menu Tests" folder of the
	 * open list listed, so rows such as "Sales", "Sub" and "Blog" are in its table.
	 */
	@BeforeEach
	public void list() throws Exception {
		workspace = new WorkspaceTest();
		workspace.views();
		workspace.list(workspace.openList.getFolder("Menu Tests"));
	}

	/**
	 * Selects the named row, then returns the labels Ui.menu reads from the table's menu; tests
	 * call it again before every choice so the menu belongs to that row.
	 */
	private List menuOf(String row) {
		workspace.row(row);
		return Ui.menu(workspace.table);
	}

	/** Opens the submenu and chooses its item; returns the submenu's items as "label" or "label (checked)". */
	private String submenu(final String submenu, final String choose) {
		return (String) Ui.ui(new Callable() {
			public Object call() {
				MenuItem[] items = workspace.table.getMenu().getItems();
				for (int i = 0; i < items.length; i++) {
					if (items[i].getText().equals(submenu)) {
						Menu menu = items[i].getMenu();
						// The Show event lets the submenu's show listeners build its items before
						// they are read.
						menu.notifyListeners(SWT.Show, new Event());
						String labels = "";
						MenuItem[] sub = menu.getItems();
						for (int j = 0; j < sub.length; j++) {
							// Separators are left out of the labels but still walked; each kept
							// label ends with ";", e.g. "Sales on Local (checked);Sales on
							// Server;Manage Replicas...;".
							if ((sub[j].getStyle() & SWT.SEPARATOR) == 0) {
								labels += sub[j].getText() + (sub[j].getSelection() ? " (checked)" : "") + ";";
							}
							// Selecting the chosen item does not stop the loop, so the labels of
							// the items after it are still collected.
							if (sub[j].getText().equals(choose)) {
								sub[j].notifyListeners(SWT.Selection, new Event());
							}
						}
						return labels;
					}
				}
				throw new AssertionError("no submenu " + submenu);
			}
		});
	}

	private void posted(final String command, final String address) throws InterruptedException {
		final String parameter = "<parameter name=\"address\" value=\"" + address + "\"/>";
		Ui.waitUntil("posted " + command + " " + address, new Callable() {
			public Object call() {
				List messages = NotesDispatcherService.getInstance().getMessages();
				String last = messages.isEmpty() ? "" : (String) messages.get(messages.size() - 1);
				return Boolean.valueOf(last.contains("command=\"" + command + "\"") && last.contains(parameter));
			}
		});
	}

	@Test
	public void notesDatabaseMenuAndItsCommands() throws Exception {
		assertEquals(Arrays.asList("Remove", "Rename", "Change Icon...", "Replicas", "Application",
				"Make Available Offline...", "Replication", "Restore Defaults", "Set as Home Page"), menuOf("Sales"));
		// The listener is attached before Change Icon... is chosen so that the refresh of folder
		// -1 after the command is seen. It is removed afterwards.
		Ui.Events events = new Ui.Events();
		Ui.provider().addBookmarkProviderListener(events);
		Ui.choose(workspace.table, "Change Icon...");
		posted("0x60000060", "91");
		Ui.waitUntil("bookmarks refreshed after the command", new Callable() {
			public Object call() {
				return Boolean.valueOf(events.saw(-1));
			}
		});
		Ui.provider().removeBookmarkProviderListener(events);

		// The rest of the items on "Sales" post commands addressed by the database URL, except Set
		// as Home Page, which uses the same address "91" as Change Icon....
		menuOf("Sales");
		Ui.choose(workspace.table, "Make Available Offline...");
		posted("0x600200B6", "notes:///sales.nsf");
		menuOf("Sales");
		submenu("Application", "Properties");
		posted("0x40060001", "notes:///sales.nsf");
		menuOf("Sales");
		submenu("Replication", "Replicate...");
		posted("0x6000003C", "notes:///sales.nsf");
		menuOf("Sales");
		Ui.choose(workspace.table, "Restore Defaults");
		posted("0x4074006B", "notes:///sales.nsf");
		menuOf("Sales");
		Ui.choose(workspace.table, "Set as Home Page");
		posted("0x6000005F", "91");
	}

	@Test
	public void replicasSwitchAndManage() throws Exception {
		menuOf("Sales");
		// The local replica carries the check mark; choosing Manage Replicas... posts a command
		// for the database URL.
		assertEquals("Sales on Local (checked);Sales on Server;Manage Replicas...;",
				submenu("Replicas", "Manage Replicas..."));
		posted("0x60000061", "notes:///sales.nsf");

		menuOf("Sales");
		// Choosing the server replica opens it, so the newest opened context has the server URL,
		// and the selected row's node now carries that URL too.
		submenu("Replicas", "Sales on Server");
		Ui.waitUntil("the replica opened", new Callable() {
			public Object call() {
				List opened = NotesViewHelper.getOpened();
				return Boolean.valueOf(!opened.isEmpty()
						&& ((NotesViewContext) opened.get(opened.size() - 1)).getUrl().equals("notes://server/sales.nsf"));
			}
		});
		NavigatorTreeNode sales = (NavigatorTreeNode) Ui.ui(new Callable() {
			public Object call() {
				return workspace.table.getSelection()[0].getData();
			}
		});
		assertEquals("notes://server/sales.nsf", sales.getURL());
	}

	@Test
	public void menusOfFolderWebBookmarkSpacerAndTemporary() throws Exception {
		// Menus differ by row: the folder "Sub" offers New Folder..., "Blog" offers Set as Home
		// Page, the row labelled "" has no Rename, and History's "Yesterday" offers neither Remove
		// nor Rename.
		assertEquals(Arrays.asList("Remove", "Rename", "Change Icon...", "New Folder...", "Restore Defaults"), menuOf("Sub"));
		Ui.choose(workspace.table, "New Folder...");
		// The ampersand is compared as &amp; because the address sits inside the XML attribute of
		// the posted message.
		posted("0x60000027", "notes:///ClientBookmark?OpenWorkspace&amp;id=94");
		assertEquals(Arrays.asList("Remove", "Rename", "Change Icon...", "Restore Defaults", "Set as Home Page"), menuOf("Blog"));
		assertEquals(Arrays.asList("Remove", "Change Icon...", "Restore Defaults"), menuOf(""));
		workspace.list(workspace.openList.getFolder("History"));
		assertEquals(Arrays.asList("Change Icon...", "Restore Defaults"), menuOf("Yesterday"));
	}

	@Test
	public void openInNewWindowItemsFollowTheBookmark() throws Exception {
		// Blog and Sales from folder 90 keep both new-window items visible, while bookmarks at the
		// OpenWorkspace URL or at a file: URL hide both.
		final List bookmarks = Ui.provider().populate(90);
		assertEquals("true true", launcherMenu(Ui.child(bookmarks, "Blog")));
		assertEquals("true true", launcherMenu(Ui.child(bookmarks, "Sales")));
		IBookmark workspacePage = Ui.provider().createBookmark(90, false);
		workspacePage.setURL("notes:///ClientBookmark?OpenWorkspace");
		assertEquals("false false", launcherMenu(workspacePage));
		IBookmark designer = Ui.provider().createBookmark(90, false);
		designer.setURL("file:///C:/notes/designer.exe");
		assertEquals("false false", launcherMenu(designer));
	}

	/** The launcher's own menu for the bookmark, as the provider leaves its open-in-new-window items. */
	private String launcherMenu(final IBookmark bookmark) {
		return (String) Ui.ui(new Callable() {
			public Object call() {
				// Four actions carry the launcher ids, and the bookmark is stored in the menu's
				// data under the current-bookmark key before menuAboutToShow runs. The result is
				// the visibility of ids[1] and ids[2], e.g. "false false". The menu is disposed so
				// no widget is left behind.
				MenuManager manager = new MenuManager();
				String[] ids = { "com.ibm.rcp.jfaceex.launcher.openAction", "com.ibm.rcp.jfaceex.launcher.openInNewWindowAction",
						"com.ibm.rcp.jfaceex.launcher.alwaysOpenInNewWindowAction", "com.ibm.rcp.jfaceex.launcher.renameAction" };
				for (int i = 0; i < ids.length; i++) {
					Action action = new Action(ids[i]) {
					};
					action.setId(ids[i]);
					manager.add(action);
				}
				Menu menu = manager.createContextMenu(workspace.table.getShell());
				menu.setData("com.ibm.rcp.ui.LauncherManager.currentBookmarkItem", bookmark);
				Ui.provider().menuAboutToShow(manager);
				String visible = manager.find(ids[1]).isVisible() + " " + manager.find(ids[2]).isVisible();
				menu.dispose();
				return visible;
			}
		});
	}
}
