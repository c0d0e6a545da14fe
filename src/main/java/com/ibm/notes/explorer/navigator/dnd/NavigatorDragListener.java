/*
 * Lets the navigator's selected tree node be dragged as a move within the application. dragStart
 * records the viewer's selected node and cancels the drag unless one is selected and it reports
 * itself as a drag source. dragSetData then hands that same node to the drop side through the
 * local selection transfer. The static operation and transfer-type getters supply the values to
 * register the drag source with.
 */
package com.ibm.notes.explorer.navigator.dnd;

import com.ibm.notes.explorer.navigator.NavigatorContext;
import com.ibm.notes.explorer.navigator.tree.NavigatorTreeNode;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.Transfer;

public class NavigatorDragListener implements DragSourceListener {
	
	private static Transfer[] transferTypes;
	
	public static int getOperations() {
		return DND.DROP_MOVE;
	}
	
	public static Transfer[] getTransferTypes() {
		if (transferTypes == null) {
			transferTypes = new Transfer[] {
				LocalSelectionTransfer.getTransfer()
			};
		}
		return transferTypes;
	}

	private NavigatorContext context;
	/**
	 * Set in dragStart and read in dragSetData, so the data sent is the node selected when the
	 * drag began.
	 */
	private NavigatorTreeNode bookmark;
	
	public NavigatorDragListener(NavigatorContext context) {
		this.context = context;
	}
	
	public void dragFinished(DragSourceEvent event) {}

	public void dragSetData(DragSourceEvent event) {
		// The drop listener's getSource reads this selection back as a StructuredSelection and
		// takes its first element.
		LocalSelectionTransfer.getTransfer().setSelection(new StructuredSelection(bookmark));
		event.data = bookmark;
	}

	public void dragStart(DragSourceEvent event) {
		bookmark = context.getViewer().getSelectedNode();
		event.doit = bookmark != null && bookmark.isDragSource();
	}
}
