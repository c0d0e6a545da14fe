/*
 * Holds the navigator's two built-in nodes and an index of nodes by folder id. The open-list and
 * root nodes are each built on first request from a new SimpleBookmark and then cached, so later
 * calls return the same instance. putNode and getNode store and look up nodes keyed by the boxed
 * folder id.
 */
package com.ibm.notes.explorer.navigator.tree;

import com.ibm.notes.explorer.navigator.NavigatorContext;
import com.ibm.notes.explorer.navigator.bookmarks.SimpleBookmark;

import java.util.Hashtable;

import org.eclipse.jface.resource.ImageDescriptor;

public class NavigatorTree {
	
	private NavigatorContext context;
	private NavigatorTreeNode openListNode;
	private NavigatorTreeNode rootNode;
	private Hashtable nodes = new Hashtable();

	public NavigatorTree(NavigatorContext context) {
		this.context = context;
	}

	public NavigatorTreeNode getOpenListNode() {
		if (openListNode == null) {
			// The localized label serves as both the bookmark's id and its display label.
			String label = context.getResourceString("com.ibm.notes.explorer.navigator.open_list");
			ImageDescriptor imageDescriptor = context.getImageDescriptor("icons/root.png");
			SimpleBookmark bookmark = new SimpleBookmark();
			
			bookmark.setFolderId(-1);
			bookmark.setId(label);
			bookmark.setImageDescriptor(imageDescriptor);
			bookmark.setIsReadOnly(false);
			bookmark.setLabel(label);
			openListNode = new NavigatorTreeNode(context, bookmark);
		}
		return openListNode;
	}

	public NavigatorTreeNode getRootNode() {
		if (rootNode == null) {
			String label = "Root";
			SimpleBookmark b = new SimpleBookmark();
			b.setId(label);
			b.setIsReadOnly(false);
			b.setLabel(label);
			rootNode = new NavigatorTreeNode(context, b);
		}
		return rootNode;
	}

	public NavigatorTreeNode getNode(int folderId) {
		// Returns null for an id that was never stored; a second putNode with the same id replaces
		// the earlier node.
		return (NavigatorTreeNode)nodes.get(new Integer(folderId));
	}

	public void putNode(int folderId, NavigatorTreeNode n) {
		nodes.put(new Integer(folderId), n);
	}
}
