/*
 * Gives the navigator tree each node's text and icon. The label comes straight from the node,
 * while the node's image descriptor is turned into an Image through a local resource manager that
 * owns those images until dispose. The context argument is not kept.
 */
package com.ibm.notes.explorer.navigator.viewer;

import com.ibm.notes.explorer.navigator.NavigatorContext;
import com.ibm.notes.explorer.navigator.tree.NavigatorTreeNode;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class NavigatorLabelProvider extends LabelProvider {
    
    // one image a descriptor, all released when the viewer disposes this provider
    private LocalResourceManager resources = new LocalResourceManager(JFaceResources.getResources());
    
    public NavigatorLabelProvider(NavigatorContext noteExplorerContext) {
    }
    

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.LabelProvider#getImage(java.lang.Object)
     */
    public Image getImage(Object element) {
        NavigatorTreeNode treeNode = (NavigatorTreeNode)element;
        ImageDescriptor imageDescriptor = treeNode.getImageDescriptor();
        // createImageWithDefault returns JFace's missing-image picture when the descriptor is null
        // or cannot be created, so the tree gets a placeholder rather than an exception.
        return resources.createImageWithDefault(imageDescriptor);
    }

    public void dispose() {
        // Disposing the manager frees the images handed out by getImage, so they must not be drawn
        // after this point.
        resources.dispose();
        super.dispose();
    }

    
    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.LabelProvider#getText(java.lang.Object)
     */
    public String getText(Object element) {
        NavigatorTreeNode treeNode = (NavigatorTreeNode)element;
        return treeNode.getLabel();
    }

}
