package com.ibm.notes.explorer.navigator.tree;

import com.ibm.notes.explorer.navigator.NavigatorContext;
import com.ibm.rcp.ui.launcher.IBookmark;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.resource.ImageDescriptor;

public class NavigatorTreeNode implements IBookmark {

	private IBookmark bookmark;
	private NavigatorContext context;
	private Logger logger;
	private NavigatorTreeNode[] children;
	private NavigatorTreeNode[] folders;
	private boolean stale;
	
	public NavigatorTreeNode(NavigatorContext context) {
		this.context = context;
		this.logger = context.getLogger();
	}

	public NavigatorTreeNode(NavigatorContext context, IBookmark bookmark) {
		this.context = context;
		this.logger = context.getLogger();
		this.bookmark = bookmark;
		if (isFolder()) {
			context.getTree().putNode(getFolderId(), this);
		}
	}
	
	/**
	 * Walks up through parent folder ids until a node has no registered parent.
	 */
	public boolean contains(NavigatorTreeNode n) {
		while (n != null) {
			if (n == this) {
				return true;
			}
			n = n.getParent();
		}
		return false;
	}

	public IBookmark getBookmark() {
		return bookmark;
	}
	
	public NavigatorTreeNode[] getChildren() {
		return children;
	}

	public NavigatorContext getContext() {
		return context;
	}

	public NavigatorTreeNode getFolder(String label) {
		for (int i = 0; i < folders.length; i++) {
			if (folders[i].getLabel().equals(label)) {
				return folders[i];
			}
		}
		return null;
	}

	public int getFolderId() {
		return bookmark.getFolderId();
	}

	public NavigatorTreeNode[] getFolders() {
		return folders;
	}
	
	public ImageDescriptor getImageDescriptor() {
		return bookmark.getImageDescriptor();
	}

	public String getLabel() {
		return bookmark.getLabel();
	}

	public String getId() {
		return bookmark.getId();
	}

	public int getParentFolderId() {
		return bookmark.getParentFolderId();
	}

	public String getURL() {
		return bookmark.getURL();
	}

	public void setURL(String url) {
		bookmark.setURL(url);
	}

	/**
	 * Null when no node is registered for the parent folder id.
	 */
	public NavigatorTreeNode getParent() {
		return context.getTree().getNode(bookmark.getParentFolderId());
	}
	
	/**
	 * The path starts at the topmost ancestor and ends with this node.
	 */
	public NavigatorTreeNode[] getPath() {
		LinkedList result = new LinkedList();
		NavigatorTreeNode p = this;
		while (p != null) {
			result.addFirst(p);
			p = p.getParent();
		}
		return toArray(result);		
	}
	
	public boolean isDropTarget() {
		if (isFolder() && isWriteable() ||
			context.getTree().getOpenListNode() == this) {
			return true;
		}
		return false;
	}
	
	public boolean isDragSource() {
		if (isFolder() && isWriteable()) {
			return true;
		}
		return false;
	}

	public boolean isFolder() {
		return isFolder(bookmark.getFolderId());
	}

	public boolean isFolder(int folderId) {
		// Folder id 0 marks a plain bookmark; any other value is a folder.
		if (folderId != 0) {
			return true;
		}
		return false;
	}

	public boolean isPasteable() {
		return isWriteable();
	}
	
	public boolean isReadOnly() {
		return bookmark.isReadOnly();
	}

	public boolean isRemoveable() {
		if (isWriteable() && this != context.getTree().getOpenListNode()) {
			return true;
		}
		return false;
	}

	public boolean isRenameable() {
		if (isWriteable() && this != context.getTree().getOpenListNode()) {
			return true;
		}
		return false;
	}

	public boolean isWriteable() {
		return !isReadOnly();
	}
		
	public void move(NavigatorTreeNode target) {
		if (getParent() == target) {
			return;
		}
		
		// True when the target is this node or lies below it; moving there would put the node
		// inside itself.
		if (contains(target)) {
			return;
		}

		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("Moving "+toString()+" from "+getParent().toString()+" to "+target.toString());
		}
		context.getBookmarkProvider().move(bookmark, target.getFolderId());
	}
	
	public void populate() {
		
		// Null children means this node was never read; stale forces a fresh read.
		if (children != null && !stale) { // assume tree has been populated
			return;
		}
		// Cleared before the early returns, so root and non-folder nodes also leave the stale
		// state.
		stale = false;
		
		NavigatorTree tree = context.getTree();
		
		// The root is not read from the provider; its only child and only folder is the open list
		// node.
		if (this == tree.getRootNode()) {
			children = new NavigatorTreeNode[1];
			children[0] = tree.getOpenListNode();
			folders = new NavigatorTreeNode[1];
			folders[0] = children[0];
			return;
		}
		
		// A non-folder keeps null children and folders, so getFolder, populateChildren and
		// repopulate need a folder or the root.
		if (!isFolder()) { // only folders can be populated
			return;
		}
		
		List list = context.getBookmarkProvider().populate(getFolderId());
		if (list == null) {
			list = new ArrayList();
		}
		
		List childrenList = new ArrayList();
		List foldersList = new ArrayList();
		
		Iterator i = list.iterator();
		while (i.hasNext()) {
			IBookmark bookmark = (IBookmark)i.next();
			int folderId = bookmark.getFolderId();
			NavigatorTreeNode treeNode;			
			if (isFolder(folderId)) {
				treeNode = tree.getNode(folderId);
				if (treeNode == null) {
					treeNode = new NavigatorTreeNode(context, bookmark);
					tree.putNode(folderId, treeNode);
				} else {
					// The existing node is kept so references to it stay valid; only its bookmark
					// is replaced with the fresh one.
					treeNode.bookmark = bookmark; // refresh to pick up changes
				}
				foldersList.add(treeNode);
			} else {
				// Non-folder children get a new node on every read and are not registered in the
				// tree.
				treeNode = new NavigatorTreeNode(context, bookmark);
			}
			childrenList.add(treeNode);
		}
		
		children = toArray(childrenList);
		folders = toArray(foldersList);
		
		if (logger.isLoggable(Level.FINEST)) {
			String s = "[";
			for (int j = 0; j < children.length; j++) {
				if (j != 0) {
					s += ",";
				}
				s += children[j].getLabel();
			}
			s += "]";
			logger.finest("Populate "+toString()+s);
		}
	}

	/**
	 * Reads the children again, and the folders among them that were read before, after the provider reported
	 * that they changed.
	 */
	public void repopulate() {
		stale = true;
		populate();
		for (int i = 0; i < folders.length; i++) {
			// A folder whose children were read before is marked stale so populate reads it again;
			// one never read has null children, which makes populate read it anyway.
			folders[i].stale = folders[i].children != null;
			folders[i].populate();
		}
	}

	public void populateChildren() {
		populate();
		for (int i = 0; i < folders.length; i++) {
			folders[i].populate();
		}
	}
	
	public void remove() {
		NavigatorTreeNode target = getParent();
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("Removing "+toString()+" from "+target.toString());
		}
		// Both arrays are filtered by identity, since a folder sits in both and a plain bookmark
		// only in children.
		target.children = removeFromArray(target.children, this);
		target.folders = removeFromArray(target.folders, this);
		context.getBookmarkProvider().remove(bookmark);
	}
	
	private NavigatorTreeNode[] removeFromArray(NavigatorTreeNode[] array, NavigatorTreeNode n) {
		List list = new ArrayList();
		for (int i = 0; i < array.length; i++) {
			if (array[i] != n) {
				list.add(array[i]);
			}
		}		
		return toArray(list);
	}
	
	public void setLabel(String label) {
		bookmark.setLabel(label);
	}

	private NavigatorTreeNode[] toArray(List list) {
		NavigatorTreeNode[] array = new NavigatorTreeNode[list.size()];
		int i = 0;
		Iterator j = list.iterator();
		while (j.hasNext()) {
			array[i++] = (NavigatorTreeNode)j.next();
		}
		return array;
	}

	public String toString() {
		return getLabel()+
			"[id="+bookmark.getId()+
			" folderId="+bookmark.getFolderId()+
			" parentFolderId="+bookmark.getParentFolderId()+
			" readOnly="+isReadOnly()+
			" hashCode="+hashCode()+"]";
	}
}
