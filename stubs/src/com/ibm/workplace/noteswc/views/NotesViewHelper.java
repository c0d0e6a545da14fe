/* Stand-in for the Notes client's view helper (com.ibm.workplace.noteswc.views): opening a Notes view is printed and kept. */
package com.ibm.workplace.noteswc.views;

import java.util.ArrayList;
import java.util.List;

import com.ibm.workplace.noteswc.NotesViewContext;

public class NotesViewHelper {

    private static final List opened = new ArrayList();

    public static void createNotesView(NotesViewContext context, boolean activate) {
        System.out.println("Notes: open view " + context);
        opened.add(context);
    }

    public static List getOpened() {
        return opened;
    }
}
