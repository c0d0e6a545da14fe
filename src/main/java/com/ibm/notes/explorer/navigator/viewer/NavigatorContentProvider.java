/*
 * Supplies a JFace tree viewer with the structure of NavigatorTreeNode objects. The top-level
 * items and every node's children are that node's folders, the parent comes from the node itself,
 * and a node can expand only when its folder array is non-empty. It keeps no state, so the context
 * argument is not stored and input changes need no handling.
 */
package com.ibm.notes.explorer.navigator.viewer;

import com.ibm.notes.explorer.navigator.NavigatorContext;
import com.ibm.notes.explorer.navigator.tree.NavigatorTreeNode;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class NavigatorContentProvider implements ITreeContentProvider {


    public NavigatorContentProvider(NavigatorContext context) {
    }


    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.IContentProvider#dispose()
     */
    public void dispose() {

    }


    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
     */
    public Object[] getChildren(Object obj) {
        // Only the node's folders reach the viewer as children. Any element that is not a
        // NavigatorTreeNode fails this cast with a ClassCastException.
        return ((NavigatorTreeNode)obj).getFolders();
    }


    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
     */
    public Object[] getElements(Object obj) {
        // The viewer's input is the root node, so its top-level items are the root's folders, not
        // the root itself.
        return getChildren(obj);
    }


    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
     */
    public Object getParent(Object obj) {
        return ((NavigatorTreeNode)obj).getParent();
    }


    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
     */
    public boolean hasChildren(Object obj) {
        // The whole folder array is fetched just to read its length; length 0 gives false and no
        // expand arrow.
        int childrenCount = getChildren(obj).length;

        if (childrenCount > 0) {
            return true;
        }

        return false;
    }


    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
     */
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

    }

}
