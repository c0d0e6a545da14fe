/* Stand-in for the Notes client's launcher (com.ibm.rcp.ui.launcher): the Open list's search that asks a provider. */
package com.ibm.rcp.ui.launcher;

public interface IBookmarkSearchCallback {

    String getFindString();

    boolean isCancelled();

    void addResults(IBookmark[] results);
}
