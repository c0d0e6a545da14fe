/* Stand-in for the Notes client's window (com.ibm.rcp.platform): the Notes Explorer perspective first, a launcher bar
 * above the page (the Open button, then a button for each launcher item), and Notes reported up after the start. */
package com.ibm.rcp.platform;

import org.eclipse.jface.action.ControlContribution;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

import com.ibm.rcp.swt.swidgets.SButton;
import com.ibm.rcp.ui.launcher.LauncherContributionItem;
import com.ibm.rcp.ui.launcher.LauncherManager;
import com.ibm.rcp.ui.launcher.PerspectiveLauncherContributionItem;
import com.ibm.workplace.noteswc.NoteswcPlugin;

public class NotesClientAdvisor extends WorkbenchAdvisor {

    public static final String FIRST_PERSPECTIVE = "com.ibm.notes.explorer.workspace.WorkspacePerspective";

    public String getInitialWindowPerspectiveId() {
        return FIRST_PERSPECTIVE;
    }

    public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
        return new WindowAdvisor(configurer);
    }

    public void postStartup() {
        NoteswcPlugin.notesInitialized();
    }

    static class WindowAdvisor extends WorkbenchWindowAdvisor {

        WindowAdvisor(IWorkbenchWindowConfigurer configurer) {
            super(configurer);
        }

        public void preWindowOpen() {
            getWindowConfigurer().setInitialSize(new org.eclipse.swt.graphics.Point(1280, 800));
            getWindowConfigurer().setShowCoolBar(true);
            getWindowConfigurer().setTitle("Notes client (stand-in)");
        }

        public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
            return new ActionBarAdvisor(configurer) {
                private IAction resetPerspective;

                protected void makeActions(IWorkbenchWindow window) {
                    resetPerspective = ActionFactory.RESET_PERSPECTIVE.create(window);
                    register(resetPerspective);
                }

                /** A Window menu with the workbench's Reset Perspective, which brings closed views back. */
                protected void fillMenuBar(IMenuManager menuBar) {
                    MenuManager window = new MenuManager("&Window", IWorkbenchActionConstants.M_WINDOW);
                    window.add(resetPerspective);
                    menuBar.add(window);
                }

                protected void fillCoolBar(ICoolBarManager coolBar) {
                    IToolBarManager bar = new ToolBarManager(SWT.FLAT);
                    bar.add(new LauncherBar());
                    coolBar.add(new ToolBarContributionItem(bar, "com.ibm.rcp.ui.launcher"));
                }
            };
        }
    }

    /** The launcher bar: the Open button first, then the bookmark provider, then a button for each launcher item. */
    static class LauncherBar extends ControlContribution {

        LauncherBar() {
            super("com.ibm.rcp.ui.launcher.bar");
        }

        protected Control createControl(Composite parent) {
            Composite bar = new Composite(parent, SWT.NONE);
            bar.setLayout(new RowLayout());
            SButton open = new SButton(bar, SWT.PUSH);
            open.setText("Open");
            LauncherManager launcher = LauncherManager.getInstance();
            launcher.addControl(open);

            // as the client does: the bookmark provider is asked for once the launcher has its controls
            launcher.getBookmarkProvider();
            LauncherContributionItem[] items = launcher.getItems();
            for (int i = 0; i < items.length; i++) {
                if (items[i] instanceof PerspectiveLauncherContributionItem) {
                    final PerspectiveLauncherContributionItem item = (PerspectiveLauncherContributionItem) items[i];
                    Button b = new Button(bar, SWT.PUSH);
                    b.setText(item.getLabel());
                    if (item.getImageDescriptor() != null) {
                        b.setImage(item.getImageDescriptor().createImage());
                    }
                    b.addSelectionListener(new SelectionAdapter() {
                        public void widgetSelected(SelectionEvent e) {
                            try {
                                PlatformUI.getWorkbench().showPerspective(item.getPerspectiveId(),
                                    PlatformUI.getWorkbench().getActiveWorkbenchWindow());
                            } catch (WorkbenchException ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                }
            }
            return bar;
        }
    }
}
