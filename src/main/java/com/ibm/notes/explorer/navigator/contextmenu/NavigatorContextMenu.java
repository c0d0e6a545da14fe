package com.ibm.notes.explorer.navigator.contextmenu;

import com.ibm.notes.explorer.navigator.NavigatorContext;
import com.ibm.notes.explorer.navigator.tree.NavigatorTreeNode;
import com.ibm.notes.explorer.navigator.viewer.NavigatorTreeViewer;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.widgets.Menu;

public class NavigatorContextMenu implements IMenuListener {

	// Private objects...
	// ==================
	private NavigatorContext context;
	private NavigatorTreeViewer viewer;
	
	
	/**
	 * The constructor for the NavigatorContextMenu class.
	 * @param context the Bookmark Navigator context.
	 */
	public NavigatorContextMenu(NavigatorContext context) {
		super();
		
		// Save references to the context and the viewer...
		this.context = context;
		this.viewer = context.getViewer();
		
		// Create a menu manager...
		MenuManager menuManager = new MenuManager();
		menuManager.setRemoveAllWhenShown(true);
		menuManager.addMenuListener(this);

		// Create the context menu...
		Menu menu = menuManager.createContextMenu(context.getViewer().getControl());
		viewer.getControl().setMenu(menu);

		// Register as an additional menu...
		context.getViewPart().getViewSite().registerContextMenu(menuManager, viewer);
	}
	
	/**
	 * Called before the context menu is about to be shown. Here we simply populate the context menu based on the current selection.
	 * @param manager the menu manager.
	 */
	public void menuAboutToShow(IMenuManager manager) {
		
		// Get the selected node...
		NavigatorTreeNode currentNode = viewer.getSelectedNode();
		
		// Add folder actions...
		NavigatorTreeNode[] folders = currentNode.getFolders();
		if (folders.length > 0) {
			if (viewer.getExpandedState(currentNode)) {
				manager.add(new NavigatorCollapseAction(context, currentNode));
			} else {
				manager.add(new NavigagorExpandAction(context, currentNode));
			}
		}
		manager.add(new NavigatorOpenAction(context, currentNode));
		manager.add(new Separator());
		if (currentNode.isRemoveable()) {
			manager.add(new NavigatorRemoveAction(context, currentNode));
		}
		if (currentNode.isPasteable()) {
			manager.add(new NavigagorPasteAction(context, currentNode));
		}
		if (currentNode.isRenameable()) {
			manager.add(new NavigatorRenameAction(context, currentNode));
		} else {
			// the bookmark provider places its items after Rename
			manager.add(new GroupMarker("com.ibm.rcp.jfaceex.launcher.renameAction"));
		}
		
		// Call the bookmarks provider for bookmark actions (the Open list's bookmark is not the provider's)...
		boolean openList = currentNode == context.getTree().getOpenListNode();
		((MenuManager)manager).getMenu().setData("com.ibm.rcp.ui.LauncherManager.currentBookmarkItem", openList ? null : currentNode.getBookmark());
		context.getBookmarkProvider().menuAboutToShow(manager);
	}
}
