/* Stand-in for the Notes client's dispatcher (com.ibm.workplace.noteswc.ipc): posts a request to Notes. Here it prints
 * and keeps the request; the bookmarks are then refreshed, as after a Notes command. */
package com.ibm.workplace.noteswc.ipc;

import java.util.ArrayList;
import java.util.List;

import com.ibm.workplace.noteswc.NoteswcPlugin;

public class NotesDispatcherService {

    private static final NotesDispatcherService instance = new NotesDispatcherService();

    private final List messages = new ArrayList();

    public static NotesDispatcherService getInstance() {
        return instance;
    }

    public synchronized void postMessage(String xml) {
        System.out.println("Notes: posted " + xml);
        messages.add(xml);
        NoteswcPlugin.refreshBookmarks();
    }

    public synchronized List getMessages() {
        return new ArrayList(messages);
    }
}
