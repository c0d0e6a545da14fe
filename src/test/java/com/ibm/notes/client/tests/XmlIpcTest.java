package com.ibm.notes.client.tests;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.workplace.navigator.notes.BookmarkElement;
import com.ibm.workplace.navigator.notes.BookmarkFolder;
import com.ibm.workplace.navigator.notes.Replica;
import com.ibm.workplace.notes.ipc.xml.parser.ParserException;
import com.ibm.workplace.noteswc.bookmarks.BookmarkXMLReader;
import com.ibm.workplace.noteswc.bookmarks.XMLBookmarkUpdateRequest;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

/**
 * The XML form of the bookmark IPC: requests written, responses read.
 */
public class XmlIpcTest {

	private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><request><bookmarkrequest>";
	private static final String TAIL = "</bookmarkrequest></request>";

	private static BookmarkXMLReader read(String body) throws ParserException {
		BookmarkXMLReader reader = new BookmarkXMLReader("<?xml version=\"1.0\"?><response>" + body + "</response>");
		reader.Parse();
		return reader;
	}

	@Test
	public void writesRequestsWithAndWithoutArguments() {
		XMLBookmarkUpdateRequest rename = new XMLBookmarkUpdateRequest();
		rename.setRequest("rename");
		HashMap args = new HashMap();
		args.put("id", "5");
		args.put("label", "R&D <Notes>");
		rename.setArgs(args);
		assertEquals(HEAD + "<rename id=\"5\" label=\"R&amp;D &lt;Notes&gt;\"/>" + TAIL, rename.toXML());

		XMLBookmarkUpdateRequest version = new XMLBookmarkUpdateRequest();
		version.setRequest("getversion");
		assertEquals(HEAD + "<getversion/>" + TAIL, version.toXML());

		assertNull(new XMLBookmarkUpdateRequest().toXML());
	}

	@Test
	public void readsEachResponse() throws ParserException {
		BookmarkXMLReader populate = read("<populate size=\"2\" error=\"0\"><bookmark name=\"Docs\" id=\"3\" flags=\"1\"/>"
				+ "<bookmark name=\"Mail\" url=\"notes:///mail.nsf\" id=\"4\" flags=\"0\"/></populate>");
		Object[] bookmarks = populate.getBookmarks();
		assertEquals("Docs", ((BookmarkFolder) bookmarks[0]).get_strName());
		assertEquals(3, ((BookmarkFolder) bookmarks[0]).get_iId());
		assertEquals("notes:///mail.nsf", ((BookmarkElement) bookmarks[1]).get_notesURL());
		assertEquals(0, populate.getError());

		assertEquals("/icons/mail.png", read("<geticon iconname=\"/icons/mail.png\" error=\"0\"/>").getBookmarkIcon());
		assertEquals(42, read("<add newid=\"42\" error=\"0\"/>").getNewBookmarkId());
		Replica[] replicas = read("<getreplicas size=\"2\" error=\"0\"><replica name=\"Local\" url=\"notes:///a.nsf\" flags=\"1\"/>"
				+ "<replica name=\"Server\" url=\"notes://s/a.nsf\" flags=\"0\"/></getreplicas>").getReplicas();
		assertTrue(replicas[0].isSelected());
		assertEquals("Server", replicas[1].get_strName());
		assertFalse(replicas[1].isSelected());
		assertEquals("1.0", read("<getversion version=\"1.0\" error=\"0\"/>").getVersion());
	}

	@Test
	public void readsErrorsAndRefusesBadXml() throws ParserException {
		BookmarkXMLReader error = read("<remove error=\"5\" statusMsg=\"No such bookmark\"/>");
		assertEquals(5, error.getError());
		assertEquals("No such bookmark", error.getStatusMessage());
		try {
			new BookmarkXMLReader("<response><populate").Parse();
			fail("read a broken response");
		} catch (ParserException expected) {
		}
	}
}
