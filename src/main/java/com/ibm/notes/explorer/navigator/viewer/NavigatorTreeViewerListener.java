package com.ibm.notes.explorer.navigator.viewer;

import com.ibm.notes.explorer.navigator.NavigatorContext;
import com.ibm.notes.explorer.navigator.tree.NavigatorTreeNode;

import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;

/**
 * TreeViewerListener implementation for the NavigatorViewPart Viewer.
 *
 */
public class NavigatorTreeViewerListener implements ITreeViewerListener {

    private NavigatorTreeViewer viewer;


    /**
     * Construct this tree listener.
     * <br>
     * @param noteExplorerContext the NavigatorContext object for this plugin
     * @param viewer a NavigatorTreeViewer
     */
    public NavigatorTreeViewerListener(NavigatorContext noteExplorerContext, NavigatorTreeViewer viewer) {
        this.viewer = viewer;
    }


    /**
     * Sent when the expansion state of a node collapses.
     * <br>
     * This will select the node being collapsed if its a parent of the
     * currently selected node.
     * <br>
     * @see org.eclipse.jface.viewers.ITreeViewerListener#treeCollapsed(org.eclipse.jface.viewers.TreeExpansionEvent)
     *
     * @param event the expansion event
     */
    public void treeCollapsed(TreeExpansionEvent event) {
        NavigatorTreeNode selectedNode = this.viewer.getSelectedNode();
        NavigatorTreeNode collapsedNode = (NavigatorTreeNode)event.getElement();

        // If the collapsed node contains the selected node, select the collapsed node.
        if (collapsedNode.contains(selectedNode)) {
            this.viewer.selectNode(collapsedNode);
        }
    }


    /**
     * Sent when the expansion state of a node expands.
     * <br>
     * @see org.eclipse.jface.viewers.ITreeViewerListener#treeExpanded(org.eclipse.jface.viewers.TreeExpansionEvent)
     *
     * @param event a TreeExpansionEvent
     */
    public void treeExpanded(TreeExpansionEvent event) {

    }

}
