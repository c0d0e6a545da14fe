package com.ibm.notes.explorer.navigator.bookmarks;

import com.ibm.rcp.ui.launcher.IBookmark;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Point;

/**
 * This is the default implementation of the IBookmark interface.
 * 
 * Used to remember the folder link to its properties.
 */
public class SimpleBookmark implements IBookmark {

	// Internal Objects...
	// ===================
	private int folderId = 0;
	private String id = null;
	private ImageDescriptor imageDescriptor = null;
	private boolean isReadOnly = false;
	private String label = null;
	private int parentFolderId = 0;
	private Point position = null;
	private String url = null;
	
	
	/**
	 * Gets the folder ID of the bookmark.
	 * @return the folder ID of the bookmark.
	 */
	public int getFolderId() {
		return folderId;
	}
	
	/**
	 * Gets the ID of the bookmark.
	 * @return the ID of the bookmark.
	 */
	public String getId() {
		return id;
	}

	/**
	 * Get the ImageDescriptor for the bookmark.
	 * @return the icon image descriptor.
	 */
	public ImageDescriptor getImageDescriptor() {
		return imageDescriptor;
	}

	/**
	 * Get the label of the bookmark.
	 * @return the label of the bookmark.
	 */
	public String getLabel() {
		return label;
	}
	
	/**
	 * Gets the parent folder ID of the bookmark.
	 * @return the parent folder ID of the bookmark.
	 */
	public int getParentFolderId() {
		return parentFolderId;
	}
	
	/**
	 * Get the position of this bookmark among its siblings.
	 * @return the position of this bookmark among its siblings. The x value of the returned Point always equals 0.
	 */
	public Point getPosition() {
		return position;
	}
	
	/**
	 * Get the URL of the bookmark.
	 * @return the URL of the bookmark.
	 */
	public String getURL() {
		return url;
	}
	
	/**
	 * Checks to see if this bookmark is a read-only bookmark or not.
	 * @return true if the bookmark is read-only, false otherwise.
	 */
	public boolean isReadOnly() {
		return isReadOnly;
	}
	
	/**
	 * Sets the folder ID of this bookmark.
	 * @param id the new folder ID of this bookmark.
	 */
	public void setFolderId(int id) {
		this.folderId = id;
	}
	
	/**
	 * Sets the ID of this bookmark.
	 * @param id the new ID of this bookmark.
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Sets the ImageDescriptor for this bookmark.
	 * @param imageDescriptor the new ImageDescriptor for this bookmark.
	 */
	public void setImageDescriptor(ImageDescriptor imageDescriptor) {
		this.imageDescriptor = imageDescriptor;
	}
	
	/**
	 * Sets the read-only flag for this bookmark.
	 * @param isReadOnly the new read-only flag for this bookmark.
	 */
	public void setIsReadOnly(boolean isReadOnly) {
		this.isReadOnly = isReadOnly;
	}
	
	/**
	 * Sets the label of this bookmark.
	 * @param label the new label of this bookmark.
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Sets the parent folder ID of this bookmark.
	 * @param id the new parent folder ID of this bookmark.
	 */
	public void setParentFolderId(int id) {
		this.parentFolderId = id;
	}
	
	/**
	 * Sets this bookmark's position among its siblings.
	 * @param position the new position, the x value should be 0.
	 */
	public void setPosition(Point position) {
		this.position = position;
	}
	
	/**
	 * Sets the URL of this bookmark.
	 * @param url the new URL of this bookmark.
	 */
	public void setURL(String url) {
		this.url = url;
	}
}
