/*
 * Pairs a request name with an argument map and turns them into XML through BookmarkXMLExporter. A
 * request counts as valid once a request name is set, whatever the arguments.
 */
package com.ibm.workplace.noteswc.bookmarks;

import java.io.IOException;
import java.util.HashMap;

public class XMLBookmarkUpdateRequest implements BookmarkUpdateRequest {

	private String _request = null;

	private HashMap _args = null;

	
	public XMLBookmarkUpdateRequest() {

		
	}
	
	 /**
	  * {@inheritDoc}
	  */
	 public HashMap getArgs() {
	  return _args;
	 }

	 /**
	  * {@inheritDoc}
	  */
	 public String getRequest() {
	  return _request;
	 }

	 /**
	  * {@inheritDoc}
	  */
	 public void setArgs(HashMap args) {
	  _args = args;
	 }

	 /**
	  * {@inheritDoc}
	  */
	 public void setRequest(String request) {
	  _request = request;
	 }
	 

	 /**
	 * @return _request in xml format or null
	 */
	public String toXML() {
		String updateXML = null;
		if (isValid()) {
			BookmarkXMLExporter bookExport = new BookmarkXMLExporter();
			try {
				bookExport.resetStream();
				// The stream is reset before exporting so each call starts from an empty buffer.
				// An IOException leaves updateXML null.
				updateXML = bookExport.exportToString(this);
			} catch (IOException e) {

			}
		}
		return updateXML;
	}

	/**
	 * @return true if a request is set
	 */
	public boolean isValid() {
		// Only the request name matters here. A null argument map still counts as valid.
		boolean valid = true;

		if (_request == null) {
			valid = false;
		}

		return valid;
	}
}
