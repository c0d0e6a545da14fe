package com.ibm.workplace.noteswc.bookmarks;

import com.ibm.workplace.notes.ipc.xml.exporter.XMLExporter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class BookmarkXMLExporter extends XMLExporter 
{

	public void exportXMLBookmarkUpdateRequest(XMLBookmarkUpdateRequest req) throws IOException 
	{
		exportXMLRequestHeader(req);
		writeToStream("<bookmarkrequest>");
        if(req.getArgs() == null) 
           writeToStream("<" + req.getRequest() + "/>");
        else
           writeToStream(addElement(req.getRequest(), req.getArgs(), true));
	    writeToStream("</bookmarkrequest>");
		exportXMLRequestFooter(req);
		
	}
	
	/**
	 * Exports the header of a XML request.
	 * <br>This includes the xml version and encoding statements.
	 * @param request XMLBookmarkUpdateRequest object to be exported
	 * @throws IOException
	 */
	protected void exportXMLRequestHeader(XMLBookmarkUpdateRequest request) throws IOException
	{
		StringBuffer sb = new StringBuffer();
		
		// Define xml version and encoding
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		
		// Define request element
        sb.append("<request");
        sb.append(">");
        
	    writeToStream(sb.toString());
	}
	
	/**
	 * Exports the footer of a XML request.
	 * @param request XMLBookmarkUpdateRequest object to be exported
	 * @throws IOException
	 */
	protected void exportXMLRequestFooter(XMLBookmarkUpdateRequest request) throws IOException
	{
	    writeToStream("</request>");
	}
	
	public String exportToString(Object obj) throws IOException {
        try {
            return ((ByteArrayOutputStream) export(obj)).toString("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("can't convert UTF-8-encoded ByteArrayOutputStream to String");
        }
    }

}
