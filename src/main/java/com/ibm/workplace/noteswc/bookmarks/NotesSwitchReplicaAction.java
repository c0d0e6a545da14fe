/*
 * Menu action for one replica entry, holding its URL and the bookmark it belongs to. When run with
 * a null URL it posts a Notes manage-replicas command for the bookmark. For a bookmark with a
 * nonzero folder id it launches the replica URL through the system. Otherwise it points the
 * bookmark at the replica and opens a Notes view on it.
 */
package com.ibm.workplace.noteswc.bookmarks;

import com.ibm.rcp.ui.launcher.IBookmark;
import com.ibm.workplace.notes.ipc.common.requests.ExecuteCommandRequest;
import com.ibm.workplace.noteswc.NotesViewContext;
import com.ibm.workplace.noteswc.ipc.NotesDispatcherService;
import com.ibm.workplace.noteswc.views.NotesViewHelper;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Event;

public class NotesSwitchReplicaAction extends Action {

	private String replicaUrl;

	private IBookmark parentBookmark = null;

	private static final int COMMON_CMD_MANAGE_REPLICAS = 0x60000061;

	/**
	 * Creates an action that switches the bookmark to the given replica.
	 * A null replica URL opens the manage replicas command instead.
	 */
	public NotesSwitchReplicaAction(String name,
			boolean isSelected, String replicaUrl, IBookmark bookmark) {
		super();
		setText(name);
		// Only a true flag is applied, so unselected replicas keep the action's default unchecked
		// state.
		if (isSelected) {
			setChecked(isSelected);
		}
		setBookmark(bookmark);
		setUrl(replicaUrl);
	}
	
	public void runWithEvent(Event event) {
		event.doit = true;

		if (getUrl() == null) {
			ExecuteCommandRequest ecr = new ExecuteCommandRequest(
					COMMON_CMD_MANAGE_REPLICAS);
			// The bookmark's current URL becomes the command's address parameter, and the request
			// is posted as an XML string through the dispatcher singleton.
			ecr.addParameter("address", getBookmark().getURL());

			NotesDispatcherService.getInstance().postMessage(
					ecr.toXmlString());
		}
		else if (getBookmark().getFolderId() != 0) {
			Program.launch(getUrl());
		} else {
			// update the bookmark URL
			this.parentBookmark.setURL(getUrl());			
			// create a view
			NotesViewHelper.createNotesView(new NotesViewContext(getUrl(),null), true);
		}
	}
	
	public void setUrl(String replicaUrl) {
		this.replicaUrl = replicaUrl;
	}

	public String getUrl() {
		return this.replicaUrl;
	}

	public void setBookmark(IBookmark bookmark) {
		this.parentBookmark = bookmark;
	}

	public IBookmark getBookmark() {
		return this.parentBookmark;
	}
}
