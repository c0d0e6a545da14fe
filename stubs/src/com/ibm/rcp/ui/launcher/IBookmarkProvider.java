/* Stand-in for the Notes client's launcher (com.ibm.rcp.ui.launcher): a source of bookmarks for the Open list. */
package com.ibm.rcp.ui.launcher;

import java.util.List;

import org.eclipse.jface.action.IMenuManager;

public interface IBookmarkProvider {

    List populate(int parentFolderId);

    void addBookmarkProviderListener(IBookmarkProviderListener listener);

    void removeBookmarkProviderListener(IBookmarkProviderListener listener);

    void menuAboutToShow(IMenuManager manager);

    void move(IBookmark bookmark, int newParentFolderId);

    void remove(IBookmark bookmark);
}
