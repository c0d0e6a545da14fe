/*
 * Persists the navigator's selection as an XML memento in the plugin's state location and replays
 * it when the viewer starts. saveState reads the viewer's current selection and writes the label
 * of each node on its path. restoreState schedules a background system job that reads those
 * labels, walks them down from the root and populates each folder, then posts a UI runnable that
 * expands the nodes in order and selects the last one. When the file is missing or unreadable, or
 * the path no longer resolves, the open-list node is expanded and selected instead.
 */
package com.ibm.notes.explorer.navigator.views;

import com.ibm.notes.explorer.navigator.NavigatorContext;
import com.ibm.notes.explorer.navigator.tree.NavigatorTreeNode;
import com.ibm.notes.explorer.navigator.viewer.NavigatorTreeViewer;
import com.ibm.workplace.noteswc.bookmarks.internal.Activator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.XMLMemento;

/**
 * NavigatorState
 * <br>
 * Manages the saving and restoring of the "state" to the file system.
 *
 */
public class NavigatorState {

    private static final String NAVIGATORSTATE_XML = "NavigatorState.xml";
    /**
     * Each element of this type sits under the selection element and carries one node label as its
     * ID.
     */
    private static final String PATH_TOKEN = "path";
    private static final String ROOT_TOKEN = "root";
    private static final String SELECTION_TOKEN = "selection";
    /**
     * Reading and writing both name this charset, so the file does not depend on the platform's
     * default encoding.
     */
    private static final String UTF8 = "UTF-8";

    private NavigatorContext context;
    private File stateFile;


    //
    // Methods
    //

    /**
     * Initialize a new NavigatorState using the given context.
     * <br>
     * @param context a NavigatorContext
     */
    public NavigatorState(NavigatorContext context) {
        this.context = context;
        // The file lives in the folder returned by Plugin.getStateLocation.
        String path = Activator.getDefault().getStateLocation().toString();
        this.stateFile = new File(path, NAVIGATORSTATE_XML);
    }


    /**
     * Restore the state of this viewer.
     * <br>
     * @param viewer a NavigatorTreeViewer
     */
    public void restoreState(NavigatorTreeViewer viewer) {
        // Reading the file and populating nodes happen in a job rather than on the calling thread;
        // the UI changes follow later through asyncExec.
        RestoreStateJob job = new RestoreStateJob(viewer);
        job.schedule();
    }


    /**
     * Save the state of the current TreeViewer.
     */
    public void saveState() {
        // The document has one root element holding one selection element; when nothing is
        // selected the selection element stays empty, which later restores the default state.
        XMLMemento xmlMemento = XMLMemento.createWriteRoot(ROOT_TOKEN);
        IMemento selectionIMemento = xmlMemento.createChild(SELECTION_TOKEN);
        NavigatorTreeViewer viewer = this.context.getViewer();

        // save off the currently selected node
        NavigatorTreeNode node = viewer.getSelectedNode();

        if (null != node) {
            // For a path [A, B], two path children with IDs A and B are written in getPath order,
            // which restore consumes from the root downward; labels, not object identities,
            // survive a restart.
            NavigatorTreeNode[] path = node.getPath();

            for (int i = 0; i < path.length; i++) {
                selectionIMemento.createChild(PATH_TOKEN, path[i].getLabel());
            }
        }

        OutputStreamWriter writer = null;

        try {
            writer = new OutputStreamWriter(new FileOutputStream(this.stateFile), UTF8);
            xmlMemento.save(writer);
            writer.close();
        }
        catch (Exception se) {
            // Write failures are only logged with a message key; the caller is not told.
            this.context.getLogger().log(Level.SEVERE, "err.unable_to_write_statefile", se);
            try {
                // A failure while closing after an earlier error is ignored, so the original error
                // remains the one logged.
                if (writer != null)
                    writer.close();
            }
            catch (Exception ce) {
            }
        }
    }


    //
    // Inner Class Definitions
    //
    private class RestoreStateJob extends Job {

        /**
         * Starts as CANCEL_STATUS and becomes OK_STATUS once the read attempt ends, whether or not
         * the file was usable.
         */
        private IStatus status;
        /**
         * Nodes to expand, root side first; the last entry is the one selected. The job thread
         * fills it, and RestoreStateUI reads it on the UI thread after asyncExec.
         */
        private NavigatorTreeNode[] nodes;
        private NavigatorTreeViewer viewer;


        /**
         * Complete the initialization sequence.
         * <br>
         */
        public RestoreStateJob(NavigatorTreeViewer viewer) {
            // name of the job
            super("");
            this.status = Status.CANCEL_STATUS;
            this.viewer = viewer;
            // A system job is hidden from the progress views.
            setSystem(true);
        }

        /*
         * (non-Javadoc)
         * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
         */
        protected IStatus run(IProgressMonitor monitor) {
            // Becomes true only when a saved path of at least two labels is found; while false,
            // the open-list default below is used.
            boolean found = false;

            try {
                monitor.beginTask(getName(), IProgressMonitor.UNKNOWN);

                try {
                    FileInputStream in = new FileInputStream(stateFile);
                    InputStreamReader reader = new InputStreamReader(in, UTF8);
                    XMLMemento input;
                    try {
                        // Closing the reader in finally also closes the file stream, even when
                        // parsing throws.
                        input = XMLMemento.createReadRoot(reader);
                    }
                    finally {
                        reader.close();
                    }
                    IMemento selectionIMemento = input.getChild(SELECTION_TOKEN);
                    IMemento[] children = selectionIMemento.getChildren(PATH_TOKEN);

                    // A path must hold more than one label to be used; with zero or one label,
                    // found stays false and the default is restored.
                    if (null != children && children.length > 1) {
                        this.nodes = new NavigatorTreeNode[children.length];
                        found = true;

                        // map the IDs to NavigatorTreeNodes
                        NavigatorTreeNode node = context.getTree().getRootNode();

                        for (int i = 0; i < children.length; i++) {
                            String id = children[i].getID();
                            // Each label is looked up among the previous node's folders, starting
                            // under the root, so [A, B] means folder A of the root, then folder B
                            // of A.
                            node = node.getFolder(id);

                            if (null == node) {
                                // the saved path no longer exists, fall back to the default state
                                found = false;
                                break;
                            }
                            else {
                                // Children are loaded here, off the UI thread, so the later
                                // expansions find them already populated.
                                node.populateChildren();
                            }

                            this.nodes[i] = node;
                        }
                    }
                }
                catch (FileNotFoundException fnfe) {
                    // a missing state file is expected on first use
                    Logger logger = context.getLogger();

                    if (logger.isLoggable(Level.INFO)) {
                        logger.info("info.statefile_not_found");
                    }
                }
                catch (Exception se) {
                    // Any other read or parse failure is logged with a message key rather than
                    // reported in the job's status.
                    context.getLogger().log(Level.SEVERE, "err.unable_to_read_statefile", se);
                }

                this.status = Status.OK_STATUS;
            }
            finally {
                monitor.done();
            }

            // look to see if the statefile worked
            if (!found) {
                // if not, we need to process the initial state here
                this.nodes = new NavigatorTreeNode[1];
                // The default is a single entry, the open-list node, populated here so the UI
                // runnable can expand and select it at once.
                this.nodes[0] = context.getTree().getOpenListNode();
                this.nodes[0].populateChildren();
            }

            RestoreStateUI runnable = new RestoreStateUI();
            // Expanding and selecting touch SWT widgets, so they are posted to the UI thread;
            // asyncExec returns at once and the job ends before they run.
            Display.getDefault().asyncExec(runnable);

            return this.status;
        }


        /**
         * Handles the actual work of the restoration.
         *
         */
        private class RestoreStateUI implements Runnable {

            /* (non-Javadoc)
             * @see java.lang.Runnable#run()
             */
            public void run() {
                for (int i = 0; i < nodes.length; i++) {
                    // Nodes are expanded in stored order, so each parent is expanded before its
                    // child.
                    viewer.expandNode(nodes[i]);
                }

                // selectNode schedules another populate job and selects only after it, so the
                // selection lands one asyncExec later than the expansions.
                viewer.selectNode(nodes[nodes.length - 1]);
            }

        }

    }

}
