/* Stand-in for the Notes client's launcher manager (com.ibm.rcp.ui.launcher): keeps the launcher's items and controls,
 * the preferred image size, and creates the bookmark provider that a plug-in registers. */
package com.ibm.rcp.ui.launcher;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Control;

public class LauncherManager {

    public static final String BOOKMARK_PROVIDERS = "com.ibm.notes.client.host.bookmarkProviders";

    private static LauncherManager instance;

    private final List items = new ArrayList();
    private final List controls = new ArrayList();
    private IBookmarkProvider bookmarkProvider;
    private int preferredImageSize = 1;

    public static synchronized LauncherManager getInstance() {
        if (instance == null) {
            instance = new LauncherManager();
        }
        return instance;
    }

    public void add(LauncherContributionItem item) {
        System.out.println("Launcher: item added: " + item.getLabel());
        items.add(item);
    }

    public LauncherContributionItem[] getItems() {
        return (LauncherContributionItem[]) items.toArray(new LauncherContributionItem[items.size()]);
    }

    public void addControl(Control control) {
        controls.add(control);
    }

    public Control[] getControls() {
        return (Control[]) controls.toArray(new Control[controls.size()]);
    }

    /**
     * The provider registered under the bookmarkProviders extension point, created on first use.
     */
    public synchronized IBookmarkProvider getBookmarkProvider() {
        if (bookmarkProvider == null) {
            IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor(BOOKMARK_PROVIDERS);
            for (int i = 0; i < elements.length && bookmarkProvider == null; i++) {
                try {
                    bookmarkProvider = (IBookmarkProvider) elements[i].createExecutableExtension("class");
                } catch (CoreException e) {
                    e.printStackTrace();
                }
            }
        }
        return bookmarkProvider;
    }

    /** The launcher's icon size: 0 or 1 small, 2 medium, 3 large. */
    public int getPreferredImageSize() {
        return preferredImageSize;
    }

    public void setPreferredImageSize(int size) {
        preferredImageSize = size;
    }
}
