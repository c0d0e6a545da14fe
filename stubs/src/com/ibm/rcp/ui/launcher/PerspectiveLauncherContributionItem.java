/* Stand-in for the Notes client's launcher (com.ibm.rcp.ui.launcher): an item that opens a perspective. */
package com.ibm.rcp.ui.launcher;

import org.eclipse.jface.resource.ImageDescriptor;

public class PerspectiveLauncherContributionItem extends LauncherContributionItem {

    private String perspectiveId;
    private String autoStart;

    public String getPerspectiveId() {
        return perspectiveId;
    }

    public void setPerspectiveId(String perspectiveId) {
        this.perspectiveId = perspectiveId;
    }

    public void setAutoStart(String autoStart) {
        this.autoStart = autoStart;
    }

    /** The stand-in launcher bar draws one image size only. */
    public void setImageDescriptorMedium(ImageDescriptor descriptor) {
    }

    public void setImageDescriptorLarge(ImageDescriptor descriptor) {
    }
}
