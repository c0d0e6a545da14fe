/* Stand-in for the Notes client application (com.ibm.rcp.platform): starts the workbench the way the client does. */
package com.ibm.rcp.platform;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class NotesClientApplication implements IApplication {

    public Object start(IApplicationContext context) throws Exception {
        Display display = PlatformUI.createDisplay();
        try {
            PlatformUI.createAndRunWorkbench(display, createAdvisor());
            return IApplication.EXIT_OK;
        } finally {
            display.dispose();
        }
    }

    protected NotesClientAdvisor createAdvisor() {
        return new NotesClientAdvisor();
    }

    public void stop() {
        if (PlatformUI.isWorkbenchRunning()) {
            final Display display = PlatformUI.getWorkbench().getDisplay();
            display.syncExec(new Runnable() {
                public void run() {
                    PlatformUI.getWorkbench().close();
                }
            });
        }
    }
}
