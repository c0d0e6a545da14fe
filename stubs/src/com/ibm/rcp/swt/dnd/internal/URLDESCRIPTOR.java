/* Stand-in for the Notes client's drag and drop data (com.ibm.rcp.swt.dnd.internal): a dropped URL with its label. */
package com.ibm.rcp.swt.dnd.internal;

import java.net.URL;

public class URLDESCRIPTOR {

    public URL url;
    public String label;

    public URLDESCRIPTOR(URL url, String label) {
        this.url = url;
        this.label = label;
    }
}
