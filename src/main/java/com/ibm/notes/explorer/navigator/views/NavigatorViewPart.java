/*
 * Hosts the navigator in the workbench: createPartControl gives the parent a FillLayout and builds
 * a NavigatorContext around this part and that parent. setFocus passes focus on to the context's
 * viewer control.
 */
package com.ibm.notes.explorer.navigator.views;

import com.ibm.notes.explorer.navigator.NavigatorContext;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.part.ViewPart;

public class NavigatorViewPart extends ViewPart {
    
    private NavigatorContext context;

    
    /**
     * Construct a NavigatorViewPart.
     */
    public NavigatorViewPart() {
    }
    
    
    /* (non-Javadoc)
     * @see org.eclipse.ui.part.ViewPart#createPartControl(org.eclipse.swt.widgets.Composite)
     */
    public void createPartControl(Composite parent) {
        parent.setLayout(new FillLayout());
        this.context = new NavigatorContext(this, parent);
    }


    /* (non-Javadoc)
     * @see org.eclipse.ui.IWorkbenchPart#setFocus()
     */
    public void setFocus() {
        // The context is null until createPartControl has run, so this relies on that call coming
        // first.
        Control control = context.getViewer().getControl();
        control.setFocus();
    }
}
