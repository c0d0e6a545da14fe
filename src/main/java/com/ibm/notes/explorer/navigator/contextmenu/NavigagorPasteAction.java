package com.ibm.notes.explorer.navigator.contextmenu;

import com.ibm.notes.explorer.navigator.NavigatorContext;
import com.ibm.notes.explorer.navigator.tree.NavigatorTreeNode;

import org.eclipse.jface.action.Action;

/**
 * The Paste context menu action, always disabled.
 */
public class NavigagorPasteAction extends Action {
	
	/**
	 * Constructor for the NavigagorPasteAction class.
	 * @param context the Bookmark Navigator context.
	 * @param node the selected Tree Node.
	 */
	public NavigagorPasteAction(NavigatorContext context, NavigatorTreeNode node) {
		super();
		
		setText(context.getResourceString("com.ibm.notes.explorer.navigator.paste"));
		setEnabled(false);
	}

	/**
	 * Does nothing.
	 */
	public void run() {
	}
}
