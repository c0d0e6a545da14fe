/*
 * Runs bookmark operations (add, copy, remove, rename, move, replica lookup, populate, icon
 * lookup) either as XML messages sent to Notes or as direct calls into NotesNativeCalls, depending
 * on a mode flag. In XML mode each public method packs its arguments as strings into a HashMap and
 * calls generalRequest. generalRequest builds an XMLBookmarkUpdateRequest, sends it through the
 * dispatcher service and parses the reply with BookmarkXMLReader. It stores the parsed result in
 * the instance field for that request, along with _error and _statusMsg. The calling method reads
 * that field only when the returned status is 0, so each result must be read right after its own
 * request.
 */
package com.ibm.workplace.noteswc.bookmarks;

import com.ibm.workplace.navigator.notes.Replica;
import com.ibm.workplace.notes.ipc.xml.parser.ParserException;
import com.ibm.workplace.noteswc.NotesNativeCalls;
import com.ibm.workplace.noteswc.NoteswcPlugin;
import com.ibm.workplace.noteswc.bookmarks.internal.Activator;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BookmarkIpcToNotes 
{
    private static final String CLAZZ_NAME = BookmarkIpcToNotes.class.getName();
    private static final String PKG = BookmarkIpcToNotes.class.getPackage().getName();  
    private static Logger logger = Logger.getLogger(PKG);
    
	/**
	 * Keys of the argument map given to XMLBookmarkUpdateRequest.setArgs; every value put under
	 * them is a String, with ints written in decimal.
	 */
	private static final String BOOKMARK_REQUEST_KEY_ID = "id";
	private static final String BOOKMARK_REQUEST_KEY_LABEL = "label";
	private static final String BOOKMARK_REQUEST_KEY_PARENTID = "parentid";
	private static final String BOOKMARK_REQUEST_KEY_URL = "url";
	private static final String BOOKMARK_REQUEST_KEY_FLAGS = "flags";
	private static final String BOOKMARK_REQUEST_KEY_AFTERID = "afterid";
	private static final String BOOKMARK_REQUEST_KEY_SIZE = "size";
	private static final String BOOKMARK_REQUEST_KEY_IDS = "ids";
	private static final String BOOKMARK_REQUEST_KEY_COPYID = "copyid"; 

	/**
	 * Request names; BookmarkXMLReader also matches reply elements against these same constants,
	 * so renaming one changes both the request and how its reply is recognized.
	 */
	public static final String BOOKMARK_REQUEST_ADD="add";
	public static final String BOOKMARK_REQUEST_COPY="copy";
	public static final String BOOKMARK_REQUEST_REMOVE="remove";
	public static final String BOOKMARK_REQUEST_RENAME="rename";
	public static final String BOOKMARK_REQUEST_MOVE="move";
	public static final String BOOKMARK_REQUEST_REPLICAS="getreplicas";
	public static final String BOOKMARK_REQUEST_POPULATE="populate";
	public static final String BOOKMARK_REQUEST_GETICON="geticon";
	public static final String BOOKMARK_REQUEST_VERSION="getversion";
	/**
	 * The reply to getversion must report exactly this string, and the plugin's Notes version
	 * check must pass, for XML mode to stay on.
	 */
	public static final String BOOKMARK_IPC_VERSION="1.0";
	
	/**
	 * Status of the last generalRequest: -1 when no reply could be read or parsed, otherwise the
	 * error value Notes sent back (0 meaning success).
	 */
	private int _error = 0;
	private String _statusMsg;
	private String _bookmarkIPCVersion;
	/**
	 * Set to true only by GetVersion, on a matching version; it is never set back to false.
	 */
	private boolean _isCorrectVersion = false;
	private int _newId=0;
	private Replica[] _replicas = null;
	private String _iconName = null;
	private Object[] _bookmarks = null;
	/**
	 * Chooses XML messaging over native calls for every operation; only the constructor turns it
	 * on, and GetVersion can turn it off for good.
	 */
	private boolean _bUseXMLipc = false;
	
	/**
	 * In XML mode the constructor immediately makes a version round trip to Notes, and a mismatch
	 * or failed exchange leaves this object using native calls.
	 */
	BookmarkIpcToNotes(boolean useXMLipc)
	{
		_bUseXMLipc = useXMLipc;
		if(useXMLipc == true)
		   GetVersion();
	}
		
	public String getErrorMessage()
	{
		return _statusMsg;
	}
	/**
	 * Always sends a getversion request, even in native mode. Example: a failed send or a reply
	 * without a version gives "0", which is not "1.0", so XML mode is switched off. A reply of
	 * "1.0" also switches it off when NoteswcPlugin.isCorrectNotesVersion() is false.
	 */
	public String GetVersion()
	{
		String strVersion;
        int status = generalRequest(BOOKMARK_REQUEST_VERSION,null);
        if (status==0){
        	if(_bookmarkIPCVersion != null)
        		strVersion = _bookmarkIPCVersion;
        	else
        	   strVersion = "0";
        }
        else
        	strVersion = "0";
        if((strVersion.equals(BOOKMARK_IPC_VERSION)) && (NoteswcPlugin.isCorrectNotesVersion())) 
    		_isCorrectVersion = true;
    	else
    		_bUseXMLipc = false;
        
        return strVersion;
	}
	/**
	 * In XML mode this is always true, because GetVersion keeps XML mode only when it sets
	 * _isCorrectVersion.
	 */
	public boolean isCorrectNotesVersion()
	{
		if(_bUseXMLipc)
			return _isCorrectVersion;
		else
			return NoteswcPlugin.isCorrectNotesVersion();
	}
	
	/**
	 * outNewId is an optional one-element out array; only the XML path writes outNewId[0], and
	 * only on status 0.
	 */
	public int addNew(String label,String url,int parentID,int flags,int afterID,int[] outNewId)
	{
		int result=0;
		if(_bUseXMLipc){
		  HashMap h = new HashMap();
		  h.put(BOOKMARK_REQUEST_KEY_LABEL, label);
		  h.put(BOOKMARK_REQUEST_KEY_URL, url);
		  h.put(BOOKMARK_REQUEST_KEY_PARENTID, String.valueOf(parentID));
		  h.put(BOOKMARK_REQUEST_KEY_FLAGS, String.valueOf(flags));
		  h.put(BOOKMARK_REQUEST_KEY_AFTERID, String.valueOf(afterID));
		  result = generalRequest(BOOKMARK_REQUEST_ADD,h);
		  if(result==0){
			  if(outNewId!=null)
				  outNewId[0] = _newId;
		  }
		} else {
		   result = NotesNativeCalls.addNew(label, url, parentID, flags, afterID, NotesBookmarkProvider.class);
		}
		
		return result;
	}
	
	public int makeCopy( int bookmarkId, int parentID, int flags, int afterID,
							   int[] outNewId)
	{
		   int result = 0;
		   if(_bUseXMLipc) {
			   HashMap h = new HashMap();
			   h.put(BOOKMARK_REQUEST_KEY_COPYID, String.valueOf(bookmarkId));
			   h.put(BOOKMARK_REQUEST_KEY_PARENTID, String.valueOf(parentID));
			   h.put(BOOKMARK_REQUEST_KEY_FLAGS, String.valueOf(flags));
			   h.put(BOOKMARK_REQUEST_KEY_AFTERID, String.valueOf(afterID));
			   result = generalRequest(BOOKMARK_REQUEST_COPY,h);
			   if(result==0) {
			       if(outNewId!=null)
		        	   outNewId[0] = _newId;
			   }
		   } else {
		       result = NotesNativeCalls.makeCopy(bookmarkId, parentID, flags, afterID, NotesBookmarkProvider.class);
		   }
		   
		   return result;
	}

	/**
	 * Example: ids {3, 7} are sent as size "2" and ids "3 7". In native mode this always returns
	 * 0, whatever the native call does. bookmarkIds must be non-null in XML mode.
	 */
	public int delete(int[] bookmarkIds)
	{
		int result = 0;
		if(_bUseXMLipc) {
			HashMap h = new HashMap();
			h.put(BOOKMARK_REQUEST_KEY_SIZE, String.valueOf(bookmarkIds.length));
			h.put(BOOKMARK_REQUEST_KEY_IDS, idList(bookmarkIds));
			result = generalRequest(BOOKMARK_REQUEST_REMOVE,h);
		} else {
		    NotesNativeCalls.delete(bookmarkIds, NotesBookmarkProvider.class);
		}	
		
		return result;
	}

	public int rename(int bookmarkId,String newLabel)
	{
		int result = 0;
		if(_bUseXMLipc) {
			HashMap h = new HashMap();
			h.put(BOOKMARK_REQUEST_KEY_ID, String.valueOf(bookmarkId));
			h.put(BOOKMARK_REQUEST_KEY_LABEL, newLabel);
			result = generalRequest(BOOKMARK_REQUEST_RENAME,h);
		} else {
		    result = NotesNativeCalls.rename(bookmarkId, newLabel, NotesBookmarkProvider.class);
		}
		return result;
	}

	public int move(int[] bookmarkIds,int newParentID,int afterID)
	{
		int result = 0;
		if(_bUseXMLipc) {
			HashMap h = new HashMap();
			h.put(BOOKMARK_REQUEST_KEY_SIZE, String.valueOf(bookmarkIds.length));
			h.put(BOOKMARK_REQUEST_KEY_IDS, idList(bookmarkIds));
			h.put(BOOKMARK_REQUEST_KEY_PARENTID,String.valueOf(newParentID));
			h.put(BOOKMARK_REQUEST_KEY_AFTERID,String.valueOf(afterID));
			result = generalRequest(BOOKMARK_REQUEST_MOVE,h);
		} else {
			result = NotesNativeCalls.move(bookmarkIds, newParentID, afterID, NotesBookmarkProvider.class);
		}
	
		return result;
	}

	/**
	 * Returns null in XML mode when the request's status is nonzero.
	 */
	public Replica[] getReplicas(int bookmarkId)
	{
		Replica[] outReplicas = null;
		if(_bUseXMLipc) {
			HashMap h = new HashMap();
			h.put(BOOKMARK_REQUEST_KEY_ID, String.valueOf(bookmarkId));
			int result = generalRequest(BOOKMARK_REQUEST_REPLICAS,h);
			if(result == 0)	
			  outReplicas = _replicas;
		} else {
		    outReplicas = NotesNativeCalls.getReplicas(bookmarkId, NotesBookmarkProvider.class);
		}
		
		return outReplicas;
	}
	
	/**
	 * The returned array holds BookmarkFolder and BookmarkElement objects built by
	 * BookmarkXMLReader, and is null on a nonzero XML status.
	 */
	public Object[] populate(int bookmarkId)
	{
		Object[] outBookmarks = null;
		if(_bUseXMLipc) {
			HashMap h = new HashMap();
			h.put(BOOKMARK_REQUEST_KEY_ID, String.valueOf(bookmarkId));
			int result = generalRequest(BOOKMARK_REQUEST_POPULATE,h);			
			if (result==0)
	        	outBookmarks = _bookmarks;
		} else {
		    outBookmarks = NotesNativeCalls.populate(bookmarkId, NotesBookmarkProvider.class);
		}
		
		return outBookmarks;
	}
	
	public String getIcon(int bookmarkId,int iconSize)
	{
		String outIconName = null;
	    if(_bUseXMLipc){
	    	HashMap h = new HashMap();
			h.put(BOOKMARK_REQUEST_KEY_ID,String.valueOf(bookmarkId));
			h.put(BOOKMARK_REQUEST_KEY_SIZE,String.valueOf(iconSize));
			int result = generalRequest(BOOKMARK_REQUEST_GETICON,h);
			if (result==0)
	           outIconName = _iconName;
	    } else {
	        outIconName = NotesNativeCalls.getIcon(bookmarkId, iconSize, NotesBookmarkProvider.class);
	    }
	    
		return outIconName;
	}
	
	// the ids as a space-separated list, the form of an XML list attribute
	private static String idList(int[] bookmarkIds)
	{
		StringBuffer ids = new StringBuffer();
		// Only the first id gets no leading space, so {3, 7, 9} becomes "3 7 9" and an empty array
		// becomes "".
		for (int i = 0; i < bookmarkIds.length; i++)
			ids.append(i == 0 ? "" : " ").append(bookmarkIds[i]);
		return ids.toString();
	}

	/**
	 * Returns -1 when the send fails, the reply is empty, or parsing throws; otherwise it returns
	 * the reply's error value. Result fields are updated only by a successful parse, so after a
	 * failure they still hold an earlier call's values, which callers skip because the status is
	 * not 0.
	 */
	private int generalRequest(String request,HashMap h)
	{
		_error = -1; // until an answer from Notes is read
		// sendMessage fills this array; only slot 0 is read, as the reply's XML bytes.
		byte[][] outPayload = new byte[2][];
		
		if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLAZZ_NAME, "generalRequest: " + request);            
        }
			
		XMLBookmarkUpdateRequest xmlReq = new XMLBookmarkUpdateRequest();
		xmlReq.setRequest(request);
		// No arguments are set when h is null, as for the version request.
		if(h!=null)
            xmlReq.setArgs(h);
		String xmlReqString = xmlReq.toXML();
		
		int status= Activator.getDefault().getDispatcherService().sendMessage(xmlReqString,outPayload);


		if (status != 0)
	    {
			return _error;
	    }
		if ( outPayload[0] == null || outPayload[0].length == 0 )
		{
			return _error;
		}
		
		if (logger.isLoggable(Level.FINER))
		{  
			// output the xml we received from Notes
			logger.log(Level.FINER, "BookmarkIpcToNotes");
			logger.log(Level.FINER, "------ BOOKMARK RESPONSE XML FROM NOTES IS BELOW THIS MESSAGE--------------------------------");
			// The bytes are decoded with the platform default charset, for logging only.
			logger.log(Level.FINER,new String(outPayload[0]));
		}
		
		ByteArrayInputStream stream = new ByteArrayInputStream(outPayload[0]);
	    try {
	    	BookmarkXMLReader parser = new BookmarkXMLReader(stream);
	        // Parse must run before any getter, since the reader fills its fields while parsing.
	        parser.Parse();
	   	    // Only the field for this request is replaced. getNewBookmarkId, and getError below,
	   	    // convert attribute strings with Integer.valueOf. An add or copy reply without newid,
	   	    // or any reply without an error attribute, therefore throws NumberFormatException,
	   	    // which is not caught here.
	   	    if(request.equals(BOOKMARK_REQUEST_POPULATE))
	           _bookmarks = parser.getBookmarks();
	   	    else if(request.equals(BOOKMARK_REQUEST_GETICON))
	           _iconName = parser.getBookmarkIcon();   
	   	    else if(request.equals(BOOKMARK_REQUEST_ADD) || request.equals(BOOKMARK_REQUEST_COPY))
	           _newId = parser.getNewBookmarkId();
	   	    else if(request.equals(BOOKMARK_REQUEST_REPLICAS))
	   	       _replicas = parser.getReplicas();
	   	    else if(request.equals(BOOKMARK_REQUEST_VERSION))
	   	    	_bookmarkIPCVersion = parser.getVersion();
	   	    
	   	    _error = parser.getError();
	   	    if (_error != 0)
	   	       _statusMsg = parser.getStatusMessage();
	   	    
	    } catch (ParserException e) {
			// After a parse failure _error stays -1 and _statusMsg keeps its earlier value.
			e.printStackTrace();
		}
		
		if (logger.isLoggable(Level.FINER)) {
            logger.exiting(CLAZZ_NAME, "generalRequest: " + request);            
        }
		
		return _error;
	}
	
}
