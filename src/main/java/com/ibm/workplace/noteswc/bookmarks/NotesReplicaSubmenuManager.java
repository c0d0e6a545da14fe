/*
 * Builds the replica submenu for one bookmark. Each setBookmark call clears the menu on the
 * calling thread, then fills it from a runnable that ModalContext runs on a separate thread,
 * asking the Notes IPC for the bookmark's replicas. The menu gets one NotesSwitchReplicaAction per
 * replica, a separator, and a final manage action with a null URL.
 */
package com.ibm.workplace.noteswc.bookmarks;

import com.ibm.rcp.ui.launcher.IBookmark;
import com.ibm.workplace.navigator.notes.Replica;
import com.ibm.workplace.noteswc.bookmarks.internal.Activator;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.operation.ModalContext;
import org.eclipse.ui.PlatformUI;

class NotesReplicaSubmenuManager extends MenuManager {
	
	/**
	 * The abstract runnable adds a public field so the anonymous subclass can read the bookmark,
	 * which setBookmark assigns before the run starts.
	 */
	private abstract class ReplicaRunnableWithProgress implements
			IRunnableWithProgress {

		public IBookmark bm = null;

	}
	
	/**
	 * Default constructor for NotesReplicaSubmenuManager.
	 */
	public NotesReplicaSubmenuManager() {
		super(Activator
				.getResourceString("com.ibm.workplace.noteswc.bookmarks.NotesReplicaSubmenuManager.open"),
				"com.ibm.workplace.noteswc.bookmarks.replica.menuManager");
	}

	public void setBookmark(IBookmark bookmark) {
		ReplicaRunnableWithProgress runnable = new ReplicaRunnableWithProgress() {

			public void run(IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException {
				try {
					Replica replica = null;
					// Integer.valueOf throws NumberFormatException, a RuntimeException caught
					// below, when the id is not numeric, and the menu is then left empty.
					Replica[] replicas = NotesBookmarkProvider.getIpc().getReplicas(
							Integer.valueOf(bm.getId()));
					if (replicas != null && replicas.length > 0) {
						for (int i = 0; i < replicas.length; i++) {
							replica = replicas[i];
							add(new NotesSwitchReplicaAction(replica.get_strName(),
									replica.isSelected(), replica.get_notesURL(), bm));
						}
					}
					// The separator and manage entry are added even when no replicas come back, so
					// the menu ends with them unless an exception stops the run first.
					add(new Separator());
					add(new NotesSwitchReplicaAction(
										Activator
												.getResourceString("com.ibm.workplace.noteswc.bookmarks.NotesReplicaSubmenuManager.manage"),
										false,
										null,
										bm));
				}
				catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		};
		removeAll(); // on the UI thread: the items shown before have widgets
		try {
			runnable.bm = bookmark;
			// With fork set to true, the IPC lookup runs off the UI thread while ModalContext
			// keeps the display's events flowing until the runnable returns.
			ModalContext.run(runnable, true, new NullProgressMonitor(),
					PlatformUI.getWorkbench().getDisplay());
		}
		catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
