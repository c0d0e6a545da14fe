package com.ibm.notes.client.tests;

import com.ibm.rcp.ui.launcher.BookmarkEvent;
import com.ibm.rcp.ui.launcher.IBookmark;
import com.ibm.rcp.ui.launcher.IBookmarkProvider3;
import com.ibm.rcp.ui.launcher.IBookmarkProviderListener;
import com.ibm.rcp.ui.launcher.LauncherManager;
import com.ibm.workplace.noteswc.NotesNativeCalls;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Helpers of the tests, which run on a thread of their own while the workbench runs.
 */
final class Ui {

	/** Runs on the UI thread and returns the result. */
	static Object ui(final Callable call) {
		// The arrays carry the result and the failure out of the runnable. A checked exception is
		// wrapped in RuntimeException; a runtime exception is rethrown as it is.
		final Object[] result = new Object[1];
		final RuntimeException[] failure = new RuntimeException[1];
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				try {
					result[0] = call.call();
				} catch (RuntimeException e) {
					failure[0] = e;
				} catch (Exception e) {
					failure[0] = new RuntimeException(e);
				}
			}
		});
		if (failure[0] != null) {
			throw failure[0];
		}
		return result[0];
	}

	/** Waits until the condition, evaluated on the UI thread, holds. */
	static void waitUntil(String what, Callable condition) throws InterruptedException {
		// Gives up after 200 tries × 50 ms, about 10 s, with an AssertionError naming what was
		// awaited.
		for (int i = 0; i < 200; i++) {
			if (Boolean.TRUE.equals(ui(condition))) {
				// Once the condition holds, also lets background jobs settle before returning.
				idle();
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting: " + what);
	}

	/** Waits until no job runs or waits, twice in a row. */
	static void idle() throws InterruptedException {
		// Needs two idle polls in a row, so a job seen between them resets the count. After 400 ×
		// 50 ms, about 20 s, it returns without failing.
		for (int quiet = 0, i = 0; quiet < 2 && i < 400; i++) {
			Thread.sleep(50);
			quiet = Job.getJobManager().isIdle() ? quiet + 1 : 0;
		}
	}

	/** The first control of the class under the composite, depth first. */
	static Control find(Composite parent, Class type) {
		// A child is tested before its descendants, and the parent itself is never tested. Returns
		// null when nothing matches.
		Control[] children = parent.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (type.isInstance(children[i])) {
				return children[i];
			}
			if (children[i] instanceof Composite) {
				Control found = find((Composite) children[i], type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Shows the control's context menu, as a right click does, and returns the labels of its visible items. */
	static List menu(final Control control) {
		return (List) ui(new Callable() {
			public Object call() {
				Menu menu = control.getMenu();
				// The Show event lets menu listeners fill and enable items as before a real right
				// click. A control without a menu throws NullPointerException.
				menu.notifyListeners(SWT.Show, new Event());
				List labels = new ArrayList();
				MenuItem[] items = menu.getItems();
				for (int i = 0; i < items.length; i++) {
					// Separators are skipped, and disabled items get the suffix " (disabled)".
					if ((items[i].getStyle() & SWT.SEPARATOR) == 0) {
						labels.add(items[i].getText() + (items[i].getEnabled() ? "" : " (disabled)"));
					}
				}
				return labels;
			}
		});
	}

	/** Chooses an item of the menu last shown, later on the UI thread: it may open a dialog. */
	static void choose(final Control control, final String label) {
		// Posted asynchronously so a dialog opened by the item does not block the test thread. The
		// AssertionError is thrown on the UI thread, not to the caller. The label must equal the
		// item text exactly.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				MenuItem[] items = control.getMenu().getItems();
				for (int i = 0; i < items.length; i++) {
					if (items[i].getText().equals(label)) {
						items[i].notifyListeners(SWT.Selection, new Event());
						return;
					}
				}
				throw new AssertionError("no menu item " + label);
			}
		});
	}

	/** Answers the dialog with the title: types the text, if any, and presses the button. */
	static void answer(final String title, final String text, final String button) throws InterruptedException {
		final Shell[] dialog = new Shell[1];
		waitUntil("the dialog " + title, new Callable() {
			public Object call() {
				Shell[] shells = Display.getDefault().getShells();
				for (int i = 0; i < shells.length; i++) {
					// No break, so the last visible shell with that title is the one answered.
					if (shells[i].isVisible() && title.equals(shells[i].getText())) {
						dialog[0] = shells[i];
					}
				}
				return Boolean.valueOf(dialog[0] != null);
			}
		});
		ui(new Callable() {
			public Object call() {
				// Types into the first Text of the dialog, depth first.
				if (text != null) {
					((Text) find(dialog[0], Text.class)).setText(text);
				}
				pressButton(dialog[0], button);
				return null;
			}
		});
	}

	/**
	 * Returns false when no button matches; the first match in depth-first order is pressed.
	 */
	private static boolean pressButton(Composite parent, String label) {
		Control[] children = parent.getChildren();
		for (int i = 0; i < children.length; i++) {
			// Mnemonic markers are removed, so "&OK" matches "OK".
			if (children[i] instanceof Button && ((Button) children[i]).getText().replace("&", "").equals(label)) {
				children[i].notifyListeners(SWT.Selection, new Event());
				return true;
			}
			if (children[i] instanceof Composite && pressButton((Composite) children[i], label)) {
				return true;
			}
		}
		return false;
	}

	/** A drop event, as SWT builds it, over the widget. */
	static DropTargetEvent dropEvent(Widget widget, Object data) throws Exception {
		// DNDEvent is not public, so it is built reflectively and passed to DropTargetEvent's
		// constructor.
		Class dnd = Class.forName("org.eclipse.swt.dnd.DNDEvent");
		Constructor c = dnd.getDeclaredConstructor();
		c.setAccessible(true);
		Event e = (Event) c.newInstance();
		e.widget = widget;
		DropTargetEvent event = (DropTargetEvent) DropTargetEvent.class.getConstructor(dnd).newInstance(e);
		event.data = data;
		return event;
	}

	static IBookmarkProvider3 provider() {
		return (IBookmarkProvider3) LauncherManager.getInstance().getBookmarkProvider();
	}

	static IWorkbenchPage page() {
		return (IWorkbenchPage) ui(new Callable() {
			public Object call() {
				return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			}
		});
	}

	/** The labels of the store's folder, in order. */
	static List storeLabels(int folderId) {
		List labels = new ArrayList();
		for (Iterator i = NotesNativeCalls.children(folderId).iterator(); i.hasNext();) {
			labels.add(((NotesNativeCalls.Entry) i.next()).label);
		}
		return labels;
	}

	/** The labels of bookmarks, in order. */
	static List labels(List bookmarks) {
		List labels = new ArrayList();
		for (Iterator i = bookmarks.iterator(); i.hasNext();) {
			labels.add(((IBookmark) i.next()).getLabel());
		}
		return labels;
	}

	static IBookmark child(List bookmarks, String label) {
		for (Iterator i = bookmarks.iterator(); i.hasNext();) {
			IBookmark b = (IBookmark) i.next();
			if (b.getLabel().equals(label)) {
				return b;
			}
		}
		// The message lists the labels that were present.
		throw new AssertionError("no " + label + " in " + labels(bookmarks));
	}

	/** Records the provider's update events. */
	static class Events implements IBookmarkProviderListener {
		final List folders = new ArrayList();

		/**
		 * Synchronized because the events may arrive on a different thread from the one that calls
		 * saw.
		 */
		public synchronized void bookmarksUpdated(BookmarkEvent event) {
			int[] ids = event.getFolderIds();
			for (int i = 0; i < ids.length; i++) {
				folders.add(Integer.valueOf(ids[i]));
			}
		}

		synchronized boolean saw(int folderId) {
			return folders.contains(Integer.valueOf(folderId));
		}
	}
}
