/*
 * Exercises the log provider against a temporary data folder: setUp points miti.data.dir there, so
 * every log file lives under logs/mimb in it, and each test gets a fresh folder and fresh
 * providers. Two kinds of calls go in. Log-namespace requests with attributes work on a file
 * handle such as /l.log. mir:Log calls with numbered in elements work on the log of process 7, the
 * file /7.log. The process provider records through finishProcess which runs have ended, and
 * getOperationStatus reads that. Responses come back as DOM documents, read with lookups that
 * ignore the namespace.
 */
package MITI.providers.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import MITI.providers.mimb.MimbServiceProvider;
import MITI.sf.common.ServiceFaultException;
import MITI.sf.common.ServiceProviderEnvironment;
import MITI.sf.common.Uddi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Runs the calls through executeServiceCall, with the providers registered and inited as
 * ServiceHost does.
 */
public class LogServiceProviderTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private LogServiceProvider provider;
	private MimbServiceProvider mimb;
	private File logDir;

	@Before
	public void setUp() throws Exception
	{
		// Set before init so the providers resolve their data files inside this test's temporary
		// folder.
		System.setProperty("miti.data.dir", tmp.getRoot().getPath());
		provider = new LogServiceProvider();
		mimb = new MimbServiceProvider();
		Uddi.registerServiceProvider(provider);
		Uddi.registerServiceProvider(mimb);
		provider.initProvider(new ServiceProviderEnvironment());
		mimb.initProvider(new ServiceProviderEnvironment());
		// Not created here: the tests write into it only after init, and the create test checks
		// that handles resolve to files in this folder.
		logDir = new File(tmp.getRoot(), "logs/mimb");
	}

	@After
	public void tearDown()
	{
		provider.deinit();
		mimb.deinit();
	}

	@Test
	public void createLogFileMakesEmptyFileWithPrefix() throws Exception
	{
		Element resp = call(provider, logCall("CreateLogFileRequest", "prefix=\"run\"")).getDocumentElement();
		String handle = resp.getAttribute("fileHandle");
		assertEquals("CreateLogFileResponse", resp.getLocalName());
		assertTrue(handle, handle.startsWith("/run") && handle.endsWith(".log"));
		File file = new File(resp.getAttribute("filePath"));
		// Canonical forms are compared so that different spellings of the same temporary path
		// still match.
		assertEquals(new File(logDir, handle).getCanonicalFile(), file.getCanonicalFile());
		assertEquals(0, file.length());
	}

	@Test
	public void deleteLogFileRemovesFileAndAcceptsGoneOne() throws Exception
	{
		write("a.log", "x\n");
		assertEquals("DeleteLogFileResponse", call(provider, logCall("DeleteLogFileRequest", "fileHandle=\"/a.log\"")).getDocumentElement().getLocalName());
		assertFalse(new File(logDir, "a.log").exists());
		// Deleting a handle whose file is already gone must not fault; a fault would end the test,
		// so no assertion is needed.
		call(provider, logCall("DeleteLogFileRequest", "fileHandle=\"/a.log\""));
	}

	@Test
	public void getLogLinesFiltersByLevelPagesAndReportsMore() throws Exception
	{
		write("l.log", line("ERROR", "e0") + line("DEBUG", "d1") + line("ERROR", "e2") + line("ERROR", "e3"));
		Document all = call(provider, logCall("GetLogLinesRequest", "fileHandle=\"/l.log\""));
		assertEquals(Arrays.asList("e0", "d1", "e2", "e3"), texts(all, "Message"));
		// With no level, startLine or maxLines, all four lines come back, DEBUG included, and
		// nothing is left over.
		assertEquals("false", all.getDocumentElement().getAttribute("hasMoreLines"));

		// Level 2 keeps e0, e2 and e3 and drops the DEBUG line. startLine counts within that
		// filtered list, so startLine 1 with maxLines 1 gives e2, and hasMoreLines is true because
		// e3 follows.
		Document page = call(provider, logCall("GetLogLinesRequest", "fileHandle=\"/l.log\" level=\"2\" startLine=\"1\" maxLines=\"1\""));
		assertEquals(Arrays.asList("e2"), texts(page, "Message"));
		assertEquals("true", page.getDocumentElement().getAttribute("hasMoreLines"));
		Element msg = (Element) page.getElementsByTagNameNS("*", "Message").item(0);
		assertEquals("ERROR", msg.getAttribute("type"));
		assertEquals("2020-01-01T00:00:00Z", msg.getAttribute("timestamp"));

		// startLine 2 reaches the last filtered line, so nothing is left after it.
		Document last = call(provider, logCall("GetLogLinesRequest", "fileHandle=\"/l.log\" level=\"2\" startLine=\"2\""));
		assertEquals(Arrays.asList("e3"), texts(last, "Message"));
		assertEquals("false", last.getDocumentElement().getAttribute("hasMoreLines"));
	}

	@Test
	public void getLogLinesKeepsRawLinesAndReplacesBadTimestamp() throws Exception
	{
		// The first line is not XML and the second has a timestamp far in the future; level 4
		// returns both.
		write("r.log", "not xml\n<Message type=\"INFO\" timestamp=\"2060-01-01T00:00:00Z\">late</Message>\n");
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream oldErr = System.err;
		System.setErr(new PrintStream(err, true));
		Document d;
		try {
			d = call(provider, logCall("GetLogLinesRequest", "fileHandle=\"/r.log\" level=\"4\""));
		} finally {
			System.setErr(oldErr);
		}
		// The raw line comes back as the text of a Message. The future time is logged as LOGS_5
		// and replaced by the current time, which is checked to within a minute.
		assertEquals(Arrays.asList("not xml", "late"), texts(d, "Message"));
		String timestamp = ((Element) d.getElementsByTagNameNS("*", "Message").item(1)).getAttribute("timestamp");
		assertTrue(timestamp, Math.abs(Instant.parse(timestamp).toEpochMilli() - System.currentTimeMillis()) < 60000);
		assertTrue(err.toString(), err.toString().contains("[LOGS_5] Wrong event time: 2060-01-01T00:00:00Z"));
	}

	@Test
	public void logEventsAppendsToProcessLog() throws Exception
	{
		// The parser turns &amp; into & before the provider sees it, so the text holds a newline
		// and an ampersand yet still reads back as one Message. The second logEvents call appends
		// to the same /7.log.
		logEvents(event(2, "first"), event(5, "two\nlines &amp; more"));
		logEvents(event(4, "third"));
		assertEquals(Arrays.asList("first", "two\nlines & more", "third"), texts(call(provider, logCall("GetLogLinesRequest", "fileHandle=\"/7.log\"")), "Message"));
	}

	@Test
	public void getEventsCountCountsUpToLevel() throws Exception
	{
		logEvents(event(2, "e"), event(5, "d"));
		// in1 is the process and in2 the level; events at or below the level count, so level 2
		// counts only the level-2 event and level 5 counts both.
		assertEquals("1", value(mimbCall("getEventsCount", "7", "2"), "getEventsCountReturn"));
		assertEquals("2", value(mimbCall("getEventsCount", "7", "5"), "getEventsCountReturn"));
	}

	@Test
	public void getEventsPageSkipsFilteredEvents() throws Exception
	{
		logEvents(event(2, "e0"), event(5, "d1"), event(2, "e2"));
		// Level 2 leaves e0 and e2, and in3 indexes that filtered list, so 1 gives e2. Its
		// sequenceNumber is 2, its position among all lines including the skipped d1.
		Document d = mimbCall("getEventsPage", "7", "2", "1", "5");
		assertEquals(Arrays.asList("e2"), texts(d, "text"));
		assertEquals("2", value(d, "sequenceNumber"));
	}

	@Test
	public void getNextEventsStartsAfterRawLine() throws Exception
	{
		logEvents(event(2, "e0"), event(5, "d1"), event(2, "e2"));
		assertEquals(Arrays.asList("e0", "d1", "e2"), texts(mimbCall("getNextEvents", "7", "5", "0", "10"), "text"));
		assertEquals(Arrays.asList("e2"), texts(mimbCall("getNextEvents", "7", "2", "1", "10"), "text"));
		assertEquals(Arrays.asList(), texts(mimbCall("getNextEvents", "7", "5", "5", "10"), "text"));
	}

	@Test
	public void getEventPositionCountsOnlyEventsUpToLevel() throws Exception
	{
		logEvents(event(2, "e0"), event(5, "d1"), event(2, "e2"));
		assertEquals("1", value(mimbCall("getEventPosition", "7", "2", "2"), "getEventPositionReturn"));
		assertEquals("-1", value(mimbCall("getEventPosition", "7", "2", "1"), "getEventPositionReturn"));
	}

	@Test
	public void getOperationStatusFollowsProcessEnd() throws Exception
	{
		logEvents(event(2, "e0"), event(5, "d1"));
		// The fifth argument is the run asked about. Run 4 has not ended, so the status is 1. An
		// in4 of 1 returns only e0 of the two events, leaving thereMoreLogEvents true.
		Document running = mimbCall("getOperationStatus", "7", "5", "0", "1", "4");
		assertEquals("1", value(running, "statusCode"));
		assertEquals("7", value(running, "operationId"));
		assertEquals("true", value(running, "thereMoreLogEvents"));
		assertEquals(Arrays.asList("e0"), texts(running, "text"));

		// Ending run 4 without success gives status 2 for run 4, while run 5, still open, stays at
		// 1. Ending run 5 with success gives 3, and room for ten events returns both, so none are
		// left.
		mimb.finishProcess("7", 4, false);
		assertEquals("2", value(mimbCall("getOperationStatus", "7", "5", "0", "10", "4"), "statusCode"));
		assertEquals("1", value(mimbCall("getOperationStatus", "7", "5", "0", "10", "5"), "statusCode"));
		mimb.finishProcess("7", 5, true);
		Document done = mimbCall("getOperationStatus", "7", "5", "0", "10", "5");
		assertEquals("3", value(done, "statusCode"));
		assertEquals("false", value(done, "thereMoreLogEvents"));
	}

	@Test
	public void purgeLogEventsDeletesProcessLog() throws Exception
	{
		logEvents(event(2, "e0"));
		assertEquals("purgeLogEventsResponse", mimbCall("purgeLogEvents", "7").getDocumentElement().getLocalName());
		assertFalse(new File(logDir, "7.log").exists());
	}

	@Test
	public void purgedLogIsReadAnewWhenWrittenAgain() throws Exception
	{
		// Three events are read once before the purge. Afterwards one new event counts as 1 and
		// the page holds only new, so nothing read from the old file survives the purge.
		logEvents(event(2, "old0"), event(2, "old1"), event(2, "old2"));
		assertEquals("3", value(mimbCall("getEventsCount", "7", "5"), "getEventsCountReturn"));
		mimbCall("purgeLogEvents", "7");
		logEvents(event(2, "new"));
		assertEquals("1", value(mimbCall("getEventsCount", "7", "5"), "getEventsCountReturn"));
		assertEquals(Arrays.asList("new"), texts(mimbCall("getEventsPage", "7", "5", "0", "10"), "text"));
	}

	@Test
	public void checkedErrorsFault() throws Exception
	{
		// Only the start of each fault message is compared. A provider that was never inited
		// faults with SFCM_1. An unknown call name, a handle with .., an empty handle and a handle
		// with no file each give their own code.
		assertFault("[SFCM_1]", new LogServiceProvider(), logCall("GetLogLinesRequest", "fileHandle=\"/a.log\""));
		assertFault("[SFCM_2] Unknown service call: NoSuchRequest", provider, logCall("NoSuchRequest", ""));
		assertFault("[LOGS_4] Wrong log handle: ../x.log", provider, logCall("GetLogLinesRequest", "fileHandle=\"../x.log\""));
		assertFault("[LOGS_4] Wrong log handle: ", provider, logCall("DeleteLogFileRequest", "fileHandle=\"\""));
		assertFault("[LOGS_3] Cannot find log file: /missing.log", provider, logCall("GetLogLinesRequest", "fileHandle=\"/missing.log\""));
	}

	@Test(timeout = 10000)
	public void cleanerDeletesFilesOlderThanADay() throws Exception
	{
		File old = write("old.log", "x\n");
		// The old file's time is set two days back, and a second provider on the same data folder
		// is inited and deinited. Afterwards the old file must be gone and the fresh one kept, so
		// the age cleanup must have run by the time deinit returns; the timeout ends the test if
		// it never does.
		old.setLastModified(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
		File fresh = write("fresh.log", "x\n");
		LogServiceProvider other = new LogServiceProvider();
		other.initProvider(new ServiceProviderEnvironment());
		other.deinit();
		assertFalse(old.exists());
		assertTrue(fresh.exists());
	}

	private void assertFault(String message, LogServiceProvider target, String xml) throws Exception
	{
		try {
			call(target, xml);
			// fail throws an AssertionError, which the catch below does not take, so a call that
			// returns normally fails the test.
			fail("no fault for " + xml);
		} catch (ServiceFaultException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith(message));
		}
	}

	private Document call(LogServiceProvider target, String xml) throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Without namespace awareness the DOM gives null local names and no namespace URIs, so the
		// parsed call could not be matched by namespace and local name.
		factory.setNamespaceAware(true);
		Element call = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
		Document response = factory.newDocumentBuilder().newDocument();
		// The servlet request and WSDL URL are passed as null; the answer is written into the
		// fresh response document.
		target.executeServiceCall(call, null, response, null);
		return response;
	}

	private String logCall(String name, String attributes)
	{
		// The attributes are pasted in unescaped, so callers write them as ready XML attribute
		// text.
		return "<log:" + name + " xmlns:log=\"" + LogServiceProvider.NS_URL + "\" " + attributes + "/>";
	}

	/**
	 * A process-log call on in1...; in0, the session handle, is left empty.
	 */
	private Document mimbCall(String name, String... ins) throws Exception
	{
		StringBuilder xml = new StringBuilder("<" + name + " xmlns=\"mir:Log\"><in0/>");
		for (int i = 0; i < ins.length; i++) {
			xml.append("<in" + (i + 1) + ">" + ins[i] + "</in" + (i + 1) + ">");
		}
		return call(provider, xml.append("</" + name + ">").toString());
	}

	private void logEvents(String... events) throws Exception
	{
		// All events go to process 7 in one call, each as its own in2; the u prefix gives the
		// event fields their namespace.
		StringBuilder xml = new StringBuilder("<logEvents xmlns=\"mir:Log\" xmlns:u=\"mir:ServerUtil\"><in0/><in1>7</in1>");
		for (String event : events) {
			xml.append(event);
		}
		call(provider, xml.append("</logEvents>").toString());
	}

	private String event(int level, String text)
	{
		// Every event carries sequenceNumber 0, yet the paging tests get 2 for the third event. So
		// sequence numbers come from position in the log, not from this field.
		return "<in2><u:code>C" + level + "</u:code><u:level>" + level + "</u:level><u:logObjectId>0</u:logObjectId><u:logObjectModelId>0</u:logObjectModelId>"
				+ "<u:sequenceNumber>0</u:sequenceNumber><u:text>" + text + "</u:text><u:time>1577836800000</u:time></in2>";
	}

	private String line(String type, String text)
	{
		// One Message element per line, with a fixed timestamp and code, ending in a newline.
		return "<Message type=\"" + type + "\" timestamp=\"2020-01-01T00:00:00Z\" code=\"C\">" + text + "</Message>\n";
	}

	private File write(String name, String content) throws Exception
	{
		// FileOutputStream does not create folders, so this works only once setUp's init has made
		// logs/mimb. The file is returned so tests can change its modification time.
		File file = new File(logDir, name);
		FileOutputStream os = new FileOutputStream(file);
		os.write(content.getBytes("UTF-8"));
		os.close();
		return file;
	}

	private List<String> texts(Document d, String localName)
	{
		List<String> result = new ArrayList<String>();
		// The * matches any namespace, so response elements are found whatever namespace the
		// provider gives them; results come in document order.
		NodeList nodes = d.getElementsByTagNameNS("*", localName);
		for (int i = 0; i < nodes.getLength(); i++) {
			result.add(nodes.item(i).getTextContent());
		}
		return result;
	}

	private String value(Document d, String localName)
	{
		// Takes the first match; with none, get(0) throws IndexOutOfBoundsException.
		return texts(d, localName).get(0);
	}
}
