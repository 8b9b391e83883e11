/*
 * Stand-in for the logging library's logger: writes each event as one line to standard error.
 */
package MITI.util.log;

import MITI.server.services.common.LogEvent;
import MITI.util.text.MessageLiteral;

public class MIRLogger
{
	private static final MIRLogger defaultLogger = new MIRLogger();

	public static MIRLogger getLogger()
	{
		return defaultLogger;
	}

	public void log(LogEvent event)
	{
		System.err.println(MessageLiteral.convertLevelToText(event.getLevel()) + " [" + event.getCode() + "] " + event.getText());
	}
}
