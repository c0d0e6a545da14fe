package com.ibm.notes.explorer.workspace;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class WorkspacePerspective implements IPerspectiveFactory {

	private static final String WORKSPACE_VIEW_ID = "com.ibm.notes.explorer.workspace.WorkspaceViewPart";

	private static final String NAVIGATOR_VIEW_ID = "com.ibm.notes.explorer.navigator.views.NavigatorViewPart";

	/**
	 * Creates the initial layout for a page: the navigator on the left,
	 * the workspace view on the right and a hidden editor area.
	 *
	 * @param layout the factory used to add views to the perspective
	 */	
	public void createInitialLayout(IPageLayout layout) {
		
		String editorArea = layout.getEditorArea();
		layout.addStandaloneView(NAVIGATOR_VIEW_ID, true, IPageLayout.LEFT, 0.2f, editorArea);
		
		layout.addStandaloneView(WORKSPACE_VIEW_ID, false, IPageLayout.RIGHT, 0.8f, editorArea);
		layout.setEditorAreaVisible(false);

	}

	
}
