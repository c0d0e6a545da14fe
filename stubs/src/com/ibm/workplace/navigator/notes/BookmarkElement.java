/* Stand-in for the Notes client's bookmark data (com.ibm.workplace.navigator.notes): a bookmark as Notes returns it. */
package com.ibm.workplace.navigator.notes;

public class BookmarkElement {

    private final String name;
    private final String notesURL;
    private final int id;

    public BookmarkElement(String name, String notesURL, int id) {
        this.name = name;
        this.notesURL = notesURL;
        this.id = id;
    }

    public String get_strName() {
        return name;
    }

    public String get_notesURL() {
        return notesURL;
    }

    public int get_iId() {
        return id;
    }

    /** An icon that Notes sends with the bookmark; Notes sends none here, it answers getIcon instead. */
    public String get_iconFile() {
        return null;
    }
}
