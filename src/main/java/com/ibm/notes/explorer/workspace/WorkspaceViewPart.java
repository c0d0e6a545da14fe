/*
 * Shows the children of whatever node is selected in the navigator view, either as a filtered
 * single-column table or as the large-icon display that the superclass builds. A search row sits
 * above a stack holding both controls, and the View menu's radio actions flip which one is on top.
 * A change in the navigator's selection replaces the table input with the selected node and
 * launches a notes URL for that folder. Double-click or Enter opens the selected row: folders
 * become the new input, and other bookmarks launch their URL. Renaming goes through a cell editor
 * that starts only when code asks for it, as the rename action does.
 */
package com.ibm.notes.explorer.workspace;

import com.ibm.notes.explorer.navigator.tree.NavigatorTreeNode;
import com.ibm.rcp.swt.swidgets.SButton;
import com.ibm.rcp.ui.launcher.IBookmark;
import com.ibm.rcp.ui.launcher.IBookmarkProvider;
import com.ibm.rcp.ui.launcher.LauncherManager;
import com.ibm.workplace.noteswc.NotesViewContext;
import com.ibm.workplace.noteswc.views.NotesViewPart;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;

/**
 * Shows the contents of the folder selected in the navigator, either as a
 * searchable list or as large icons.
 *
 */

public class WorkspaceViewPart extends NotesViewPart {

	/**
	 * ID of the navigator view whose selection is followed.
	 */
	public final static String NAVIGATOR_VIEW = "com.ibm.notes.explorer.navigator.views.NavigatorViewPart";
	
	/**
	 * The folder id is appended to this prefix, so folder id 12 gives the URL ending in "&id=12".
	 */
	private static final String CHICKLET_URL = "notes:///ClientBookmark?OpenWorkspace&id=";
	
	/**
	 * These two values only need to be distinct, because they are compared only for equality.
	 */
	private final static int SHOW_LIST = 2;
	private final static int SHOW_ICONS = 4;

	/**
	 * Starts in list mode, which matches the table being made the stack's top control and the "As
	 * List" action being checked.
	 */
	private int mode = SHOW_LIST;
	private Composite parent;
	private Composite searchComposite;
	private Table tableControl;
	private TableViewer tableViewer;
	private TableViewLabelProvider labelProvider;
	private Composite chickletControl;
	private StackLayout layout;
	private Text searchField;
	/**
	 * Set in createPartControl and used by the context menu listener, which hands the menu to the
	 * provider so it can add its own items.
	 */
	private IBookmarkProvider bookmarkProvider;

	/**
	 * myParent gets a one-column grid with two rows: the search row, which keeps its natural
	 * height, and the stacked content below it, which takes all remaining space.
	 */
	public void createPartControl(Composite myParent) {

		bookmarkProvider = LauncherManager.getInstance().getBookmarkProvider();
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;
		myParent.setLayout(layout);
		
		// add search field
		searchComposite = new Composite(myParent, SWT.NONE);
		GridLayout searchLayout = new GridLayout();
		searchLayout.numColumns = 2;
		searchLayout.marginWidth = 3;
		searchLayout.marginHeight = 3;
		searchComposite.setLayout(searchLayout);
		// Grabs horizontal space but not vertical space; setShowSearch later changes this same
		// GridData's heightHint to hide or restore the row.
		GridData searchData = new GridData(SWT.FILL,SWT.FILL,true,false);
		searchComposite.setLayoutData(searchData);
		searchField = new Text(searchComposite,SWT.SEARCH);
		searchField.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {}
			// Enter opens the current table selection. Any other key refreshes the table, which
			// reruns TableViewFilter against the field's text, and selects the first row so that a
			// following Enter opens the top match.
			public void keyReleased(KeyEvent e) {
				if (e.keyCode == SWT.CR) {
					// open the selection on <Enter>
					ISelection selection = tableViewer.getSelection();
					// An empty selection still reaches openSelection, which returns once it finds
					// no first element.
					if (selection != null) {
						openSelection(selection);
					}
				}
				else {
					searchField.getDisplay().asyncExec(new Runnable() {
						public void run() {
							tableViewer.refresh();
							// On an empty table this index is out of range, and SWT ignores it.
							tableViewer.getTable().select(0);
						}
					});
				}
			}
		});
		searchField.setMessage("Type to Find");
		GridData fieldData = new GridData(SWT.FILL,SWT.FILL,false,false);
		fieldData.widthHint = 300;
		searchField.setLayoutData(fieldData);
		
		SButton searchButton = new SButton(searchComposite,SWT.PUSH);
		searchButton.setText("Clear");
		GridData buttonData = new GridData(SWT.FILL,SWT.FILL,false,false);
		searchButton.setLayoutData(buttonData);

		searchButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) { }
			public void widgetSelected(SelectionEvent e) {
				// Empty text makes TableViewFilter accept every row, and the refresh applies that.
				searchField.setText("");
				tableViewer.refresh();
			}
		});
		
		
		// The stack holding the table and the icon composite; the search composite is its sibling
		// in myParent.
		parent = new Composite(myParent,SWT.NONE);
		FillLayout flayout = new FillLayout();
		flayout.marginHeight=0;
		flayout.marginWidth=0;
		parent.setLayout(flayout);
		GridData pdata = new GridData(SWT.FILL,SWT.FILL,true,true);
		parent.setLayoutData(pdata);
		
		// use stacklayout to flip between large icons and lists
		this.layout = new StackLayout();
		this.layout.marginHeight = 0;
		this.layout.marginWidth = 0;
		parent.setLayout(this.layout);
		
		tableControl = createTableControl(parent);
		// The list is shown first, consistent with mode starting as SHOW_LIST.
		this.layout.topControl = tableControl;
		
		// make chicklet control - not visible initially
		chickletControl = new Composite(parent,SWT.NONE);
		// fire up the chicklet
		super.createPartControl(chickletControl);
		
		// The actions read parent, layout, tableControl and chickletControl when they run, so all
		// of them must already be set here.
		makeActions();

	}

	/**
	 * Each call builds a fresh context for folder id 0, so the URL ends in "&id=0", stores it on
	 * the part and returns it.
	 */
	public NotesViewContext getContext() {
		NotesViewContext c = new NotesViewContext(CHICKLET_URL+0);
		c.setLocation(0,true);
		setContext(c);
		return c;
	}
	
	protected void setTabIcon() {}
    
	public void init(IViewSite site, IMemento m) throws PartInitException {
		super.init(site, m);
	}
	
	/**
	 * Builds the viewer, its providers, filter, editor, context menu and navigator listener only
	 * while tableControl is null; a later call returns the existing table.
	 */
	private Table createTableControl(Composite parent) {
		if (tableControl == null) {
			tableViewer = new TableViewer(parent, SWT.SINGLE);

			TableViewContentProvider cp = new TableViewContentProvider();
			tableViewer.setContentProvider(cp);
			
			this.labelProvider = new TableViewLabelProvider();
			tableViewer.setLabelProvider(labelProvider);
			tableViewer.addFilter(new TableViewFilter());
			
			this.tableControl = (Table)tableViewer.getControl();
			
			tableControl.setHeaderVisible(true);
			tableControl.setLinesVisible(false);
			
			
			// The single column is wide enough for the label to fill the view;
			// TableViewContentProvider sets its header to the label of the current input.
			TableColumn tc = new TableColumn(tableControl,SWT.RIGHT);
			tc.setWidth(1000);
			
			// "name" is the property passed to the cell modifier, which ignores it because the
			// table has only one column.
			tableViewer.setColumnProperties(new String[] { "name" });
			
			tableViewer.addDoubleClickListener(new IDoubleClickListener() {
				public void doubleClick(DoubleClickEvent event) {
					ISelection selection = event.getSelection();
					openSelection(selection);
				}	
			});
			
			TextCellEditor te = new TextCellEditor(tableControl,SWT.BORDER);
			
			// canModify and getValue receive the model element and act only when it is an
			// IBookmark, so other elements are neither editable nor given a value; modify receives
			// the table item instead.
			ICellModifier cm = new ICellModifier() {

				public boolean canModify(Object element, String property) {
					if (element instanceof IBookmark) {
						return !((IBookmark)element).isReadOnly();
					}
					return false;
				}

				public Object getValue(Object element, String property) {
					if (element instanceof IBookmark) {
						return ((IBookmark)element).getLabel();
					}
					return null;
				}

				public void modify(Object element, String property, Object value) {
					// JFace passes the Item to modify, so the model is read from getData; setting
					// both the item text and the label updates the row without a refresh.
					if ((element instanceof TableItem) && (value instanceof String)) {
						TableItem ti = (TableItem)element;
						Object model = ti.getData();
						
						if (model instanceof IBookmark) {
							String s = (String)value;
							ti.setText(s);
							((IBookmark)model).setLabel(s);
						}
					}
				}
				
			};
			tableViewer.setCellEditors(new CellEditor[] { te });
			tableViewer.setCellModifier(cm);
			
			// editing is only started programmatically, e.g. by the rename action
			ColumnViewerEditorActivationStrategy editorStrategy = new ColumnViewerEditorActivationStrategy(tableViewer) {
				// Only PROGRAMMATIC events start an editor, so clicks and keys never do; a call to
				// editElement, as in WorkspaceRenameAction, does.
				protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent evt) {
					if (evt.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC) {
						return true;
					}
					return false;
				}
			}; 
			
			TableViewerEditor.create(tableViewer,editorStrategy,ColumnViewerEditor.KEYBOARD_ACTIVATION);
			
			// menu
			MenuManager mgr = new MenuManager();
			// The menu is emptied before each showing, so the listener rebuilds it every time from
			// the current selection.
			mgr.setRemoveAllWhenShown(true);
			mgr.addMenuListener(new IMenuListener() {
				public void menuAboutToShow(IMenuManager manager) {
					
					MenuManager mm = (MenuManager)manager;
					TableItem[] selectedItems = tableControl.getSelection();
					TableItem focus = selectedItems.length > 0 ? selectedItems[0] : null;
					
					// With no selected row the menu stays empty.
					if (focus == null) return;
					
					NavigatorTreeNode n = (NavigatorTreeNode)focus.getData();
					
					mm.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
					
					// A read-only bookmark can not be deleted.
					if (!n.isReadOnly()) {
					
						// Add Delete menu item
						mm.add(new WorkspaceRemoveAction(tableViewer));

						// Add Rename menu item
						mm.add(new WorkspaceRenameAction(tableViewer));

					}
					else {
						// the bookmark provider places its items after Rename
						mm.add(new GroupMarker("com.ibm.rcp.jfaceex.launcher.renameAction"));
					}
					
					// add a marker so that other implementors of bookmarks can add their menus in
					mm.getMenu().setData("com.ibm.rcp.ui.LauncherManager.currentBookmarkItem",n.getBookmark());
					
					// The provider reads the bookmark stored on the menu and adds its items
					// relative to the markers placed above.
					bookmarkProvider.menuAboutToShow(mm);
				}
			});
			
			Menu contextMenu = mgr.createContextMenu(tableControl);
			tableControl.setMenu(contextMenu);
			// Registration lets other contributions join the menu at MB_ADDITIONS, with the viewer
			// as the selection source.
			getViewSite().registerContextMenu(mgr, tableViewer);
			
			
			// Follows only the navigator view's selection, and only its first element.
			final ISelectionListener selectionListener = new ISelectionListener() {
				public void selectionChanged(IWorkbenchPart part,ISelection selection) {
					if (selection instanceof StructuredSelection) {
						NavigatorTreeNode ntn = (NavigatorTreeNode)((StructuredSelection) selection).getFirstElement();
						if (ntn != null) {
							
							// Clearing the input first removes the old rows before clear()
							// disposes their cached images, so no row is left showing a disposed
							// image.
							tableViewer.setInput(null);
							labelProvider.clear();

							tableViewer.setInput(ntn);							
							
							// For example, folder id 7 launches the prefix followed by "7".
							int f = ntn.getBookmark().getFolderId();
							String url = CHICKLET_URL+f;
							Program.launch(url);

						}
					}
				}
			};
			getViewSite().getWorkbenchWindow().getSelectionService().addSelectionListener(NAVIGATOR_VIEW,selectionListener);
			// Removing the listener when the table goes away stops the window's selection service
			// from calling into a disposed viewer.
			tableControl.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					getViewSite().getWorkbenchWindow().getSelectionService().removeSelectionListener(NAVIGATOR_VIEW,selectionListener);
				}	
			});
		}
		return tableControl;
	}
	
	/**
	 * Adds a toolbar action whose run does nothing, then a menu group with the two mode actions.
	 * Each mode action acts only when switching away from the other mode, so choosing the current
	 * mode again changes nothing.
	 */
	private void makeActions() {
		
		// add a placeholder "Find Database" action
		IToolBarManager toolBarManager = getActionBars().getToolBarManager();
		IMenuManager menuManager = getActionBars().getMenuManager();
		IAction a = new Action() {
			public void run() {
			}
		};
		a.setText("Find Database");
		toolBarManager.add(a);

		// Menu: View > As List / As Large Icons
		GroupMarker modes = new GroupMarker("workspace.modes");
		menuManager.add(modes);
		
		// add list
		Action ml = new Action("As List",IAction.AS_RADIO_BUTTON) {
			public void run() {
				if (mode == SHOW_ICONS) {
					layout.topControl = tableControl;
					setShowSearch(true);
					mode = SHOW_LIST;
					
					// hack to force layout of composite components
					parent.getParent().layout(true,true);
				}
			}
		};
		// Only "As List" is checked at start, matching the initial mode.
		ml.setChecked(mode == SHOW_LIST);
		menuManager.appendToGroup(modes.getGroupName(),ml);
		
		// add chicklets
		Action mi = new Action("As Large Icons",IAction.AS_RADIO_BUTTON) {
			public void run() {
				if (mode == SHOW_LIST) {
					layout.topControl = chickletControl;
					// The search row is hidden in icon mode because the filter only applies to the
					// table.
					setShowSearch(false);
					mode = SHOW_ICONS;
					
					// hack to force layout of composite components
					parent.getParent().layout(true,true);
				}
			}
		};
		menuManager.appendToGroup(modes.getGroupName(),mi);
	}
	
	/**
	 * Hiding the composite alone would still leave its row's space, so heightHint 0 collapses the
	 * row and SWT.DEFAULT restores its natural height; callers then re-lay out the grandparent for
	 * the change to show.
	 */
	private void setShowSearch(boolean b) {
		searchComposite.setVisible(b);
		GridData data = (GridData)searchComposite.getLayoutData();
		if (b) {
			data.heightHint = SWT.DEFAULT;
		}
		else {
			data.heightHint = 0;
		}
	}
	/**
	 * Passing the focus request to the parent composite.
	 */
	public void setFocus() {
		// Focus goes to the stack composite rather than to one particular control.
		parent.setFocus();
	}
	
	/**
	 * A folder id other than 0 is treated as a folder: its node is selected in its own navigator
	 * viewer and its children replace the table input. Id 0 launches the bookmark's URL instead.
	 */
	private void openSelection(ISelection selection) {
		if (selection instanceof StructuredSelection) {
			NavigatorTreeNode n = (NavigatorTreeNode)((StructuredSelection) selection).getFirstElement();
			if (n == null) {
				return;
			}
			if (n.getBookmark().getFolderId() != 0) {
				n.getContext().getViewer().selectNode(n);
				tableViewer.setInput(null);
				labelProvider.clear();
				tableViewer.setInput(n);
			}
			else {
				Program.launch(n.getBookmark().getURL());
			}					
		}	
	}
	
	/**
	 * The input's children are copied into an Object array; any input that is not a
	 * NavigatorTreeNode, null included, yields an empty array.
	 */
	class TableViewContentProvider implements IStructuredContentProvider {
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			String s = "";
			if (newInput instanceof NavigatorTreeNode) {
				s = ((NavigatorTreeNode)newInput).getLabel();
				// Index 0 always exists because createTableControl adds one column before any
				// input is set.
				TableColumn[] columns = ((Table)v.getControl()).getColumns();
				TableColumn column = columns[0];
				column.setText(s);
			}
		}
		public void dispose() {}

		public Object[] getElements(Object parent) {
			Object[] ret = new Object[0];
			if (parent instanceof NavigatorTreeNode) {
				NavigatorTreeNode[] ntns = ((NavigatorTreeNode)parent).getChildren();
				ret = new Object[ntns.length];
				System.arraycopy(ntns,0,ret,0,ntns.length);
			}
			return ret;
		}
		
	}
	
	/**
	 * Caches one image per bookmark, keyed by the string form of the bookmark's hashCode; clear()
	 * disposes every cached image and starts an empty registry.
	 */
	class TableViewLabelProvider extends LabelProvider implements ITableLabelProvider {
		ImageRegistry imgRegistry = new ImageRegistry();
		
		public String getColumnText(Object element, int columnIndex) {
			if (element instanceof NavigatorTreeNode) {
				NavigatorTreeNode bookmark = (NavigatorTreeNode)element;
				return bookmark.getLabel();
			}
			// Elements that are not navigator nodes show "undefined".
			return "undefined";
		}
		
		public Image getColumnImage(Object element, int columnIndex) {
			return getImage(element);
		}
		
		public Image getImage(Object element) {
			if (element instanceof NavigatorTreeNode) {
				NavigatorTreeNode bookmark = (NavigatorTreeNode)element;
				String sId = Integer.toString(bookmark.getBookmark().hashCode());
				Image img = imgRegistry.get(sId);
				
				if (img == null) {
					// The registry owns the created image, and clear() or dispose() releases it.
					img = bookmark.getImageDescriptor().createImage();
					imgRegistry.put(sId,img);
				}
				return img;
			}
			return null;
		}
		
		public void clear() {
			imgRegistry.dispose();
			this.imgRegistry = new ImageRegistry();
		}

		public void dispose() {
			imgRegistry.dispose();
			super.dispose();
		}
	}
	/**
	 * Blank or whitespace-only search text accepts every element. Otherwise the trimmed text is
	 * matched case-insensitively as a substring of the IBookmark label, and elements that are not
	 * IBookmark instances are hidden.
	 */
	class TableViewFilter extends ViewerFilter {
		public boolean select(Viewer v, Object o, Object e) {
			
			String searchKey = searchField.getText();
			
			// For example, "  mail " becomes "mail" and matches the label "My Mail Files".
			if ((searchKey != null) && !(searchKey.trim().length() == 0)) {
				if (e instanceof IBookmark) {
					String label = ((IBookmark)e).getLabel();
					label = label.toLowerCase();
					searchKey = searchKey.trim().toLowerCase();
					return (label.indexOf(searchKey) != -1);
				}
				return false;
			}
			return true;
		}
	}
}
