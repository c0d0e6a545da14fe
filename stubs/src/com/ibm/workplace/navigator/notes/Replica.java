/* Stand-in for the Notes client's bookmark data (com.ibm.workplace.navigator.notes): a replica of a Notes database. */
package com.ibm.workplace.navigator.notes;

public class Replica {

    public static final int SELECTED = 1;

    private final String name;
    private final String notesURL;
    private final int flags;

    public Replica(String name, String notesURL, int flags) {
        this.name = name;
        this.notesURL = notesURL;
        this.flags = flags;
    }

    public String get_strName() {
        return name;
    }

    public String get_notesURL() {
        return notesURL;
    }

    public boolean isSelected() {
        return (flags & SELECTED) != 0;
    }
}
