/*
 * Accepts navigator nodes dropped onto other nodes as moves. While hovering, dragOver rejects the
 * drop unless the item under the pointer holds a node that accepts drops, is not contained in the
 * dragged node and is not already its parent. dragOver checks the viewer's current selection,
 * whereas drop takes the dragged node from the transferred selection and the target from the point
 * under the pointer. drop then updates the viewer and moves the node.
 */
package com.ibm.notes.explorer.navigator.dnd;

import com.ibm.notes.explorer.navigator.NavigatorContext;
import com.ibm.notes.explorer.navigator.tree.NavigatorTreeNode;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.TreeItem;

public class NavigatorDropListener implements DropTargetListener {
	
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
	private final int feedback = DND.FEEDBACK_SELECT | DND.FEEDBACK_SCROLL | DND.FEEDBACK_EXPAND;

	public NavigatorDropListener(NavigatorContext context) {
		this.context = context;
	}

	public void dragEnter(DropTargetEvent event) {
		// A default request becomes a move, the only operation these listeners register.
		if (event.detail == DND.DROP_DEFAULT) {
			event.detail = DND.DROP_MOVE;
		}
	}

	public void dragLeave(DropTargetEvent event) {}

	public void dragOperationChanged(DropTargetEvent event) {}

	public void dragOver(DropTargetEvent event) {
		event.feedback = feedback;
		// Starts as not allowed, so every early return below leaves the drop refused.
		event.detail = DND.DROP_NONE;
		
		NavigatorTreeNode source = context.getViewer().getSelectedNode();
		TreeItem item = (TreeItem)event.item;
		if (item == null) {
			return;
		}
		NavigatorTreeNode target = (NavigatorTreeNode)item.getData();
		if (source == null || target == null) {
			return;
		}
		if (!target.isDropTarget()) {
			return;
		}
		// Refuses a target that the dragged node contains, such as dropping a folder into its own
		// subtree.
		if (source.contains(target)) {
			return;
		}
		// Dropping onto the current parent would leave the node where it already is.
		if (target == source.getParent()) {
			return;
		}
		event.detail = DND.DROP_MOVE;
	}

	public void drop(DropTargetEvent event) {
		NavigatorTreeNode source = getSource(event);
		NavigatorTreeNode target = (NavigatorTreeNode)context.getViewer().getData(event.x, event.y);
	
		if (source != null && target != null) {
			// The viewer is changed before source.move, while getParent still gives the node's old
			// parent.
			context.getViewer().collapseNode(source.getParent());
			context.getViewer().remove(source);
			context.getViewer().selectNode(target);
			source.move(target);
		}
	}

	public void dropAccept(DropTargetEvent event) {}
	
	private NavigatorTreeNode getSource(DropTargetEvent event) {
		return (NavigatorTreeNode)((StructuredSelection)event.data).getFirstElement();
	}
}
