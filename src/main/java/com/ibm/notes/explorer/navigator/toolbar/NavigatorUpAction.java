package com.ibm.notes.explorer.navigator.toolbar;

import com.ibm.notes.explorer.navigator.NavigatorContext;
import com.ibm.notes.explorer.navigator.tree.NavigatorTreeNode;
import com.ibm.notes.explorer.navigator.viewer.NavigatorTreeViewer;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class NavigatorUpAction extends Action implements IWorkbenchWindowActionDelegate {

	private NavigatorContext context;
	
	public void run(IAction action) {
		if (context != null) {
			NavigatorTreeNode source = context.getViewer().getSelectedNode();
			if (source != null) {
				NavigatorTreeNode target = source.getParent();
				if (target != null) {
					context.getViewer().selectNode(target);
				}
			}
		}
	}

	public void dispose() {}

	public void init(IWorkbenchWindow window) {}

	public void selectionChanged(IAction action, ISelection selection) {
		NavigatorTreeNode node = NavigatorTreeViewer.toTreeNode(selection);
		if (node != null) { // the view may have been closed and opened again
			context = node.getContext();	
		}
		action.setEnabled(node != null && node.getParent() != null);
	}
}
