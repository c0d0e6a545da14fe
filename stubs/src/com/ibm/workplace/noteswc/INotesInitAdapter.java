/* Stand-in for the Notes client (com.ibm.workplace.noteswc): a plug-in's hook, told when Notes is up and when its
 * bookmarks must be read again. */
package com.ibm.workplace.noteswc;

import org.eclipse.core.runtime.IExecutableExtension;

public interface INotesInitAdapter extends IExecutableExtension {

    void notesInitialized();

    void refreshBookmarks();
}
