/*
 * Works the Navigator tree through synthetic SWT events, covering expanding, selecting, context
 * menus, drag and drop, the Up tool item, live updates and the saved selection. Widget work is
 * wrapped in Ui.ui callables, and each action is followed by Ui.waitUntil on a condition, since
 * the tree's state is checked after the event is sent rather than assumed at once. The viewer and
 * the open-list node come from StartTest before each test and are fetched again whenever a test
 * hides and shows the view. Changes are checked both in the tree items and, through
 * Ui.storeLabels, in the store of the folder's id.
 */
package com.ibm.notes.client.tests;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.notes.explorer.navigator.dnd.NavigatorDropListener;
import com.ibm.notes.explorer.navigator.tree.NavigatorTreeNode;
import com.ibm.notes.explorer.navigator.viewer.NavigatorTreeViewer;
import com.ibm.workplace.noteswc.bookmarks.internal.Activator;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The Navigator view as a user works it, over the tests' bookmarks.
 */
public class NavigatorTest {

	/**
	 * Replaced after the view is reshown; helpers always read these fields, never a saved copy.
	 */
	private NavigatorTreeViewer viewer;
	private NavigatorTreeNode openList;

	@BeforeEach
	public void view() throws Exception {
		Ui.idle();
		viewer = StartTest.navigator();
		openList = StartTest.openList();
	}

	private TreeItem item(final NavigatorTreeNode node) {
		return (TreeItem) Ui.ui(new Callable() {
			public Object call() {
				return viewer.testFindItem(node);
			}
		});
	}

	/** Clicks the node's expander, and waits for its folders to show. */
	private void expand(final NavigatorTreeNode node) throws InterruptedException {
		// SWT.Expand is sent by hand with the item because setExpanded alone raises no Expand
		// event, and the tree fills in the children from its expand listener.
		Ui.ui(new Callable() {
			public Object call() {
				TreeItem item = (TreeItem) viewer.testFindItem(node);
				Event e = new Event();
				e.item = item;
				viewer.getTree().notifyListeners(SWT.Expand, e);
				item.setExpanded(true);
				return null;
			}
		});
		Ui.waitUntil("folders of " + node.getLabel(), new Callable() {
			public Object call() {
				TreeItem item = (TreeItem) viewer.testFindItem(node);
				// A child item whose data is still null does not count; at least one child must
				// carry its node.
				return Boolean.valueOf(item.getItemCount() > 0 && item.getItems()[0].getData() != null);
			}
		});
	}

	/** Clicks the node, and waits for it to be the selection. */
	void select(final NavigatorTreeNode node) throws InterruptedException {
		// setSelection fires no Selection event in SWT, so the event is sent explicitly and the
		// test then waits for the viewer to report the node.
		Ui.ui(new Callable() {
			public Object call() {
				TreeItem item = (TreeItem) viewer.testFindItem(node);
				viewer.getTree().setSelection(item);
				Event e = new Event();
				e.item = item;
				viewer.getTree().notifyListeners(SWT.Selection, e);
				return null;
			}
		});
		waitSelected(node);
	}

	private void waitSelected(final NavigatorTreeNode node) throws InterruptedException {
		Ui.waitUntil(node.getLabel() + " selected", new Callable() {
			public Object call() {
				// Compared by identity, so the selected node must be this very node object, not
				// one with an equal label.
				return Boolean.valueOf(viewer.getSelectedNode() == node);
			}
		});
	}

	private List shown(final NavigatorTreeNode node) {
		return (List) Ui.ui(new Callable() {
			public Object call() {
				List labels = new ArrayList();
				// Only the direct children of the node's item are listed; a folder never expanded
				// may show none.
				TreeItem[] items = ((TreeItem) viewer.testFindItem(node)).getItems();
				for (int i = 0; i < items.length; i++) {
					labels.add(items[i].getText());
				}
				return labels;
			}
		});
	}

	/**
	 * Looked up through openList each call, so it follows the new open-list node after the view is
	 * reshown.
	 */
	private NavigatorTreeNode projects() {
		return openList.getFolder("Projects");
	}

	@Test
	public void showsOpenListFoldersAndPopulatesOnExpand() throws Exception {
		assertEquals("Open list", Ui.ui(new Callable() {
			public Object call() {
				return item(openList).getText();
			}
		}));
		assertEquals(Boolean.TRUE, Ui.ui(new Callable() {
			public Object call() {
				// each repaint asks again: the same image comes back, none made anew
				ILabelProvider labels = (ILabelProvider) viewer.getLabelProvider();
				return Boolean.valueOf(labels.getImage(openList) == labels.getImage(openList));
			}
		}));
		// containsAll lets the root show more folders than these four without failing.
		assertTrue(shown(openList).containsAll(Arrays.asList("Mail Folders", "Projects", "Workspace", "History")));
		expand(projects());
		assertTrue(shown(projects()).containsAll(Arrays.asList("Alpha", "Beta")));
		select(projects().getFolder("Alpha"));
		assertEquals(Arrays.asList("Alpha Plan"), Ui.labels(Arrays.asList(projects().getFolder("Alpha").getChildren())));
	}

	@Test
	public void contextMenuRemovesAndRenames() throws Exception {
		expand(projects());
		select(projects().getFolder("Delta"));
		Control tree = viewer.getTree();
		// Paste is listed as "Paste (disabled)" on a folder's menu here.
		assertEquals(Arrays.asList("Open", "Remove", "Paste (disabled)", "Rename", "Change Icon...", "New Folder...", "Restore Defaults"), Ui.menu(tree));
		Ui.choose(tree, "Remove");
		// Removing asks for confirmation. After Yes, Projects becomes the selection, and Delta
		// leaves both the store of folder 20 and the tree.
		Ui.answer("Remove Folder", null, "Yes");
		waitSelected(projects());
		Ui.waitUntil("Delta gone", new Callable() {
			public Object call() {
				return Boolean.valueOf(!Ui.storeLabels(20).contains("Delta") && !shown(projects()).contains("Delta"));
			}
		});

		select(projects().getFolder("Gamma"));
		Ui.menu(tree);
		Ui.choose(tree, "Rename");
		// The rename dialog's text is set to the new label before OK; the new label must reach
		// both the store and the tree.
		Ui.answer("Rename Folder", "Gamma Renamed", "OK");
		Ui.waitUntil("Gamma renamed", new Callable() {
			public Object call() {
				return Boolean.valueOf(Ui.storeLabels(20).contains("Gamma Renamed") && shown(projects()).contains("Gamma Renamed"));
			}
		});

		select(projects());
		// An expanded folder's menu starts with Collapse. Once collapsed, Expand takes first place
		// and the rest of the menu is unchanged.
		assertEquals("Collapse", Ui.menu(tree).get(0));
		Ui.choose(tree, "Collapse");
		Ui.waitUntil("Projects collapsed", new Callable() {
			public Object call() {
				return Boolean.valueOf(!viewer.getExpandedState(projects()));
			}
		});
		assertEquals(Arrays.asList("Expand", "Open", "Remove", "Paste (disabled)", "Rename", "Change Icon...", "New Folder...", "Restore Defaults"), Ui.menu(tree));
		// menuOf drops everything before "Open", so the History and open-list menus are compared
		// from Open onwards.
		assertEquals(Arrays.asList("Open", "Change Icon...", "New Folder...", "Restore Defaults"), menuOf(openList.getFolder("History")));
		assertEquals(Arrays.asList("Open", "Paste (disabled)"), menuOf(openList));
	}

	/**
	 * Cuts off the leading Expand or Collapse entry; if "Open" were absent, indexOf gives -1 and
	 * subList throws.
	 */
	private List menuOf(NavigatorTreeNode node) throws InterruptedException {
		select(node);
		List menu = Ui.menu(viewer.getTree());
		return menu.subList(menu.indexOf("Open"), menu.size());
	}

	/**
	 * The source is selected first. The event is aimed at the target item 2 pixels in from its
	 * left edge, at its vertical middle, and turned into display coordinates. For an item at y 40
	 * with height 18, the point in the tree is y 49. The detail the listener sets shows whether
	 * the drop is allowed.
	 */
	private DropTargetEvent dragOver(final NavigatorTreeNode source, final NavigatorTreeNode target) throws Exception {
		select(source);
		return (DropTargetEvent) Ui.ui(new Callable() {
			public Object call() throws Exception {
				DropTargetEvent event = Ui.dropEvent(viewer.getTree(), new StructuredSelection(source));
				event.item = viewer.testFindItem(target);
				Rectangle bounds = ((TreeItem) event.item).getBounds();
				Point at = viewer.getTree().toDisplay(bounds.x + 2, bounds.y + bounds.height / 2);
				event.x = at.x;
				event.y = at.y;
				new NavigatorDropListener(source.getContext()).dragOver(event);
				return event;
			}
		});
	}

	private void drop(final NavigatorTreeNode source, final DropTargetEvent event) throws Exception {
		Ui.ui(new Callable() {
			public Object call() {
				// A new listener is given the event that dragOver already filled in, so the drop
				// uses the same target, position and detail.
				new NavigatorDropListener(source.getContext()).drop(event);
				return null;
			}
		});
	}

	@Test
	public void dragsFolderOntoFolderAndOpenList() throws Exception {
		expand(projects());
		final NavigatorTreeNode epsilon = projects().getFolder("Epsilon");
		final NavigatorTreeNode beta = projects().getFolder("Beta");
		// Refused: a folder onto itself, Projects onto its own child Beta, and Epsilon onto its
		// current parent. Accepted: Epsilon onto its sibling Beta.
		assertEquals(DND.DROP_NONE, dragOver(epsilon, epsilon).detail);
		assertEquals(DND.DROP_NONE, dragOver(projects(), beta).detail);
		assertEquals(DND.DROP_NONE, dragOver(epsilon, projects()).detail);
		final DropTargetEvent onto = dragOver(epsilon, beta);
		assertEquals(DND.DROP_MOVE, onto.detail);
		drop(epsilon, onto);
		Ui.waitUntil("Epsilon in Beta", new Callable() {
			public Object call() {
				// The move must show in three places: the store of folder 22, the node's parent,
				// and the Projects items.
				return Boolean.valueOf(Ui.storeLabels(22).contains("Epsilon") && epsilon.getParent() == beta
						&& !shown(projects()).contains("Epsilon"));
			}
		});

		final NavigatorTreeNode zeta = projects().getFolder("Zeta");
		// A drop onto the open list itself is a move into store folder 0.
		final DropTargetEvent toOpenList = dragOver(zeta, openList);
		assertEquals(DND.DROP_MOVE, toOpenList.detail);
		drop(zeta, toOpenList);
		Ui.waitUntil("Zeta in the Open list", new Callable() {
			public Object call() {
				return Boolean.valueOf(Ui.storeLabels(0).contains("Zeta") && shown(openList).contains("Zeta"));
			}
		});
	}

	private ToolItem upItem() {
		// Searches every ToolBar under the workbench window's shell and takes the first item whose
		// text is "Up" or whose tooltip matches. Either match is enough; if none matches, the test
		// fails.
		return (ToolItem) Ui.ui(new Callable() {
			public Object call() {
				List bars = new ArrayList();
				collect(Ui.page().getWorkbenchWindow().getShell(), bars);
				for (int i = 0; i < bars.size(); i++) {
					ToolItem[] items = ((ToolBar) bars.get(i)).getItems();
					for (int j = 0; j < items.length; j++) {
						if ("Up".equals(items[j].getText()) || "Select the parent folder".equals(items[j].getToolTipText())) {
							return items[j];
						}
					}
				}
				throw new AssertionError("no Up action in the tool bar");
			}
		});
	}

	/**
	 * Depth-first walk that adds each ToolBar it finds without searching inside it, and descends
	 * into other composites.
	 */
	private static void collect(org.eclipse.swt.widgets.Composite parent, List bars) {
		Control[] children = parent.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof ToolBar) {
				bars.add(children[i]);
			} else if (children[i] instanceof org.eclipse.swt.widgets.Composite) {
				collect((org.eclipse.swt.widgets.Composite) children[i], bars);
			}
		}
	}

	private boolean enabled(final ToolItem item) {
		return ((Boolean) Ui.ui(new Callable() {
			public Object call() {
				return Boolean.valueOf(item.getEnabled());
			}
		})).booleanValue();
	}

	@Test
	public void upSelectsParentAndIsDisabledAtTheTop() throws Exception {
		expand(projects());
		select(projects().getFolder("Alpha"));
		final ToolItem up = upItem();
		assertTrue(enabled(up));
		// Up from Alpha selects Projects. With the open list selected there is no parent, and the
		// item turns disabled.
		press(up);
		waitSelected(projects());
		select(openList);
		Ui.waitUntil("Up disabled at the top", new Callable() {
			public Object call() {
				return Boolean.valueOf(!up.getEnabled());
			}
		});

		// closed from the Workspace list and shown again behind it (as Reset Perspective does): Up acts on the new tree
		select(projects());
		// Workspace is activated before the Navigator is hidden and shown with VIEW_VISIBLE, so
		// the Navigator comes back behind it. The viewer and open list are then fetched again,
		// Projects is selected once more, and the same ToolItem moves the new tree to the open
		// list. At the end the Navigator is activated again.
		Ui.ui(new Callable() {
			public Object call() throws Exception {
				Ui.page().activate(Ui.page().findView(StartTest.WORKSPACE));
				Ui.page().hideView(Ui.page().findView(StartTest.NAVIGATOR));
				return Ui.page().showView(StartTest.NAVIGATOR, null, IWorkbenchPage.VIEW_VISIBLE);
			}
		});
		viewer = StartTest.navigator();
		openList = StartTest.openList();
		waitSelected(projects());
		press(up);
		waitSelected(openList);
		Ui.ui(new Callable() {
			public Object call() {
				Ui.page().activate(Ui.page().findView(StartTest.NAVIGATOR));
				return null;
			}
		});
	}

	private void press(final ToolItem item) {
		Ui.ui(new Callable() {
			public Object call() {
				item.notifyListeners(SWT.Selection, new Event());
				return null;
			}
		});
	}

	@Test
	public void updatesKeepTheSelection() throws Exception {
		select(openList.getFolder("Mail Folders"));
		// A folder bookmark added to folder 10 through the provider is read into Mail Folders
		// while Mail Folders stays selected. Expanding it then shows exactly that folder.
		com.ibm.rcp.ui.launcher.IBookmark folder = Ui.provider().createBookmark(10, true);
		folder.setLabel("Added By Notes");
		Ui.provider().add(folder);
		Ui.waitUntil("the new folder read", new Callable() {
			public Object call() {
				return Boolean.valueOf(openList.getFolder("Mail Folders").getFolder("Added By Notes") != null);
			}
		});
		waitSelected(openList.getFolder("Mail Folders"));
		expand(openList.getFolder("Mail Folders"));
		assertEquals(Arrays.asList("Added By Notes"), shown(openList.getFolder("Mail Folders")));
	}

	private IViewPart reopen() throws Exception {
		return (IViewPart) Ui.ui(new Callable() {
			public Object call() throws Exception {
				// Hides and then shows the Navigator, returning the new view part.
				Ui.page().hideView(Ui.page().findView(StartTest.NAVIGATOR));
				return Ui.page().showView(StartTest.NAVIGATOR);
			}
		});
	}

	@Test
	public void selectionIsSavedAndRestored() throws Exception {
		expand(projects());
		select(projects().getFolder("Beta"));
		reopen();
		viewer = StartTest.navigator();
		Ui.waitUntil("Beta selected again", new Callable() {
			public Object call() {
				NavigatorTreeNode selected = viewer.getSelectedNode();
				return Boolean.valueOf(selected != null && selected.getLabel().equals("Beta"));
			}
		});
		// The selection lives in NavigatorState.xml under the plugin's state location; the file
		// must exist after reopening.
		File state = Activator.getDefault().getStateLocation().append("NavigatorState.xml").toFile();
		assertTrue(state.isFile());

		Ui.ui(new Callable() {
			public Object call() {
				// The view is hidden before the file is written and shown only afterwards, so the
				// shown view reads the written path. Its second step, "No Such Folder", resolves
				// to nothing, and the selection lands on the Open list.
				Ui.page().hideView(Ui.page().findView(StartTest.NAVIGATOR));
				return null;
			}
		});
		FileOutputStream out = new FileOutputStream(state);
		out.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><selection><path>Open list</path>"
				+ "<path>No Such Folder</path></selection></root>").getBytes(StandardCharsets.UTF_8));
		out.close();
		Ui.ui(new Callable() {
			public Object call() throws Exception {
				return Ui.page().showView(StartTest.NAVIGATOR);
			}
		});
		viewer = StartTest.navigator();
		Ui.waitUntil("the Open list selected", new Callable() {
			public Object call() {
				NavigatorTreeNode selected = viewer.getSelectedNode();
				return Boolean.valueOf(selected != null && selected.getLabel().equals("Open list"));
			}
		});
	}
}
