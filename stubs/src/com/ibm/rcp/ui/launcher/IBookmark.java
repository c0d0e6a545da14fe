/* Stand-in for the Notes client's launcher (com.ibm.rcp.ui.launcher): a bookmark of the Open list. */
package com.ibm.rcp.ui.launcher;

import org.eclipse.jface.resource.ImageDescriptor;

public interface IBookmark {

    int getFolderId();

    String getId();

    ImageDescriptor getImageDescriptor();

    String getLabel();

    int getParentFolderId();

    String getURL();

    boolean isReadOnly();

    void setLabel(String label);

    void setURL(String url);
}
