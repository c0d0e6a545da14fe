/*
 * Toolbar action that moves the navigator's selection up to the parent of the selected node.
 * selectionChanged enables it only when the selection resolves to a node that has a parent. run
 * uses the window stored by init to find the open Navigator view and treats that view's selection
 * provider as the tree viewer. It then selects the parent of the viewer's selected node, doing
 * nothing when the view, the node or the parent is missing.
 */
package com.ibm.notes.explorer.navigator.toolbar;

import com.ibm.notes.explorer.navigator.tree.NavigatorTreeNode;
import com.ibm.notes.explorer.navigator.viewer.NavigatorTreeViewer;
import com.ibm.notes.explorer.workspace.WorkspaceViewPart;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class NavigatorUpAction extends Action implements IWorkbenchWindowActionDelegate {

	private IWorkbenchWindow window;
	
	public void run(IAction action) {
		// the Navigator open now: the one whose selection was last seen may have been closed and opened again
		IViewPart view = window.getActivePage().findView(WorkspaceViewPart.NAVIGATOR_VIEW);
		if (view != null) {
			NavigatorTreeViewer viewer = (NavigatorTreeViewer) view.getSite().getSelectionProvider();
			NavigatorTreeNode source = viewer.getSelectedNode();
			if (source != null) {
				NavigatorTreeNode target = source.getParent();
				if (target != null) {
					viewer.selectNode(target);
				}
			}
		}
	}

	public void dispose() {}

	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

	public void selectionChanged(IAction action, ISelection selection) {
		NavigatorTreeNode node = NavigatorTreeViewer.toTreeNode(selection);
		// A top-level node, whose parent is null, leaves the action disabled.
		action.setEnabled(node != null && node.getParent() != null);
	}
}
