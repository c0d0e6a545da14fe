package com.ibm.notes.explorer.navigator.contextmenu;

import com.ibm.notes.explorer.navigator.NavigatorContext;
import com.ibm.notes.explorer.navigator.tree.NavigatorTreeNode;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * The Rename context menu action.
 */
public class NavigatorRenameAction extends Action {

	// Private objects...
	// ==================
	private NavigatorContext context;
	private NavigatorTreeNode node;
	
	
	/**
	 * Constructor for the NavigatorRenameAction class.
	 * @param context the Bookmark Navigator context.
	 * @param node the Tree Node to rename.
	 */
	public NavigatorRenameAction(NavigatorContext context, NavigatorTreeNode node) {
		super();
		
		this.context = context;
		this.node = node;
		setText(context.getResourceString("com.ibm.notes.explorer.navigator.rename"));
		setId("com.ibm.rcp.jfaceex.launcher.renameAction"); // the id the bookmark provider looks for
	}

	/**
	 * Renames the selected node of the tree.
	 */
	public void run() {
		Display display = Display.getCurrent();
		Shell shell = null;
		if (display != null) {
			shell = display.getActiveShell();
		}
		InputDialog dialog = new InputDialog(shell, context.getResourceString("com.ibm.notes.explorer.navigator.rename_folder"), context.getResourceString("com.ibm.notes.explorer.navigator.new_name"), this.node.getLabel(), null);
		if (dialog.open() == Window.OK) {
			node.setLabel(dialog.getValue());
			context.getViewer().update(node, null);
		}
	}
}
