package com.ibm.notes.explorer.navigator.viewer;

import com.ibm.notes.explorer.navigator.NavigatorContext;
import com.ibm.notes.explorer.navigator.dnd.NavigatorDragListener;
import com.ibm.notes.explorer.navigator.dnd.NavigatorDropListener;
import com.ibm.notes.explorer.navigator.tree.NavigatorTreeNode;
import com.ibm.notes.explorer.navigator.views.NavigatorPartListener;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * NavigatorTreeViewer
 * <br>
 * Wraps the JFace TreeViewer and provides some enhancements over
 * the normal jFace TreeViewer.
 *
 */
public class NavigatorTreeViewer extends TreeViewer {

    private NavigatorContentProvider contentProvider;
    private NavigatorContext context;
    private NavigatorLabelProvider labelProvider;
    private NavigatorPartListener partListener;
    private NavigatorTreeNode rootNode;
    private NavigatorTreeViewerListener treeListener;
    /**
     * Points at this viewer so the inner runnables can reach the private handlePopulated and
     * selectPopulated methods.
     */
    private NavigatorTreeViewer viewer;


    /**
     * Initialize the TreeViewer with a NavigatorContext.
     * <br>
     * @param context a NavigatorContext to use
     * @param composite a Composite to use as a parent for this viewer
     */
    public NavigatorTreeViewer(NavigatorContext context, Composite composite) {
        super(composite);
        this.context = context;
        this.contentProvider = new NavigatorContentProvider(context);
        this.labelProvider = new NavigatorLabelProvider(context);
        this.partListener = new NavigatorPartListener(context);
        this.rootNode = context.getTree().getRootNode();
        this.treeListener = new NavigatorTreeViewerListener(context, this);
        this.viewer = this;

        // Registering as the site's selection provider makes this tree's selection visible to
        // other workbench parts.
        context.getViewPart().getViewSite().setSelectionProvider(this);
        context.getViewPart().getViewSite().getPage().addPartListener(this.partListener);
        addDragSupport(NavigatorDragListener.getOperations(),
                NavigatorDragListener.getTransferTypes(),
                new NavigatorDragListener(context));
        addDropSupport(NavigatorDropListener.getOperations(),
                NavigatorDropListener.getTransferTypes(),
                new NavigatorDropListener(context));
        addTreeListener(this.treeListener);

        // The content and label providers and the input are set only after the root has been
        // populated. Until then the tree shows nothing and never asks an unloaded root for
        // folders.
        PopulateNodeJob job = new PopulateNodeJob(context, this.rootNode, new InitializeRunnable());
        job.schedule();
    }


    /**
     * Collapse the given node if it is expanded.
     * <br>
     * @param node a NavigatorTreeNode to collapse
     */
    public void collapseNode(NavigatorTreeNode node) {
        setExpandedState(node, false);
    }


    /**
     * Expand the given node if it is collapsed.
     * <br>
     * @param node a NavigatorTreeNode to expand
     */
    public void expandNode(NavigatorTreeNode node) {
        setExpandedState(node, true);
    }


    /**
     * Return the currently selected NavigatorTreeNode.
     * <br>
     * @return currently selected NavigatorTreeNode
     */
    public NavigatorTreeNode getSelectedNode() {
        NavigatorTreeNode selectedNode = null;
        // getStructuredSelection is overridden below to return an ITreeSelection, and this cast
        // relies on it also being a StructuredSelection.
        StructuredSelection selection = (StructuredSelection)getStructuredSelection();

        if (null != selection) {
            // An empty selection yields a null first element, so callers get null when nothing is
            // selected.
            selectedNode = (NavigatorTreeNode)selection.getFirstElement();
        }

        return selectedNode;
    }


    /**
     * Selects the given node in the viewer.
     * <br>
     * This selection must be done asynchronously to ensure the
     * node is populated before the selection is attempted.
     * <br>
     * @param node the NavigatorTreeNode to select
     */
    public void selectNode(NavigatorTreeNode node) {
        SelectNodeRunnable selectRunner = new SelectNodeRunnable(node);
        // The node is selected only after its populate job finishes, so its children exist when
        // the tree reveals it.
        PopulateNodeJob populateJob = new PopulateNodeJob(this.context, node, selectRunner);
        populateJob.schedule();
    }

    private void selectPopulatedNode(NavigatorTreeNode node) {
        // Replaces any existing selection with this single node.
        super.setSelection(new StructuredSelection(node));
    }


    /**
     * Return the object at the given x,y location.
     * <br>
     * This is basically a convenience method around the getItem() and map() methods.
     * <br>
     * @param x x location
     * @param y y location
     * @return the object at the given x,y location or null
     */
    public Object getData(int x, int y) {
        Object data = null;
        Tree tree = getTree();
        // The point is mapped from display coordinates into the tree's coordinates, so x and y
        // must be display-relative. For example, drag and drop events report display-relative
        // positions.
        TreeItem item = tree.getItem(tree.getDisplay().map(null, tree, x, y));

        if (null != item) {
            data = item.getData();
        }

        return data;
    }


    /**
     * Return an ITreeSelection.
     * <br>
     * @return an ITreeSelection
     */
    @Override
    public ITreeSelection getStructuredSelection() {
        // A TreeViewer reports its selection as an ITreeSelection, which is why this cast holds.
        return (ITreeSelection)getSelection();
    }


    /**
     * Handles selection events on the tree.
     * <br>
     * This will happen when the user clicks on a node and resolves lazy load
     * issues.
     * <br>
     * @see org.eclipse.jface.viewers.StructuredViewer#handleSelect(org.eclipse.swt.events.SelectionEvent)
     *
     * @param event a SelectionEvent
     */
    @Override
    public void handleSelect(SelectionEvent event) {
        // The SWT event is held and passed to the base handler only after the clicked node is
        // populated, so the base viewer sees its loaded folders.
        HandleSelectRunnable handle = new HandleSelectRunnable(event);
        // The item data must be a NavigatorTreeNode, since the cast is unchecked.
        NavigatorTreeNode treeNode = (NavigatorTreeNode)event.item.getData();
        PopulateNodeJob populateJob = new PopulateNodeJob(this.context, treeNode, handle);
        populateJob.schedule();
    }

    private void handlePopulatedSelect(SelectionEvent event) {
        super.handleSelect(event);
    }


    /**
     * Handles a TreeEvent.
     * <br>
     * @see org.eclipse.jface.viewers.AbstractTreeViewer#handleTreeExpand(org.eclipse.swt.events.TreeEvent)
     *
     * @param event a TreeEvent
     */
    @Override
    public void handleTreeExpand(TreeEvent event) {
        // The expansion is deferred in the same way. The base handler creates child items only
        // after the node's folders are loaded.
        HandleTreeExpandRunnable expand = new HandleTreeExpandRunnable(event);
        NavigatorTreeNode treeNode = (NavigatorTreeNode)event.item.getData();
        PopulateNodeJob populateJob = new PopulateNodeJob(this.context, treeNode, expand);
        populateJob.schedule();
    }

    private void handlePopulatedTreeExpand(TreeEvent event) {
        super.handleTreeExpand(event);
    }


    /**
     * Convert this selection to a structured selection.
     * <br>
     * @param selection an ISelection
     * @return an IStructuredSelection or null
     */
    public static IStructuredSelection toStructuredSelection(ISelection selection) {
        // Returns null both for a null selection and for any selection that is not structured.
        IStructuredSelection nselection = null;

        if (null != selection) {
            if (selection instanceof IStructuredSelection) {
                nselection = (IStructuredSelection)selection;
            }
        }

        return nselection;
    }


    /**
     * Convert the given ISelection to a NavigatorTreeNode.
     * <br>
     * @param selection an ISelection
     * @return a NavigatorTreeNode or null
     */
    public static NavigatorTreeNode toTreeNode(ISelection selection) {
        NavigatorTreeNode treeNode = null;
        IStructuredSelection structuredSelection = toStructuredSelection(selection);

        if (null != structuredSelection) {
            // Only the first element counts, so a multi-selection reduces to a single node.
            treeNode = toTreeNode(structuredSelection.getFirstElement());
        }

        return treeNode;
    }


    /**
     * Convert the given Object to a NavigatorTreeNode.
     * <br>
     * @param obj an Object to convert
     * @return a NavigatorTreeNode or null
     */
    public static NavigatorTreeNode toTreeNode(Object obj) {
        // Returns null rather than throwing when given null or any object that is not a node.
        NavigatorTreeNode treeNode = null;

        if (null != obj) {
            if (obj instanceof NavigatorTreeNode) {
                treeNode = (NavigatorTreeNode)obj;
            }
        }

        return treeNode;
    }


    /**
     * Once the NavigatorTreeNode root has been populated, we can setup some defaults.
     */
    private class InitializeRunnable implements Runnable {

        /* (non-Javadoc)
         * @see java.lang.Runnable#run()
         */
        public void run() {
            // The providers must be set before setInput, because setInput builds items through
            // them. The saved state is restored last, against the live input.
            viewer.setContentProvider(contentProvider);
            viewer.setLabelProvider(labelProvider);
            viewer.setInput(rootNode);
            context.getStateFile().restoreState(viewer);
        }

    }


    /**
     * Handles a SelectEvent.
     */
    private class HandleSelectRunnable implements Runnable {

        private SelectionEvent event;

        /**
         * Store the SelectEvent to handle later.
         * <br>
         * @param event a SelectEvent
         */
        public HandleSelectRunnable(SelectionEvent event) {
            this.event = event;
        }

        /* (non-Javadoc)
         * @see java.lang.Runnable#run()
         */
        public void run() {
            viewer.handlePopulatedSelect(this.event);
        }
    }


    /**
     * Handles an Expand Event.
     */
    private class HandleTreeExpandRunnable implements Runnable {

        private TreeEvent event;

        /**
         * Store the Expand event to handle later.
         * <br>
         * @param event a TreeEvent
         */
        public HandleTreeExpandRunnable(TreeEvent event) {
            this.event = event;
        }

        /* (non-Javadoc)
         * @see java.lang.Runnable#run()
         */
        public void run() {
            viewer.handlePopulatedTreeExpand(this.event);
        }
    }


    /**
     * Selects a node once its populate job has finished.
     */
    private class SelectNodeRunnable implements Runnable {

        private NavigatorTreeNode node;

        public SelectNodeRunnable(NavigatorTreeNode node) {
            this.node = node;
        }

        /* (non-Javadoc)
         * @see java.lang.Runnable#run()
         */
        public void run() {
            viewer.selectPopulatedNode(this.node);
        }

    }
}
