/*
 * Checks the LOGS message literals by their output: getMessage gives the bracketed global code
 * plus the filled-in text, and toString gives the plain text. generateLogEvent builds LogEvents,
 * log prints lines on System.err, and the texts come from a localization resource.
 */
package MITI.messages.LogServiceProvider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import MITI.server.services.common.LogEvent;
import MITI.util.text.MessageLiteral;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class LOGSTest
{
	@Test
	public void formatsMessagesWithCodeAndArguments()
	{
		assertEquals("[LOGS_3] Cannot find log file: /x.log", LOGS.CANT_FIND_LOG_FILE.getMessage("/x.log"));
		assertEquals("Wrong log handle: ../x", LOGS.WRONG_LOG_HANDLE.toString("../x"));
		assertEquals("LOGS_7", LOGS.ERR_OPERATION_FAILED.getGlobalCode());
	}

	@Test
	public void generatesLogEventsWithLevelParametersAndStackTrace()
	{
		// The throwable goes first and the message arguments follow; the event gets the plain
		// text, the global code and the arguments as given.
		LogEvent event = LOGS.CANT_REMOVE_LOG_FILE.generateLogEvent(new IllegalStateException("locked"), "/a.log");
		assertEquals("Cannot remove log file: /a.log", event.getText());
		assertEquals("LOGS_2", event.getCode());
		assertEquals(MessageLiteral.ERROR, event.getLevel());
		assertArrayEquals(new String[] {"/a.log"}, event.getParameters());
		assertTrue(event.getStackTrace(), event.getStackTrace().contains("IllegalStateException: locked"));

		assertNull(LOGS.ERR_NOT_IMPLEMENTED.generateLogEvent(null).getStackTrace());
	}

	@Test
	public void logsToDefaultLogger()
	{
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream oldErr = System.err;
		// The old System.err comes back in finally even if log throws, so later tests print to the
		// real stream.
		System.setErr(new PrintStream(err, true));
		try {
			LOGS.WRONG_EVENT_TIMESTAMP.log("soon");
			LOGS.ERR_NOT_IMPLEMENTED.log(new RuntimeException());
		} finally {
			System.setErr(oldErr);
		}
		assertTrue(err.toString(), err.toString().contains("DEBUG [LOGS_5] Wrong event time: soon"));
		assertTrue(err.toString(), err.toString().contains("ERROR [LOGS_8] "));
	}

	@Test
	public void takesTextsFromLocalizationResource()
	{
		// The German text shows that the resource replaces the text in both getMessage and
		// toString.
		assertEquals("[LOGS_8] Operation ist nicht implementiert.", LOGS.ERR_NOT_IMPLEMENTED.getMessage());
		assertEquals("Operation ist nicht implementiert.", LOGS.ERR_NOT_IMPLEMENTED.toString());
	}
}
