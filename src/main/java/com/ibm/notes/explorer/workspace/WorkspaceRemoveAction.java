package com.ibm.notes.explorer.workspace;

import com.ibm.notes.explorer.navigator.tree.NavigatorTreeNode;
import com.ibm.rcp.ui.launcher.IBookmarkProvider;
import com.ibm.rcp.ui.launcher.LauncherManager;
import com.ibm.workplace.noteswc.bookmarks.internal.Activator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * Removes a Bookmark from the bookmark provider and the table viewer of the 
 * workspace view.
 *
 */
public class WorkspaceRemoveAction extends Action {

	private TableViewer viewer;
	
	IBookmarkProvider bookmarkProvider;

	/**
	 * @param viewer the viewer to remove a bookmark from.
	 */
	public WorkspaceRemoveAction(TableViewer viewer) {
		super();
		this.viewer = viewer;
		bookmarkProvider = LauncherManager.getInstance().getBookmarkProvider();
		setText(getString("com.ibm.notes.explorer.navigator.remove"));
		setId("com.ibm.rcp.jfaceex.launcher.removeAction"); // the id the bookmark provider looks for
	}
	
	private String getString(String key) {
		return Activator.getResourceString(key);
	}

	
	private NavigatorTreeNode getFocusBookmark() {
		Table table = viewer.getTable();
		
		TableItem i = table.getSelection()[0];
		
		return i != null ? (NavigatorTreeNode)i.getData() : null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		NavigatorTreeNode focusBookmark = getFocusBookmark();
		
		bookmarkProvider.remove(focusBookmark.getBookmark());
		viewer.remove(focusBookmark);
	}
}
