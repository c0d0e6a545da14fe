package com.ibm.notes.explorer.workspace;

import com.ibm.workplace.noteswc.bookmarks.internal.Activator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Item;

/**
* Renames a bookmark by activating the label editor of the table viewer.
* If the renaming process has finished, the new label will be applied
* to both the table item and the bookmark.
*
*/
public class WorkspaceRenameAction extends Action {

	private TableViewer viewer;

	/**
	 * @param viewer the viewer to rename a bookmark within.
	 */
	public WorkspaceRenameAction(TableViewer viewer) {
		super();
		this.viewer = viewer;
		setText(getString("com.ibm.notes.explorer.navigator.rename"));
		setId("com.ibm.rcp.jfaceex.launcher.renameAction"); // the id the bookmark provider looks for
	}
	
	private String getString(String key) {
		return Activator.getResourceString(key);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		Item i = viewer.getTable().getSelection()[0];
		
		Object data = i.getData();
		viewer.editElement(data, 0);
	}
}
