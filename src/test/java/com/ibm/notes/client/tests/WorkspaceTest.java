/*
 * Drives the Workspace view through the Navigator. Each test selects a folder in the Navigator and
 * waits for the Workspace table to list it. It then types in the search field, opens rows, or uses
 * the context menu or view menu, and checks the rows and, for edits, the store's labels. views
 * runs before each test: it opens the Navigator via NavigatorTest, waits for the Open list, and
 * finds the table and search field in the window. Widget access goes to the UI thread through
 * Ui.ui, while the waits poll from the test thread.
 */
package com.ibm.notes.client.tests;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.notes.explorer.navigator.tree.NavigatorTreeNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The Workspace view, following the Navigator's selection.
 */
public class WorkspaceTest {

	NavigatorTest navigator;
	NavigatorTreeNode openList;
	Table table;
	Text search;

	@BeforeEach
	public void views() throws Exception {
		navigator = new NavigatorTest();
		navigator.view();
		openList = StartTest.openList();
		Ui.ui(new Callable() {
			public Object call() {
				Shell shell = Ui.page().getWorkbenchWindow().getShell();
				table = (Table) Ui.find(shell, Table.class);
				// The search field is looked up under the table's grandparent, so it must share
				// that composite with the table; its own parent also holds the Clear button used
				// below.
				search = (Text) Ui.find(table.getParent().getParent(), Text.class);
				return null;
			}
		});
	}

	/** Selects the folder in the Navigator and waits for the list to follow. */
	void list(final NavigatorTreeNode folder) throws InterruptedException {
		// The wait is on the first column's header text, which must turn to the folder's label,
		// not on the rows.
		navigator.select(folder);
		Ui.waitUntil("the list of " + folder.getLabel(), new Callable() {
			public Object call() {
				return Boolean.valueOf(table.getColumn(0).getText().equals(folder.getLabel()));
			}
		});
	}

	List rows() {
		return (List) Ui.ui(new Callable() {
			public Object call() {
				List labels = new ArrayList();
				// Reads each row's text in table order; it is also called inside other Ui.ui
				// callables, where syncExec on the UI thread runs the code directly.
				for (int i = 0; i < table.getItemCount(); i++) {
					labels.add(table.getItem(i).getText());
				}
				return labels;
			}
		});
	}

	private void waitRows(final List expected) throws InterruptedException {
		Ui.waitUntil("rows " + expected, new Callable() {
			public Object call() {
				// Compares whole lists in order, so the same rows in another order don't match.
				return Boolean.valueOf(rows().equals(expected));
			}
		});
	}

	/** Selects the row, as a click does. */
	void row(final String label) {
		Ui.ui(new Callable() {
			public Object call() {
				table.setSelection(rows().indexOf(label));
				return null;
			}
		});
	}

	/**
	 * Sets the text, then sends a KeyUp with the given key code so the view's key listener reacts;
	 * the code stands for the last key typed, e.g. 'm' after "team", SWT.BS after clearing, SWT.CR
	 * to open the selected row.
	 */
	private void type(final String text, final int key) {
		Ui.ui(new Callable() {
			public Object call() {
				search.setText(text);
				Event e = new Event();
				e.keyCode = key;
				search.notifyListeners(SWT.KeyUp, e);
				return null;
			}
		});
	}

	/**
	 * The four bookmarks of Workspace Tests in the order the unfiltered table shows them.
	 */
	private List<String> all = Arrays.asList("Team Mail", "Team Calendar", "Wiki", "Archive");

	@Test
	public void listsTheSelectedFolder() throws Exception {
		list(openList.getFolder("Workspace Tests"));
		assertEquals(all, rows());
	}

	@Test
	public void typeToFindFiltersAndClearEmpties() throws Exception {
		list(openList.getFolder("Workspace Tests"));
		// Lower-case "team" keeps both Team rows, so matching ignores case.
		type("team", 'm');
		waitRows(Arrays.asList("Team Mail", "Team Calendar"));
		type("no such bookmark", 'k');
		waitRows(new ArrayList());
		// An empty search text brings back all four rows.
		type("", SWT.BS);
		waitRows(all);
		type("wiki", 'i');
		waitRows(Arrays.asList("Wiki"));
		Ui.ui(new Callable() {
			public Object call() {
				// Clear is the second child of the search field's parent; pressing it must restore
				// the full list and empty the text, both checked after.
				Control clear = search.getParent().getChildren()[1];
				assertEquals("Clear", ((Button) clear).getText());
				clear.notifyListeners(SWT.Selection, new Event());
				return null;
			}
		});
		waitRows(all);
		assertEquals("", Ui.ui(new Callable() {
			public Object call() {
				return search.getText();
			}
		}));
	}

	@Test
	public void openingAFolderSelectsItInTheNavigator() throws Exception {
		NavigatorTreeNode tests = openList.getFolder("Workspace Tests");
		list(tests);
		row("Archive");
		Ui.ui(new Callable() {
			public Object call() {
				// DefaultSelection on the table acts as a double click on the selected row:
				// Archive must open, listing its content, and become the Navigator's selection.
				table.notifyListeners(SWT.DefaultSelection, new Event());
				return null;
			}
		});
		waitRows(Arrays.asList("Old Plan"));
		Ui.waitUntil("Archive selected in the Navigator", new Callable() {
			public Object call() {
				NavigatorTreeNode selected = StartTest.navigator().getSelectedNode();
				return Boolean.valueOf(selected != null && selected.getLabel().equals("Archive"));
			}
		});

		list(tests);
		row("Archive");
		// Return in the search field, with the text empty, must open the selected row too.
		type("", SWT.CR);
		waitRows(Arrays.asList("Old Plan"));
	}

	@Test
	public void contextMenuRemovesAndRenamesInPlace() throws Exception {
		list(openList.getFolder("Workspace Edits"));
		row("Drop Me");
		List menu = Ui.menu(table);
		// Only the first three items are compared; Ui.menu drops separators and marks disabled
		// items, so these three must be enabled.
		assertEquals(Arrays.asList("Remove", "Rename", "Change Icon..."), menu.subList(0, 3));
		// Ui.choose runs later through asyncExec, so the removal is polled for.
		Ui.choose(table, "Remove");
		Ui.waitUntil("Drop Me removed", new Callable() {
			public Object call() {
				// Checks both the table and the store's folder 86, so the removal must reach the
				// store and not only the view.
				return Boolean.valueOf(!rows().contains("Drop Me") && !Ui.storeLabels(86).contains("Drop Me"));
			}
		});

		row("Edit Me");
		Ui.menu(table);
		Ui.choose(table, "Rename");
		// The rename editor is a Text inside the table that appears only after Rename runs, so
		// this polls until it is visible, then sets the new label and commits with
		// DefaultSelection; returning TRUE ends the wait after one commit.
		Ui.waitUntil("the cell editor", new Callable() {
			public Object call() {
				Text editor = (Text) Ui.find(table, Text.class);
				if (editor == null || !editor.isVisible()) {
					return Boolean.FALSE;
				}
				editor.setText("Edit Renamed");
				editor.notifyListeners(SWT.DefaultSelection, new Event());
				return Boolean.TRUE;
			}
		});
		Ui.waitUntil("renamed in the list and the store", new Callable() {
			public Object call() {
				return Boolean.valueOf(rows().contains("Edit Renamed") && Ui.storeLabels(86).contains("Edit Renamed"));
			}
		});
	}

	@Test
	public void readOnlyItemHasNoRemoveOrRename() throws Exception {
		list(openList.getFolder("History"));
		row("Yesterday");
		// The whole menu is compared: a History entry offers only these two items, with no Remove
		// or Rename.
		assertEquals(Arrays.asList("Change Icon...", "Restore Defaults"), Ui.menu(table));
	}

	/**
	 * Runs every action in the Workspace view's menu whose text equals the label; other
	 * contributions are ignored, and no match does nothing.
	 */
	private void viewMenu(final String label) {
		Ui.ui(new Callable() {
			public Object call() {
				IViewPart view = Ui.page().findView(StartTest.WORKSPACE);
				IContributionItem[] items = view.getViewSite().getActionBars().getMenuManager().getItems();
				for (int i = 0; i < items.length; i++) {
					if (items[i] instanceof ActionContributionItem
							&& label.equals(((ActionContributionItem) items[i]).getAction().getText())) {
						((ActionContributionItem) items[i]).getAction().run();
					}
				}
				return null;
			}
		});
	}

	@Test
	public void viewMenuSwitchesToLargeIconsAndBack() {
		viewMenu("As Large Icons");
		// Large icons must hide the search bar and show a Label in the table's parent naming the
		// Notes view URL; both visibilities come back from the UI thread as one string.
		assertEquals("false true", Ui.ui(new Callable() {
			public Object call() {
				Label notesView = (Label) Ui.find(table.getParent(), Label.class);
				assertEquals("Notes view: notes:///ClientBookmark?OpenWorkspace&&id=0", notesView.getText());
				return search.getParent().isVisible() + " " + notesView.isVisible();
			}
		}));
		viewMenu("As List");
		// Back in list mode the search bar and table must be visible; the Label's visibility is
		// not checked here.
		assertEquals("true true", Ui.ui(new Callable() {
			public Object call() {
				return search.getParent().isVisible() + " " + table.isVisible();
			}
		}));
	}
}
