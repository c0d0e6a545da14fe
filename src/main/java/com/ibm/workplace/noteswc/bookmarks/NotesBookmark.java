/*
 * Models one entry in a launcher's bookmark tree. An entry is either a folder (the root, or any
 * entry with a nonzero folder id) or a link identified by its URL. Children are kept in a list
 * that is created on first access. Renaming an entry that already has a label is forwarded to the
 * owning NotesBookmarkProvider. For lazily loaded entries, setting a non-default image registers
 * it with NoteswcPlugin under the URL, and createPlaceHolder asks the plugin to build a
 * placeholder from the URL, label and image.
 */
package com.ibm.workplace.noteswc.bookmarks;

import com.ibm.rcp.ui.launcher.IBookmark;
import com.ibm.rcp.ui.launcher.IBookmark2;
import com.ibm.rcp.ui.launcher.ILazyLauncherItem;
import com.ibm.rcp.ui.launcher.IPlaceholderProvider;
import com.ibm.workplace.noteswc.NoteswcPlugin;

import java.util.ArrayList;
import java.util.Locale;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;

public class NotesBookmark implements IBookmark2, ILazyLauncherItem {

    private NotesBookmarkProvider notesBookmarkProvider = null;
    private String id = null;
    private String label = null;
    private ImageDescriptor imageDescriptor = null;
    private String url = null;
    private IBookmark bookmarkToCopy = null;
    private int folderId = 0;
    /**
     * -1 means "no parent"; setParentFolderId stores a parent id of 0 as -1, so top-level entries
     * read the same as new ones.
     */
    private int parentFolderId = -1;
    private IMenuManager contextMenuManager = null;
    /**
     * Stays null until getChildren is called, so hasChildren can answer without allocating a list.
     */
    private ArrayList childFolderItems = null;           
    private boolean isStartupFolderFlag = false;
    private boolean isWorkspaceFolderFlag = false;
    private boolean isTempFlag = false;
    
    private boolean isDirtyFlag = false;
    private boolean isUpdateFlag = false;
    private boolean isRootFlag = false;
    private boolean isSpacerFlag = false;
    private Point _position = null;
    
    public NotesBookmark() {
    
    }
    
    public NotesBookmark(NotesBookmarkProvider notesBookmarkProvider) {
        this.notesBookmarkProvider = notesBookmarkProvider;
    }
    
    public NotesBookmark(NotesBookmarkProvider notesBookmarkProvider, IBookmark bookmarkToCopy) {
        this.notesBookmarkProvider = notesBookmarkProvider ;
        this.bookmarkToCopy = bookmarkToCopy ;
    }
   
    public boolean hasChildren() {
       if (childFolderItems == null) {
           return false;
       }
       return !childFolderItems.isEmpty();
    }
    
    /**
     * Returns the live list rather than a copy, so callers that add to it change this entry's
     * children.
     */
    public ArrayList getChildren() {
       if (childFolderItems == null) {
           childFolderItems = new ArrayList();
       }
       return childFolderItems;
    }
    
    public void setChildren(ArrayList childFolderItems) {
       this.childFolderItems = childFolderItems;
    }
      
   /**
    * @return folder ID
    * @see com.ibm.rcp.ui.launcher.IBookmark#getFolderId()
    */
   public int getFolderId() {
       return this.folderId;
   }

   void setFolderId(int folderId) {	             
       this.folderId = folderId;
   }
   
   boolean isFolder() {
       // The root counts as a folder whatever its id; any other entry is a folder only when its
       // folder id is nonzero. For example, folderId 0 on a non-root entry makes it a link.
       if ((this.isRoot() == false) && (this.folderId == 0)) {       
           return false;       
       }
       return true;       
   }
 
   /**
    * @return id
    * @see com.ibm.rcp.ui.launcher.IBookmark#getId()
    */
   public String getId() {
      return this.id;
   }
   
   /**
    * @return id converted to an int (this assumes the id is a string representation of an integer)
    */
   public int getIntId() {
       // The id must be numeric text: "42" gives 42, and the root's "-1" gives -1. Integer.valueOf
       // throws NumberFormatException for any other text.
       return Integer.valueOf(this.id).intValue();
   }
   
   /**
    * @return image descriptor
    * @see com.ibm.rcp.ui.launcher.IBookmark#getImageDescriptor()
    */
   public ImageDescriptor getImageDescriptor() {
      return this.imageDescriptor;
   }

   /**
    * @return label, or an empty string if no label is set
    * @see com.ibm.rcp.ui.launcher.IBookmark#getLabel()
    */
   public String getLabel() {
       if (this.label == null) {
           return "";
       }
       else {
           return this.label;
       }
   }

   /**
    * @return parentFolderId
    * @see com.ibm.rcp.ui.launcher.IBookmark#getParentFolderId()
    */
   public int getParentFolderId() {
       return this.parentFolderId;
   }
   
   void setParentFolderId(int parentFolderId) {
       if (parentFolderId == 0) {
           parentFolderId = -1;
       }
       this.parentFolderId = parentFolderId;
   }

   void setId(String id) {	
       this.id = id;   
   }
   
   void setId(int idValue) {
       this.id = String.valueOf(idValue);            
   }

   /**
    * Sets the imageDescriptor.
    * @param imageDescriptor The imageDescriptor to set
    */
   public void setImageDescriptor(ImageDescriptor imageDescriptor) {
       this.imageDescriptor = imageDescriptor ;
       // The image is registered with the plugin only when the entry is lazy and the image differs
       // from the provider's default folder image. Entries that use the default image are not
       // registered.
       if (isLazy() &&
   		 this.imageDescriptor.equals(notesBookmarkProvider.getDefaultFolderImage()) == false) {
	       	NoteswcPlugin.setBookmarkImageDescriptor(this.url, this.imageDescriptor);
      	}
   }
   
   /**
    * Sets the label.
    * @param label The label to set
    */
   public void setLabel(String label) {
       // Spacers keep no label. The first label is stored silently. A later, different label first
       // calls rename on the provider, while this.label still holds the old text, and only then is
       // stored. Setting the same text does nothing.
       if (this.isSpacer() == false) {
           if (this.label == null) {
               this.label = label;
           }
           else if (this.label.compareTo(label) != 0) {
               if (notesBookmarkProvider != null) {
                   notesBookmarkProvider.rename(this, label, true);
               }
               this.label = label;
           }
       }
   }
    
   /**
    * @return URL
    */
   public String getURL() {
      return this.url;
   }

   /**
    * @param URL URL to set
    */
   public void setURL(String URL) {
      this.url = URL;
   }
   
   public void setPosition(Point pos) {
       _position = pos ;
   }
   
   public Point getPosition() {
       return _position ;
   }
   
   public void setIsStartFolder() {
       this.isStartupFolderFlag = true ;
   }
   
   public boolean isStartupFolder()  {
       return this.isStartupFolderFlag ;
   }
   
   public void setIsWorkspaceFolder() {
       this.isWorkspaceFolderFlag = true ;
   }
   
   public boolean isWorkspaceFolder()  {
       return this.isWorkspaceFolderFlag ;
   }
   
   public void setContextMenuManager(IMenuManager manager) {
       this.contextMenuManager = manager;
   }
        
   public IMenuManager getContextMenuManager() {
       return this.contextMenuManager;
   }

   public boolean isWorkspace() {
       // Workspace and replication entries are recognised only by the suffix of the URL.
       return url.endsWith("OpenWorkspace");
   }
   
   public boolean isReplication() {
       return url.endsWith("OpenReplication");
   }
   
   public boolean isOSelement() {
       // The scheme checks lowercase the URL first, so "NOTES:" and "notes:" match alike.
       String lowerU = url.toLowerCase();
       return lowerU.startsWith("file:");
   }
   
   public boolean isNotesUrl() {
       String lowerU = url.toLowerCase();
       return lowerU.startsWith("notes:");
   }
   
   public boolean isCAI() {
       String lowerU = url.toLowerCase();
       return lowerU.startsWith("cai:");
   }
   
   public void setIsTemp() {
       this.isTempFlag = true;
   }
   
   public boolean isTemp() {   
       return this.isTempFlag;
   }
   
   public void setIsDirty() {
       this.isDirtyFlag = true;
   }
      
   public void clearIsDirty() {
       this.isDirtyFlag = false;
   }
         
   public boolean isDirty() {   
       return this.isDirtyFlag;
   }
   
   public void setIsUpdate() {
       this.isUpdateFlag = true;
   }
      
   public void clearIsUpdate() {
       this.isUpdateFlag = false;
   }
         
   public boolean isUpdate() {   
       return this.isUpdateFlag;
   }
   
   public void setIsRoot() {
       this.isRootFlag = true;
       // Root always gets id "-1" and label "root". If a different label was set earlier, setLabel
       // also triggers a provider rename.
       setId(-1);
       setLabel("root");
   }
   
   public boolean isRoot() {   
       return this.isRootFlag;
   }
   
   public boolean isSpacer() {
       return isSpacerFlag;
   }
       
   public void setIsSpacer() {
       // Computed from the current state when called, so call it after the URL, label and folder
       // id are set. A later call can clear the flag again. An entry is a spacer only when both
       // URL and label are null or empty and it is not a folder.
       isSpacerFlag = ((url == null || url.length() == 0) && (label == null || label.length() == 0)) && isFolder() == false;
   }

   /**
    * Whether the application surface of this bookmark may be loaded lazily.
    */
   private boolean isLazy = false;
   /**
    * Specify that the contents of the application surface are not immediately required.
    * Only Notes and CAI bookmarks support lazy loading; for other URLs the call is ignored.
    * @param isLazy whether the bookmark is loaded lazily
    */
   public void setLazy(boolean isLazy) {
       // Locale.ENGLISH keeps the case folding independent of the default locale.
       String lowerU = url.toLowerCase(Locale.ENGLISH);
       boolean supported = 
           lowerU.startsWith("notes") && lowerU.indexOf("?openxpage") == -1 ||    // non-XPage Notes bookmarks only
           lowerU.startsWith("cai");
       // For unsupported URLs the earlier value is left as it was.
       if (supported)
       	this.isLazy = isLazy;
   }
   
 
   /**
    * @return true if the bookmark is loaded lazily
    */
   public boolean isLazy() {
       return this.isLazy;
   }
   
   public void createPlaceHolder(IPlaceholderProvider provider) {
       NoteswcPlugin.createLazyLoadPerspective(this.url, this.label, this.imageDescriptor,  provider);
   }
   
   public boolean isReadOnly() {
	// Temporary entries are exactly the read-only ones.
	return isTemp();
}

	public boolean isDropTarget() {
		// Folders always accept drops. Links accept them only when the URL ends with the mail,
		// calendar or to-do frameset suffix.
		boolean isDrop = false;
		if (isFolder()) {
			isDrop = true;
		}
		else if (getURL() != null &&
				(getURL().endsWith("MailFS?OpenFrameset") ||
				getURL().endsWith("CalendarFS?OpenFrameset") ||
				getURL().endsWith("ToDoFS?OpenFrameset"))) {
			isDrop = true;
		}
		return isDrop;
	}

	public int[] getTransferDataTypes() {
		// Always a single type: 0 for folders, and for links the id that SWT registers for the URL
		// format name.
		int[] types = new int[1];
		if (isFolder()) {
			types[0] = 0;
		}
		else {
			types[0] = Transfer.registerType("UNIFORMRESOURCELOCATOR");
		}
		return types;
	}
 
	/**
	 * Holds the bookmark given to the copy constructor, or null when another constructor was used.
	 */
	public IBookmark getBookmarkToCopy() {
		return bookmarkToCopy;
	}

}
