/* Stand-in for the Notes client's launcher (com.ibm.rcp.ui.launcher): an item that opens a URL. */
package com.ibm.rcp.ui.launcher;

public class UrlLauncherContributionItem extends LauncherContributionItem {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
