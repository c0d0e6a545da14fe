/*
 * Hooks the bookmarks code into Notes initialization callbacks; only refreshBookmarks does any
 * work, asking NotesBookmarkProvider to rebuild the bookmark folders with the argument -1.
 */
package com.ibm.workplace.noteswc.bookmarks;

import com.ibm.workplace.noteswc.INotesInitAdapter;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

public class NotesInitAdapter implements INotesInitAdapter {

    public NotesInitAdapter() {
        super();
    }

    public void setInitializationData(IConfigurationElement config, String propertyName, Object data) throws CoreException {
    }

    public void notesInitialized() {
    }

    public void refreshBookmarks() {
        NotesBookmarkProvider.updateBookmarkFolders(-1);
    }

}
