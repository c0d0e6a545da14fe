package com.ibm.notes.explorer.navigator.viewer;

import com.ibm.notes.explorer.navigator.NavigatorContext;
import com.ibm.notes.explorer.navigator.tree.NavigatorTreeNode;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class NavigatorLabelProvider extends LabelProvider {
    
    
    public NavigatorLabelProvider(NavigatorContext noteExplorerContext) {
    }
    

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.LabelProvider#getImage(java.lang.Object)
     */
    public Image getImage(Object element) {
        NavigatorTreeNode treeNode = (NavigatorTreeNode)element;
        ImageDescriptor imageDescriptor = treeNode.getImageDescriptor();
        Image image = imageDescriptor.createImage();
        return image;
    }

    
    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.LabelProvider#getText(java.lang.Object)
     */
    public String getText(Object element) {
        NavigatorTreeNode treeNode = (NavigatorTreeNode)element;
        String label = treeNode.getLabel();
        return label;
    }

}
