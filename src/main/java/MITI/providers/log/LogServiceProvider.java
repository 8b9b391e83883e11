/*
 * Serves a web service for log files kept under one data directory, answering SOAP calls that
 * `executeServiceCall` dispatches by the call element's local name. One group of calls creates and
 * deletes log files and reads filtered pages of their lines. Each line is parsed as XML into a
 * `LogEvent`, and a per-file index of byte offsets and levels is built lazily so later reads can
 * seek directly. A second group takes `in0`..`inN` child elements and forwards them to a
 * `MimbLogImpl` built over this provider, then writes its results as XML. `initProvider` must
 * succeed before any call, and `deinit` stops the background collector thread it starts.
 */
package MITI.providers.log;

import MITI.messages.LogServiceProvider.LOGS;
import MITI.messages.SfCommon.SFCM;
import MITI.server.services.common.AuthenticationException;
import MITI.server.services.common.AuthorizationException;
import MITI.server.services.common.LogEvent;
import MITI.server.services.common.SessionHandle;
import MITI.server.services.log.LogException;
import MITI.server.services.log.OperationStatus;
import MITI.sf.common.ServiceFaultException;
import MITI.sf.common.ServiceProvider;
import MITI.sf.common.ServiceProviderEnvironment;
import MITI.util.DateUtil;
import MITI.util.XmlUtil;
import MITI.util.file.FileGarbageCollector;
import MITI.util.text.MessageLiteral;
import MITI.util.xml.SoapUtil;
import MITI.web.common.config.MetaIntegrationConfiguration;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class LogServiceProvider extends ServiceProvider
{
	public static final String NS_PREFIX = "log";
	public static final String NS_URL = "http://metaintegration.com/integration/log/5";

	/**
	 * Attribute names read from and written to the Request/Response style calls, which pass all
	 * their arguments as attributes.
	 */
	public static final String ATTR_PREIFX = "prefix";
	public static final String ATTR_FILE_HANDLE = "fileHandle";
	public static final String ATTR_FILE_PATH = "filePath";
	public static final String ATTR_START_LINE = "startLine";
	public static final String ATTR_MAX_LINES = "maxLines";
	public static final String ATTR_LEVEL = "level";
	public static final String ATTR_HAS_MORE_LINES = "hasMoreLines";
	public static final String ATTR_THREAD_ID = "threadId";
	public static final String ELM_MESSAGE = "Message";
	public static final String ATTR_TYPE = "type";
	public static final String ATTR_TIMESTAMP = "timestamp";
	public static final String ATTR_CODE = "code";
	public static final String ATTR_STACK_TRACE = "stackTrace";

	/**
	 * Local names of the attribute-based calls that `executeServiceCall` recognises; each response
	 * element is built in the `SoapUtil.NS_LOG` namespace.
	 */
	public static final String CREATE_LOG_FILE_REQUEST = "CreateLogFileRequest";
	public static final String CREATE_LOG_FILE_RESPONSE = "CreateLogFileResponse";
	public static final String DELETE_LOG_FILE_REQUEST = "DeleteLogFileRequest";
	public static final String DELETE_LOG_FILE_RESPONSE = "DeleteLogFileResponse";
	public static final String GET_LOG_LINES_REQUEST = "GetLogLinesRequest";
	public static final String GET_LOG_LINES_RESPONSE = "GetLogLinesResponse";

	/**
	 * `NS_MIR_LOG` has an empty prefix, so its elements are written unprefixed and callers declare
	 * it with a plain `xmlns` attribute; `NS_SERVER_UTIL` uses prefix `ns1`, which is declared on
	 * each event element.
	 */
	private static final XmlUtil.NsName NS_MIR_LOG = new XmlUtil.NsName("", "mir:Log");
	private static final XmlUtil.NsName NS_SERVER_UTIL = new XmlUtil.NsName("ns1", "mir:ServerUtil");

	/**
	 * Local names of the calls forwarded to `mimbLog`; these take positional child elements `in0`,
	 * `in1` and so on instead of attributes.
	 */
	public static final String GET_EVENTS_COUNT = "getEventsCount";
	public static final String GET_EVENTS_PAGE = "getEventsPage";
	public static final String GET_EVENT_POSITION = "getEventPosition";
	public static final String GET_OPERATION_STATUS = "getOperationStatus";
	public static final String GET_NEXT_EVENTS = "getNextEvents";
	public static final String PURGE_EVENTS = "purgeLogEvents";
	public static final String LOG_EVENTS = "logEvents";

	public static final String PROPERTY_LOG_DIR = "miti.log.dir";

	/**
	 * Null until `initProvider` runs; a null value marks the provider as uninitialised, and every
	 * file handle is resolved relative to this directory.
	 */
	private File logDir;
	private FileGarbageCollector cleaner;
	/**
	 * Per-handle line index in which entry i describes raw line i of the file: its start and end
	 * byte offsets and its level. The map and `indexedFiles` are guarded by the map's monitor, and
	 * each list is guarded by its own monitor while a file is read.
	 */
	private HashMap<String, ArrayList<LogLineIndexItem>> indexes;
	/**
	 * Handles in order of last use, oldest first, which `getLogIndex` uses to evict indexes once
	 * more than 100 are cached.
	 */
	private LinkedList<String> indexedFiles;

	/**
	 * Receives the forwarded calls; it is built in `initProvider` with a back-reference to this
	 * provider.
	 */
	private MimbLogImpl mimbLog;


	public LogServiceProvider()
	{
		logDir = null;
		cleaner = null;
		indexes = new HashMap<String, ArrayList<LogLineIndexItem>>();
		indexedFiles = new LinkedList<String>();
		mimbLog = null;
	}

	public void initProvider(ServiceProviderEnvironment env) throws ServiceFaultException
	{
		// A second call after a successful start returns at once, so the directory and collector
		// thread are set up only once.
		if (logDir != null) {
			return;
		}

		try {
			// The result of `mkdirs` is not checked, because a directory that already exists is
			// the normal case.
			logDir = MetaIntegrationConfiguration.getDataFile("logs/mimb");
			logDir.mkdirs();

			// Background thread over the log directory, started here and stopped by `terminate`
			// and `join` in `deinit`.
			cleaner = new FileGarbageCollector(logDir);
			cleaner.setName("GC_LogServiceProvider");
			cleaner.start();
		} catch (Exception e) {
			throw new ServiceFaultException(e.getMessage(), e);
		}

		// Reached only when the directory and thread were set up without an exception.
		mimbLog = new MimbLogImpl(this);
	}

	public void deinit()
	{
		// `terminate` asks the thread to stop and `join` waits for it. An interrupt while waiting
		// ends the wait early, and the interrupt is then ignored.
		if (cleaner != null) {
			cleaner.terminate();
			try {
				cleaner.join();
			} catch (InterruptedException e) {
			}
		}
	}

	public void executeServiceCall(Element call, HttpServletRequest request, Document response, String wsdlURL) throws ServiceFaultException
	{
		// Every call fails with a fault until `initProvider` has set `logDir`.
		if (logDir == null) {
			throw new ServiceFaultException(SFCM.SERVICE_ISNT_INITIALIZED.getMessage());
		}

		// The namespace prefix is ignored; dispatch depends only on the local name, and an unknown
		// name becomes an `UNKNOWN_SERVICE` fault.
		String method = call.getLocalName();

		try {
			if (CREATE_LOG_FILE_REQUEST.equals(method)) {
				createLogFile(call, response);
			} else if (DELETE_LOG_FILE_REQUEST.equals(method)) {
				deleteLogFile(call, response);
			} else if (GET_LOG_LINES_REQUEST.equals(method)) {
				getLogLines(call, response);
			} else if (GET_EVENTS_COUNT.equals(method)) {
				getEventsCount(call, response);
			} else if (GET_OPERATION_STATUS.equals(method)) {
				getOperationStatus(call, response);
			} else if (GET_EVENTS_PAGE.equals(method)) {
				getEventsPage(call, response);
			} else if (GET_EVENT_POSITION.equals(method)) {
				getEventPosition(call, response);
			} else if (GET_NEXT_EVENTS.equals(method)) {
				getNextEvents(call, response);
			} else if (PURGE_EVENTS.equals(method)) {
				purgeEvents(call, response);
			} else if (LOG_EVENTS.equals(method)) {
				logEvents(call, response);
			} else {
				throw new ServiceFaultException(SFCM.UNKNOWN_SERVICE.getMessage(method));
			}
		} catch (IOException e) {
			throw new ServiceFaultException(e.getMessage(), e);
		}
	}

	protected ServiceProvider getServiceProvider()
	{
		return this;
	}

	public String getName()
	{
		return getClass().getSimpleName();
	}


	//
	// Implementation
	//
	private void createLogFile(Element call, Document response) throws ServiceFaultException, IOException
	{
		// `createTempFile` adds unique characters between the requested prefix and ".log" and
		// needs a prefix of at least three characters. For example, prefix "run" gives a name like
		// "run5821.log" inside `logDir`.
		File logFile = File.createTempFile(call.getAttribute(ATTR_PREIFX), ".log", logDir);
		String filePath = logFile.getAbsolutePath();
		// The handle is the absolute path minus the `logDir` prefix, and it keeps the leading
		// separator. For example, `logDir` /data/logs/mimb and file /data/logs/mimb/run5821.log
		// give handle "/run5821.log", which `new File(logDir, handle)` maps back to the same file.
		String fileHandle = filePath.substring(logDir.getAbsolutePath().length());

		Element resp = XmlUtil.appendNewElement(response, SoapUtil.NS_LOG, CREATE_LOG_FILE_RESPONSE);
		XmlUtil.addNamespaceAttribute(resp, SoapUtil.NS_LOG);
		resp.setAttribute(ATTR_FILE_HANDLE, fileHandle);
		// Clients pass `fileHandle` back in later calls; `filePath` is the absolute location on
		// the server.
		resp.setAttribute(ATTR_FILE_PATH, filePath);
	}

	private void deleteLogFile(Element call, Document response) throws ServiceFaultException, IOException
	{
		// The public overload validates the handle before touching the file system.
		deleteLogFile(call.getAttribute(ATTR_FILE_HANDLE));
		Element resp = XmlUtil.appendNewElement(response, SoapUtil.NS_LOG, DELETE_LOG_FILE_RESPONSE);
		XmlUtil.addNamespaceAttribute(resp, SoapUtil.NS_LOG);
	}

	public void deleteLogFile(String handle) throws ServiceFaultException, IOException
	{
		checkFileHandle(handle);
		File logFile = new File(logDir, handle);
		// A file that is already gone is not an error; only a failed delete of an existing file
		// raises a fault.
		if (logFile.exists()) {
			if (!logFile.delete()) {
				throw new ServiceFaultException(LOGS.CANT_REMOVE_LOG_FILE.getMessage(handle));
			}
		}
		// The cached index is dropped whether or not the file existed, so a later file with the
		// same handle is indexed from scratch.
		synchronized (indexes) {
			indexes.remove(handle);
			indexedFiles.remove(handle);
		}
	}

	private void getLogLines(Element call, Document response) throws ServiceFaultException, IOException
	{
		String handle = call.getAttribute(ATTR_FILE_HANDLE);
		checkFileHandle(handle);

		// A negative start is clamped to 0. The start counts events that pass the level filter,
		// not raw lines.
		int startLine = SoapUtil.getInt(call.getAttribute(ATTR_START_LINE));
		if (startLine < 0) {
			startLine = 0;
		}

		int maxLines = SoapUtil.getInt(call.getAttribute(ATTR_MAX_LINES));
		// Zero or a negative value falls back to pages of 1000 events.
		if (maxLines < 1) {
			maxLines = 1000;
		}

		int level = SoapUtil.getInt(call.getAttribute(ATTR_LEVEL));
		// Levels compare numerically, with `FATAL` lowest and `DEBUG` highest, and an event is
		// kept when its level is at most the limit. Any out-of-range value becomes `DEBUG`, so
		// every level in that range passes.
		if (level < MessageLiteral.FATAL || level > MessageLiteral.DEBUG) {
			level = MessageLiteral.DEBUG;
		}


		ArrayList<LogEvent> events = new ArrayList<LogEvent>();
		// Passing 0 as `lineNumber` selects offset mode, so `startLine` is counted in filtered
		// events.
		boolean moreLines = getLogLines(handle, startLine, 0, maxLines, level, events);

		Element resp = XmlUtil.appendNewElement(response, SoapUtil.NS_LOG, GET_LOG_LINES_RESPONSE);
		XmlUtil.addNamespaceAttribute(resp, SoapUtil.NS_LOG);
		XmlUtil.addNamespaceAttribute(resp, SoapUtil.NS_COMMON);
		resp.setAttribute(ATTR_HAS_MORE_LINES, Boolean.toString(moreLines));

		for (int i = 0; i < events.size(); i++) {
			LogEvent logEvent = events.get(i);

			// Each event becomes a `Message` element in the common namespace, with its text as
			// element content and its other fields as attributes.
			Element msg = XmlUtil.appendNewElement(resp, SoapUtil.NS_COMMON, ELM_MESSAGE);
			msg.setAttribute(ATTR_TYPE, MessageLiteral.convertLevelToText(logEvent.getLevel()));
			msg.setAttribute(ATTR_TIMESTAMP, DateUtil.formatUtcDate(logEvent.getTime()));
			msg.setAttribute(ATTR_CODE, logEvent.getCode());
			msg.setAttribute(ATTR_STACK_TRACE, logEvent.getStackTrace());
			msg.setAttribute(ATTR_THREAD_ID, logEvent.getThreadId());

			XmlUtil.setElementValue(msg, logEvent.getText());
		}
	}

	/**
	 * Reads log lines from an indexed log file
	 *
	 * @param handle Log file handle
	 * @param lineOffset The offset from the begining (first event to read), used when lineNumber is not positive
	 * @param lineNumber If positive, the raw line up to which lines are skipped regardless of their level
	 * @param maxLines The maximum events to read
	 * @param maxLevel Maximum log level
	 * @param result The list which gets read elements
	 *
	 * @return true, if there are more events, false otherwise
	 */
	public boolean getLogLines(String handle, int lineOffset, long lineNumber, int maxLines, int maxLevel, List<LogEvent> result) throws ServiceFaultException, IOException
	{
		checkFileHandle(handle);
		File logFile = new File(logDir, handle);
		if (!logFile.exists()) {
			throw new ServiceFaultException(LOGS.CANT_FIND_LOG_FILE.getMessage(handle));
		}

		// A fresh factory is configured on each call, and it creates one parser per line in
		// `readLine`.
		SAXParserFactory saxFactory =  SAXParserFactory.newInstance();
		// Reject DOCTYPE declarations in log lines
		try {
			saxFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (Exception e) {
		}
		// Opened per call and closed in the `finally` block, so no file handle outlives the call.
		RandomAccessBufferedFile file = new RandomAccessBufferedFile(logFile);

		boolean moreLines = true;
		try {
			// The index is fetched under the map's lock, then locked itself, so readers of the
			// same file take turns while reads of other files proceed; both index growth and file
			// seeks happen inside this block.
			ArrayList<LogLineIndexItem> index = getLogIndex(handle);
			synchronized (index) {
				// `i` is the raw line number, shared by the skip phase and the read phase so
				// reading resumes where skipping stopped.
				int i = 0;

				// SeekEvents
				if (lineNumber > 0 ) {
					// This branch skips raw lines up to and including lineNumber, whatever their
					// level. For example, lineNumber 4 skips lines 0..4, and reading starts at
					// line 5. The end of file ends the skip, and nothing is left to read.
					for (long step = 0; step <= lineNumber; step++) {
						if (getEventType(file, index, i, saxFactory) < 0) {
							moreLines = false;
							break;
						}
						i++;
					}
				} else {
					int eventsSkipped = 0;
					while (eventsSkipped < lineOffset) {
						int type = getEventType(file, index, i, saxFactory);
						if (type < 0) {
							moreLines = false;
							break;
						} else if (type <= maxLevel) {
							eventsSkipped++;
						}
						i++;
					}
				}

				// ReadEvents
				if (moreLines) {
					// The limit checks the list's total size, so entries the caller left in
					// `result` count toward `maxLines`.
					while (result.size() < maxLines) {
						int type = getEventType(file, index, i, saxFactory);
						if (type < 0) {
							moreLines = false;
							break;
						} else if (type <= maxLevel) {
							// Even an indexed line is read again, because the index holds only
							// offsets and level, not the event's text.
							LogEvent le = readLine(file, index, i, saxFactory);
							if (le == null) {
								moreLines = false;
								break;
							}
							result.add(le);
						}
						i++;
					}

					// After a full page, more lines are reported only if bytes remain past the
					// file position last read.
					if (moreLines) {
						moreLines = file.getPosition() < file.length();
					}
				}
			}
		} finally {
			file.close();
		}

		return moreLines;
	}

	/**
	 * Finds event offset for given sequence number.
	 *
	 * @param handle Log file handle
	 * @param sequenceNumber Event sequence number.
	 * @param level Log level. Events with log level higher then this, are not counted.
	 *
	 * @return Event's offset form the begining of file or -1 if the event is not found
	 */
	public int getLogEventPosition(String handle, long sequenceNumber, int level) throws ServiceFaultException, IOException
	{
		ArrayList<LogEvent> events = new ArrayList<LogEvent>();
		boolean moreLines = true;
		int startLine = 0;
		int result = -1;

		while (moreLines) {
			// Pages of 1000 filtered events are fetched from `startLine`; each call skips forward
			// from the start of the file, using the cached index for lines already seen.
			moreLines = getLogLines(handle, startLine, 0, 1000, level, events);
			// An empty page means the file holds no further matching events, and -1 is returned.
			if (events.size() < 1) {
				break;
			}

			// Sequence numbers are raw line numbers set in `readLine`, so they rise along the
			// file; if the last event of a page is below the target, the target is not on this
			// page. For example, target 2500 with no filtering: pages starting at 0 and 1000 are
			// skipped, and the page at 2000 finds it at i = 500, giving 2500.
			if (events.get(events.size() - 1).getSequenceNumber() >= sequenceNumber) {
				for (int i = 0; i < events.size(); i++) {
					if (events.get(i).getSequenceNumber() == sequenceNumber) {
						result = startLine + i;
						moreLines = false;
						break;
					} else if (events.get(i).getSequenceNumber() > sequenceNumber) {
						moreLines = false;
						break;
					}
				}
			} else {
				startLine += events.size();
				events.clear();
			}
		}

		return result;
	}

	/**
	 * Counts log events in an indexed log file
	 *
	 * @param handle Log file handle
	 * @param maxLevel Maximum log level
	 *
	 * @return Number of log events read from the log
	 */
	public int getLogLinesCount(String handle, int maxLevel) throws ServiceFaultException, IOException
	{
		// Scans to end of file, indexing any lines not yet indexed, so the first count on a large
		// file parses every line and later counts are answered from the index.
		checkFileHandle(handle);
		File logFile = new File(logDir, handle);
		if (!logFile.exists()) {
			throw new ServiceFaultException(LOGS.CANT_FIND_LOG_FILE.getMessage(handle));
		}

		SAXParserFactory saxFactory =  SAXParserFactory.newInstance();
		// Reject DOCTYPE declarations in log lines
		try {
			saxFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (Exception e) {
		}
		RandomAccessBufferedFile file = new RandomAccessBufferedFile(logFile);

		boolean moreLines = true;
		int eventsCount = 0;
		try {
			ArrayList<LogLineIndexItem> index = getLogIndex(handle);
			synchronized (index) {
				int i = 0;

				while (moreLines) {
					int type = getEventType(file, index, i, saxFactory);
					if (type < 0) {
						moreLines = false;
						break;
					}
					if (type <= maxLevel) {
						eventsCount++;
					}
					i++;
				}

				if (moreLines) {
					moreLines = file.getPosition() < file.length();
				}
			}
		} finally {
			file.close();
		}

		return eventsCount;
	}

	/**
	 * Reads and parses a line, adding it to the index if it is the next unindexed one.
	 */
   	private LogEvent readLine(RandomAccessBufferedFile file, ArrayList<LogLineIndexItem> index, int lineNumber, SAXParserFactory saxFactory) throws IOException
	{
		long offset = -1;
		long nextOffset = -1;

		// The next unindexed line starts where the previous one ended, or at 0 for the first line.
		if (lineNumber == index.size()) {
			if (lineNumber == 0) {
				offset = 0;
			} else {
				offset = index.get(lineNumber - 1).getEndOffset();
			}
			file.seek(offset);
		} else if (lineNumber < index.size()){
			offset = index.get(lineNumber).getStartOffset();
			file.seek(offset);
		} else {
			// The index grows only one line at a time, so asking past its end would leave a gap in
			// the offsets.
			throw new IllegalStateException("Reading line beyond index: " + lineNumber +"/"+index.size());
		}

		String line = file.readLine();
		// At end of file nothing is added to the index, so a later call tries again and picks up
		// lines appended since.
		if (line == null) {
			return null;
		}

		if (lineNumber == index.size()) {
			// The position after `readLine` is the start of the next line, and it is recorded as
			// this line's end offset.
			nextOffset = file.getPosition();
		}

		LogEvent le = new LogEvent();
		le.setSessionId(null);
		// The raw line number becomes the sequence number, which `getLogEventPosition` relies on.
		le.setSequenceNumber(lineNumber);
		LogLineParser ll = new LogLineParser(le);

		try {
			SAXParser parser = saxFactory.newSAXParser();
			// The whole line is parsed as one XML document, and `LogLineParser` fills `le` from
			// it.
			parser.parse(new InputSource(new StringReader(line)), ll);
		} catch (Exception e) {
			// A line that fails to parse is kept as plain text; its level is whatever the parser
			// had set before failing.
			le.setText(line);
		}

		if (lineNumber == index.size()) {
			// The entry is added after parsing, so it records the parsed level.
			index.add(new LogLineIndexItem(offset, nextOffset, le.getLevel()));
		}

	   	return le;
	}

	/**
	 * Returns the level of the event at the given line, or -1 at the end of file.
	 */
	private int getEventType(RandomAccessBufferedFile file, ArrayList<LogLineIndexItem> index, int lineNumber, SAXParserFactory saxFactory) throws IOException
	{
		// Indexed lines are answered from the index without reading the file.
		if (lineNumber < index.size()) {
			return index.get(lineNumber).getType();
		}

		// At the end of the index the line is parsed and appended, so each index entry is created
		// by this path.
		LogEvent le = readLine(file, index, lineNumber, saxFactory);
		if (le == null) {
			return -1;
		}

		return le.getLevel();
	}

	/**
	 * Returns index for a log file with given handle ID.
	 */
	private ArrayList<LogLineIndexItem> getLogIndex(String handle)
	{
		ArrayList<LogLineIndexItem> result = null;

		synchronized (indexes) {
			result = indexes.get(handle);

			// A new empty index is registered as the most recently used.
			if (result == null) {
				result = new ArrayList<LogLineIndexItem>();
				indexes.put(handle, result);
				indexedFiles.addLast(handle);

				// Simple cache of top 100 most recently used indexes
				while (indexes.size() > 100) {
					indexes.remove(indexedFiles.removeFirst());
				}
			} else {
				// A handle that is found again is moved to the tail, marking it as the most
				// recently used.
				indexedFiles.remove(handle);
				indexedFiles.addLast(handle);
			}
		}

		return result;
	}


	/**
	 * Validates file name to prevent analyzing data outside of the MIMB folder
	 */
	private void checkFileHandle(String fileHandle) throws ServiceFaultException
	{
		// ".." is rejected anywhere in the handle, even inside a name such as "a..b.log", before
		// the location check runs. A null handle fails on `indexOf`.
		if (fileHandle.indexOf("..")  >= 0 || !isInLogDir(fileHandle)) {
			throw new ServiceFaultException(LOGS.WRONG_LOG_HANDLE.getMessage(fileHandle));
		}
	}

	/**
	 * Returns true if the file denoted by the handle resolves to a location under the log folder
	 */
	private boolean isInLogDir(String fileHandle)
	{
		try {
			// Canonical paths resolve symbolic links and "." segments, so a link inside the
			// directory that points elsewhere fails the check.
			File base = logDir.getCanonicalFile();
			// The walk starts at the parent, so a handle naming `logDir` itself, such as "/", is
			// rejected. For example, "/run1.log" has parent `logDir` and is accepted; "/sub/x.log"
			// reaches `logDir` one level up and is accepted.
			File f = new File(logDir, fileHandle).getCanonicalFile().getParentFile();
			while (f != null) {
				if (f.equals(base)) {
					return true;
				}
				f = f.getParentFile();
			}
		} catch (IOException e) {
		}
		return false;
	}



	//////////////////////////////////////////////////////////
	//
	//	MIMB log implementation
	//
	////////////////////////////////////////////////////////////

	private SessionHandle parseSessionHandle(Element se)
	{
		// Every forwarded call passes a null session handle to `mimbLog`.
		return null;	// Session handles are not parsed
	}

	/**
	 *<getEventsCount name="getEventsCount" returnType="xsd:int">
	 *		<functionParameter type="tns:SessionHandle" name="in0"/>
	 *		<functionParameter type="xsd:int" name="in1"/>
	 *		<functionParameter type="xsd:int" name="in2"/>
	 *	</op:getEventsCount>
	 */
	private void getEventsCount(Element call, Document response) throws ServiceFaultException, IOException
	{
		// Arguments are looked up by position name in the `NS_MIR_LOG` namespace.
		Element in0 = XmlUtil.getFirstElement(call, NS_MIR_LOG, "in0");
		Element in1 = XmlUtil.getFirstElement(call, NS_MIR_LOG, "in1");
		Element in2 = XmlUtil.getFirstElement(call, NS_MIR_LOG, "in2");

		SessionHandle handle = parseSessionHandle(in0);
		String in1S = XmlUtil.getNonNullElementValue(in1);
		String in2S = XmlUtil.getNonNullElementValue(in2);

		// A value that is not a number throws `NumberFormatException`, which is neither an
		// `IOException` nor wrapped here, so it leaves `executeServiceCall` as is.
		int i1 = Integer.parseInt(in1S);
		int i2 = Integer.parseInt(in2S);

		try {
			int count = mimbLog.getEventsCount(handle, i1, i2);
			Element returnElm = XmlUtil.appendNewElement(response, NS_MIR_LOG, "getEventsCountResponse");
			// The default namespace is declared with a plain `xmlns` attribute because
			// `NS_MIR_LOG` has an empty prefix.
			returnElm.setAttribute("xmlns", NS_MIR_LOG.getUri());

			// The result is nested in a `getEventsCountReturn` child element.
			returnElm = XmlUtil.appendNewElement(returnElm, NS_MIR_LOG, "getEventsCountReturn");
			XmlUtil.setElementValue(returnElm, Integer.toString(count));
		} catch (AuthenticationException e) {
			throw new ServiceFaultException(e.getMessage(), e);
		} catch (LogException e) {
			throw new ServiceFaultException(e.getMessage(), e);
		}
	}

	/**
	 * <getEventsPage name="getEventsPage" returnSOAP11ArrayType="tns:LogEvent" returnType="impl:LogEvent">
	 *		<functionParameter type="tns:SessionHandle" name="in0"/>
	 *		<functionParameter type="xsd:int" name="in1"/>
	 *		<functionParameter type="xsd:int" name="in2"/>
	 *		<functionParameter type="xsd:int" name="in3"/>
	 *		<functionParameter type="xsd:int" name="in4"/>
	 *	</op:getEventsPage>
	 */
	private void getEventsPage(Element call, Document response) throws ServiceFaultException, IOException
	{
		Element in0 = XmlUtil.getFirstElement(call, NS_MIR_LOG, "in0");
		Element in1 = XmlUtil.getFirstElement(call, NS_MIR_LOG, "in1");
		Element in2 = XmlUtil.getFirstElement(call, NS_MIR_LOG, "in2");
		Element in3 = XmlUtil.getFirstElement(call, NS_MIR_LOG, "in3");
		Element in4 = XmlUtil.getFirstElement(call, NS_MIR_LOG, "in4");

		SessionHandle handle = parseSessionHandle(in0);
		String in1S = XmlUtil.getNonNullElementValue(in1);
		String in2S = XmlUtil.getNonNullElementValue(in2);
		String in3S = XmlUtil.getNonNullElementValue(in3);
		String in4S = XmlUtil.getNonNullElementValue(in4);

		int i1 = Integer.parseInt(in1S);
		int i2 = Integer.parseInt(in2S);
		int i3 = Integer.parseInt(in3S);
		int i4 = Integer.parseInt(in4S);

		try {
			LogEvent[] returnValue = mimbLog.getEventsPage(handle, i1, i2, i3, i4);
			Element returnElm = XmlUtil.appendNewElement(response, NS_MIR_LOG, "getEventsPageResponse");
			returnElm.setAttribute("xmlns", NS_MIR_LOG.getUri());
			// `xsi` is declared at the response root because `printLogEvent` writes `xsi:nil` on
			// elements nested below it.
			XmlUtil.addNamespaceAttribute(returnElm, SoapUtil.NS_XMLNS_XSI);

			// A null page yields an empty response element.
			if (returnValue != null) {
				for (LogEvent logEvent: returnValue) {
					Element eventElm = XmlUtil.appendNewElement(returnElm, NS_MIR_LOG, "getEventsPageReturn");
					// `ns1` is declared on each event element so that the children `printLogEvent`
					// adds can use it.
					eventElm.setAttribute("xmlns:"+NS_SERVER_UTIL.getPrefix(), NS_SERVER_UTIL.getUri());
					printLogEvent(logEvent, eventElm);
				}
			}
		} catch (LogException e) {
			throw new ServiceFaultException(e.getMessage(), e);
		} catch (AuthenticationException e) {
			throw new ServiceFaultException(e.getMessage(), e);
		}
	}

	/**
	 * <xsd:complexType name="LogEvent">
	 * <xsd:sequence>
	 * <xsd:element name="code" nillable="true" type="xsd:string"/>
	 * <xsd:element name="level" type="xsd:int"/>
	 * <xsd:element name="logObjectId" type="xsd:int"/>
	 * <xsd:element name="logObjectModelId" type="xsd:int"/>
	 * <xsd:element name="parameters" nillable="true" type="xsd1:ArrayOf_xsd_string"/>
	 * <xsd:element name="sequenceNumber" type="xsd:long"/>
	 * <xsd:element name="sessionId" nillable="true" type="impl:SessionId"/>
	 * <xsd:element name="stackTrace" nillable="true" type="xsd:string"/>
	 * <xsd:element name="text" nillable="true" type="xsd:string"/>
	 * <xsd:element name="threadId" nillable="true" type="xsd:string"/>
	 * <xsd:element name="time" type="xsd:long"/>
	 * </xsd:sequence>
	 * </xsd:complexType>
	 */
	private void printLogEvent(LogEvent event, Element eventElm)
	{
		// Fields are written in the order of the complex type, each as a child element with a text
		// value.
		Element elm = XmlUtil.appendNewElement(eventElm, NS_SERVER_UTIL, "code");
		XmlUtil.setElementValue(elm, event.getCode());

		elm = XmlUtil.appendNewElement(eventElm, NS_SERVER_UTIL, "level");
		XmlUtil.setElementValue(elm, Integer.toString(event.getLevel()));

		elm = XmlUtil.appendNewElement(eventElm, NS_SERVER_UTIL, "logObjectId");
		XmlUtil.setElementValue(elm, Integer.toString(event.getLogObjectId()));

		elm = XmlUtil.appendNewElement(eventElm, NS_SERVER_UTIL, "logObjectModelId");
		XmlUtil.setElementValue(elm, Integer.toString(event.getLogObjectModelId()));

		// Parameters are only marked nil when absent; their contents are not written.
		elm = XmlUtil.appendNewElement(eventElm, NS_SERVER_UTIL, "parameters");
		if (event.getParameters() == null) {
			elm.setAttribute("xsi:nil", "true");
		}

		elm = XmlUtil.appendNewElement(eventElm, NS_SERVER_UTIL, "sequenceNumber");
		XmlUtil.setElementValue(elm, Long.toString(event.getSequenceNumber()));

		// The session id is written the same way, as a nil marker only when it is null.
		elm = XmlUtil.appendNewElement(eventElm, NS_SERVER_UTIL, "sessionId");
		if (event.getSessionId() == null) {
			elm.setAttribute("xsi:nil", "true");
		}

		elm = XmlUtil.appendNewElement(eventElm, NS_SERVER_UTIL, "stackTrace");
		XmlUtil.setElementValue(elm, event.getStackTrace());

		elm = XmlUtil.appendNewElement(eventElm, NS_SERVER_UTIL, "text");
		XmlUtil.setElementValue(elm, event.getText());

		elm = XmlUtil.appendNewElement(eventElm, NS_SERVER_UTIL, "threadId");
		XmlUtil.setElementValue(elm, event.getThreadId());

		elm = XmlUtil.appendNewElement(eventElm, NS_SERVER_UTIL, "time");
		XmlUtil.setElementValue(elm, Long.toString(event.getTime()));
	}

	/**
	 * <getEventPosition name="getEventPosition" returnType="xsd:int">
	 *		<functionParameter type="tns:SessionHandle" name="in0"/>
	 *		<functionParameter type="xsd:int" name="in1"/>
	 *		<functionParameter type="xsd:int" name="in2"/>
	 *		<functionParameter type="xsd:long" name="in3"/>
	 *	</op:getEventPosition>
	 */
	private void getEventPosition(Element call, Document response) throws ServiceFaultException, IOException
	{
		Element in0 = XmlUtil.getFirstElement(call, NS_MIR_LOG, "in0");
		Element in1 = XmlUtil.getFirstElement(call, NS_MIR_LOG, "in1");
		Element in2 = XmlUtil.getFirstElement(call, NS_MIR_LOG, "in2");
		Element in3 = XmlUtil.getFirstElement(call, NS_MIR_LOG, "in3");

		SessionHandle handle = parseSessionHandle(in0);
		String in1S = XmlUtil.getNonNullElementValue(in1);
		String in2S = XmlUtil.getNonNullElementValue(in2);
		String in3S = XmlUtil.getNonNullElementValue(in3);

		int i1 = Integer.parseInt(in1S);
		int i2 = Integer.parseInt(in2S);
		// The fourth argument is read as a long, unlike the int arguments before it.
		long i3 = Long.parseLong(in3S);

		try {
			int pos = mimbLog.getEventPosition(handle, i1, i2, i3);
			Element returnElm = XmlUtil.appendNewElement(response, NS_MIR_LOG, "getEventPositionResponse");
			returnElm.setAttribute("xmlns", NS_MIR_LOG.getUri());

			returnElm = XmlUtil.appendNewElement(returnElm, NS_MIR_LOG, "getEventPositionReturn");
			XmlUtil.setElementValue(returnElm, Integer.toString(pos));
		} catch (AuthenticationException e) {
			throw new ServiceFaultException(e.getMessage(), e);
		} catch (AuthorizationException e) {
			throw new ServiceFaultException(e.getMessage(), e);
		} catch (LogException e) {
			throw new ServiceFaultException(e.getMessage(), e);
		}
	}

	/**
	 * <getOperationStatus name="getOperationStatus" returnType="tns:Progress">
	 *		<functionParameter type="tns:SessionHandle" name="in0"/>
	 *		<functionParameter type="xsd:int" name="in1"/>
	 *		<functionParameter type="xsd:int" name="in2"/>
	 * 		<functionParameter type="xsd:long" name="in3"/>
	 *		<functionParameter type="xsd:int" name="in4"/>
	 *		<functionParameter type="xsd:int" name="in5"/>
	 *	</op:getOperationStatus>
	 *
	 *	<xsd:complexType name="OperationStatus">
	 *		<xsd:sequence>
	 *			<xsd:element name="logEvents" nillable="true" type="impl:ArrayOf_tns1_LogEvent"/>
	 *			<xsd:element name="operationId" type="xsd:int"/>
	 *			<xsd:element name="statusCode" type="xsd:short"/>
	 *			<xsd:element name="thereMoreLogEvents" type="xsd:boolean"/>
	 *		</xsd:sequence>
	 *	</xsd:complexType>
	 */
	private void getOperationStatus(Element call, Document response) throws ServiceFaultException, IOException
	{
		Element in0 = XmlUtil.getFirstElement(call, NS_MIR_LOG, "in0");
		Element in1 = XmlUtil.getFirstElement(call, NS_MIR_LOG, "in1");
		Element in2 = XmlUtil.getFirstElement(call, NS_MIR_LOG, "in2");
		Element in3 = XmlUtil.getFirstElement(call, NS_MIR_LOG, "in3");
		Element in4 = XmlUtil.getFirstElement(call, NS_MIR_LOG, "in4");
		Element in5 = XmlUtil.getFirstElement(call, NS_MIR_LOG, "in5");

		SessionHandle handle = parseSessionHandle(in0);
		String in1S = XmlUtil.getNonNullElementValue(in1);
		String in2S = XmlUtil.getNonNullElementValue(in2);
		String in3S = XmlUtil.getNonNullElementValue(in3);
		String in4S = XmlUtil.getNonNullElementValue(in4);
		String in5S = XmlUtil.getNonNullElementValue(in5);

		int i1 = Integer.parseInt(in1S);
		int i2 = Integer.parseInt(in2S);
		long i3 = Long.parseLong(in3S);
		int i4 = Integer.parseInt(in4S);
		int i5 = Integer.parseInt(in5S);

		try {
			OperationStatus status = mimbLog.getOperationStatus(handle, i1, i2, i3, i4, i5);
			Element returnElm = XmlUtil.appendNewElement(response, NS_MIR_LOG, "getOperationStatusResponse");
			returnElm.setAttribute("xmlns", NS_MIR_LOG.getUri());
			XmlUtil.addNamespaceAttribute(returnElm, SoapUtil.NS_XMLNS_XSI);

			// The scalar fields are nested in `getOperationStatusReturn`.
			returnElm = XmlUtil.appendNewElement(returnElm, NS_MIR_LOG, "getOperationStatusReturn");
			XmlUtil.setElementValue(XmlUtil.appendNewElement(returnElm, NS_MIR_LOG, "operationId"), Integer.toString(status.getOperationId()));
			XmlUtil.setElementValue(XmlUtil.appendNewElement(returnElm, NS_MIR_LOG, "statusCode"), Short.toString(status.getStatusCode()));
			XmlUtil.setElementValue(XmlUtil.appendNewElement(returnElm, NS_MIR_LOG, "thereMoreLogEvents"), Boolean.toString(status.isThereMoreLogEvents()));

			// The `logEvents` wrapper with `item` children is added only when the status holds
			// events, and it is omitted otherwise.
			if (status.getLogEvents() != null) {
				Element logEvents = XmlUtil.appendNewElement(returnElm, NS_MIR_LOG, "logEvents");
				for (LogEvent e: status.getLogEvents()) {
					Element logEvent = XmlUtil.appendNewElement(logEvents, NS_MIR_LOG, "item");
					logEvent.setAttribute("xmlns:"+NS_SERVER_UTIL.getPrefix(), NS_SERVER_UTIL.getUri());
					printLogEvent(e, logEvent);
				}
			}
		} catch (AuthenticationException e) {
			throw new ServiceFaultException(e.getMessage(), e);
		} catch (AuthorizationException e) {
			throw new ServiceFaultException(e.getMessage(), e);
		} catch (LogException e) {
			throw new ServiceFaultException(e.getMessage(), e);
		}
	}

	/**
	 * <op:getNextEvent name="getNextEvents" returnType="impl:LogEvent">
	 *		<functionParameter type="tns:SessionHandle" name="in0"/>
	 *		<functionParameter type="xsd:int" name="in1"/>
	 *		<functionParameter type="xsd:int" name="in2"/>
	 * 		<functionParameter type="xsd:long" name="in3"/>
	 *		<functionParameter type="xsd:int" name="in4"/>
	 *	</op:getNextEvent>
	 */
	private void getNextEvents(Element call, Document response) throws ServiceFaultException, IOException
	{
		Element in0 = XmlUtil.getFirstElement(call, NS_MIR_LOG, "in0");
		Element in1 = XmlUtil.getFirstElement(call, NS_MIR_LOG, "in1");
		Element in2 = XmlUtil.getFirstElement(call, NS_MIR_LOG, "in2");
		Element in3 = XmlUtil.getFirstElement(call, NS_MIR_LOG, "in3");
		Element in4 = XmlUtil.getFirstElement(call, NS_MIR_LOG, "in4");

		SessionHandle handle = parseSessionHandle(in0);
		String in1S = XmlUtil.getNonNullElementValue(in1);
		String in2S = XmlUtil.getNonNullElementValue(in2);
		String in3S = XmlUtil.getNonNullElementValue(in3);
		String in4S = XmlUtil.getNonNullElementValue(in4);

		int i1 = Integer.parseInt(in1S);
		int i2 = Integer.parseInt(in2S);
		long i3 = Long.parseLong(in3S);
		int i4 = Integer.parseInt(in4S);

		try {
			LogEvent[] events = mimbLog.getNextEvents(handle, i1, i2, i3, i4);
			Element returnElm = XmlUtil.appendNewElement(response, NS_MIR_LOG, "getNextEventsResponse");
			returnElm.setAttribute("xmlns", NS_MIR_LOG.getUri());
			XmlUtil.addNamespaceAttribute(returnElm, SoapUtil.NS_XMLNS_XSI);

			if (events != null) {
				for (LogEvent e: events) {
					Element logEvent = XmlUtil.appendNewElement(returnElm, NS_MIR_LOG, "getNextEventsReturn");
					logEvent.setAttribute("xmlns:"+NS_SERVER_UTIL.getPrefix(), NS_SERVER_UTIL.getUri());
					printLogEvent(e, logEvent);
				}
			}
		} catch (LogException e) {
			throw new ServiceFaultException(e.getMessage(), e);
		} catch (AuthenticationException e) {
			throw new ServiceFaultException(e.getMessage(), e);
		} catch (AuthorizationException e) {
			throw new ServiceFaultException(e.getMessage(), e);
		}
	}

	/**
	 * <op:purgeLogEvents name="purgeLogEvents">
	 *		<functionParameter type="tns:SessionHandle" name="in0"/>
	 *		<functionParameter type="xsd:int" name="in1"/>
	 *	</op:purgeLogEvents>
	 */
	private void purgeEvents(Element call, Document response) throws ServiceFaultException, IOException
	{
		Element in0 = XmlUtil.getFirstElement(call, NS_MIR_LOG, "in0");
		Element in1 = XmlUtil.getFirstElement(call, NS_MIR_LOG, "in1");

		SessionHandle handle = parseSessionHandle(in0);
		String in1S = XmlUtil.getNonNullElementValue(in1);

		int i1 = Integer.parseInt(in1S);

		try {
			// Only a `LogException` is mapped to a fault here.
			mimbLog.purgeLogEvents(handle, i1);
			Element returnElm = XmlUtil.appendNewElement(response, NS_MIR_LOG, "purgeLogEventsResponse");
			returnElm.setAttribute("xmlns", NS_MIR_LOG.getUri());
		} catch (LogException e) {
			throw new ServiceFaultException(e.getMessage(), e);
		}
	}

	/**
	 * Builds a log event from its SOAP representation.
	 */
   	private LogEvent parseLogEvent(Element eventElm)
	{
		Element codeElm = XmlUtil.getFirstElement(eventElm, NS_SERVER_UTIL, "code");
		Element levelElm = XmlUtil.getFirstElement(eventElm, NS_SERVER_UTIL, "level");
		Element logObjectIdElm = XmlUtil.getFirstElement(eventElm, NS_SERVER_UTIL, "logObjectId");
		Element logObjectModelIdElm = XmlUtil.getFirstElement(eventElm, NS_SERVER_UTIL, "logObjectModelId");
		Element parametersElm = XmlUtil.getFirstElement(eventElm, NS_SERVER_UTIL, "parameters");
		Element sequenceNumberElm = XmlUtil.getFirstElement(eventElm, NS_SERVER_UTIL, "sequenceNumber");
		Element stackTraceElm = XmlUtil.getFirstElement(eventElm, NS_SERVER_UTIL, "stackTrace");
		Element textElm = XmlUtil.getFirstElement(eventElm, NS_SERVER_UTIL, "text");
		Element threadIdElm = XmlUtil.getFirstElement(eventElm, NS_SERVER_UTIL, "threadId");
		Element timeElm = XmlUtil.getFirstElement(eventElm, NS_SERVER_UTIL, "time");

		LogEvent le = new LogEvent();
		String code = XmlUtil.getNonNullElementValue(codeElm);
		String level = XmlUtil.getNonNullElementValue(levelElm);
		String logObjectId = XmlUtil.getNonNullElementValue(logObjectIdElm);
		String logObjectModelId = XmlUtil.getNonNullElementValue(logObjectModelIdElm);
		// Parameters are reduced to a one-element array holding the element's text.
		String parameters = XmlUtil.getNonNullElementValue(parametersElm);
		String sequenceNumber = XmlUtil.getNonNullElementValue(sequenceNumberElm);
		String stackTrace = XmlUtil.getNonNullElementValue(stackTraceElm);
		String text = XmlUtil.getNonNullElementValue(textElm);
		String threadId = XmlUtil.getNonNullElementValue(threadIdElm);
		String time = XmlUtil.getNonNullElementValue(timeElm);

		le.setCode(code);
		le.setLevel(Integer.parseInt(level));
		le.setLogObjectId(Integer.parseInt(logObjectId));
		le.setLogObjectModelId(Integer.parseInt(logObjectModelId));
		le.setParameters(new String[] {parameters});
		le.setSequenceNumber(Long.parseLong(sequenceNumber));
		// Any session sent by the client is dropped.
		le.setSessionId(null);
		le.setStackTrace(stackTrace);
		le.setText(text);
		le.setThreadId(threadId);
		le.setTime(Long.parseLong(time));

		return le;
	}

   	/**
   	 * <op:logEvents name="logEvents">
   	 *		<functionParameter type="tns:SessionHandle" name="in0"/>
   	 *		<functionParameter type="xsd:int" name="in1"/>
   	 *		<functionParameter type="tns:LogEvent" name="in2"/>
   	 *	</op:logEvents>
   	 */
	private void logEvents(Element call, Document response) throws ServiceFaultException, IOException
	{
		Element in0 = XmlUtil.getFirstElement(call, NS_MIR_LOG, "in0");
		Element in1 = XmlUtil.getFirstElement(call, NS_MIR_LOG, "in1");
		// All repeated `in2` elements are collected in document order.
		List<Element> in2 = XmlUtil.getChildElements(call, NS_MIR_LOG, "in2");

		SessionHandle handle = parseSessionHandle(in0);
		String in1S = XmlUtil.getNonNullElementValue(in1);

		int i1 = Integer.parseInt(in1S);
		// The array length equals the number of `in2` elements, so a call with none passes an
		// empty array.
		LogEvent[] logEvents = new LogEvent[in2.size()];

		int i = 0;
		for (Element ie: in2) {
			logEvents[i++] = parseLogEvent(ie);
		}

		try {
			mimbLog.logEvents(handle, i1, logEvents);
			Element returnElm = XmlUtil.appendNewElement(response, NS_MIR_LOG, "logEventsResponse");
			returnElm.setAttribute("xmlns", NS_MIR_LOG.getUri());
		} catch (LogException e) {
			throw new ServiceFaultException(e.getMessage(), e);
		} catch (AuthenticationException e) {
			throw new ServiceFaultException(e.getMessage(), e);
		}
	}
}
