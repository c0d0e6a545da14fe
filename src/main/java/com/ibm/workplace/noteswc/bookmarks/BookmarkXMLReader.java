/*
 * Acts as a SAX handler that reads one bookmark reply from Notes and keeps its result for the
 * getters. startElement switches on the element name. An element named like a request (populate,
 * geticon, add or copy, getreplicas, getversion, or any other name) supplies error, statusMsg and
 * that request's own attributes such as size, iconname, newid or version. bookmark and replica
 * child elements fill arrays sized by their parent's size attribute, using one shared counter. The
 * caller constructs the reader, parses, then reads the getters.
 */
package com.ibm.workplace.noteswc.bookmarks;

import com.ibm.workplace.navigator.notes.BookmarkElement;
import com.ibm.workplace.navigator.notes.BookmarkFolder;
import com.ibm.workplace.navigator.notes.Replica;
import com.ibm.workplace.notes.ipc.xml.parser.ParserException;
import com.ibm.workplace.notes.ipc.xml.parser.SAXReader;

import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class BookmarkXMLReader extends SAXReader 
{

	private static final String BOOKMARK_RESPONSE_NEWBOOKMARKID = "newid";
	private static final String BOOKMARK_RESPONSE_ERROR = "error";
	private static final String BOOKMARK_RESPONSE_STATUSMESSAGE = "statusMsg";
	private static final String BOOKMARK_RESPONSE_BOOKMARK = "bookmark";
	private static final String BOOKMARK_RESPONSE_SIZE = "size";
	private static final String BOOKMARK_RESPONSE_REPLICA = "replica";
	private static final String BOOKMARK_RESPONSE_NAME = "name";
	private static final String BOOKMARK_RESPONSE_URL = "url";
	private static final String BOOKMARK_RESPONSE_FLAGS = "flags";
	private static final String BOOKMARK_RESPONSE_ICONNAME = "iconname";
	private static final String BOOKMARK_RESPONSE_ID = "id";
	private static final String BOOKMARK_RESPONSE_VERSION = "version";

	/**
	 * Bit that marks a folder: flags 5 (binary 101) gives a folder, while flags 4 gives a plain
	 * bookmark element.
	 */
	private static final int kBookmarkFlagsIsFolder = 0x001;   // entry is folder

     /**
      * Kept as raw attribute strings and converted to int only in the getters.
      */
     private String _newBookmarkId = null;
     private String _error = null;
     private String _statusMsg = null;
     private Replica[] _replicas = null;
     private String _iconName = null;
     private Object[] _bookmarks = null;
     private String _version = null;
     private int _size = 0;
     /**
      * Next free slot in the bookmark or replica array; it starts at 0 and is never reset, so each
      * reader handles a single reply.
      */
     private int _count = 0;
	
	public BookmarkXMLReader(String xmlString) throws ParserException
	{
		super(xmlString);
	}	
	
	public BookmarkXMLReader(InputStream inputStream) throws ParserException
	{
		super(inputStream);
	}
	
	/**
	 * Unboxes Integer.valueOf, so a missing (null) or non-numeric newid throws
	 * NumberFormatException.
	 */
	public int getNewBookmarkId()
	{
		return Integer.valueOf(_newBookmarkId);
	}
	
	/**
	 * A reply with no error attribute on any element leaves _error null, and this throws
	 * NumberFormatException.
	 */
	public int getError()
	{
		return Integer.valueOf(_error);
	}
	public String getStatusMessage()
	{
		return _statusMsg;
	}
	public Replica[] getReplicas()
	{
		return _replicas;
	}
	public String getBookmarkIcon()
	{
		return _iconName;
	}
	public Object[] getBookmarks()
	{
		return _bookmarks;
	}
	public String getVersion()
	{
		return _version;
	}

	public void startDocument() 
	{}

	public void endDocument() 
	{}

	public void startElement(	String namespaceURI, 
								String localName,
								String qName,
								Attributes attrs)
			throws SAXException
	{
		String elementName =  null;
		// Prefers the qualified name and falls back to localName when the parser reports an empty
		// qName.
		if(qName.length() > 0)
           elementName = qName;
		else
		   elementName = localName;

		// A bookmark element must come after a populate element with a size attribute, since the
		// array is created there. Otherwise this throws NullPointerException, and more bookmarks
		// than size throws ArrayIndexOutOfBoundsException.
		if (elementName.equals(BOOKMARK_RESPONSE_BOOKMARK)) { //bookmark within populate command
				
		        String bookmarkName = null;
		        String bookmarkUrl = null;
		        int bookmarkFlags  = 0;
		        int bookmarkId     = 0;

		        // Attributes are matched by qualified name; a missing id or flags leaves 0, and a
		        // missing name or url leaves null.
		        for (int i = 0; i < attrs.getLength(); i++) 
				{
					String attrName = attrs.getQName(i);
					if (attrName.equals(BOOKMARK_RESPONSE_NAME))
						bookmarkName = attrs.getValue(i);
					else if(attrName.equals(BOOKMARK_RESPONSE_URL))
						bookmarkUrl = attrs.getValue(i);
					else if(attrName.equals(BOOKMARK_RESPONSE_ID))
					    bookmarkId = Integer.valueOf(attrs.getValue(i));
					else if (attrName.equals(BOOKMARK_RESPONSE_FLAGS))
					    bookmarkFlags = Integer.valueOf(attrs.getValue(i));
				}
		        
		        if((bookmarkFlags & kBookmarkFlagsIsFolder) != 0)
		        	_bookmarks[_count++]  = new BookmarkFolder(bookmarkName,  bookmarkId);
		        else
		        	_bookmarks[_count++]  = new BookmarkElement(bookmarkName, bookmarkUrl , bookmarkId);
		        
		} else if (elementName.equals(BookmarkIpcToNotes.BOOKMARK_REQUEST_POPULATE)) 
		{
			for (int i = 0; i < attrs.getLength(); i++) 
			{
				String attrName = attrs.getQName(i);
				if (attrName.equals(BOOKMARK_RESPONSE_SIZE))
				{	
					_size = Integer.valueOf(attrs.getValue(i));
                    // Example: size 3 creates three slots; if only two bookmark elements follow,
                    // getBookmarks returns the array with a trailing null.
                    _bookmarks = new Object[_size];
				} else if(attrName.equals(BOOKMARK_RESPONSE_ERROR))
					_error = attrs.getValue(i);
				else if(attrName.equals(BOOKMARK_RESPONSE_STATUSMESSAGE))
					_statusMsg = attrs.getValue(i);
			}
		}else if (elementName.equals(BookmarkIpcToNotes.BOOKMARK_REQUEST_GETICON)) 
		{
			for (int i = 0; i < attrs.getLength(); i++) 
			{
				String attrName = attrs.getQName(i);
				if (attrName.equals(BOOKMARK_RESPONSE_ICONNAME))
				{	
					_iconName = attrs.getValue(i);
				} else if(attrName.equals(BOOKMARK_RESPONSE_ERROR))
					_error = attrs.getValue(i);
				else if(attrName.equals(BOOKMARK_RESPONSE_STATUSMESSAGE))
					_statusMsg = attrs.getValue(i);
			}
		}else if (elementName.equals(BookmarkIpcToNotes.BOOKMARK_REQUEST_ADD) || elementName.equals(BookmarkIpcToNotes.BOOKMARK_REQUEST_COPY)) 
		{
			for (int i = 0; i < attrs.getLength(); i++) 
			{
				String attrName = attrs.getQName(i);
				if (attrName.equals(BOOKMARK_RESPONSE_NEWBOOKMARKID))
				{
					_newBookmarkId = attrs.getValue(i);
				}
				else if(attrName.equals(BOOKMARK_RESPONSE_ERROR))
					_error = attrs.getValue(i);
				else if(attrName.equals(BOOKMARK_RESPONSE_STATUSMESSAGE))
					_statusMsg = attrs.getValue(i);
			}
		} else if (elementName.equals(BOOKMARK_RESPONSE_REPLICA)) //replica with getreplicas command
		{
				
		        String replicaName = null;
		        String replicaUrl = null;
		        int replicaFlags  = 0;

		        for (int i = 0; i < attrs.getLength(); i++) 
				{
					String attrName = attrs.getQName(i);
					if (attrName.equals(BOOKMARK_RESPONSE_NAME))
						replicaName = attrs.getValue(i);
					else if(attrName.equals(BOOKMARK_RESPONSE_URL))
						replicaUrl = attrs.getValue(i);
					else if (attrName.equals(BOOKMARK_RESPONSE_FLAGS))
					    replicaFlags = Integer.valueOf(attrs.getValue(i));
				}
		        
		        // Needs a preceding getreplicas element with size, under the same rules as
		        // bookmark elements.
		        _replicas[_count++]  = new Replica(replicaName, replicaUrl , replicaFlags);
		        
		}else if (elementName.equals(BookmarkIpcToNotes.BOOKMARK_REQUEST_REPLICAS)) 
		{
			for (int i = 0; i < attrs.getLength(); i++) 
			{
				String attrName = attrs.getQName(i);
				if (attrName.equals(BOOKMARK_RESPONSE_SIZE))
				{	
					_size = Integer.valueOf(attrs.getValue(i));
                    _replicas = new Replica[_size];
				}
				else if(attrName.equals(BOOKMARK_RESPONSE_ERROR))
					_error = attrs.getValue(i);
				else if(attrName.equals(BOOKMARK_RESPONSE_STATUSMESSAGE))
					_statusMsg = attrs.getValue(i);
			}
		}else if (elementName.equals(BookmarkIpcToNotes.BOOKMARK_REQUEST_VERSION)) 
		{
			for (int i = 0; i < attrs.getLength(); i++) 
			{
				String attrName = attrs.getQName(i);
				if (attrName.equals(BOOKMARK_RESPONSE_VERSION))
				{	
					_version = attrs.getValue(i);
				}
				else if(attrName.equals(BOOKMARK_RESPONSE_ERROR))
					_error = attrs.getValue(i);
				else if(attrName.equals(BOOKMARK_RESPONSE_STATUSMESSAGE))
					_statusMsg = attrs.getValue(i);
			}
		}else {
			// Any other element, such as a remove, rename or move reply, supplies only error and
			// statusMsg; a later element's value overwrites an earlier one.
			for (int i = 0; i < attrs.getLength(); i++) 
			{
				String attrName = attrs.getQName(i);
				if(attrName.equals(BOOKMARK_RESPONSE_ERROR))
					_error = attrs.getValue(i);
				else if(attrName.equals(BOOKMARK_RESPONSE_STATUSMESSAGE))
					_statusMsg = attrs.getValue(i);
			}
			
		} 
	}

	public void endElement(	String namespaceURI, 
							String localName, 
							String qName)
			throws SAXException
	{
		// Closing tags carry nothing, because every value is taken from attributes in
		// startElement.
		if(qName.length() > 0)
		{	
			//nothing to do here
		}
		
	}

	/**
	 * Always returns null; results are available only through the typed getters.
	 */
	public Object getResultObject() 
	{
		return null;
	}
}
