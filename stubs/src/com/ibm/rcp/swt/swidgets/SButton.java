/* Stand-in for the Notes client's skinned button (com.ibm.rcp.swt.swidgets): a plain SWT button. */
package com.ibm.rcp.swt.swidgets;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class SButton extends Button {

    public SButton(Composite parent, int style) {
        super(parent, style);
    }

    protected void checkSubclass() {
    }
}
