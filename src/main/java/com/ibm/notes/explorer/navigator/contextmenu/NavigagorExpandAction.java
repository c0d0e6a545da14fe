package com.ibm.notes.explorer.navigator.contextmenu;

import com.ibm.notes.explorer.navigator.NavigatorContext;
import com.ibm.notes.explorer.navigator.tree.NavigatorTreeNode;

import org.eclipse.jface.action.Action;

/**
 * The Expand context menu action.
 */
public class NavigagorExpandAction extends Action {

	// Private objects...
	// ==================
	private NavigatorContext context;
	private NavigatorTreeNode node;
	
	
	/**
	 * Constructor for the NavigagorExpandAction class.
	 * @param context the Bookmark Navigator context.
	 * @param node the Tree Node to expand.
	 */
	public NavigagorExpandAction(NavigatorContext context, NavigatorTreeNode node) {
		super();
		
		this.context = context;
		this.node = node;
		setText(context.getResourceString("com.ibm.notes.explorer.navigator.expand"));
	}
	
	/**
	 * Expands the selected node of the tree.
	 */
	public void run() {
		context.getViewer().expandNode(node);
	}

}
