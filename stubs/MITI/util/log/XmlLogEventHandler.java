/*
 * Stand-in for the logging library's XML event writer: one event, one line of XML.
 */
package MITI.util.log;

import MITI.server.services.common.LogEvent;
import MITI.util.DateUtil;
import MITI.util.text.MessageLiteral;

import java.io.IOException;
import java.io.OutputStream;

public class XmlLogEventHandler
{
	/**
	 * Writes the event as one Message element in UTF-8, ended by a newline. Attributes that are
	 * null are left out.
	 */
	public static void writeLogEventXml(LogEvent event, OutputStream os) throws IOException
	{
		StringBuilder line = new StringBuilder("<Message");
		appendAttribute(line, "type", MessageLiteral.convertLevelToText(event.getLevel()));
		appendAttribute(line, "timestamp", DateUtil.formatUtcDate(event.getTime()));
		appendAttribute(line, "code", event.getCode());
		appendAttribute(line, "threadId", event.getThreadId());
		appendAttribute(line, "stackTrace", event.getStackTrace());
		line.append('>').append(escape(event.getText())).append("</Message>\n");
		os.write(line.toString().getBytes("UTF-8"));
	}

	private static void appendAttribute(StringBuilder line, String name, String value)
	{
		if (value != null) {
			line.append(' ').append(name).append("=\"").append(escape(value)).append('"');
		}
	}

	/**
	 * Escapes markup and quotes, and line breaks and tabs as character references, so that the
	 * value stays inside the line and survives attribute normalization.
	 */
	private static String escape(String value)
	{
		if (value == null) {
			return "";
		}
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("\n", "&#10;").replace("\r", "&#13;").replace("\t", "&#9;");
	}
}
