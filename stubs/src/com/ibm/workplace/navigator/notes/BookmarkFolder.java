/* Stand-in for the Notes client's bookmark data (com.ibm.workplace.navigator.notes): a folder as Notes returns it. */
package com.ibm.workplace.navigator.notes;

public class BookmarkFolder {

    private final String name;
    private final int id;
    private int parentId;

    public BookmarkFolder(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public String get_strName() {
        return name;
    }

    public int get_iId() {
        return id;
    }

    public int get_iParentId() {
        return parentId;
    }

    public void set_iParentId(int parentId) {
        this.parentId = parentId;
    }

    /** An icon that Notes sends with the folder; Notes sends none here, it answers getIcon instead. */
    public String get_iconFile() {
        return null;
    }
}
