/* Stand-in for the Notes client's launcher (com.ibm.rcp.ui.launcher): told when bookmark folders change. */
package com.ibm.rcp.ui.launcher;

public interface IBookmarkProviderListener {

    void bookmarksUpdated(BookmarkEvent event);
}
