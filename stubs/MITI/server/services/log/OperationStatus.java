/*
 * Stand-in for the log service's status of a process run.
 */
package MITI.server.services.log;

import MITI.server.services.common.LogEvent;

public class OperationStatus
{
	private LogEvent[] logEvents;
	private int operationId;
	private short statusCode;
	private boolean thereMoreLogEvents;

	public LogEvent[] getLogEvents()
	{
		return logEvents;
	}

	public void setLogEvents(LogEvent[] logEvents)
	{
		this.logEvents = logEvents;
	}

	public int getOperationId()
	{
		return operationId;
	}

	public void setOperationId(int operationId)
	{
		this.operationId = operationId;
	}

	public short getStatusCode()
	{
		return statusCode;
	}

	public void setStatusCode(short statusCode)
	{
		this.statusCode = statusCode;
	}

	public boolean isThereMoreLogEvents()
	{
		return thereMoreLogEvents;
	}

	public void setThereMoreLogEvents(boolean thereMoreLogEvents)
	{
		this.thereMoreLogEvents = thereMoreLogEvents;
	}
}
