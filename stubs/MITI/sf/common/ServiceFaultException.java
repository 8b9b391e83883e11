/*
 * Stand-in for the SOAP server's fault exception, which this project does not hold.
 */
package MITI.sf.common;

public class ServiceFaultException extends Exception
{
	public ServiceFaultException(String message)
	{
		super(message);
	}

	public ServiceFaultException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
