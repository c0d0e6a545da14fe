/*
 * Reacts to workbench part events only when the navigator's own view part closes: it detaches the
 * bookmark provider listener held by the shared NavigatorContext, then saves the context's state
 * file. Every other part event is ignored. The context given at construction is read only at close
 * time.
 */
package com.ibm.notes.explorer.navigator.views;

import com.ibm.notes.explorer.navigator.NavigatorContext;

import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;

public class NavigatorPartListener implements IPartListener {

    private NavigatorContext context;


    public NavigatorPartListener(NavigatorContext context) {
        this.context = context;
    }


    /* (non-Javadoc)
     * @see org.eclipse.ui.IPartListener#partActivated(org.eclipse.ui.IWorkbenchPart)
     */
    public void partActivated(IWorkbenchPart part) {
    }


    /* (non-Javadoc)
     * @see org.eclipse.ui.IPartListener#partBroughtToTop(org.eclipse.ui.IWorkbenchPart)
     */
    public void partBroughtToTop(IWorkbenchPart part) {
    }


    /* (non-Javadoc)
     * @see org.eclipse.ui.IPartListener#partClosed(org.eclipse.ui.IWorkbenchPart)
     */
    public void partClosed(IWorkbenchPart part) {
        // Identity comparison, so closes of any other part, such as editors or other views, do
        // nothing.
        if (part == this.context.getViewPart()) {
            // Removes the same listener instance the context holds, so the provider stops
            // notifying the closed view.
            this.context.getBookmarkProvider().removeBookmarkProviderListener(this.context.getBookmarkProviderListener());

            // save state once the listeners have been released
            this.context.getStateFile().saveState();
        }
    }


    /* (non-Javadoc)
     * @see org.eclipse.ui.IPartListener#partDeactivated(org.eclipse.ui.IWorkbenchPart)
     */
    public void partDeactivated(IWorkbenchPart part) {
    }


    /* (non-Javadoc)
     * @see org.eclipse.ui.IPartListener#partOpened(org.eclipse.ui.IWorkbenchPart)
     */
    public void partOpened(IWorkbenchPart part) {
    }

}
