/*
 * Builds a JFace submenu of NotesApplicationAction entries, each carrying one fixed integer
 * command code and the bookmark it acts on. The constructor only sets a localized label and a
 * fixed id, so the menu stays empty until setBookmark is called. Each call rebuilds the whole list
 * for the given bookmark, in three groups split by separators.
 */
package com.ibm.workplace.noteswc.bookmarks;

import com.ibm.rcp.ui.launcher.IBookmark;
import com.ibm.workplace.noteswc.bookmarks.internal.Activator;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;

class NotesApplicationSubmenuManager extends MenuManager {
	/**
	 * Integer command codes passed unchanged to NotesApplicationAction; each action built in
	 * setBookmark uses exactly one of them.
	 */
	private static final int DB_OBJID_INFOBOX_CMD = 1074135041;
	private static final int DB_OBJID_DB_CMD_ACL = 1074135042;
	private static final int COMMON_CMD_COPY_LINK_DB = 1610612822;
	private static final int DB_OBJID_DB_CMD_COPY = 1074135063;
	private static final int COMMON_CMD_DB_DELETE = 1610612786;
	private static final int COMMON_CMD_DB_REFRESH_DESIGN = 1610760693;
	private static final int COMMON_CMD_DB_REPLACE_DESIGN = 1610760694;

	/**
	 * Creates the submenu of Notes application commands for a bookmark.
	 */
	public NotesApplicationSubmenuManager() {
		// The label is looked up in the plugin's resource strings, and the second argument is the
		// menu manager's id.
		super(Activator
				.getResourceString("com.ibm.workplace.noteswc.bookmarks.NotesApplicationSubmenuManager.open"), //$NON-NLS-1$
				"com.xyz.replica.menuManager"); //$NON-NLS-1$
	}

	public void setBookmark(IBookmark bookmark) {
		// Clears the entries for any earlier bookmark first, so a second call replaces the menu
		// instead of appending another full set of actions.
		this.removeAll();
		// Every action gets the same two boolean flags; only the label key and the command code
		// differ between entries.
		this.add(new NotesApplicationAction(Activator.getResourceString("com.ibm.workplace.noteswc.bookmarks.NotesApplicationSubmenuManager.prop"), false, true, DB_OBJID_INFOBOX_CMD, bookmark)); //$NON-NLS-1$
		this.add(new NotesApplicationAction(Activator.getResourceString("com.ibm.workplace.noteswc.bookmarks.NotesApplicationSubmenuManager.acl"), false, true, DB_OBJID_DB_CMD_ACL, bookmark)); //$NON-NLS-1$
		this.add(new Separator());
		this.add(new NotesApplicationAction(Activator.getResourceString("com.ibm.workplace.noteswc.bookmarks.NotesApplicationSubmenuManager.link"), false, true, COMMON_CMD_COPY_LINK_DB, bookmark)); //$NON-NLS-1$
		this.add(new NotesApplicationAction(Activator.getResourceString("com.ibm.workplace.noteswc.bookmarks.NotesApplicationSubmenuManager.copy"), false, true, DB_OBJID_DB_CMD_COPY, bookmark)); //$NON-NLS-1$
		this.add(new NotesApplicationAction(Activator.getResourceString("com.ibm.workplace.noteswc.bookmarks.NotesApplicationSubmenuManager.delete"), false, true, COMMON_CMD_DB_DELETE, bookmark)); //$NON-NLS-1$
		this.add(new Separator());
		this.add(new NotesApplicationAction(Activator.getResourceString("com.ibm.workplace.noteswc.bookmarks.NotesApplicationSubmenuManager.refresh"), false, true, COMMON_CMD_DB_REFRESH_DESIGN, bookmark)); //$NON-NLS-1$
		this.add(new NotesApplicationAction(Activator.getResourceString("com.ibm.workplace.noteswc.bookmarks.NotesApplicationSubmenuManager.replace"), false, true, COMMON_CMD_DB_REPLACE_DESIGN, bookmark)); //$NON-NLS-1$
	}

}
