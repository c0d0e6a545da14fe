/* Stand-in for the Notes client's launcher (com.ibm.rcp.ui.launcher): an item of the launcher. */
package com.ibm.rcp.ui.launcher;

import org.eclipse.jface.resource.ImageDescriptor;

public class LauncherContributionItem {

    private String id;
    private String label;
    private ImageDescriptor imageDescriptor;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public ImageDescriptor getImageDescriptor() {
        return imageDescriptor;
    }

    public void setImageDescriptor(ImageDescriptor imageDescriptor) {
        this.imageDescriptor = imageDescriptor;
    }
}
