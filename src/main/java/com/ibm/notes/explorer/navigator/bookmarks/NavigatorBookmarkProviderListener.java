package com.ibm.notes.explorer.navigator.bookmarks;

import com.ibm.notes.explorer.navigator.NavigatorContext;
import com.ibm.notes.explorer.navigator.tree.NavigatorTree;
import com.ibm.notes.explorer.navigator.tree.NavigatorTreeNode;
import com.ibm.notes.explorer.navigator.viewer.NavigatorTreeViewer;
import com.ibm.rcp.ui.launcher.BookmarkEvent;
import com.ibm.rcp.ui.launcher.IBookmarkProviderListener;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.widgets.Display;

public class NavigatorBookmarkProviderListener implements IBookmarkProviderListener {
	
	// Private objects...
	// ==================
	private NavigatorContext context;
	private int[] folderIds;
	
	// Mutexs...
	// =========
	private static Object SYNCOBJECT = new Object();
	
	
	/**
	 * Constructor for the NavigatorBookmarkProviderListener class.
	 * @param context the context.
	 */
	public NavigatorBookmarkProviderListener(NavigatorContext context) {
		super();
		
		this.context = context;
	}

	/**
	 * Called when bookmark folders are updated.
	 * @param event the Bookmark Event.
	 */
	public void bookmarksUpdated(BookmarkEvent event) {
		
		// Update the tree, holding the provider's lock as its populate does, which reports updates too...
		synchronized (context.getBookmarkProvider()) {
			folderIds = event.getFolderIds();
			for (int i = 0; i < folderIds.length; i++) {
				if (folderIds[i] == 0) {
					folderIds[i] = -1; // the provider's root is the Open list
				}
				NavigatorTreeNode node = context.getTree().getNode(folderIds[i]);
				if (node == null) {
					continue; // a folder the tree never showed
				}
				node.repopulate();
				Logger logger = context.getLogger();
				if (logger.isLoggable(Level.FINEST)) {
					logger.finest("Updating " + node.toString());
					NavigatorTreeNode[] nodeBookmarks = node.getChildren();
					for (int j = 0; j < nodeBookmarks.length; j++) {
						logger.finest("   [" + j + "] " + nodeBookmarks[j].toString());
					}
				}
			}
		
			// Update the viewer, before another update replaces the folder IDs...
			Runnable update = new UpdateBookmarks();
			Display display = Display.getDefault();
			display.syncExec(update);
		}
	}
	
	/**
	 * Updates the navigator bookmarks after they have changed.
	 */
	private class UpdateBookmarks implements Runnable {

		/**
		 * The run method that updates the viewer tree display.
		 * @see java.lang.Runnable#run()
		 */
		public void run() {
			
			// Get a reference to the tree and viewer...
			NavigatorTree tree = context.getTree();
			NavigatorTreeViewer viewer = context.getViewer();
			
			// Refresh the appropriate element...
			for (int i = 0; i < folderIds.length; i++) {
				NavigatorTreeNode folderNode = tree.getNode(folderIds[i]);
				if (folderNode == null) {
					continue;
				}
				viewer.refresh(folderNode);
				
				// Resynchronize the viewer if we are updating the selected node...
				NavigatorTreeNode selectedNode = viewer.getSelectedNode();
				if (selectedNode != null && selectedNode.equals(folderNode)) {
					viewer.selectNode(folderNode);
				}
			}
		}
	}
}
