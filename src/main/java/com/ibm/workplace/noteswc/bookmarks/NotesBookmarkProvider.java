/*
 * Mirrors a bookmark tree reached through BookmarkIpcToNotes into a static cache of NotesBookmark
 * objects, and serves it to the launcher through the IBookmarkProvider3 calls. The cache is rooted
 * at rootFolderBm (local id -1). The startup folder and temporary placeholder folders sit beside
 * it in startupFolderBm and cacheFolderBm, and findFolder searches all of them. populate fetches a
 * folder's entries over IPC, turns them into child bookmarks and schedules a job that loads their
 * icons. Edits (add, remove, rename, move, insert) run as background system jobs: each calls the
 * IPC, marks the touched folders stale with RefreshBookmarks and notifies listeners with their
 * folder ids. Calls that block on IPC run under ModalContext when made on the UI thread, and
 * populate refuses the UI thread outright.
 */
package com.ibm.workplace.noteswc.bookmarks;

import com.ibm.rcp.jface.util.HTMLUtil;
import com.ibm.rcp.swt.dnd.URIDescriptor;
import com.ibm.rcp.swt.dnd.internal.URLDESCRIPTOR;
import com.ibm.rcp.ui.launcher.BookmarkEvent;
import com.ibm.rcp.ui.launcher.IBookmark;
import com.ibm.rcp.ui.launcher.IBookmarkProvider3;
import com.ibm.rcp.ui.launcher.IBookmarkProviderListener;
import com.ibm.rcp.ui.launcher.IBookmarkSearchCallback;
import com.ibm.rcp.ui.launcher.LauncherContributionItem;
import com.ibm.rcp.ui.launcher.LauncherManager;
import com.ibm.rcp.ui.launcher.UrlLauncherContributionItem;
import com.ibm.workplace.navigator.notes.BookmarkElement;
import com.ibm.workplace.navigator.notes.BookmarkFolder;
import com.ibm.workplace.noteswc.NoteswcPlugin;
import com.ibm.workplace.noteswc.bookmarks.internal.Activator;
import com.ibm.workplace.noteswc.util.NoteswcPluginUtil;

import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.operation.ModalContext;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.themes.ITheme;

public class NotesBookmarkProvider implements IBookmarkProvider3 {
    
    /**
     * Class name passed as the source class to the logger's entering and exiting calls.
     */
    private static final String CLAZZ_NAME = NotesBookmarkProvider.class.getName();
    private static final String PKG = NotesBookmarkProvider.class.getPackage().getName();
    /**
     * One logger per package; nearly every failure in this class is caught and recorded only when
     * FINER is enabled, so at default levels errors pass silently.
     */
    private static Logger logger = Logger.getLogger(PKG);

    /**
     * Theme attribute keys read by getBookmarkIconFromTheme for the fixed bookmark ids 100 to 132;
     * the 16x16 key is used whenever BookmarkIconSize is not 32, which includes the medium size of
     * 20.
     */
    private static String MAIL_ICON_THEME_ATTRIBUTE_NAME_16X16 = "com.ibm.notes.client.mailbookmark16x16";
    private static String CALENDAR_ICON_THEME_ATTRIBUTE_NAME_16X16 = "com.ibm.notes.client.calendarbookmark16x16";
    private static String CONTACTS_ICON_THEME_ATTRIBUTE_NAME_16X16 = "com.ibm.notes.client.contactsbookmark16x16";
    private static String TODO_ICON_THEME_ATTRIBUTE_NAME_16X16 = "com.ibm.notes.client.todobookmark16x16";
    private static String REPLICATION_SYNC_ICON_THEME_ATTRIBUTE_NAME_16X16 = "com.ibm.notes.client.replication16x16";
    private static String FAV_BOOKMARKS_ICON_THEME_ATTRIBUTE_NAME_16X16 = "com.ibm.notes.client.favouritebookmark16x16";
    private static String APPLICATIONS_ICON_THEME_ATTRIBUTE_NAME_16X16 = "com.ibm.notes.client.application16x16";
    private static String WORKSPACE_ICON_THEME_ATTRIBUTE_NAME_16X16 = "com.ibm.notes.client.workspace_grey16x16";
    private static String MORE_BOOKMARKS_ICON_THEME_ATTRIBUTE_NAME_16X16 = "com.ibm.notes.client.morebookmark16x16";
    private static String IE_EXPLORER_LINKS_ICON_THEME_ATTRIBUTE_NAME_16X16 = "com.ibm.notes.client.ieexplorerlink16x16";
    private static String HISTORY_ICON_THEME_ATTRIBUTE_NAME_16X16 = "com.ibm.notes.client.history16x16";
    private static String ADMIN_ICON_THEME_ATTRIBUTE_NAME_16X16 = "com.ibm.notes.client.admin16x16";
    private static String DESIGNER_ICON_THEME_ATTRIBUTE_NAME_16X16 = "com.ibm.notes.client.designer16x16";

    /**
     * 32x32 counterparts, chosen only when BookmarkIconSize equals LARGE_BOOKMARK_ICON_SIZE.
     */
    private static String MAIL_ICON_THEME_ATTRIBUTE_NAME_32X32 = "com.ibm.notes.client.mailbookmark32x32";
    private static String CALENDAR_ICON_THEME_ATTRIBUTE_NAME_32X32 = "com.ibm.notes.client.calendarbookmark32x32";
    private static String CONTACTS_ICON_THEME_ATTRIBUTE_NAME_32X32 = "com.ibm.notes.client.contactsbookmark32x32";
    private static String TODO_ICON_THEME_ATTRIBUTE_NAME_32X32 = "com.ibm.notes.client.todobookmark32x32";
    private static String REPLICATION_SYNC_ICON_THEME_ATTRIBUTE_NAME_32X32 = "com.ibm.notes.client.replication32x32";
    private static String FAV_BOOKMARKS_ICON_THEME_ATTRIBUTE_NAME_32X32 = "com.ibm.notes.client.favouritebookmark32x32";
    private static String APPLICATIONS_ICON_THEME_ATTRIBUTE_NAME_32X32 = "com.ibm.notes.client.application32x32";
    private static String WORKSPACE_ICON_THEME_ATTRIBUTE_NAME_32X32 = "com.ibm.notes.client.workspace_grey32x32";
    private static String MORE_BOOKMARKS_ICON_THEME_ATTRIBUTE_NAME_32X32 = "com.ibm.notes.client.morebookmark32x32";
    private static String IE_EXPLORER_LINKS_ICON_THEME_ATTRIBUTE_NAME_32X32 = "com.ibm.notes.client.ieexplorerlink32x32";
    private static String HISTORY_ICON_THEME_ATTRIBUTE_NAME_32X32 = "com.ibm.notes.client.history32x32";
    private static String ADMIN_ICON_THEME_ATTRIBUTE_NAME_32X32 = "com.ibm.notes.client.admin32x32";
    private static String DESIGNER_ICON_THEME_ATTRIBUTE_NAME_32X32 = "com.ibm.notes.client.designer32x32";

    /**
     * Theme keys for the default folder icon read by getDefaultFolderImageDescriptor, with the
     * same 32-or-else-16 choice.
     */
    private static String FOLDER_ICON_THEME_NAME_16X16  = "com.ibm.notes.client.folderbookmark16x16";
    private static String FOLDER_ICON_THEME_NAME_32X32  = "com.ibm.notes.client.folderbookmark32x32";

    /**
     * Static and created lazily by addBookmarkProviderListener, so every provider instance shares
     * one listener list; fireBookmarkFolderUpdate does nothing while it is null.
     */
    private static ListenerList bookmarkListeners = null;
    /**
     * Shared cache roots: rootFolderBm holds the tree under local id -1, startupFolderBm is set by
     * processGetStartupFolder, and cacheFolderBm collects placeholder folders that
     * internalPopulate makes for ids not found in the tree; findFolder checks them in that order.
     */
    private static NotesBookmark rootFolderBm = null, 
                                 startupFolderBm = null,
                                 cacheFolderBm = null;  // is a temporary place to keep known bookmark data
    /**
     * Built at most once, as "(" plus the first word of the workspace resource string plus ")"; it
     * stays null when that string has no space after index 1, which turns off the last temp-folder
     * test in internalPopulate.
     */
    private static String s_compareWS = null;

    /**
     * Submenu managers are created on first need in menuAboutToShow and reused; each menu show
     * points them at the current bookmark with setBookmark.
     */
    private NotesReplicaSubmenuManager replicaMenuManager = null;
    private NotesApplicationSubmenuManager applicationMenuManager = null;

    /**
     * Icon edge lengths in pixels; MEDIUM is reached only through the fallback branch of
     * handleIconSize.
     */
    private static final int
        LARGE_BOOKMARK_ICON_SIZE  = 32,
        MEDIUM_BOOKMARK_ICON_SIZE = 20,
        SMALL_BOOKMARK_ICON_SIZE  = 16;

    /**
     * BookmarkIconSize is the pixel size used for loading and scaling icons;
     * currentBookmarkIconSize holds the raw preference value last applied by handleIconSize, not
     * pixels, and starts at 16, so the first check against any other preference value re-applies
     * the size.
     */
    private static int BookmarkIconSize = SMALL_BOOKMARK_ICON_SIZE;
    private static int currentBookmarkIconSize = SMALL_BOOKMARK_ICON_SIZE;

    /**
     * Command codes handed to NotesApplicationAction for the context menu items built in
     * menuAboutToShow.
     */
    private static final int
        COMMON_CMD_MAKE_OFFLINE                 = 0x600200B6, 
        COMMON_CMD_CHANGE_ICON                  = 0x60000060,
        COMMON_CMD_CREATE_FOLDER                = 0x60000027,
        COMMON_CMD_MAKE_HOMEPAGE                = 0x6000005F,
        BOOKMARK_RESTORE_DEFAULTS               = 0x4074006B;

    private NotesReplicationSubmenuManager replicationMenuManager = null;

    /**
     * Default images: imdDefaultBm is the workbench shared element image, and imdDefaultFolder
     * comes from the theme and is reloaded whenever handleIconSize sees a new preference.
     */
    private static ImageDescriptor imdDefaultBm = null;
    private static ImageDescriptor imdDefaultFolder = null;

    /**
     * Last constructed provider; the static updateBookmarkFolders uses it to reach
     * fireBookmarkFolderUpdate and skips notification while it is null.
     */
    private static NotesBookmarkProvider plugin = null;

    /**
     * Reserved folder ids for bookmarkIpc.populate: 0 asks for root contents, -2 the startup
     * folder itself, -3 its contents, -5 search results; -4 marks the workspace folder in results
     * and -6 is the parent id given to cacheFolderBm. The cache's own root uses -1, which is
     * turned into 0 before any IPC call.
     */
    private static final int
        FOLDER_GET_ROOT_ID = 0,
        FOLDER_GET_STARTUP_FOLDER_ID = -2,
        FOLDER_GET_STARTUP_FOLDER_CONTENTS_ID = -3,
        FOLDER_GET_WORKSPACE_ID = -4,
        BOOKMARK_SEARCH = -5,
        CACHE_ROOT_FOLDER_ID = -6;

    /**
     * Ids of launcher menu items that menuAboutToShow looks up to show, hide or use as insertion
     * anchors.
     */
    private static final String
        OPEN_IN_NEW_WINDOW_ACTION          = "com.ibm.rcp.jfaceex.launcher.openInNewWindowAction",
        ALWAYS_OPEN_IN_NEW_WINDOW_ACTION   = "com.ibm.rcp.jfaceex.launcher.alwaysOpenInNewWindowAction";
           
    /**
     * add sends FOLDER_ADD_DIALOG_ID when a bookmark's parent id is 0; insert sends
     * FOLDER_ADD_ON_ID as the folder for links dropped on a bookmark that is not a folder.
     */
    private final int FOLDER_ADD_DIALOG_ID       = -256;
    private final int FOLDER_ADD_ON_ID           = -255;

    /**
     * Replaced by each constructor call and shared by all static and instance methods; getIpc
     * returns null until a provider has been constructed.
     */
    private static BookmarkIpcToNotes bookmarkIpc = null;

    private static boolean s_isWinPlatform = "win32".equalsIgnoreCase(Platform.getOS()); //$NON-NLS-1$

    /**
     * ModalContext cannot return a value from run, so the runnable writes its result into one of
     * these fields and the caller reads it after ModalContext.run returns.
     */
    private abstract class NotesRunnableWithProgress implements IRunnableWithProgress {
        public IBookmark folderBm = null;
        public Object[] bookmarks = null;
        public String iconFile = null;
    }

    /**
     * Base of the background jobs scheduled by the edit methods: the caller fills the public
     * fields before schedule() and run reads them on the job thread; each subclass uses only the
     * fields it needs.
     */
    private abstract class NotesBookmarkJob extends Job {
        
        public NotesBookmarkJob(String name) {
            super(name);
        }
        
        abstract protected IStatus run(IProgressMonitor monitor);

        public NotesBookmark folderBm = null;
        Object[] bookmarks = null;  // could be a IBookmark[] or Object[] type
        public IBookmark bookmark = null;
        public IBookmark otherBookmark = null;
        public String newLabel = null;
        public String url = null;
        public boolean refresh = false;
        public int folderId = 0;
        public List items = null;
    }

    // Utility class for parsing HTML data.
    private static class HTMLTransferAdapter {
        // List of Links
        private List links = new ArrayList(3);

        // Pattern flag: case-insensitive matching.
        protected static final int flag =  Pattern.CASE_INSENSITIVE;
        // Pattern for extracting URL and label from
        // an HTML file.
        private static Pattern importPat = Pattern
                .compile("<a\\s+?.*?href\\s*?=(.+?)>(.*?)</a>", flag);

        // Constructor parses incoming text
        public HTMLTransferAdapter(String text) {
            // Parsing happens once here; with no matching anchors the list stays empty and the
            // getters return null.
            this.parse(text);
        }

        // Return the number of links detected.
        public int getSize() {
            return links.size();
        }

        // Return URL at the given index
        public String getUrl(int index) {
            String url = null;

            // Only the upper bound is checked; insert always asks for index 0, so empty input
            // yields null rather than an exception.
            if (links.size() > index) {
                Link link = (Link) links.get(index);
                url = (link != null) ? link.url : null;
            }
            return url;
        }

        // Return label at the given index
        public String getLabel(int index) {
            String label = null;

            if (links.size() > index) {
                Link link = (Link) links.get(index);
                label = (link != null) ? link.label : null;
            }
            return label;
        }

        // Private structure to store url and label for a hyperlink.
        private class Link {
            String url;
            String label;
        }// Link

        // Parse the given text and extract link and label information for each link detected.
        private void parse(String text) {
            // create the pattern matcher
            Matcher matcher = importPat.matcher(text);

            // Group 1 is everything between "href=" and the first ">", group 2 the link text; for
            // <a href="x.html">Go</a> they are "x.html" with its quotes and Go.
            while (matcher.find()) {
                // group 1 is the href value, group 2 the link text
                String matchURL = matcher.group(1);
                String matchLabel = matcher.group(2);
                if (matchURL != null) {
                    Link newLink = new Link();
                    // Quotes around the href value are stripped, so "x.html" with quotes becomes
                    // x.html.
                    newLink.url = trimUrl(matchURL);
                    // Entities in the link text are decoded by HTMLUtil, so &amp; in the label
                    // becomes &.
                    newLink.label = HTMLUtil.unescapeHtml(matchLabel);

                    // add it to the list of links.
                    links.add(newLink);
                }
            }
        }// parse

        /**
         * Removes one leading and one trailing quote independently, testing the original string
         * both times, so 'a.html" becomes a.html even though the quote kinds differ.
         */
        private String trimUrl(String url) {
            String value = url;
            if (url.startsWith("\"") || url.startsWith("\'")) {
                value = value.substring(1);
            }

            if (url.endsWith("\"") || url.endsWith("\'")) {
                value = value.substring(0, value.length() - 1);
            }

            return value;
        }
    }// Class HTMLTransferAdapter

    /**
     * Resolves the theme key for the current BookmarkIconSize to a string that serves both as the
     * image registry key and as a URL, so the descriptor is built at most once per theme value.
     * Returns null if the theme has no value for the key or the URL cannot be built; in that case
     * the stack trace is printed.
     */
    private static ImageDescriptor getDefaultFolderImageDescriptor() {
        ITheme theme = PlatformUI.getWorkbench().getThemeManager().getCurrentTheme();
        ImageDescriptor defIconDescriptor = null;
        ImageRegistry imageRegistry = Activator.getDefault().getImageRegistry();
        String sDefIconKey = BookmarkIconSize == LARGE_BOOKMARK_ICON_SIZE ? FOLDER_ICON_THEME_NAME_32X32 : FOLDER_ICON_THEME_NAME_16X16; 
        String sDefImage = theme.getString(sDefIconKey);
        if (sDefImage != null) {
            defIconDescriptor = imageRegistry.getDescriptor(sDefImage);
            if (defIconDescriptor == null) {
                try {
                    defIconDescriptor = ImageDescriptor.createFromURL(new URL(sDefImage));
                    imageRegistry.put(sDefImage, defIconDescriptor);
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return defIconDescriptor;
    }

    /**
     * Publishes this instance through the static plugin field, loads both default images and
     * creates a new IPC object that replaces any earlier one; nothing that touches bookmarkIpc
     * works before a provider has been constructed.
     */
    public NotesBookmarkProvider() {
        plugin = this;
        IWorkbench workbench = PlatformUI.getWorkbench();
        ISharedImages shared = workbench.getSharedImages();
        imdDefaultBm = shared.getImageDescriptor(ISharedImages.IMG_OBJ_ELEMENT);
        imdDefaultFolder = getDefaultFolderImageDescriptor();
        bookmarkIpc = new BookmarkIpcToNotes( false );   
    }

    public static BookmarkIpcToNotes getIpc() {
        return bookmarkIpc;
    }
    
    public ImageDescriptor getDefaultFolderImage() {
        return imdDefaultFolder;
    }
    
    /**
     * Parent id 0 is mapped to -1 because the cache keys its root as -1; the folder is marked
     * stale and listeners then receive the mapped id, so updateBookmarkFolders(0) fires an event
     * for -1.
     */
    public static void updateBookmarkFolders(int parentFolderId) {
        if( parentFolderId == 0 )
            parentFolderId = -1;

        RefreshBookmarks(parentFolderId);

        if (plugin != null)
            plugin.fireBookmarkFolderUpdate( new int[]{parentFolderId} );
    }

    /**
     * Flags the cached folder dirty and for update and empties its children, so the next
     * internalPopulate goes back to IPC and, because of the update flag, loads icons inline. An id
     * that is not cached is ignored. findFolder reads rootFolderBm's children, so the root must
     * already exist for any id other than -1.
     */
    public static void RefreshBookmarks(int folderID) {
         if( folderID == 0 )
            folderID = -1;

        NotesBookmark folderBm = findFolder(folderID,null);
        if( folderBm != null ) {
            folderBm.setIsDirty();
            folderBm.setIsUpdate();
            if( folderBm.hasChildren() )
                folderBm.getChildren().clear();
        }
    }

    /**
     * The list is created on first registration; Eclipse's ListenerList ignores a listener that is
     * already registered.
     */
    public void addBookmarkProviderListener(IBookmarkProviderListener listener) {
        if (bookmarkListeners == null)
            bookmarkListeners = new ListenerList();
        bookmarkListeners.add(listener);
    }
    
    /**
     * The new bookmark is not inserted into any cached folder. Throughout this class a folder id
     * of 0 means "not a folder" (findFolder, add and menuAboutToShow all test it), and the -1 set
     * here is what marks the new object as a folder.
     */
    public IBookmark createBookmark(int parentFolderId, boolean folder) {
        NotesBookmark bookmark = new NotesBookmark(this);
        if (folder)
            bookmark.setFolderId(-1); // a folder, until Notes gives it its own id
        bookmark.setParentFolderId(parentFolderId);
        return bookmark;
    }    

    /**
     * Keeps toCopy with the new bookmark; addNew later asks getBookmarkToCopy for it and, when
     * that source has a positive id, copies through IPC instead of creating a new entry.
     */
    public IBookmark createBookmark(int parentFolderId, IBookmark toCopy) {
        NotesBookmark bookmark = new NotesBookmark(this, toCopy);
        bookmark.setParentFolderId(parentFolderId);
        return bookmark;
    }    
    
    /**
     * Returns the cached startup folder once processGetStartupFolder has filled it. Otherwise it
     * fetches over IPC, running under ModalContext when called on the UI thread so that events
     * keep being processed while the caller waits. The result is null when the version check fails
     * or the fetch fails.
     */
    public IBookmark getStartupFolder() {
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLAZZ_NAME, "getStartupFolderId");
        IBookmark startupFolder = null;
        if( startupFolderBm != null )
            return startupFolderBm;
        if( bookmarkIpc.isCorrectNotesVersion() ) {
            if( isUIthread() ) {
                NotesRunnableWithProgress progressJob = new NotesRunnableWithProgress() {
                    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                        try {
                            this.folderBm = processGetStartupFolder();
                        }
                        catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                };
                try {
                    // fork=true runs the runnable on a separate thread while this thread processes
                    // display events; the result is read from the runnable's field only after run
                    // returns.
                    ModalContext.run(progressJob, true, new NullProgressMonitor(), PlatformUI.getWorkbench().getDisplay());
                    startupFolder = progressJob.folderBm;
                }
                catch (InvocationTargetException e1) {
                    e1.printStackTrace();
                }
                catch (InterruptedException e2) {
                    e2.printStackTrace();
                } 
            }
            else {
                startupFolder = processGetStartupFolder();
            }
        }
        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLAZZ_NAME, "getStartupFolderId");
        return startupFolder;
    }

    @SuppressWarnings("restriction")
    private IBookmark processGetStartupFolder() {
        NotesBookmark startupFolder = null;
        try {
            Object[] bookmarks = bookmarkIpc.populate( FOLDER_GET_STARTUP_FOLDER_ID);
            // An empty array makes bookmarks[0] throw; the catch below turns that into a null
            // result.
            if( bookmarks != null && bookmarks[0] instanceof BookmarkFolder ) {
                BookmarkFolder startupFolderBookmark = (BookmarkFolder)bookmarks[0];
                // The folder id -1 set by createBookmark is overwritten below with the IPC
                // folder's id.
                startupFolder = (NotesBookmark)createBookmark( FOLDER_GET_ROOT_ID, true); // root folder;
                startupFolder.setLabel(startupFolderBookmark.get_strName());
                startupFolder.setId(startupFolderBookmark.get_iId());
                startupFolder.setParentFolderId(FOLDER_GET_ROOT_ID);
                startupFolder.setFolderId(startupFolderBookmark.get_iId());
                startupFolder.setImageDescriptor(imdDefaultFolder);
                startupFolder.setIsStartFolder();
                startupFolderBm = startupFolder;

                // also capture the rootFolder
                if ( rootFolderBm == null ) {
                    rootFolderBm = (NotesBookmark) createBookmark( -1, true);
                    rootFolderBm.setIsRoot();
                }
            }
        }
        catch(Throwable e) {
            if (logger.isLoggable(Level.FINER))
                logger.log(Level.FINER, "NotesBookmarkProvider.getStartupFolderId populate failure");
        }
        return startupFolder;
    }

    /**
     * Reports true unless the folder is cached, has children, and is neither temporary, dirty nor
     * the workspace folder. The dirty flag is cleared as a side effect, so for a cached, populated
     * folder the first call after RefreshBookmarks returns true and the next returns false.
     */
    public boolean isDirty(int parentFolderId) {
        boolean ret = true;
        NotesBookmark folder = findFolder(parentFolderId,null);
        if( folder != null ) {
            if( !folder.hasChildren() || folder.isTemp() || folder.isDirty() || folder.isWorkspaceFolder() )
                ret = true;
            else
                ret = false;
            folder.clearIsDirty();
        }
        return ret;
    }

    // find a folder with a list of bookmark IDs in it
    private static NotesBookmark findFolder(int parentFolderId, ArrayList childList) {
        boolean bFoundFolder = false;
        NotesBookmark folder = null;
        // only the top level call falls back to the startup and cache folders
        boolean bNoList = (childList == null);
        if( parentFolderId != -1 ) {
            if (childList == null)
                childList = rootFolderBm.getChildren();
            for (int ii=0; ii<childList.size(); ii++) {
                folder = (NotesBookmark)childList.get(ii);
                // When the loop ends without a match, folder still points at the last child
                // inspected, which is why it is reset to null below.
                if( folder.getFolderId() != 0 ) {
                    if( folder.getFolderId() == parentFolderId) {
                        bFoundFolder = true;
                        break;
                    }
                    else if (folder.hasChildren()) {
                        folder = findFolder(parentFolderId, folder.getChildren());
                        if( folder != null ){
                            bFoundFolder = true;
                            break;
                        }
                    }
                }
            }
        }
        else {
            folder = rootFolderBm;
            bFoundFolder = true;
        }

        if( !bFoundFolder ) {
            // Clears the leftover last-scanned child so a miss is reported as null.
            folder = null;
            if( bNoList ) {
                // search the startup or temp folder list if it exists
                if( startupFolderBm != null && startupFolderBm.getFolderId() == parentFolderId ) {
                    folder = startupFolderBm;
                }
                else if (cacheFolderBm != null && cacheFolderBm.hasChildren()) {
                    // Passing the cache's children makes this a nested call, so it cannot fall
                    // back any further.
                    folder = findFolder(parentFolderId, cacheFolderBm.getChildren());
                }
            }
        }

        return folder;
    }

    /**
     * The target folder is looked up on the calling thread and stored in otherBookmark; if it is
     * not cached that field is null, and the job's first dereference lands in the catch block, so
     * nothing is moved.
     */
    public void move(IBookmark bookmark, int newParentFolderId) {
        if( bookmarkIpc.isCorrectNotesVersion() ) {
            NotesBookmarkJob moveBookmarkJob = new NotesBookmarkJob("Move Bookmark Job") {
                protected IStatus run(IProgressMonitor monitor) {
                    try {
                        IBookmark other = this.otherBookmark;
                        NotesBookmark folderBm = (NotesBookmark) other;
                        int[] aForceNotify = new int[1];
                        // Nothing is done when the bookmark already sits in the target folder.
                        if (this.bookmark.getParentFolderId() != other.getFolderId() ) {
                            NotesBookmark bm = (NotesBookmark) this.bookmark;
                            aForceNotify[0] = bm.getIntId();
                            // Temporary bookmarks exist only in the cache, so instead of an IPC
                            // move they are re-parented and sent through add, which schedules a
                            // job of its own.
                            if( bm.isTemp() ) {
                                bm.setParentFolderId(folderId);
                                add(bm);
                            }
                            else {
                                // The root is sent as 0 because the cache's -1 is not an IPC
                                // folder id; the trailing 0 is the previous-entry argument.
                                bookmarkIpc.move(aForceNotify, 
                                          ((folderBm != null && !folderBm.isRoot()) ? folderBm.getIntId() : 0),0);
                            }
                            // update the changed folders, the folderId is the logical parent
                            aForceNotify = new int[]{bm.getParentFolderId(),other.getFolderId()}; // clear old and clear new
                            RefreshBookmarks(aForceNotify[0]);
                            // Equal ids are refreshed once and the second slot is sent as 0.
                            if( aForceNotify[0] == aForceNotify[1])
                                aForceNotify[1] = 0;
                            else
                                RefreshBookmarks(aForceNotify[1]);
                            fireBookmarkFolderUpdate(aForceNotify);
                        }
                    }
                    catch(Throwable e) {
                        if (logger.isLoggable(Level.FINER))
                            logger.log(Level.FINER, "NotesBookmarkProvider.move failure");
                    }
                    return Status.OK_STATUS;
                }
            };
            moveBookmarkJob.bookmark = bookmark;
            moveBookmarkJob.otherBookmark = findFolder(newParentFolderId,null);
            moveBookmarkJob.folderId = newParentFolderId;
            // A system job is kept out of the workbench progress views.
            moveBookmarkJob.setSystem(true);
            moveBookmarkJob.schedule();
        }
    }

    /**
     * Serializes populate calls, including the recursive internalPopulate(-1) made inside; the
     * edit jobs do not take this lock.
     */
    public synchronized List populate(int parentFolderId) {
        return internalPopulate(parentFolderId);
    }

    @SuppressWarnings("restriction")
    private List internalPopulate(int parentFolderId) {

        if (logger.isLoggable(Level.FINER))
            logger.entering(CLAZZ_NAME, "populate with parentFolderId = " + Integer.toHexString(parentFolderId));
        if( isUIthread() ) {
            throw new RuntimeException("Method cannot be called from the UI thread.");
        }

        ArrayList results = null;
        Object[] bookmarks = null;
        NotesBookmark bookmark = null;
        
        // Check if the icon size preference has changed, and correct if it has...
        handleIconSize();

        
        // The first root request creates rootFolderBm, and every root request schedules
        // updateTempFolders; a request for another folder first fills the root if it is still
        // empty, unless it is the startup folder.
        if( parentFolderId == -1 ) {
            if( rootFolderBm == null ) {
                // Create an initial root folder
                rootFolderBm = (NotesBookmark) createBookmark( -1, true);
                rootFolderBm.setIsRoot();
            }
            updateTempFolders();
        }
        // check if the root folder is populated, and populate it if it's not
        else if (startupFolderBm != null && parentFolderId != startupFolderBm.getIntId() && !rootFolderBm.hasChildren())
            internalPopulate(-1);

        // see if the requested folder exists in the cache
        bookmark = findFolder(parentFolderId,null);
        // Cached children are returned without IPC; a cached folder without children falls through
        // to the fetch below.
        if( bookmark != null ) {
            // check if bookmark associated with folder parent
            if( bookmark.hasChildren() )
                results = bookmark.getChildren();
        }
        else {
            // perform a temporary add of non-listed folder if not root
            bookmark = (NotesBookmark)createBookmark(parentFolderId, true);
            // Placeholder for a folder outside the cached tree: both ids are set to the requested
            // id and it is marked temporary, so its children inherit the temporary flag. It is
            // filed under cacheFolderBm, which findFolder searches next time.
            bookmark.setId(parentFolderId);
            bookmark.setFolderId(parentFolderId);
            bookmark.setIsTemp();
            // The cache holder is created lazily with parent id -6 and is itself temporary.
            if( cacheFolderBm == null ) {
                cacheFolderBm = (NotesBookmark)createBookmark(CACHE_ROOT_FOLDER_ID, true);
                cacheFolderBm.setIsTemp();
            }
            cacheFolderBm.getChildren().add(bookmark);
        }
        // A fetch happens only when there were no cached children and a folder object exists.
        if( results == null && bookmark != null ) {
            if( bookmarkIpc.isCorrectNotesVersion() ) {
                // Id translation: the startup folder is asked for with -3, the root -1 with 0, and
                // any other id is sent unchanged.
                int actualId = parentFolderId;
                if( bookmark.isStartupFolder() )
                    actualId = FOLDER_GET_STARTUP_FOLDER_CONTENTS_ID;
                else if (parentFolderId == -1)
                    actualId = FOLDER_GET_ROOT_ID;
                try {
                    // On failure bookmarks stays null, so no children are built and results
                    // remains null.
                    bookmarks = bookmarkIpc.populate(actualId);
                }
                catch(Throwable e) {
                    if (logger.isLoggable(Level.FINER))
                        logger.log(Level.FINER, "NotesBookmarkProvider.populate populate failure");
                }
            }
            if (bookmarks != null ) {
                NotesBookmark childBookmark = null;
                results = new ArrayList();
                for (int ic=0; ic<bookmarks.length; ic++) {
                    if( bookmarks[ic] instanceof BookmarkElement ) {
                        BookmarkElement bookmarkElement = (BookmarkElement)bookmarks[ic];
                        // The -1 parent is temporary; every child's parent is set to the requested
                        // folder id further down.
                        childBookmark = (NotesBookmark)createBookmark(-1,false);
                        childBookmark.setLabel(bookmarkElement.get_strName());
                        childBookmark.setURL(bookmarkElement.get_notesURL());
                        childBookmark.setId(bookmarkElement.get_iId());
                        // Entries of the startup folder are marked lazy, and entries of a
                        // temporary folder inherit the temporary flag.
                        if( bookmark.isStartupFolder() )
                            childBookmark.setLazy(true);
                        if( bookmark.isTemp() ) {
                            childBookmark.setIsTemp();
                        }
                    }
                    else if( bookmarks[ic] instanceof BookmarkFolder ) {
                        BookmarkFolder newFolderElement = (BookmarkFolder)bookmarks[ic];
                        childBookmark = (NotesBookmark)createBookmark(parentFolderId, true);
                         // The IPC workspace entry gets a fixed label and is flagged as workspace
                         // and temporary, which keeps isDirty true for it.
                         if( FOLDER_GET_WORKSPACE_ID == newFolderElement.get_iId()) {
                            childBookmark.setLabel("Workspace");
                            childBookmark.setIsWorkspaceFolder();
                            childBookmark.setIsTemp();
                        }
                        else {
                            childBookmark.setLabel(newFolderElement.get_strName());
                        }
                        childBookmark.setId(newFolderElement.get_iId());
                        childBookmark.setFolderId(newFolderElement.get_iId());
                        // Folder URLs carry the folder id, so folder 42 gets a URL ending in
                        // "&id=42".
                        childBookmark.setURL("notes:///ClientBookmark?OpenWorkspace&id="+childBookmark.getFolderId());                        
                        // Computed at most once per process; for a resource string such as "My
                        // Workspace" the suffix would be "(My)".
                        if( s_compareWS == null ) {
                            // build "(<first word of the workspace title>)" as a label suffix to compare against
                            String sWSTitle = Activator.getResourceString("com.ibm.workplace.noteswc.bookmarks.Workspace");
                            if( sWSTitle != null ) {
                                int ccLen = sWSTitle.indexOf(' ');
                                if( ccLen > 1 ) {
                                    s_compareWS = "(" + sWSTitle.substring(0, ccLen) + ")";
                                }
                            }
                        }
    
                        // A folder becomes temporary if its parent is temporary, if its label
                        // matches one of three resource strings (ignoring case), or if the
                        // parent's label starts with the first four characters of the "open"
                        // resource and the folder's label ends with s_compareWS. Temporary folders
                        // skip IPC edits in add and rename and are refreshed by updateTempFolders.
                        if( (bookmark.isTemp())  ||
                            (childBookmark.getLabel().compareToIgnoreCase( Activator.getResourceString("com.ibm.workplace.noteswc.bookmarks.history") ) == 0) ||
                            (childBookmark.getLabel().compareToIgnoreCase( Activator.getResourceString("com.ibm.workplace.noteswc.bookmarks.ie") ) == 0) ||
                            (childBookmark.getLabel().compareToIgnoreCase( Activator.getResourceString("com.ibm.workplace.noteswc.bookmarks.ns") ) == 0) ||
                            ( (s_compareWS != null) &&
                              (bookmark.getLabel().startsWith(Activator.getResourceString("com.ibm.workplace.noteswc.bookmarks.NotesApplicationSubmenuManager.open").substring(0,4)))
                                 && (childBookmark.getLabel().endsWith(s_compareWS)) )
                            )
                        {
                            // treat these folders as temporary
                            childBookmark.setIsTemp();
                        }
                    }
                    // Every child records the requested id as its parent, so root entries get -1
                    // rather than IPC's 0.
                    childBookmark.setParentFolderId(parentFolderId);
                    childBookmark.setIsSpacer();
                    // After a RefreshBookmarks the update flag is set and icons are fetched here
                    // inline; otherwise the default image is shown now and the job below swaps in
                    // the real icons.
                    if ( bookmark.isUpdate() )
                        getBookmarkIcon(childBookmark, bookmarks[ic]);
                    else
                        childBookmark.setImageDescriptor(( childBookmark.isFolder() ) ? imdDefaultFolder : imdDefaultBm);
                    results.add(childBookmark);
    
                    // The duplicate scan walks the whole cached tree once per child, so it runs
                    // only when FINER logging is on and only produces a log line.
                    if( logger.isLoggable(Level.FINER) ) {
                        List duplBookmarks = checkBookmarks(childBookmark, rootFolderBm.getChildren());
                        if( duplBookmarks != null && duplBookmarks.size() != 0 ) {
                            logger.log(Level.FINER, "NotesBookmarkProvider.populate duplicate bookmark failure");
                        }
                    }
                }
    
                // results is read back from the folder so the caller and the icon job work on the
                // list the folder holds.
                if( bookmark.hasChildren() )
                    bookmark.getChildren().clear();
                bookmark.setChildren(results);
                results = bookmark.getChildren();
                if ( bookmark.isUpdate() )
                    bookmark.clearIsUpdate();
                else if ( bookmarks.length > 0 ) { // an empty folder has no icons to get
                    // Walks the IPC array and the children list in step by index; both have one
                    // entry per element because every iteration adds a child. A folder update is
                    // fired after each tenth icon and once more at the end, so 25 entries give
                    // events after indexes 10 and 20 and a final one.
                    NotesBookmarkJob getIconsJob = new NotesBookmarkJob("Bookmarks Get Icons Job") {
                        protected IStatus run(IProgressMonitor monitor) {
                            try {
                                int[] aForceNotify = new int[1];
                                aForceNotify[0] = folderId;
    
                                for (int ii=0; ii<bookmarks.length; ii++) {
                                    NotesBookmark bm = (NotesBookmark) items.get(ii);
                                    getBookmarkIcon(bm, bookmarks[ii]);
                                    if (ii != 0 && ii % 10 == 0) {
                                        folderBm.setIsDirty();
                                        fireBookmarkFolderUpdate(aForceNotify);
                                    }
                                }
                                folderBm.setIsDirty();
                                fireBookmarkFolderUpdate(aForceNotify);
                            }
                            catch(Throwable e) {
                                if (logger.isLoggable(Level.FINER))
                                    logger.log(Level.FINER, "NotesBookmarkProvider.populate getIcon failure");
                            }
                            return Status.OK_STATUS;
                        }
                    };
                    // The folder is marked dirty before each event so that isDirty reports true
                    // and the launcher repopulates, picking up the new icons.
                    getIconsJob.items = results;
                    getIconsJob.bookmarks = bookmarks;
                    getIconsJob.folderId = parentFolderId;
                    getIconsJob.folderBm = bookmark;
                    getIconsJob.setSystem(true);
                    getIconsJob.schedule();
                }
            }
        }
        
        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLAZZ_NAME, new StringBuilder("populate with parentFolderId = ").append(Integer.toHexString(parentFolderId)).toString());

        return results;
    }

    /**
     * Copies when the bookmark has a source whose id string parses to a positive number, otherwise
     * creates from label and URL; a non-numeric id throws NumberFormatException to the calling
     * job. Callers pass as prevId the neighbour id they computed, and committed may be null.
     */
    private int addNew(IBookmark bookmark, String label, String url, int parentFolderId, int folderFlag, int prevId, int[] committed) {
        int copyId = -1;
        if( bookmark instanceof NotesBookmark ) {
            IBookmark bm = ((NotesBookmark) bookmark).getBookmarkToCopy();
            if( bm != null )
                copyId = Integer.parseInt( bm.getId() );
        }

        int iRet = 0;

        if ( copyId > 0 ) {
            // get/make copy or transfer method
            iRet = bookmarkIpc.makeCopy(copyId, parentFolderId, folderFlag, prevId, committed );
        }
        else {
            // addnew method
            iRet = bookmarkIpc.addNew(label, url, parentFolderId, folderFlag, prevId, committed );
        }
        return iRet;
    }

    /**
     * Adds the specified input bookmark as a child to the specified parent folder.
     */
    public void add(IBookmark bookmark) {
        // The job resolves the IPC parent id: 0 becomes FOLDER_ADD_DIALOG_ID, -256 is kept as is,
        // and other ids are looked up in the cache. For a cached parent its own id is used and its
        // last child is passed as the previous entry. When the parent is temporary, the IPC add is
        // skipped but the refresh still fires.
        if( bookmarkIpc.isCorrectNotesVersion() ) {
            NotesBookmarkJob addBookmarkJob = new NotesBookmarkJob("Add Bookmark Job") {
                protected IStatus run(IProgressMonitor monitor) {
                    try {
                        // The folder flag sent over IPC is 1 for any bookmark with a nonzero
                        // folder id, such as one made with createBookmark(id, true).
                        boolean bFolderId = (bookmark.getFolderId() != 0 );
                        NotesBookmark parentBookmark = null;
                        NotesBookmark prevBookmark = null;
                        int useParentFolderId = bookmark.getParentFolderId();
                        // Example: parent 0 is sent as -256; a resolved id of -1 (the cache root)
                        // is sent as 0; a parent that is not cached is sent as its raw id with
                        // previous entry 0.
                        if( useParentFolderId == 0) {
                            useParentFolderId = FOLDER_ADD_DIALOG_ID;
                        }
                        else if( FOLDER_ADD_DIALOG_ID != useParentFolderId) {
                            parentBookmark = findFolder(bookmark.getParentFolderId(),null);
                            if( parentBookmark != null ) {
                                useParentFolderId = parentBookmark.getIntId();
                                if( parentBookmark.hasChildren() )
                                    prevBookmark = (NotesBookmark)parentBookmark.getChildren().get(parentBookmark.getChildren().size()-1);
                            }
                            if( -1 == useParentFolderId )
                                useParentFolderId = FOLDER_GET_ROOT_ID;
                        }

                        // if the parentFolder is not temporary then add the bookmark
                        if( parentBookmark == null || parentBookmark != null && !parentBookmark.isTemp() ) {
                            int[] committed = new int[1]; 
                            int iRet = addNew(bookmark, bookmark.getLabel(), bookmark.getURL(), 
                                              useParentFolderId, ((bFolderId) ? 1 : 0), ((prevBookmark != null) ? prevBookmark.getIntId() : 0), committed);
                            // A nonzero return with nothing committed counts as failure; throwing
                            // jumps to the catch, which skips the refresh and the listener event.
                            if( iRet != 0 && committed[0] == 0)
                                throw new Exception();
                        }
                        
                        // The refresh targets the parent's folder id, or -1 when the parent is the
                        // root or not cached.
                        int[] aForceNotify = {0};
                        if( parentBookmark != null && !parentBookmark.isRoot() )
                            aForceNotify[0] = parentBookmark.getFolderId();
                        else
                            aForceNotify[0] = -1;
                        RefreshBookmarks(aForceNotify[0]);
                        fireBookmarkFolderUpdate(aForceNotify);
                    }
                    catch(Throwable e) {
                        if (logger.isLoggable(Level.FINER))
                            logger.log(Level.FINER, "NotesBookmarkProvider.add addnew failure");
                    }
                    return Status.OK_STATUS;
                }
            };
            addBookmarkJob.bookmark = bookmark;
            addBookmarkJob.setSystem(true);
            addBookmarkJob.schedule();
        }
    }

    /**
     * Temporary bookmarks are deleted over IPC only when isIELinks matches them; for all others
     * the job just refreshes the parent folder and notifies listeners.
     */
    public void remove(IBookmark bookmark) {
        if( bookmarkIpc.isCorrectNotesVersion() ) {
            NotesBookmarkJob removeBookmarkJob = new NotesBookmarkJob("Remove Bookmark Job") {
                protected IStatus run(IProgressMonitor monitor) {
                    try {
                        int[] aForceNotify = {0};
                        NotesBookmark removeBm = (NotesBookmark)bookmark;
                        aForceNotify[0] = removeBm.getIntId();
                        if (!removeBm.isTemp() || NotesBookmarkProvider.this.isIELinks(removeBm))
                            bookmarkIpc.delete(aForceNotify);
                        
                        aForceNotify = new int[1];
                        aForceNotify[0] = removeBm.getParentFolderId();
                        RefreshBookmarks(aForceNotify[0]);
                        fireBookmarkFolderUpdate(aForceNotify);
                    }
                    catch(Throwable e) {
                        if (logger.isLoggable(Level.FINER))
                            logger.log(Level.FINER, "NotesBookmarkProvider.remove delete failure");
                    }
                    return Status.OK_STATUS;
                }
            };
            removeBookmarkJob.bookmark = bookmark;
            removeBookmarkJob.setSystem(true);
            removeBookmarkJob.schedule();
        }
    }
    
    /**
     * Compares the label with the IE-links resource string ignoring case; a null label gives
     * false.
     */
    private boolean isIELinks(NotesBookmark bookmark) {
        String label = bookmark.getLabel();
        if (label != null && label.equalsIgnoreCase(Activator.getResourceString("com.ibm.workplace.noteswc.bookmarks.ie"))) {
            return true;
        }
        return false;
    }

    /**
     * Temporary bookmarks are renamed only in the launcher's view, since the IPC call is skipped
     * for them; the parent folder is refreshed only when bRefresh is true.
     */
    public void rename(IBookmark bookmark, String label, boolean bRefresh) {
        if( bookmarkIpc.isCorrectNotesVersion() ) {
            NotesBookmarkJob renameBookmarkJob = new NotesBookmarkJob("Rename Bookmark Job") {
                protected IStatus run(IProgressMonitor monitor) {
                    try {
                        NotesBookmark renameBm = (NotesBookmark)bookmark;
                        if( !renameBm.isTemp() )
                            bookmarkIpc.rename(renameBm.getIntId(),newLabel);
                        if( refresh ) {
                            // set the folder to refresh with proper ID
                            int[] aForceNotify = new int[1];
                            aForceNotify[0] = renameBm.getParentFolderId();
                            RefreshBookmarks(aForceNotify[0]);
                            fireBookmarkFolderUpdate(aForceNotify);
                        }
                    }
                    catch(Throwable e) {
                        if (logger.isLoggable(Level.FINER))
                            logger.log(Level.FINER, "NotesBookmarkProvider.rename rename failure");
                    }
                    return Status.OK_STATUS;
                }
            };
            renameBookmarkJob.bookmark = bookmark;
            renameBookmarkJob.newLabel = label;
            renameBookmarkJob.refresh = bRefresh;
            renameBookmarkJob.setSystem(true);
            renameBookmarkJob.schedule();
        }
    }
    
    /**
     * Each listener gets a fresh BookmarkEvent with its own copy of the id array, so a listener
     * that changes the array does not affect the others. From the edit jobs this runs on a job
     * thread, not the UI thread.
     */
    private void fireBookmarkFolderUpdate(int[] parentFolderId) {
        if (bookmarkListeners != null) {
            Object[] copy = bookmarkListeners.getListeners();
            if (copy.length <= 0) {
                return;
            }
            else {
                for (int ix=0; ix<copy.length; ix++) {
                    IBookmarkProviderListener listener = (IBookmarkProviderListener) copy[ix];
                    int[] nums = new int[parentFolderId.length];
                    System.arraycopy(parentFolderId, 0, nums, 0, parentFolderId.length);
                    BookmarkEvent bmEvent = new BookmarkEvent(1, nums);
                    listener.bookmarksUpdated(bmEvent);
                }
            }
        }
    }
    
    /**
     * Removing a listener that was never added, or before any was added, has no effect.
     */
    public void removeBookmarkProviderListener(IBookmarkProviderListener listener) {
        if (bookmarkListeners != null)
            bookmarkListeners.remove(listener);
    }
    
    /**
     * Reads the bookmark and launcher item that the launcher stores in the menu's data. For a
     * bookmark it sets the visibility of the open-in-new-window items, hides editing items for
     * temporary or spacer entries, and adds the change-icon, folder, submenu, restore-defaults and
     * home-page items. Without a bookmark, only CAI launcher items have their new-window items
     * hidden.
     */
    public void menuAboutToShow(IMenuManager manager) {
        IBookmark bookmark = null;        
        LauncherContributionItem launcherItem = null;
        if( manager instanceof MenuManager ) {
            Menu menu = ((MenuManager)manager).getMenu();    
            if( menu != null ) {
                bookmark = (IBookmark) menu.getData("com.ibm.rcp.ui.LauncherManager.currentBookmarkItem");
                launcherItem = (LauncherContributionItem) menu.getData("com.ibm.rcp.ui.LauncherManager.currentLauncherItem");
            }
        }

        IContributionItem miOpenInNewPage = manager.find(OPEN_IN_NEW_WINDOW_ACTION);
        IContributionItem miAlwaysOpenInNewPage = manager.find(ALWAYS_OPEN_IN_NEW_WINDOW_ACTION);

        if (null != bookmark) {
            NotesBookmark bm = (NotesBookmark)bookmark;        
            if( miOpenInNewPage != null) {
                // Examples: a URL starting with notes: is shown; an http URL containing
                // designer.exe is hidden; an ftp URL matches no branch and stays hidden.
                String sUrl = bookmark.getURL().toLowerCase();
                boolean bVisible = false;
                if( bm.isWorkspace() || bm.isReplication() )
                    bVisible = false;
                else if( bm.isCAI() )
                    // special case: supports open in new page
                    bVisible = true;
                else if ( sUrl.startsWith("notes:"))
                    bVisible = true;
                else  if ( sUrl.startsWith("http") || sUrl.startsWith("file") ) {
                    boolean bIsDesEditor = false;
                    bIsDesEditor = (sUrl.contains("designer.exe") || sUrl.contains("admin.exe"));
                    if(bIsDesEditor)
                        bVisible = false;
                    else
                        bVisible = true;
                }
                miOpenInNewPage.setVisible(bVisible);
            }
            // "Always open in new window" mirrors the visibility just chosen for "open in new
            // window", except that it is always hidden for workspace and replication entries.
            if( miAlwaysOpenInNewPage != null) {
                if( bm.isWorkspace() || bm.isReplication() )
                    miAlwaysOpenInNewPage.setVisible(false);
                else
                    miAlwaysOpenInNewPage.setVisible( (miOpenInNewPage != null) ? miOpenInNewPage.isVisible() : false );
            }
            // Rename and paste are hidden for temporary and spacer entries; remove is hidden only
            // for temporary non-spacer entries other than the isIELinks folder, which remove can
            // still delete over IPC.
            if( bm.isTemp() || bm.isSpacer() ) {
                IContributionItem mi = manager.find("com.ibm.rcp.jfaceex.launcher.renameAction");
                if( mi != null ) mi.setVisible(false);
                if( !bm.isSpacer() && !this.isIELinks(bm)) {
                    mi = manager.find("com.ibm.rcp.jfaceex.launcher.removeAction");
                    if( mi != null ) mi.setVisible(false);
                }
                mi = manager.find("com.ibm.rcp.jfaceex.launcher.pasteAction");
                if( mi != null ) mi.setVisible(false);
            }
            // Before running, the action records the bookmark id in bookmarkIdOfChangedIcon, so
            // the next IPC icon fetch in getBookmarkIcon purges the old icon from the registry at
            // all three sizes.
            manager.insertAfter("com.ibm.rcp.jfaceex.launcher.renameAction", new NotesApplicationAction(
                Activator.getResourceString("com.ibm.workplace.noteswc.bookmarks.changeicon"),
                false, // !checked
                true,  // enabled
                COMMON_CMD_CHANGE_ICON,
                bookmark,true) {
                @Override
                public void runWithEvent(Event event) {
                    bookmarkIdOfChangedIcon = bm.getIntId();
                    super.runWithEvent(event);
                }
            });
            // Bookmark manager group
            if (bm.getFolderId() != 0) {
                manager.add(new Separator());
                manager.add(new NotesApplicationAction(
                    Activator.getResourceString("com.ibm.workplace.noteswc.bookmarks.newfolder"),
                    false, // !checked
                    true,  // enabled
                    COMMON_CMD_CREATE_FOLDER,
                    bookmark));
            }
            else if( !bm.isWorkspace() && !bm.isReplication() && !bm.isOSelement() && bm.isNotesUrl() ) {
            
                if( replicaMenuManager == null )  {
                    replicaMenuManager = new NotesReplicaSubmenuManager();
                }
                if( applicationMenuManager == null )  {
                    applicationMenuManager = new NotesApplicationSubmenuManager();
                }
                if( replicationMenuManager == null )  {
                    replicationMenuManager = new NotesReplicationSubmenuManager();
                }
                replicationMenuManager.setBookmark( bookmark );
                replicaMenuManager.setBookmark( bookmark );
                applicationMenuManager.setBookmark( bookmark );

                // The replica submenu goes right after the open action when that item exists,
                // otherwise at the end.
                IContributionItem miOpenAction = manager.find("com.ibm.rcp.jfaceex.launcher.openAction");
                if( miOpenAction != null )
                    manager.insertAfter("com.ibm.rcp.jfaceex.launcher.openAction",replicaMenuManager);
                else
                    manager.add(replicaMenuManager);
                
                // The anchor for the remaining items is the always-open item if present, otherwise
                // the item found under the replica submenu id.
                String fitSep = null;
                if( miAlwaysOpenInNewPage != null )
                    fitSep = ALWAYS_OPEN_IN_NEW_WINDOW_ACTION;
                else {
                    fitSep = "com.ibm.workplace.noteswc.bookmarks.replica.menuManager";
                    miOpenInNewPage = manager.find(fitSep);
                }

                // add after, so backwards
                if( miOpenInNewPage != null ) {
                    manager.insertAfter(fitSep,replicationMenuManager);
                    manager.insertAfter(fitSep,new NotesApplicationAction(
                        Activator.getResourceString("com.ibm.workplace.noteswc.bookmarks.NotesMakeOffline"),
                        false, // !checked
                        true,  // enabled
                        COMMON_CMD_MAKE_OFFLINE,
                        bookmark));
                    manager.insertAfter(fitSep,applicationMenuManager);
                    manager.insertAfter(fitSep,new Separator());
                }
                else {
                    manager.add(new Separator());
                    manager.add(applicationMenuManager);
                    manager.add(new NotesApplicationAction(
                        Activator.getResourceString("com.ibm.workplace.noteswc.bookmarks.NotesMakeOffline"),
                        false, // !checked
                        true,  // enabled
                        COMMON_CMD_MAKE_OFFLINE,
                        bookmark));
                    manager.add(replicationMenuManager);
                }
            }
                        
            // Every bookmark gets a separator and the restore-defaults action.
            manager.add(new Separator());
            manager.add( new NotesApplicationAction(
                Activator.getResourceString("com.ibm.workplace.noteswc.bookmarks.restoreDefaults"),
                false, // !checked
                true,  // enabled
                BOOKMARK_RESTORE_DEFAULTS,
                bookmark));

            // The home-page action is offered only for entries that are not folders, spacers or
            // temporary.
            if( bm.getFolderId() == 0 ) {
                if( !bm.isSpacer() && !bm.isTemp() ) {
                    manager.add(new NotesApplicationAction(
                    Activator.getResourceString("com.ibm.workplace.noteswc.bookmarks.setBookmarkAsHomePage"),
                        false, // !checked
                        true,  // enabled
                        COMMON_CMD_MAKE_HOMEPAGE,
                        bookmark,true));
                }
            }
        }
        else if( launcherItem != null && NoteswcPlugin.isCAIPerspective(launcherItem.getId()) ) {
            // hide the open in new window items for CAI perspectives
            if( miOpenInNewPage != null)
                miOpenInNewPage.setVisible( false );
            if( miAlwaysOpenInNewPage != null)
                miAlwaysOpenInNewPage.setVisible( false );
        }
    }
    
    /**
     * Places otherBookmark ahead of bookmark. It finds bookmark in the parent folder of
     * otherBookmark and passes the sibling before it as the previous entry. Example: with children
     * A(11), B(12) in folder 7, inserting X before B sends previous 11; inserting before A, the
     * first child, uses the folder itself. If bookmark is not among the children, bookmark itself
     * is passed.
     */
    public void insertBefore(IBookmark bookmark, IBookmark otherBookmark) {
        if( bookmarkIpc.isCorrectNotesVersion() ) {
            NotesBookmarkJob insertBeforeJob = new NotesBookmarkJob("Insert Bookmark before Job") {
                protected IStatus run(IProgressMonitor monitor) {
                    try {
                        IBookmark otherBm = otherBookmark;
                        boolean bFolderId = (otherBm.getFolderId() != 0 );
                        NotesBookmark prevBookmark = (NotesBookmark)bookmark;
                        NotesBookmark folderBookmark = findFolder(otherBm.getParentFolderId(),null);
                        if( folderBookmark != null ) { 
                            if( folderBookmark.hasChildren() ) {
                                for( int ii=0; ii<folderBookmark.getChildren().size(); ii++) {
                                    NotesBookmark fBm = (NotesBookmark)folderBookmark.getChildren().get(ii);
                                    if( fBm.getIntId() == prevBookmark.getIntId() ) {
                                        if (ii > 0)
                                            prevBookmark = (NotesBookmark)folderBookmark.getChildren().get(ii-1);
                                        else
                                            prevBookmark = folderBookmark;
                                        break;
                                    }
                                }
                            }
                            else {
                                prevBookmark = folderBookmark;
                            }
                        }
                        
                        // if the folder is not temporary, then add the bookmark
                        if( folderBookmark == null || folderBookmark != null && !folderBookmark.isTemp() ) {
                            // When the previous entry is the folder itself, the folder's id is
                            // sent as parent and, if it has children, also as the previous entry;
                            // otherwise the root and folders that are not cached are sent as 0.
                            if( prevBookmark != null && prevBookmark.isFolder() && folderBookmark != null && folderBookmark.getIntId() == prevBookmark.getIntId()  )
                                addNew(otherBm, otherBm.getLabel(), otherBm.getURL(),
                                       folderBookmark.getIntId(), ((bFolderId) ? 1 : 0), (folderBookmark.hasChildren() ? prevBookmark.getIntId() : 0), null);
                            else
                                addNew(otherBm, otherBm.getLabel(), otherBm.getURL(),
                                       ((folderBookmark != null && !folderBookmark.isRoot()) ? folderBookmark.getIntId() : 0), ((bFolderId) ? 1 : 0), (prevBookmark!=null?prevBookmark.getIntId():0), null);
                        }
         
                        // The refresh targets the folder, or -1 (all) when the folder is the root,
                        // empty or not cached.
                        int[] aForceNotify = new int[1];
                        if( folderBookmark != null && folderBookmark.hasChildren() && !folderBookmark.isRoot() )
                            // set the folder to refresh with proper ID
                            aForceNotify[0] = folderBookmark.getFolderId();
                        else
                            // set All to refresh with proper ID
                            aForceNotify[0] = -1;

                        RefreshBookmarks(aForceNotify[0]);
                        fireBookmarkFolderUpdate(aForceNotify);
                    }
                    catch(Throwable e) {
                        if (logger.isLoggable(Level.FINER))
                            logger.log(Level.FINER, "NotesBookmarkProvider.insertBefore addnew failure");
                    }
                    return Status.OK_STATUS;
                }
            };
            insertBeforeJob.bookmark = bookmark;
            insertBeforeJob.otherBookmark = otherBookmark;
            insertBeforeJob.setSystem(true);
            insertBeforeJob.schedule();
        }
    }

    /**
     * Like insertBefore but without the sibling search: bookmark itself is the previous entry, so
     * otherBookmark is placed right after it, and bookmark being the folder itself takes the
     * folder-as-parent branch.
     */
    public void insertAfter(IBookmark bookmark, IBookmark otherBookmark) {
        if( bookmarkIpc.isCorrectNotesVersion() ) {
            NotesBookmarkJob insertAfterJob = new NotesBookmarkJob("Insert Bookmark after Job") {
                protected IStatus run(IProgressMonitor monitor) {
                    try {
                        IBookmark otherBm = otherBookmark;
                        boolean bFolderId = (otherBm.getFolderId() != 0 );
                        NotesBookmark prevBookmark = (NotesBookmark)bookmark;
                        NotesBookmark folderBookmark = findFolder(otherBm.getParentFolderId(),null);
         
                        // if the folder is not temporary, then add the bookmark
                        if( folderBookmark == null || folderBookmark != null && !folderBookmark.isTemp() ) {
                            if( prevBookmark != null && prevBookmark.isFolder() && folderBookmark != null && folderBookmark.getIntId() == prevBookmark.getIntId()  )
                                addNew(otherBm, otherBm.getLabel(), otherBm.getURL(),
                                       folderBookmark.getIntId(), ((bFolderId) ? 1 : 0), (folderBookmark.hasChildren() ? prevBookmark.getIntId() : 0), null);
                            else
                                addNew(otherBm, otherBm.getLabel(), otherBm.getURL(),
                                       ((folderBookmark != null && !folderBookmark.isRoot()) ? folderBookmark.getIntId() : 0), ((bFolderId) ? 1 : 0), (prevBookmark!=null?prevBookmark.getIntId():0), null);
                        }
         
                        int[] aForceNotify = new int[1];
                        if( folderBookmark != null && folderBookmark.hasChildren() && !folderBookmark.isRoot() )
                            // set the folder to refresh with proper ID
                            aForceNotify[0] = folderBookmark.getFolderId();
                        else
                            // set All to refresh with proper ID
                            aForceNotify[0] = -1;

                        RefreshBookmarks(aForceNotify[0]);
                        fireBookmarkFolderUpdate(aForceNotify);
                    }
                    catch(Throwable e) {
                        if (logger.isLoggable(Level.FINER))
                            logger.log(Level.FINER, "NotesBookmarkProvider.insertBefore addnew failure");
                    }
                    return Status.OK_STATUS;
                }
            };
            insertAfterJob.bookmark = bookmark;
            insertAfterJob.otherBookmark = otherBookmark;
            insertAfterJob.setSystem(true);
            insertAfterJob.schedule();
        }
    }

    /**
     * Finds the sibling now in front of the target and moves the bookmark to follow it. Example:
     * with children A, B, C, moveBefore(C, B) sends C with previous A, while moveBefore(A, B) does
     * nothing because A is already in front of B. When the target is first, there is no sibling
     * and the folder id (0 for the root) is sent as the previous entry.
     */
    public void moveBefore(IBookmark bookmark, IBookmark otherBookmark) {
        if( bookmarkIpc.isCorrectNotesVersion() ) {
            NotesBookmarkJob moveBeforeJob = new NotesBookmarkJob("Move Bookmark before Job") {
                protected IStatus run(IProgressMonitor monitor) {
                    try {
                        int[] aForceNotify = new int[1];
                        // the bookmark currently placed before otherBookmark
                        NotesBookmark otherBm = null;
                        NotesBookmark targetBm = (NotesBookmark) otherBookmark;
                        NotesBookmark folderBookmark = findFolder(otherBookmark.getParentFolderId(),null);
                        if( folderBookmark != null && folderBookmark.hasChildren() ) {
                            for( int ii=0; ii<folderBookmark.getChildren().size(); ii++) {
                                NotesBookmark fBm = (NotesBookmark)folderBookmark.getChildren().get(ii);
                                if( fBm.getIntId() == targetBm.getIntId() ) {
                                    if (ii > 0)
                                        otherBm = (NotesBookmark)folderBookmark.getChildren().get(ii-1);
                                    break;
                                }
                            }
                        }
                        // The move is skipped only when both are in the same folder, the target
                        // has a sibling in front, and the bookmark is either the target or that
                        // sibling.
                        if( bookmark.getParentFolderId() != otherBookmark.getParentFolderId() ||
                            (otherBm == null) ||
                            (!bookmark.getId().equals(otherBookmark.getId()) &&
                             !bookmark.getId().equals(otherBm.getId())) 
                            ) {
                            NotesBookmark bm = (NotesBookmark) bookmark;
                            aForceNotify[0] = bm.getIntId();

                            // Temporary bookmarks are not moved over IPC; the arguments are
                            // swapped to place this bookmark ahead of the target through another
                            // scheduled insertBefore job.
                            if( bm.isTemp() ) {
                                insertBefore(otherBookmark,bookmark);        
                            }
                            else {
                                bookmarkIpc.move(aForceNotify, 
                                                 ((folderBookmark != null && !folderBookmark.isRoot()) ? folderBookmark.getIntId() : 0), 
                                                 ((otherBm!=null) ? otherBm.getIntId() : ((folderBookmark != null && !folderBookmark.isRoot()) ? folderBookmark.getIntId() : 0)));
                            }

                            // update the changed folders, the folderId is the logical parent
                            aForceNotify = new int[]{bm.getParentFolderId(), otherBookmark.getParentFolderId()}; // clear old and clear new
                            RefreshBookmarks(aForceNotify[0]);
                            // Equal parents are refreshed once and the second slot is sent as 0.
                            if( aForceNotify[0] == aForceNotify[1] )
                                aForceNotify[1] = FOLDER_GET_ROOT_ID;
                            else
                                RefreshBookmarks(aForceNotify[1]);
                            fireBookmarkFolderUpdate(aForceNotify);
                        }
                    }
                    catch(Throwable e) {
                        if (logger.isLoggable(Level.FINER))
                            logger.log(Level.FINER, "NotesBookmarkProvider.moveBefore move failure");
                    }
                    return Status.OK_STATUS;
                }
            };
            moveBeforeJob.bookmark = bookmark;
            moveBeforeJob.otherBookmark = otherBookmark;
            moveBeforeJob.setSystem(true);
            moveBeforeJob.schedule();
        }
    }

    /**
     * Moves bookmark to directly after otherBookmark by sending other's id as the previous entry.
     * otherBm is the sibling in front of the moved bookmark, so the move is skipped only when both
     * arguments are the same bookmark and it is first in its folder or not found there.
     */
    public void moveAfter(IBookmark bookmark, IBookmark otherBookmark) {
        if( bookmarkIpc.isCorrectNotesVersion() ) {
            NotesBookmarkJob moveAfterJob = new NotesBookmarkJob("Move Bookmark before Job") {
                protected IStatus run(IProgressMonitor monitor) {
                    try {
                        int[] aForceNotify = new int[1];
                        // the bookmark currently placed before the moved bookmark
                        NotesBookmark otherBm = null;
                        NotesBookmark bm = (NotesBookmark)bookmark;
                        NotesBookmark other = (NotesBookmark)otherBookmark;
                        aForceNotify[0] = bm.getIntId();
                        NotesBookmark folderBookmark = findFolder(otherBookmark.getParentFolderId(),null);
                        if( folderBookmark != null && folderBookmark.hasChildren() ) {
                            for( int ii=0; ii<folderBookmark.getChildren().size(); ii++) {
                                NotesBookmark fBm = (NotesBookmark)folderBookmark.getChildren().get(ii);
                                if( fBm.getIntId() == bm.getIntId() ) {
                                    if (ii > 0)
                                        otherBm = (NotesBookmark)folderBookmark.getChildren().get(ii-1);
                                    break;
                                }
                            }
                        }

                        boolean needsMove = false;
                        if( bookmark.getParentFolderId() != otherBookmark.getParentFolderId() ) needsMove = true;
                        else if( !bookmark.getId().equals(otherBookmark.getId()) ) needsMove = true;
                        else if( otherBm != null && !bookmark.getId().equals(otherBm.getId()) ) needsMove = true;

                        if( needsMove ) {
                            if( bm.isTemp() ) {
                                insertAfter(otherBookmark, bookmark);
                            }
                            else {
                                // The destination is other's parent, with the cache root -1 sent
                                // as 0.
                                bookmarkIpc.move(aForceNotify, 
                                                  ((other.getParentFolderId() != -1 ) ? other.getParentFolderId() : 0),
                                                  other.getIntId());
                            }

                            // update the changed folders, the folderId is the logical parent
                            aForceNotify = new int[]{bm.getParentFolderId(), other.getParentFolderId()}; // clear old and clear new
                            RefreshBookmarks(aForceNotify[0]);
                            if( aForceNotify[0] == aForceNotify[1] )
                                aForceNotify[1] = FOLDER_GET_ROOT_ID;
                            else
                                RefreshBookmarks(aForceNotify[1]);
                            fireBookmarkFolderUpdate(aForceNotify);
                        }
                    }
                    catch(Throwable e) {
                        if (logger.isLoggable(Level.FINER))
                            logger.log(Level.FINER, "NotesBookmarkProvider.moveAfter move failure");
                    }
                    return Status.OK_STATUS;
                }
            };
            moveAfterJob.bookmark = bookmark;
            moveAfterJob.otherBookmark = otherBookmark;
            moveAfterJob.setSystem(true);
            moveAfterJob.schedule();
        }
    }

    /**
     * Rejects the UI thread; on any other thread it returns null.
     */
    public IBookmark getHomepage() {

        if( isUIthread() ) {
            throw new RuntimeException("Method cannot be called from the UI thread.");
        }
        return null;
    }

    /**
     * Only checks the calling thread and throws on the UI thread.
     */
    public void setHomepage(IBookmark homepage) {

        if( isUIthread() ) {
            throw new RuntimeException("Method cannot be called from the UI thread.");
        }
    }

    private boolean handleIconSize() {
        // Checks the currently set size against the user preference.
        // If changed, updates the default folder icon and refreshes the bookmark folders.
        // Returns true if the preference changed, otherwise false
        boolean preferenceChanged = false;
        // Check for the image size preference and modify settings as required.
        int desiredImageSize =  LauncherManager.getInstance().getPreferredImageSize();
        // Preference 0 or 1 gives 16 pixels, 3 gives 32, and anything else, such as 2, gives 20. A
        // change reloads the default folder icon and refreshes and announces the whole tree
        // through updateBookmarkFolders(-1).
        if (currentBookmarkIconSize != desiredImageSize) {
            if ((desiredImageSize == 0) || (desiredImageSize == 1)) {
                BookmarkIconSize = SMALL_BOOKMARK_ICON_SIZE;
            } else if (desiredImageSize == 3) {
                BookmarkIconSize = LARGE_BOOKMARK_ICON_SIZE;
            } else {
                BookmarkIconSize = MEDIUM_BOOKMARK_ICON_SIZE;
            }
            // The raw preference is stored, so repeated calls with the same preference do nothing.
            currentBookmarkIconSize = desiredImageSize;
            imdDefaultFolder = getDefaultFolderImageDescriptor();
            updateBookmarkFolders(-1);
            preferenceChanged = true;
        }
        return preferenceChanged;
    }
    
    /**
     * Registry keys are icon file paths, so this asks IPC for the path the bookmark would use at
     * the given size and drops that key; runtime errors are printed and ignored.
     */
    private void removeFromImageRegistry(ImageRegistry imageRegistry,int bookmarkId,int iconSize){
        try {
            //remove the old icon
            String newIconPath = bookmarkIpc.getIcon(bookmarkId,iconSize);
            if (newIconPath != null) {
                imageRegistry.remove(newIconPath);
            }
        }
        catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Set by the change-icon menu action; the next IPC icon fetch uses it and resets it to 0.
     */
    private int bookmarkIdOfChangedIcon = 0;
    
    /**
     * All three sizes are purged because entries for the old icon may be cached under the path for
     * any of them.
     */
    private void removeChangedIconFromImageRegistry(){
        //remove the old icon so the updated(changed) icon will be displayed
        if (bookmarkIdOfChangedIcon != 0) {
            ImageRegistry imageRegistry = Activator.getDefault().getImageRegistry();
            removeFromImageRegistry(imageRegistry, bookmarkIdOfChangedIcon,LARGE_BOOKMARK_ICON_SIZE);
            removeFromImageRegistry(imageRegistry, bookmarkIdOfChangedIcon,MEDIUM_BOOKMARK_ICON_SIZE);
            removeFromImageRegistry(imageRegistry, bookmarkIdOfChangedIcon,SMALL_BOOKMARK_ICON_SIZE);
            bookmarkIdOfChangedIcon = 0;
        }
    }

    /**
     * Icons are tried in order: a theme icon for ids 100 to 132, an icon file carried by the IPC
     * element, an icon path fetched over IPC (loaded, scaled to BookmarkIconSize and cached by
     * path), then the default image for the element type. Calls handleIconSize first, which may
     * refresh the whole tree.
     */
    private void getBookmarkIcon(NotesBookmark bookmark, Object bmInfo) {
        ImageDescriptor defBookmarkIconDescriptor = null;
        String iconPath = null;

        handleIconSize();
        
        int bmId = bookmark.getIntId();

        ImageRegistry imageRegistry = Activator.getDefault().getImageRegistry();

        //check if it is a final bookmark code to see if we have a specific icon for it
        if (bmId >=100 && bmId <= 132){
            if (getBookmarkIconFromTheme(bookmark, imageRegistry) != null) {
                return;
            }
        }

        if (bmInfo instanceof BookmarkElement ) {
            final BookmarkElement bookmarkElement = (BookmarkElement)bmInfo;
            defBookmarkIconDescriptor = imdDefaultBm;
            if( bookmarkElement.get_iconFile() != null )
                iconPath = bookmarkElement.get_iconFile().toString();
        }
        else if(  bmInfo instanceof BookmarkFolder ) {
            final BookmarkFolder bookmarkElement = (BookmarkFolder)bmInfo;
            defBookmarkIconDescriptor = imdDefaultFolder;
            if( bookmarkElement.get_iconFile() != null )
                iconPath = bookmarkElement.get_iconFile().toString();
        }

        // Without an icon file from the element, the path comes from IPC, under ModalContext on
        // the UI thread or directly on other threads.
        if( iconPath == null ) {
            if( bookmarkIpc.isCorrectNotesVersion() ) {
                // back to IPC for now
                if( isUIthread() ) {
                    NotesRunnableWithProgress progressJob = new NotesRunnableWithProgress() {
                        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                            try {
                                removeChangedIconFromImageRegistry();
                                this.iconFile = bookmarkIpc.getIcon(bmId, BookmarkIconSize);
                            }
                            catch (RuntimeException e) {
                                e.printStackTrace();
                            }
                            catch(Throwable e) {
                                if (logger.isLoggable(Level.FINER))
                                    logger.log(Level.FINER, "NotesBookmarkProvider.populate getIcon failure");
                            }
                        }
                    };
                    try {
                        ModalContext.run(progressJob, true, new NullProgressMonitor(), PlatformUI.getWorkbench().getDisplay());
                        iconPath = progressJob.iconFile;
                    }
                    catch (InvocationTargetException e1) {
                        e1.printStackTrace();
                    }
                    catch (InterruptedException e2) {
                        e2.printStackTrace();
                    } 
                }
                else {
                    try {
                        removeChangedIconFromImageRegistry();
                        iconPath = bookmarkIpc.getIcon(bookmark.getIntId(), BookmarkIconSize);
                    }
                    catch(Throwable e) {
                        if (logger.isLoggable(Level.FINER))
                            logger.log(Level.FINER, "NotesBookmarkProvider.populate getIcon failure");
                    }
                }
            }
            if( iconPath != null ) {
                try {
                    // do explicit icon processing here
                    ImageData imgData = null;
                    ImageDescriptor imgDescriptor = imageRegistry.getDescriptor(iconPath);
                    if ( imgDescriptor == null ) {
                       // Example: a 32x32 file while BookmarkIconSize is 16 is scaled to 16x16
                       // before it is cached; a file already 16x16 is used as is.
                       imgData = new ImageData(iconPath);
                       if (imgData.width != BookmarkIconSize || imgData.height != BookmarkIconSize) {
                           // scale the icon to the bookmark icon size
                           imgData = NoteswcPluginUtil.scaleImageData(imgData, BookmarkIconSize, BookmarkIconSize);
                       }
                       imgDescriptor = ImageDescriptor.createFromImageData(imgData);
                       imageRegistry.put(iconPath, imgDescriptor );
                    }
                    bookmark.setImageDescriptor(imgDescriptor);
                } catch( Throwable e ) {
                    // if we can't get the icon, we use the default
                    iconPath = null;
                    if (logger.isLoggable(Level.FINER))
                        logger.log(Level.FINER, "NotesBookmarkProvider.populate Icon processing failure");
                }
            }
            if( iconPath == null ) {
                try {
                    bookmark.setImageDescriptor( defBookmarkIconDescriptor );
                } catch( Throwable e ) {
                    if (logger.isLoggable(Level.FINER))
                        logger.log(Level.FINER, "NotesBookmarkProvider.populate Icon default processing failure");
                }
            }
        }
        else {
            try {
                ImageDescriptor imgDescriptor = imageRegistry.getDescriptor(iconPath);
                if ( imgDescriptor == null ) {
                    // The element's icon path is resolved with the workbench class as the anchor
                    // for ImageDescriptor.createFromFile and cached under that path.
                    imgDescriptor = ImageDescriptor.createFromFile(PlatformUI.getWorkbench().getClass(), iconPath);
                    imageRegistry.put(iconPath, imgDescriptor );
                }
                bookmark.setImageDescriptor(imgDescriptor);
            }
            catch(Throwable e) {
                if (logger.isLoggable(Level.FINER))
                    logger.log(Level.FINER, "NotesBookmarkProvider.populate get_Icon processing failure");
            }
        }
    }

    /**
     * Collects entries anywhere below children whose id equals the bookmark's, skipping the
     * bookmark itself and the workspace folder whose label matches the workspace resource. Any
     * other child with an id below 10 is also collected. It descends only into children with a
     * nonzero id, and its result serves only FINER logging in internalPopulate.
     */
    private static List checkBookmarks(NotesBookmark bookmark, ArrayList children) {
        int id = bookmark.getIntId();
        NotesBookmark child = null;
        List duplBookmarks = new ArrayList();
        for (int ii=0; ii<children.size(); ii++) {
            child = (NotesBookmark) children.get(ii);
            if( child.equals(bookmark) ||
                child.getIntId() == FOLDER_GET_WORKSPACE_ID && child.getLabel().matches(Activator.getResourceString("com.ibm.workplace.noteswc.bookmarks.Workspace") ) )
                continue;
            else if( child.getIntId() < 10 )
                duplBookmarks.add(child);
            if (child.getIntId() != 0) {
                if( child.getIntId() == id )        
                    duplBookmarks.add(child);
                else  if (child.hasChildren()) {
                    List tmpBookmarks = checkBookmarks(bookmark, child.getChildren());
                    if( tmpBookmarks != null )
                        duplBookmarks.addAll(tmpBookmarks);
                }
            }
        }
        return duplBookmarks;
    }

    /**
     * Display.getCurrent is non-null only on a thread that owns a display; otherwise the default
     * display's thread is compared with the current one.
     */
    private static boolean isUIthread()
    {
       Display display = Display.getCurrent();   // Check if this is the display thread.
       if (display == null)
          display = Display.getDefault();        // Just In Case this wasn't cached.
       if (display != null && display.getThread() == Thread.currentThread())
          return true;
       return false;
    }
    
    /**
     * Gets raw matches through processFind, under ModalContext when on the UI thread, turns each
     * into a NotesBookmark with its icon and passes them all to the callback in one array.
     * Cancellation stops the loop and returns without calling addResults.
     */
    public void find(IBookmarkSearchCallback callback) {
        ArrayList results = new ArrayList();
        Object[] bookmarks = null;
        final String findString = callback.getFindString();

        if( bookmarkIpc.isCorrectNotesVersion() ) {
            if( isUIthread() ) {
                // back to IPC for now
                NotesRunnableWithProgress progressJob = new NotesRunnableWithProgress() {
                    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                        try {
                            this.bookmarks = processFind( findString );
                        }
                        catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                };
                try {
                    ModalContext.run(progressJob, true, new NullProgressMonitor(), PlatformUI.getWorkbench().getDisplay());
                    bookmarks = progressJob.bookmarks;
                }
                catch (InvocationTargetException e1) {
                    e1.printStackTrace();
                }
                catch (InterruptedException e2) {
                    e2.printStackTrace();
                } 
            }
            else
                bookmarks = processFind( findString );
        }

        if( bookmarks != null  ) {
            NotesBookmark child = null;
            HashMap urlLabelMap = new HashMap();
            for (int ic=0; ic<bookmarks.length; ic++) {
                if ( callback.isCancelled()) {
                    return;
                }                
                if( bookmarks[ic] instanceof BookmarkElement ) {
                    BookmarkElement bookmarkElement = (BookmarkElement)bookmarks[ic];
                    child = (NotesBookmark)createBookmark(0,false);
                    child.setLabel(bookmarkElement.get_strName());
                    String bmURL = bookmarkElement.get_notesURL();
                    // Only the last label seen for each URL is kept: for the same URL with labels
                    // L1, L2, L1, the third entry is compared with L2 and is kept.
                    if( urlLabelMap.get(bmURL) != null && ((String)urlLabelMap.get(bmURL)).equals(bookmarkElement.get_strName() ) ) {
                        // Avoid duplicates found in Find results
                        continue;
                    }
                    else
                        urlLabelMap.put(bmURL,bookmarkElement.get_strName());
                    child.setURL(bmURL);
                    child.setId(bookmarkElement.get_iId());
                }
                else if( bookmarks[ic] instanceof BookmarkFolder ) {
                    BookmarkFolder newFolderElement = (BookmarkFolder)bookmarks[ic];
                    // Search folders are first created with their own id as parent, then given the
                    // parent id reported by IPC.
                    child = (NotesBookmark)createBookmark(newFolderElement.get_iId(), true);
                    child.setParentFolderId(newFolderElement.get_iParentId());
                    child.setLabel(newFolderElement.get_strName());
                    child.setId(newFolderElement.get_iId());
                    child.setFolderId(newFolderElement.get_iId());
                    child.setURL("notes:///0000000000000E03");
                }

                // Every result fetches its icon, possibly with one IPC call each.
                getBookmarkIcon(child, bookmarks[ic]);
                results.add(child);
            }                
        }
        
        //post results with a non-null array; an empty array is valid here
        callback.addResults((NotesBookmark[]) results.toArray(new NotesBookmark[results.size()]));
    }

    /**
     * A search takes two IPC calls on the search id in order: rename stores the query text, then
     * populate returns the matches; the version is checked before each call.
     */
    private Object[] processFind(String findString) {
        Object[] bookmarks = null;
        if( bookmarkIpc.isCorrectNotesVersion() ) {
            bookmarkIpc.rename(BOOKMARK_SEARCH,findString);
        }
        if( bookmarkIpc.isCorrectNotesVersion() ) {
            bookmarks = bookmarkIpc.populate(BOOKMARK_SEARCH);
        }
        return bookmarks;
    }

    /**
     * Walks the cached tree on a background job and calls updateBookmarkFolders for each temporary
     * folder found, which marks it stale and notifies listeners so it is fetched again.
     */
    private static void updateTempFolders() {
        Job job = new Job("Refresh Temp Job") {
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    updateTempFolder( rootFolderBm.getChildren() );
                }
                catch(Throwable e) {
                    if (logger.isLoggable(Level.FINER))
                        logger.log(Level.FINER, "NotesBookmarkProvider.updateTempFolders failure");
                }
                return Status.OK_STATUS;
            }
        };
        job.setSystem(true);
        job.schedule();
   }

    /**
     * Folders that are not temporary are searched recursively, while a temporary folder is
     * refreshed without looking into its children.
     */
    private static void updateTempFolder(ArrayList children) {
        NotesBookmark child = null;
        int lastCount = 0, newCount = 0;
        for (int ii=0; ii<children.size(); ii++) {
            child = (NotesBookmark) children.get(ii);
            if( child != null ) {
                if ( (child.getFolderId()) != 0 ) {
                    if ( child.isTemp() ) {
                       updateBookmarkFolders(child.getFolderId());
                    }
                    else if (child.hasChildren()) {
                        updateTempFolder(child.getChildren());
                    }
                }
            }
        }
    }

    /**
     * Only operations == 0 is handled. Each dropped item gives a link from its own type, and items
     * without a link are skipped. Dropping on a folder creates a bookmark inside it through add.
     * Dropping on any other bookmark schedules an addNew with parent -255 and the target's id as
     * the previous entry. That job leaves its bookmark field null, so addNew always creates rather
     * than copies.
     */
    public void insert(IBookmark bookmark, DropTargetEvent event, int operations) {

            int folderID = FOLDER_ADD_ON_ID;

            NotesBookmark cb = (NotesBookmark)bookmark;

            String sLabel = null;
            String sHRef = null;
            if( operations == 0 ) 
            {
                // A single object is wrapped so the loop below handles one item and many items the
                // same way.
                Object data = event.data;
                if( !(data instanceof Object[]) ) {
                    data = new Object[]{data};
                }
                if( data instanceof Object[] ) {
                    Object[] dropData = (Object[])data;
                    for (int ii=0; ii < dropData.length; ii++) {
                        sLabel = sHRef = null; // each item brings its own link
                        if (dropData[ii] instanceof UrlLauncherContributionItem) {
                            UrlLauncherContributionItem item = (UrlLauncherContributionItem) dropData[ii];
                            sHRef = item.getUrl();
                            sLabel = item.getLabel();
                        }
                        else if (dropData[ii] instanceof URL) {
                            URL s = (URL) dropData[ii];
                            if (s != null) {
                                sHRef = s.toString();
                                if( sLabel == null )
                                    sLabel = sHRef;
                            }
                        }
                        else  if (dropData[ii] instanceof URLDESCRIPTOR) {
                            URLDESCRIPTOR s = (URLDESCRIPTOR) dropData[ii];
                            if (s.url != null) {
                                sHRef = s.url.toString();
                                sLabel = s.label;
                            }
                        }
                        else  if (dropData[ii] instanceof URIDescriptor) {
                            URIDescriptor s = (URIDescriptor) dropData[ii];
                            if (s.uri != null) {
                                sHRef = s.uri.toString();
                                sLabel = s.label;
                            }
                        }
                        else if( dropData[ii] instanceof String ) {
                            // A string is treated as HTML and only its first anchor is used: <a
                            // href="x">Go</a> gives link x and label Go, and text with no anchor
                            // yields no link, so the item is skipped.
                            HTMLTransferAdapter hA = new HTMLTransferAdapter((String) dropData[ii]);
                            sHRef = hA.getUrl(0);
                            sLabel = hA.getLabel(0);
                        }
                        if( sHRef == null || sHRef.length() == 0 )
                            continue;

                        if (cb.isFolder()) {
                            // dropped on a folder: create a bookmark inside it
                            IBookmark newBM = createBookmark(cb.getFolderId(), false);
                            newBM.setLabel(sLabel);
                            newBM.setURL(sHRef);
                            add(newBM);
                        }
                        else {
                            if( bookmarkIpc.isCorrectNotesVersion() ) {
                                NotesBookmarkJob insertJob = new NotesBookmarkJob("Insert Bookmark Job") {
                                    protected IStatus run(IProgressMonitor monitor) {
                                        try {
                                            addNew(bookmark, newLabel, url, 
                                                   folderId, 0, folderBm.getIntId(), null);
                                        }
                                        catch(Throwable e) {
                                            if (logger.isLoggable(Level.FINER))
                                                logger.log(Level.FINER, "NotesBookmarkProvider.insert failure");
                                        }
                                        return Status.OK_STATUS;
                                    }
                                };
                                insertJob.folderId = folderID;
                                insertJob.folderBm = cb;
                                insertJob.newLabel = sLabel;
                                insertJob.url = sHRef;
                                insertJob.setSystem(true);
                                insertJob.schedule();
                            }
                        }
                    }
                }
            }
    }
    
    /**
     * Filled on first use by getCurrentTheme and never reset, so this instance keeps using the
     * theme it first saw.
     */
    private ITheme _currentTheme = null;
    
    /**
     * Picks the theme key by bookmark id and icon size, resolves it through the theme to a string
     * used as both registry key and URL, and sets the descriptor on the bookmark when one is
     * found. Returns null when the theme has no value or the URL cannot be built.
     */
    private ImageDescriptor getBookmarkIconFromTheme(NotesBookmark bookmark, ImageRegistry imageRegistry){
        ITheme currentTheme = getCurrentTheme();
        URL url = null;
        String currentAttributeName = null;
        ImageDescriptor imageDescriptor = null;
        
        switch (bookmark.getIntId()) {
        case 100:
            currentAttributeName = BookmarkIconSize ==  LARGE_BOOKMARK_ICON_SIZE ? MAIL_ICON_THEME_ATTRIBUTE_NAME_32X32 : MAIL_ICON_THEME_ATTRIBUTE_NAME_16X16; 
            break;
        case 101:
            currentAttributeName = BookmarkIconSize ==  LARGE_BOOKMARK_ICON_SIZE ? CALENDAR_ICON_THEME_ATTRIBUTE_NAME_32X32 : CALENDAR_ICON_THEME_ATTRIBUTE_NAME_16X16; 
            break;
        case 102:
            currentAttributeName = BookmarkIconSize ==  LARGE_BOOKMARK_ICON_SIZE ? CONTACTS_ICON_THEME_ATTRIBUTE_NAME_32X32 : CONTACTS_ICON_THEME_ATTRIBUTE_NAME_16X16; 
            break;
        case 103:
            currentAttributeName = BookmarkIconSize ==  LARGE_BOOKMARK_ICON_SIZE ? TODO_ICON_THEME_ATTRIBUTE_NAME_32X32 : TODO_ICON_THEME_ATTRIBUTE_NAME_16X16; 
            break;
        case 106:
            currentAttributeName = BookmarkIconSize == LARGE_BOOKMARK_ICON_SIZE ? REPLICATION_SYNC_ICON_THEME_ATTRIBUTE_NAME_32X32 : REPLICATION_SYNC_ICON_THEME_ATTRIBUTE_NAME_16X16; 
            break;
        case 107:
            currentAttributeName = BookmarkIconSize == LARGE_BOOKMARK_ICON_SIZE ? ADMIN_ICON_THEME_ATTRIBUTE_NAME_32X32 : ADMIN_ICON_THEME_ATTRIBUTE_NAME_16X16; 
            break;
        case 108:
            currentAttributeName = BookmarkIconSize == LARGE_BOOKMARK_ICON_SIZE ? DESIGNER_ICON_THEME_ATTRIBUTE_NAME_32X32 : DESIGNER_ICON_THEME_ATTRIBUTE_NAME_16X16; 
            break;
        case 110:
            currentAttributeName = BookmarkIconSize == LARGE_BOOKMARK_ICON_SIZE ? FAV_BOOKMARKS_ICON_THEME_ATTRIBUTE_NAME_32X32 : FAV_BOOKMARKS_ICON_THEME_ATTRIBUTE_NAME_16X16; 
            break;
        case 114:
            currentAttributeName = BookmarkIconSize == LARGE_BOOKMARK_ICON_SIZE ? APPLICATIONS_ICON_THEME_ATTRIBUTE_NAME_32X32 : APPLICATIONS_ICON_THEME_ATTRIBUTE_NAME_16X16; 
            break;
        case 115:
            currentAttributeName = BookmarkIconSize == LARGE_BOOKMARK_ICON_SIZE ? WORKSPACE_ICON_THEME_ATTRIBUTE_NAME_32X32 : WORKSPACE_ICON_THEME_ATTRIBUTE_NAME_16X16; 
            break;
        case 118:
            currentAttributeName = BookmarkIconSize == LARGE_BOOKMARK_ICON_SIZE ? MORE_BOOKMARKS_ICON_THEME_ATTRIBUTE_NAME_32X32 : MORE_BOOKMARKS_ICON_THEME_ATTRIBUTE_NAME_16X16; 
            break;
        case 131:
            currentAttributeName = BookmarkIconSize == LARGE_BOOKMARK_ICON_SIZE ? HISTORY_ICON_THEME_ATTRIBUTE_NAME_32X32 : HISTORY_ICON_THEME_ATTRIBUTE_NAME_16X16; 
            break;
        case 132:
            currentAttributeName = BookmarkIconSize == LARGE_BOOKMARK_ICON_SIZE ? IE_EXPLORER_LINKS_ICON_THEME_ATTRIBUTE_NAME_32X32 : IE_EXPLORER_LINKS_ICON_THEME_ATTRIBUTE_NAME_16X16; 
            break; 
        }

        // A theme value that is not a valid URL prints its stack trace and leaves the descriptor
        // null, so getBookmarkIcon falls back to the general lookup.
        String unresolved = currentTheme.getString(currentAttributeName);
        if (unresolved != null){
            imageDescriptor = imageRegistry.getDescriptor(unresolved);
            if (imageDescriptor == null) {
                try {
                    url = new URL(unresolved);
                    imageDescriptor = ImageDescriptor.createFromURL(url);
                    imageRegistry.put(unresolved, imageDescriptor);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            if( imageDescriptor != null )
                bookmark.setImageDescriptor(imageDescriptor);
        }
        return imageDescriptor;
    }
    
    /**
     * Looks up the workbench's current theme only on the first call.
     */
    private ITheme getCurrentTheme(){
        if(_currentTheme == null){
            _currentTheme = PlatformUI.getWorkbench().getThemeManager().getCurrentTheme();
        }
        return _currentTheme;
    }

}
