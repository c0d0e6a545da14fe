/* Stand-in for the Notes client's view part (com.ibm.workplace.noteswc.views): shows the Notes view of its context
 * plainly, as its URL in a label. */
package com.ibm.workplace.noteswc.views;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

import com.ibm.workplace.noteswc.NotesViewContext;

public class NotesViewPart extends ViewPart {

    private NotesViewContext context;
    private Label label;

    public void init(IViewSite site, IMemento memento) throws PartInitException {
        super.init(site, memento);
        setTabIcon();
    }

    public void createPartControl(Composite parent) {
        parent.setLayout(new FillLayout());
        label = new Label(parent, SWT.CENTER);
        label.setText(("Notes view: " + getContext().getUrl()).replace("&", "&&")); // a lone & would be a mnemonic
    }

    public NotesViewContext getContext() {
        return context;
    }

    public void setContext(NotesViewContext context) {
        this.context = context;
    }

    protected void setTabIcon() {
    }

    protected IActionBars getActionBars() {
        return getViewSite().getActionBars();
    }

    public void setFocus() {
        if (label != null) {
            label.setFocus();
        }
    }
}
