/* Stand-in for the Notes client's launcher (com.ibm.rcp.ui.launcher): an item whose application loads lazily. */
package com.ibm.rcp.ui.launcher;

public interface ILazyLauncherItem {

    boolean isLazy();

    void createPlaceHolder(IPlaceholderProvider provider);
}
