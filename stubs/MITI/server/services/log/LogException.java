/*
 * Stand-in for the log service's exception.
 */
package MITI.server.services.log;

public class LogException extends Exception
{
	public LogException(String message)
	{
		super(message);
	}

	public LogException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
