/* Stand-in for the Notes client (com.ibm.workplace.noteswc): what a Notes view shows, by its Notes URL. */
package com.ibm.workplace.noteswc;

public class NotesViewContext {

    private final String url;
    private final String title;
    private int location;
    private boolean fixed;

    public NotesViewContext(String url) {
        this(url, null);
    }

    public NotesViewContext(String url, String title) {
        this.url = url;
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setLocation(int location, boolean fixed) {
        this.location = location;
        this.fixed = fixed;
    }

    public String toString() {
        return "NotesViewContext[" + url + (title != null ? " " + title : "") + " location=" + location + (fixed ? " fixed" : "") + "]";
    }
}
