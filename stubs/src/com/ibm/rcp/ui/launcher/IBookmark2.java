/* Stand-in for the Notes client's launcher (com.ibm.rcp.ui.launcher): the second version of a bookmark. */
package com.ibm.rcp.ui.launcher;

public interface IBookmark2 extends IBookmark {
}
