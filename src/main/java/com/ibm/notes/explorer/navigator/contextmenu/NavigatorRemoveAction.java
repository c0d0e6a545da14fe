package com.ibm.notes.explorer.navigator.contextmenu;

import com.ibm.notes.explorer.navigator.NavigatorContext;
import com.ibm.notes.explorer.navigator.tree.NavigatorTreeNode;
import com.ibm.notes.explorer.navigator.viewer.NavigatorTreeViewer;

import java.text.MessageFormat;
import java.util.Locale;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * The Remove context menu action.
 */
public class NavigatorRemoveAction extends Action {

	// Private objects...
	// ==================
	private NavigatorContext context;
	private NavigatorTreeNode node;
	
	
	/**
	 * Constructor for the NavigatorRemoveAction class.
	 * @param context the Bookmark Navigator context.
	 * @param node the Tree Node to remove.
	 */
	public NavigatorRemoveAction(NavigatorContext context, NavigatorTreeNode node) {
		super();
		
		this.context = context;
		this.node = node;
		setText(context.getResourceString("com.ibm.notes.explorer.navigator.remove"));
		setId("com.ibm.rcp.jfaceex.launcher.removeAction"); // the id the bookmark provider looks for
	}
	
	/**
	 * Asks for confirmation, then removes the node from the tree.
	 */
	public void run() {
		Object[] messageArguments = new Object[]{node.getLabel()};
		MessageFormat formatter = new MessageFormat("");
		Display display = Display.getCurrent();
		Shell shell = null;
		if (display != null) {
			shell = display.getActiveShell();
		}
		formatter.setLocale(Locale.getDefault());
		formatter.applyPattern(context.getResourceString("com.ibm.notes.explorer.navigator.remove_folder_question"));
		String question = formatter.format(messageArguments); 
		boolean response = MessageDialog.openQuestion(shell, context.getResourceString("com.ibm.notes.explorer.navigator.remove_folder"), question);
		if (response) {
			this.node.remove();
			NavigatorTreeViewer viewer = context.getViewer();
			viewer.selectNode(this.node.getParent());
			viewer.remove(this.node);
		}
	}
}
