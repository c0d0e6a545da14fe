/*
 * Checks the client's state right after start-up from the test thread. It checks that the Notes
 * Explorer perspective is shown, that the Navigator's Open list holds the bookmark provider's top
 * folders, that the Navigator sits left of the Workspace with no editor area, and that the
 * launcher carries the Notes Explorer item and the Open button's hover text. Workbench and widget
 * reads go through Ui.ui so they run on the UI thread, and navigator and openList are also used by
 * WorkspaceTest to reach the same viewer and Open list.
 */
package com.ibm.notes.client.tests;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.notes.explorer.navigator.tree.NavigatorTreeNode;
import com.ibm.notes.explorer.navigator.viewer.NavigatorTreeViewer;
import com.ibm.rcp.swt.swidgets.SButton;
import com.ibm.rcp.ui.launcher.LauncherContributionItem;
import com.ibm.rcp.ui.launcher.LauncherManager;
import com.ibm.rcp.ui.launcher.PerspectiveLauncherContributionItem;
import com.ibm.workplace.noteswc.bookmarks.internal.Activator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IWorkbenchPage;
import org.junit.jupiter.api.Test;

/**
 * The start as the Notes client does it: the launcher, the Notes Explorer perspective and its two views.
 */
public class StartTest {

	/**
	 * View ids passed to findView; WORKSPACE is also used by WorkspaceTest.
	 */
	static final String NAVIGATOR = "com.ibm.notes.explorer.navigator.views.NavigatorViewPart";
	static final String WORKSPACE = "com.ibm.notes.explorer.workspace.WorkspaceViewPart";

	/**
	 * The Navigator view's selection provider is expected to be its tree viewer, so the cast holds
	 * only while the view registers that viewer as provider.
	 */
	static NavigatorTreeViewer navigator() {
		return (NavigatorTreeViewer) Ui.ui(new Callable() {
			public Object call() {
				return Ui.page().findView(NAVIGATOR).getSite().getSelectionProvider();
			}
		});
	}

	/**
	 * The viewer's input is set only once the view has loaded, so this polls for it (Ui.waitUntil
	 * tries 200 times at 50 ms, about ten seconds) and then returns the first folder of the input
	 * node, which the tests treat as the Open list.
	 */
	static NavigatorTreeNode openList() throws InterruptedException {
		final NavigatorTreeViewer viewer = navigator();
		Ui.waitUntil("the Open list", new Callable() {
			public Object call() {
				return Boolean.valueOf(viewer.getInput() != null);
			}
		});
		return ((NavigatorTreeNode) viewer.getInput()).getFolders()[0];
	}

	@Test
	public void startsWithNotesExplorerAndTheStoreFolders() throws Exception {
		final IWorkbenchPage page = Ui.page();
		assertEquals("com.ibm.notes.explorer.workspace.WorkspacePerspective", Ui.ui(new Callable() {
			public Object call() {
				return page.getPerspective().getId();
			}
		}));
		NavigatorTreeNode openList = openList();
		assertEquals("Open list", openList.getLabel());
		List labels = new ArrayList();
		NavigatorTreeNode[] folders = openList.getFolders();
		for (int i = 0; i < folders.length; i++) {
			labels.add(folders[i].getLabel());
		}
		// Every label the provider returns for folder id -1 must appear among the Open list's
		// folders; containsAll allows extra folders, such as Mail Folders checked next, and the
		// label list becomes the failure message.
		assertTrue(labels.containsAll(Ui.labels(Ui.provider().populate(-1))), labels.toString());
		assertTrue(labels.contains("Mail Folders"));
	}

	@Test
	public void perspectiveHasNavigatorLeftOfWorkspaceAndNoEditorArea() {
		assertEquals(Boolean.TRUE, Ui.ui(new Callable() {
			public Object call() {
				IWorkbenchPage page = Ui.page();
				Shell shell = page.getWorkbenchWindow().getShell();
				// Ui.find returns the first Tree and the first Table under the shell, depth first.
				// Comparing the display x of their top-left corners tells left from right however
				// the parts are nested.
				Control tree = Ui.find(shell, Tree.class);
				Control table = Ui.find(shell, Table.class);
				return Boolean.valueOf(page.findView(NAVIGATOR) != null && page.findView(WORKSPACE) != null
						&& !page.isEditorAreaVisible() && tree.toDisplay(0, 0).x < table.toDisplay(0, 0).x);
			}
		}));
	}

	@Test
	public void launcherGetsNotesExplorerAndOpenHoverText() {
		// Keeps the last item labelled Notes Explorer; the cast throws if that item is not a
		// perspective item.
		LauncherContributionItem[] items = LauncherManager.getInstance().getItems();
		PerspectiveLauncherContributionItem explorer = null;
		for (int i = 0; i < items.length; i++) {
			if ("Notes Explorer".equals(items[i].getLabel())) {
				explorer = (PerspectiveLauncherContributionItem) items[i];
			}
		}
		assertNotNull(explorer);
		assertEquals("com.ibm.notes.explorer.workspace.WorkspacePerspective", explorer.getPerspectiveId());
		assertNotNull(explorer.getImageDescriptor());
		// Control 0 is the first control added to the launcher, which LauncherBar makes the Open
		// button.
		final Control open = LauncherManager.getInstance().getControls()[0];
		assertTrue(open instanceof SButton);
		assertEquals("Open the list of bookmarks and applications", Ui.ui(new Callable() {
			public Object call() {
				return open.getToolTipText();
			}
		}));
		// Asserts that a key with no resource comes back unchanged from getResourceString.
		assertEquals("no.such.key", Activator.getResourceString("no.such.key"));
	}
}
