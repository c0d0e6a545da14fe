/* Stand-in for the Notes client's launcher (com.ibm.rcp.ui.launcher): what shows a lazy item's placeholder. */
package com.ibm.rcp.ui.launcher;

public interface IPlaceholderProvider {
}
