/* Stand-in for the Notes client's drag and drop data (com.ibm.rcp.swt.dnd): a dropped URI with its label. */
package com.ibm.rcp.swt.dnd;

import java.net.URI;

public class URIDescriptor {

    public URI uri;
    public String label;

    public URIDescriptor(URI uri, String label) {
        this.uri = uri;
        this.label = label;
    }
}
