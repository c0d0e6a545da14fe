package com.ibm.workplace.noteswc.bookmarks;

import com.ibm.rcp.ui.launcher.IBookmark;
import com.ibm.workplace.notes.ipc.common.requests.ExecuteCommandRequest;
import com.ibm.workplace.noteswc.ipc.NotesDispatcherService;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Event;

/**
 * Menu action that posts a Notes command addressed to one bookmark.
 */
public class NotesApplicationAction extends Action{
	private IBookmark parentBookmark = null;
	private int cmdNumber = 0;
	private boolean useId = false;

	public NotesApplicationAction(String actionTitle, boolean checked, boolean enabled, int cmd, IBookmark bookmark) {
		super();
		setText(actionTitle);
		// The checked state is only set when true, leaving the Action default otherwise.
		if(checked)setChecked(checked);
		setBookmark(bookmark);
		setCmd(cmd);
		setEnabled(enabled);
	}

	/**
	 * With asId set, the command addresses the bookmark by id instead of by URL.
	 */
	public NotesApplicationAction(String actionTitle, boolean checked, boolean enabled, int cmd, IBookmark bookmark, boolean asId) {
		super();
		setText(actionTitle);
		if(checked)setChecked(checked);
		setBookmark(bookmark);
		setCmd(cmd);
		setEnabled(enabled);
		setUseId(asId);
	}
	
	/**
	 * The <code>Action</code> implementation of this 
	 * <code>IAction</code> method performs the given action. 
	 * The <code>Event</code> argument indicates the trigger of the given action.
	 * To enable the default behavoir of Action#runWithEvent(),
     * this method has the side effect of setting the event's doit field.
	 * 
	 * param event indicates the trigger of the given action.
	 */
	public void runWithEvent(Event event) {
		event.doit = true;
		// Command number 0 means no command, so nothing is posted.
		if(getCmd() != 0) {
			ExecuteCommandRequest req = new ExecuteCommandRequest(getCmd());
			// The bookmark must be set, or getBookmark() is null here.
			if(getUseId())
                req.addParameter("address",getBookmark().getId());
			else
			   req.addParameter("address",getBookmark().getURL());
			NotesDispatcherService.getInstance().postMessage(req.toXmlString());
			
		}
		
	}
	public void setCmd(int cmd) {
		this.cmdNumber = cmd;
	}
	public int getCmd() {
		return this.cmdNumber;
	}
	public void setBookmark(IBookmark bm) {
		this.parentBookmark = bm;
	}
	public IBookmark getBookmark() {
		return this.parentBookmark;
	}
	
	public boolean getUseId() {
		return this.useId;
	}
	
	public void setUseId( boolean asId ) {
		this.useId = asId;
	}
}
