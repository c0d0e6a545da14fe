/* Stand-in for the Notes client's launcher (com.ibm.rcp.ui.launcher): the folders a bookmark update changed. */
package com.ibm.rcp.ui.launcher;

public class BookmarkEvent {

    private final int type;
    private final int[] folderIds;

    public BookmarkEvent(int type, int[] folderIds) {
        this.type = type;
        this.folderIds = folderIds;
    }

    public int[] getFolderIds() {
        return folderIds;
    }

    public String toString() {
        return "BookmarkEvent[type=" + type + " folders=" + java.util.Arrays.toString(folderIds) + "]";
    }
}
