/* Stand-in for the Notes client's launcher (com.ibm.rcp.ui.launcher): a bookmark provider that edits, orders and finds. */
package com.ibm.rcp.ui.launcher;

import org.eclipse.swt.dnd.DropTargetEvent;

public interface IBookmarkProvider3 extends IBookmarkProvider {

    IBookmark createBookmark(int parentFolderId, boolean folder);

    IBookmark createBookmark(int parentFolderId, IBookmark toCopy);

    IBookmark getStartupFolder();

    boolean isDirty(int parentFolderId);

    void add(IBookmark bookmark);

    void rename(IBookmark bookmark, String label, boolean refresh);

    void insert(IBookmark bookmark, DropTargetEvent event, int operations);

    void insertBefore(IBookmark bookmark, IBookmark otherBookmark);

    void insertAfter(IBookmark bookmark, IBookmark otherBookmark);

    void moveBefore(IBookmark bookmark, IBookmark otherBookmark);

    void moveAfter(IBookmark bookmark, IBookmark otherBookmark);

    void find(IBookmarkSearchCallback callback);

    IBookmark getHomepage();

    void setHomepage(IBookmark homepage);
}
