/*
 * Builds a submenu of Notes replication commands for one bookmark. setBookmark rebuilds it each
 * time it is called. Each entry is a NotesApplicationAction that carries a localized label, a
 * Notes command code and the target bookmark. The entries acting on the replica itself come first,
 * then a separator, then those that create or locate a replica.
 */
package com.ibm.workplace.noteswc.bookmarks;

import com.ibm.rcp.ui.launcher.IBookmark;
import com.ibm.workplace.noteswc.bookmarks.internal.Activator;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;

class NotesReplicationSubmenuManager extends MenuManager {
	
	// Notes command identifiers
	private static final int COMMON_CMD_REPLICATE = 0x6000003C; //REPLICATE

	private static final int DB_OBJID_DB_CMD_REPL_SETTINGS = 0x40060006;	 // Replication settings dialog box
	private static final int DB_OBJID_DB_CMD_HISTORY = 0x4006000D;	 // History dialog box
	private static final int COMMON_CMD_CHANGE_SCHEDULE = 0x600200B7; //CHANGE_SCHEDULE
	private static final int COMMON_CMD_NEWREPL		= 0x60000018; // new replica
	private static final int COMMON_CMD_ADDREPL		= 0x6000004B; // existing replica
	
	/**
	 * Default constructor for NotesReplicationSubmenuManager.
	 */
	public NotesReplicationSubmenuManager() {
		// The submenu text comes from the plugin's resource bundle, and the second argument is the
		// fixed id of this menu manager.
		super(Activator
				.getResourceString("com.ibm.workplace.noteswc.bookmarks.NotesReplicationSubmenuManager.open"),
				"com.xyz.replica.menuManager");
	}


	public void setBookmark(IBookmark bookmark) {
		// Clearing first lets the same manager be reused for a new bookmark without keeping
		// entries from the previous one.
		removeAll();
		add(new NotesApplicationAction(
								Activator
										.getResourceString("com.ibm.workplace.noteswc.bookmarks.NotesReplicationSubmenuManager.replicate"),
								false, true, COMMON_CMD_REPLICATE, bookmark));
		
		add(new NotesApplicationAction(Activator
						.getResourceString("com.ibm.workplace.noteswc.bookmarks.NotesReplicationSubmenuManager.options"),
				false, true, DB_OBJID_DB_CMD_REPL_SETTINGS, bookmark));

		add(new NotesApplicationAction(Activator
						.getResourceString("com.ibm.workplace.noteswc.bookmarks.NotesReplicationSubmenuManager.history"),
				false, true, DB_OBJID_DB_CMD_HISTORY, bookmark));

		add(new NotesApplicationAction(Activator
						.getResourceString("com.ibm.workplace.noteswc.bookmarks.NotesReplicationSubmenuManager.change"),
				false, true, COMMON_CMD_CHANGE_SCHEDULE, bookmark));
		
		// Separates the commands on the current replica from those that create or locate another
		// replica.
		add(new Separator());
		
		add(new NotesApplicationAction(Activator
						.getResourceString("com.ibm.workplace.noteswc.bookmarks.NotesReplicationSubmenuManager.new"),
				false, true, COMMON_CMD_NEWREPL, bookmark));
		
		add(new NotesApplicationAction(Activator
						.getResourceString("com.ibm.workplace.noteswc.bookmarks.NotesReplicationSubmenuManager.find"),
				false, true, COMMON_CMD_ADDREPL, bookmark));

	}

}
