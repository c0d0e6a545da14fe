/*
 * Exercises the XML form of the bookmark IPC in three layers. XMLBookmarkUpdateRequest must write
 * one element with escaped attributes inside fixed request and bookmarkrequest wrappers.
 * BookmarkXMLReader must read each response kind and its error fields. BookmarkIpcToNotes must
 * turn service answers into return codes and out values. The last test registers a fake
 * IDispatcherService in the bookmarks bundle's context so the IPC reaches it, then unregisters it
 * and clears the Activator's field so later code doesn't reach the fake.
 */
package com.ibm.notes.client.tests;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.workplace.navigator.notes.BookmarkElement;
import com.ibm.workplace.navigator.notes.BookmarkFolder;
import com.ibm.workplace.navigator.notes.Replica;
import com.ibm.workplace.notes.ipc.IDispatcherService;
import com.ibm.workplace.notes.ipc.xml.parser.ParserException;
import com.ibm.workplace.noteswc.bookmarks.BookmarkIpcToNotes;
import com.ibm.workplace.noteswc.bookmarks.BookmarkXMLReader;
import com.ibm.workplace.noteswc.bookmarks.XMLBookmarkUpdateRequest;
import com.ibm.workplace.noteswc.bookmarks.internal.Activator;

import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.jupiter.api.Test;
import org.osgi.framework.ServiceRegistration;

/**
 * The XML form of the bookmark IPC: requests written, responses read.
 */
public class XmlIpcTest {

	/**
	 * Each written request must start and end with these, so each assertion varies only the inner
	 * element.
	 */
	private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><request><bookmarkrequest>";
	private static final String TAIL = "</bookmarkrequest></request>";

	/**
	 * Wraps a response body as the fake service sends it and parses it; a parse failure surfaces
	 * as ParserException.
	 */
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
		// The label's &, < and > must come out as &amp;, &lt; and &gt; in the attribute.
		assertEquals(HEAD + "<rename id=\"5\" label=\"R&amp;D &lt;Notes&gt;\"/>" + TAIL, rename.toXML());

		XMLBookmarkUpdateRequest version = new XMLBookmarkUpdateRequest();
		version.setRequest("getversion");
		assertEquals(HEAD + "<getversion/>" + TAIL, version.toXML());

		// A request whose name was never set writes null rather than XML.
		assertNull(new XMLBookmarkUpdateRequest().toXML());
	}

	@Test
	public void readsEachResponse() throws ParserException {
		BookmarkXMLReader populate = read("<populate size=\"2\" error=\"0\"><bookmark name=\"Docs\" id=\"3\" flags=\"1\"/>"
				+ "<bookmark name=\"Mail\" url=\"notes:///mail.nsf\" id=\"4\" flags=\"0\"/></populate>");
		// getBookmarks returns entries in document order; the first must read as a BookmarkFolder
		// and the second as a BookmarkElement, so a wrong kind fails on the cast.
		Object[] bookmarks = populate.getBookmarks();
		assertEquals("Docs", ((BookmarkFolder) bookmarks[0]).get_strName());
		assertEquals(3, ((BookmarkFolder) bookmarks[0]).get_iId());
		assertEquals("notes:///mail.nsf", ((BookmarkElement) bookmarks[1]).get_notesURL());
		assertEquals(0, populate.getError());

		assertEquals("/icons/mail.png", read("<geticon iconname=\"/icons/mail.png\" error=\"0\"/>").getBookmarkIcon());
		assertEquals(42, read("<add newid=\"42\" error=\"0\"/>").getNewBookmarkId());
		Replica[] replicas = read("<getreplicas size=\"2\" error=\"0\"><replica name=\"Local\" url=\"notes:///a.nsf\" flags=\"1\"/>"
				+ "<replica name=\"Server\" url=\"notes://s/a.nsf\" flags=\"0\"/></getreplicas>").getReplicas();
		// flags "1" must read as selected and "0" as not.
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
			// A truncated document must make Parse throw ParserException; fail runs only if it
			// returns.
			new BookmarkXMLReader("<response><populate").Parse();
			fail("read a broken response");
		} catch (ParserException expected) {
		}
	}

	/** Notes behind the IPC service: answers the version, then as a test sets it. */
	private static class Notes implements IDispatcherService {
		/**
		 * The last request sent, kept so a test can check its XML.
		 */
		String request;
		/**
		 * Body for any request other than getversion; null leaves the payload slot unset, as when
		 * no answer comes.
		 */
		String answer;
		/**
		 * Returned as the send status; the test sets it to 1 to make a call fail.
		 */
		int status;

		public int sendMessage(String xmlRequest, byte[][] outPayload) {
			request = xmlRequest;
			// A getversion request always gets version 1.0, whatever answer a test has set.
			String body = xmlRequest.contains("<getversion") ? "<getversion version=\"1.0\" error=\"0\"/>" : answer;
			if (body != null) {
				outPayload[0] = ("<?xml version=\"1.0\"?><response>" + body + "</response>").getBytes(StandardCharsets.UTF_8);
			}
			return status;
		}
	}

	@Test
	public void ipcHandsBackNewIdsSendsEveryIdAndReportsFailures() throws Exception {
		Notes notes = new Notes();
		// Registered under the interface name in the bookmarks bundle's context, so a lookup by
		// that name finds this fake.
		ServiceRegistration registration = Activator.getDefault().getBundle().getBundleContext()
				.registerService(IDispatcherService.class.getName(), notes, null);
		try {
			// BookmarkIpcToNotes is built through its declared boolean constructor by reflection,
			// passing true.
			Constructor xml = BookmarkIpcToNotes.class.getDeclaredConstructor(boolean.class);
			xml.setAccessible(true);
			BookmarkIpcToNotes ipc = (BookmarkIpcToNotes) xml.newInstance(Boolean.TRUE);
			// One-slot out array that addNew and makeCopy fill from the answer's newid, 42 then
			// 43.
			int[] newId = new int[1];
			notes.answer = "<add newid=\"42\" error=\"0\"/>";
			assertEquals(0, ipc.addNew("Docs", "notes:///docs.nsf", 3, 0, 0, newId));
			assertEquals(42, newId[0]);
			notes.answer = "<copy newid=\"43\" error=\"0\"/>";
			assertEquals(0, ipc.makeCopy(42, 3, 0, 0, newId));
			assertEquals(43, newId[0]);

			notes.answer = "<remove error=\"0\"/>";
			assertEquals(0, ipc.delete(new int[] { 5, 6 }));
			// Ids are written space-separated with their count, e.g. {5, 6} gives ids="5 6"
			// size="2".
			assertTrue(notes.request.contains("<remove ids=\"5 6\" size=\"2\"/>"), notes.request);
			// An empty id array must still return 0.
			assertEquals(0, ipc.delete(new int[0]));

			// a status from the service, no answer, an answer that can't be read
			notes.status = 1;
			// Three ways a call must fail with a nonzero result: status 1 from the service, no
			// payload because answer is null, and a payload that is not well-formed.
			assertNotEquals(0, ipc.rename(5, "Renamed"));
			notes.status = 0;
			notes.answer = null;
			assertNotEquals(0, ipc.rename(5, "Renamed"));
			notes.answer = "<rename error=\"0\"";
			assertNotEquals(0, ipc.rename(5, "Renamed"));
		} finally {
			registration.unregister();
			// Clears the Activator's service field as well as unregistering, so later code does
			// not reach this fake through that field.
			Activator.s_dispService = null;
		}
	}
}
