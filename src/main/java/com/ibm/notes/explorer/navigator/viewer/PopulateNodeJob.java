package com.ibm.notes.explorer.navigator.viewer;

import com.ibm.notes.explorer.navigator.NavigatorContext;
import com.ibm.notes.explorer.navigator.tree.NavigatorTreeNode;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

/**
 * PopulateNodeJob
 * <br>
 * Job to populate a single node.
 *
 */
public class PopulateNodeJob extends Job {

    private IStatus status;
    private Runnable uiRunnable;
    private NavigatorTreeNode node;


    /**
     * Initialize a PopulateNodeJob.
     * <br>
     * @param context a NavigatorContext
     * @param node the NavigatorTreeNode to populate
     * @param uiRunnable optional Runnable to perform UI updates
     */
    public PopulateNodeJob(NavigatorContext context, NavigatorTreeNode node, Runnable uiRunnable) {
        // name of this job
        super("");
        this.status = Status.CANCEL_STATUS;
        this.node = node;
        this.uiRunnable = uiRunnable;
        setSystem(true);
    }


    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
     */
    protected IStatus run(IProgressMonitor monitor) {
        try {
            monitor.beginTask(getName(), IProgressMonitor.UNKNOWN);
            this.node.populateChildren();

            if (null != this.uiRunnable) {
                Display.getDefault().asyncExec(this.uiRunnable);
            }

            this.status = Status.OK_STATUS;
        }
        finally {
            monitor.done();
        }

        return this.status;
    }


    //
    // Getter Methods
    //

    /**
     * Return the status from the last job execution.
     * <br>
     * @return an IStatus from the last job execution
     */
    public IStatus getStatus() {
        return this.status;
    }

}
