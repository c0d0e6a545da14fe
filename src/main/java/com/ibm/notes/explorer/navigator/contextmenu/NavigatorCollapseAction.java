package com.ibm.notes.explorer.navigator.contextmenu;

import com.ibm.notes.explorer.navigator.NavigatorContext;
import com.ibm.notes.explorer.navigator.tree.NavigatorTreeNode;

import org.eclipse.jface.action.Action;

/**
 * The Collapse context menu action.
 */
public class NavigatorCollapseAction extends Action {
	
	// Private objects...
	// ==================
	private NavigatorContext context;
	private NavigatorTreeNode node;
	
	
	/**
	 * Constructor for the NavigatorCollapseAction class.
	 * @param context the Bookmark Navigator context.
	 * @param node the Tree Node to collapse.
	 */
	public NavigatorCollapseAction(NavigatorContext context, NavigatorTreeNode node) {
		super();
		
		this.context = context;
		this.node = node;
		setText(context.getResourceString("com.ibm.notes.explorer.navigator.collapse"));
	}
	
	/**
	 * Collapse the selected node of the tree.
	 */
	public void run() {
		context.getViewer().collapseNode(node);
	}
}
