/* Stand-in for the Notes client's launcher (com.ibm.rcp.ui.launcher): an item that opens a perspective. */
package com.ibm.rcp.ui.launcher;

import org.eclipse.jface.resource.ImageDescriptor;

public class PerspectiveLauncherContributionItem extends LauncherContributionItem {

    private String perspectiveId;

    public String getPerspectiveId() {
        return perspectiveId;
    }

    public void setPerspectiveId(String perspectiveId) {
        this.perspectiveId = perspectiveId;
    }

    /** The stand-in launcher bar starts no item by itself and draws one image size only. */
    public void setAutoStart(String autoStart) {
    }

    public void setImageDescriptorMedium(ImageDescriptor descriptor) {
    }

    public void setImageDescriptorLarge(ImageDescriptor descriptor) {
    }
}
