/* Stand-in for the Notes client's plug-in (com.ibm.workplace.noteswc): the Notes version check, lazy perspectives and
 * bookmark images (kept and printed), and the registered init adapters, told when Notes is up and after each command
 * posted to Notes. */
package com.ibm.workplace.noteswc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.resource.ImageDescriptor;

import com.ibm.rcp.ui.launcher.IPlaceholderProvider;

public class NoteswcPlugin {

    public static final String INIT_ADAPTERS = "com.ibm.notes.client.host.notesInitAdapters";

    private static List adapters;
    private static final Map lazyPerspectives = new HashMap();
    private static final Map bookmarkImages = new HashMap();

    /** The stand-in is the Notes that this plug-in was built for. */
    public static boolean isCorrectNotesVersion() {
        return true;
    }

    public static boolean isCAIPerspective(String id) {
        return id != null && id.toLowerCase().startsWith("cai");
    }

    public static void createLazyLoadPerspective(String url, String label, ImageDescriptor image, IPlaceholderProvider provider) {
        System.out.println("Notes: lazy perspective for " + url + " (" + label + ")");
        lazyPerspectives.put(url, label);
    }

    public static Map getLazyPerspectives() {
        return lazyPerspectives;
    }

    public static void setBookmarkImageDescriptor(String url, ImageDescriptor image) {
        System.out.println("Notes: bookmark image for " + url);
        bookmarkImages.put(url, image);
    }

    public static Map getBookmarkImages() {
        return bookmarkImages;
    }

    private static synchronized List getAdapters() {
        if (adapters == null) {
            adapters = new ArrayList();
            IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor(INIT_ADAPTERS);
            for (int i = 0; i < elements.length; i++) {
                try {
                    adapters.add(elements[i].createExecutableExtension("class"));
                } catch (CoreException e) {
                    e.printStackTrace();
                }
            }
        }
        return adapters;
    }

    /** Notes is up: tells each adapter, off the UI thread. */
    public static void notesInitialized() {
        runAdapters("Notes initialized", false);
    }

    /** Notes has changed its bookmarks: tells each adapter, off the UI thread. */
    public static void refreshBookmarks() {
        runAdapters("Refresh bookmarks", true);
    }

    private static void runAdapters(String name, final boolean refresh) {
        Job job = new Job(name) {
            protected IStatus run(IProgressMonitor monitor) {
                List list = getAdapters();
                for (int i = 0; i < list.size(); i++) {
                    INotesInitAdapter adapter = (INotesInitAdapter) list.get(i);
                    if (refresh) {
                        adapter.refreshBookmarks();
                    } else {
                        adapter.notesInitialized();
                    }
                }
                return Status.OK_STATUS;
            }
        };
        job.setSystem(true);
        job.schedule();
    }
}
