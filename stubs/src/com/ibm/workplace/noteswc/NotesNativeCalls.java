/* Stand-in for the Notes client's native bookmark calls (com.ibm.workplace.noteswc): Notes keeps bookmarks in its own
 * database; this is a small in-memory store that does what the provider asks. It is loaded from a text file of folders
 * and bookmarks, named by the system property notes.bookmarks or given to load(File); the file's format is in
 * stubs/bookmarks.txt. Ids: 0 the root, -2 the startup folder itself, -3 its contents, -5 the search results for the
 * text last given to rename(-5, text); any other id a folder. Parents -256 (Notes' Add dialog) and -255 (a drop onto a
 * bookmark) are printed and change nothing. */
package com.ibm.workplace.noteswc;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.ibm.workplace.navigator.notes.BookmarkElement;
import com.ibm.workplace.navigator.notes.BookmarkFolder;
import com.ibm.workplace.navigator.notes.Replica;

public class NotesNativeCalls {

    private static final int ROOT = 0, STARTUP = -2, STARTUP_CONTENTS = -3, SEARCH = -5,
        ADD_DIALOG = -256, ADD_ON = -255, FOLDER_FLAG = 1;

    /** A folder or bookmark of the store. */
    public static class Entry {
        public int id;
        public int parent;
        public String label;
        public String url;
        public boolean folder;
        public String icon;
        public List replicas = new ArrayList();
    }

    private static List entries = new ArrayList();
    private static int startupId;
    private static int nextId = 1;
    private static String searchText = "";

    static {
        String file = System.getProperty("notes.bookmarks");
        if (file != null) {
            try {
                load(new File(file));
            } catch (IOException e) {
                System.err.println("Notes: cannot read bookmarks " + file + ": " + e);
            }
        }
    }

    /**
     * Replaces the store with the file's folders and bookmarks. Icon files are named relative to the file.
     */
    public static synchronized void load(File file) throws IOException {
        entries = new ArrayList();
        startupId = 0;
        nextId = 1;
        Iterator lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8).iterator();
        while (lines.hasNext()) {
            String line = ((String) lines.next()).trim();
            if (line.length() == 0 || line.startsWith("#")) {
                continue;
            }
            String[] words = line.split("\\s+", 4);
            if (words[0].equals("startup")) {
                startupId = Integer.parseInt(words[1]);
            } else if (words[0].equals("replica")) {
                String[] parts = (words[2] + (words.length > 3 ? " " + words[3] : "")).split("\\s*\\|\\s*", -1);
                find(Integer.parseInt(words[1])).replicas.add(parts);
            } else {
                Entry e = new Entry();
                e.id = Integer.parseInt(words[1]);
                e.parent = Integer.parseInt(words[2]);
                e.folder = words[0].equals("folder");
                String[] parts = words[3].split("\\s*\\|\\s*", -1);
                e.label = parts[0];
                e.url = parts.length > 1 ? parts[1] : "";
                if (parts.length > 2) {
                    e.icon = new File(file.getAbsoluteFile().getParentFile(), parts[2]).getPath();
                }
                entries.add(e);
                nextId = Math.max(nextId, e.id + 1);
            }
        }
    }

    /** The entry with this id, or null. */
    public static synchronized Entry find(int id) {
        for (Iterator i = entries.iterator(); i.hasNext();) {
            Entry e = (Entry) i.next();
            if (e.id == id) {
                return e;
            }
        }
        return null;
    }

    /** The children of a folder, in order. */
    public static synchronized List children(int parent) {
        List result = new ArrayList();
        for (Iterator i = entries.iterator(); i.hasNext();) {
            Entry e = (Entry) i.next();
            if (e.parent == parent) {
                result.add(e);
            }
        }
        return result;
    }

    private static Object toNotes(Entry e) {
        if (e.folder) {
            BookmarkFolder f = new BookmarkFolder(e.label, e.id);
            f.set_iParentId(e.parent);
            return f;
        }
        return new BookmarkElement(e.label, e.url, e.id);
    }

    private static Object[] toNotes(List list) {
        Object[] result = new Object[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = toNotes((Entry) list.get(i));
        }
        return result;
    }

    private static boolean isFolder(int id) {
        Entry e = find(id);
        return id == ROOT || e != null && e.folder;
    }

    private static boolean contains(int folderId, Entry e) {
        for (Entry p = e; p != null; p = find(p.parent)) {
            if (p.id == folderId) {
                return true;
            }
        }
        return false;
    }

    /** Places an entry in the folder after the sibling afterId, or first when afterId is no sibling. */
    private static void place(Entry e, int parent, int afterId) {
        entries.remove(e);
        e.parent = parent;
        Entry after = find(afterId);
        int index;
        if (after != null && after.parent == parent && after != e) {
            index = entries.indexOf(after) + 1;
        } else {
            List siblings = children(parent);
            index = siblings.isEmpty() ? entries.size() : entries.indexOf(siblings.get(0));
        }
        entries.add(index, e);
    }

    /** What Notes was asked through its Add dialog or by a drop onto a bookmark, in order. */
    public static final List asked = new ArrayList();

    private static boolean askedOnly(String call, int parentID, String what) {
        if (parentID == ADD_DIALOG || parentID == ADD_ON) {
            String text = call + (parentID == ADD_DIALOG ? " through the Add dialog: " : " dropped on a bookmark: ") + what;
            System.out.println("Notes: " + text);
            asked.add(text);
            return true;
        }
        return false;
    }

    public static synchronized int addNew(String label, String url, int parentID, int flags, int afterID, Class caller) {
        if (askedOnly("add", parentID, label + " | " + url + " after " + afterID)) {
            return 0;
        }
        if (!isFolder(parentID)) {
            return 1;
        }
        Entry e = new Entry();
        e.id = nextId++;
        e.label = label;
        e.url = url == null ? "" : url;
        e.folder = (flags & FOLDER_FLAG) != 0;
        place(e, parentID, afterID);
        return 0;
    }

    public static synchronized int makeCopy(int bookmarkId, int parentID, int flags, int afterID, Class caller) {
        Entry source = find(bookmarkId);
        if (askedOnly("copy", parentID, String.valueOf(bookmarkId))) {
            return 0;
        }
        if (source == null || !isFolder(parentID) || contains(bookmarkId, find(parentID))) {
            return 1;
        }
        place(copy(source), parentID, afterID);
        return 0;
    }

    private static Entry copy(Entry source) {
        Entry e = new Entry();
        e.id = nextId++;
        e.label = source.label;
        e.url = source.url;
        e.folder = source.folder;
        e.icon = source.icon;
        e.replicas = new ArrayList(source.replicas);
        entries.add(e);
        List children = children(source.id);
        for (int i = 0; i < children.size(); i++) {
            copy((Entry) children.get(i)).parent = e.id;
        }
        return e;
    }

    public static synchronized int delete(int[] bookmarkIds, Class caller) {
        for (int i = 0; i < bookmarkIds.length; i++) {
            Entry e = find(bookmarkIds[i]);
            if (e == null) {
                return 1;
            }
            List gone = new ArrayList();
            for (Iterator it = entries.iterator(); it.hasNext();) {
                Entry x = (Entry) it.next();
                if (contains(e.id, x)) {
                    gone.add(x);
                }
            }
            entries.removeAll(gone);
        }
        return 0;
    }

    public static synchronized int rename(int bookmarkId, String newLabel, Class caller) {
        if (bookmarkId == SEARCH) {
            searchText = newLabel == null ? "" : newLabel;
            return 0;
        }
        Entry e = find(bookmarkId);
        if (e == null) {
            return 1;
        }
        e.label = newLabel;
        return 0;
    }

    public static synchronized int move(int[] bookmarkIds, int newParentID, int afterID, Class caller) {
        for (int i = 0; i < bookmarkIds.length; i++) {
            Entry e = find(bookmarkIds[i]);
            if (e == null || !isFolder(newParentID) || contains(e.id, find(newParentID))) {
                return 1;
            }
            place(e, newParentID, afterID);
        }
        return 0;
    }

    /** The replicas named for the bookmark, the one it opens now flagged. */
    public static synchronized Replica[] getReplicas(int bookmarkId, Class caller) {
        Entry e = find(bookmarkId);
        if (e == null) {
            return null;
        }
        Replica[] result = new Replica[e.replicas.size()];
        for (int i = 0; i < result.length; i++) {
            String[] r = (String[]) e.replicas.get(i);
            result[i] = new Replica(r[0], r[1], r[1].equals(e.url) ? Replica.SELECTED : 0);
        }
        return result;
    }

    public static synchronized Object[] populate(int bookmarkId, Class caller) {
        if (bookmarkId == STARTUP) {
            Entry startup = find(startupId);
            return startup == null ? null : new Object[] { toNotes(startup) };
        }
        if (bookmarkId == STARTUP_CONTENTS) {
            return toNotes(children(startupId));
        }
        if (bookmarkId == SEARCH) {
            List found = new ArrayList();
            String text = searchText.toLowerCase();
            for (Iterator i = entries.iterator(); i.hasNext();) {
                Entry e = (Entry) i.next();
                if (text.length() > 0 && e.label.toLowerCase().contains(text)) {
                    found.add(e);
                }
            }
            return toNotes(found);
        }
        return isFolder(bookmarkId) ? toNotes(children(bookmarkId)) : null;
    }

    /** The icon file named for the bookmark, or null. */
    public static synchronized String getIcon(int bookmarkId, int iconSize, Class caller) {
        Entry e = find(bookmarkId);
        return e == null ? null : e.icon;
    }
}
