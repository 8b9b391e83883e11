/*
 * Stand-in for the server's log event bean.
 */
package MITI.server.services.common;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LogEvent
{
	private String code;
	private int level;
	private int logObjectId;
	private int logObjectModelId;
	private String[] parameters;
	private long sequenceNumber;
	private String sessionId;
	private String stackTrace;
	private String text;
	private String threadId;
	private long time;

	public LogEvent()
	{
	}

	public LogEvent(String text, int level, String code, String sessionId)
	{
		this.text = text;
		this.level = level;
		this.code = code;
		this.sessionId = sessionId;
	}

	public String getCode()
	{
		return code;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public int getLevel()
	{
		return level;
	}

	public void setLevel(int level)
	{
		this.level = level;
	}

	public int getLogObjectId()
	{
		return logObjectId;
	}

	public void setLogObjectId(int logObjectId)
	{
		this.logObjectId = logObjectId;
	}

	public int getLogObjectModelId()
	{
		return logObjectModelId;
	}

	public void setLogObjectModelId(int logObjectModelId)
	{
		this.logObjectModelId = logObjectModelId;
	}

	public String[] getParameters()
	{
		return parameters;
	}

	public void setParameters(String[] parameters)
	{
		this.parameters = parameters;
	}

	public long getSequenceNumber()
	{
		return sequenceNumber;
	}

	public void setSequenceNumber(long sequenceNumber)
	{
		this.sequenceNumber = sequenceNumber;
	}

	public String getSessionId()
	{
		return sessionId;
	}

	public void setSessionId(String sessionId)
	{
		this.sessionId = sessionId;
	}

	public String getStackTrace()
	{
		return stackTrace;
	}

	public void setStackTrace(String stackTrace)
	{
		this.stackTrace = stackTrace;
	}

	/**
	 * Stores the printed stack trace of the throwable.
	 */
	public void setStackTrace(Throwable cause)
	{
		StringWriter trace = new StringWriter();
		cause.printStackTrace(new PrintWriter(trace));
		this.stackTrace = trace.toString();
	}

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public String getThreadId()
	{
		return threadId;
	}

	public void setThreadId(String threadId)
	{
		this.threadId = threadId;
	}

	public long getTime()
	{
		return time;
	}

	public void setTime(long time)
	{
		this.time = time;
	}
}
