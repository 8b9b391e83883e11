/*
 * Stand-in for the SOAP server's base class of the providers it hosts.
 */
package MITI.sf.common;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class ServiceProvider
{
	public abstract void initProvider(ServiceProviderEnvironment env) throws ServiceFaultException;

	public abstract void deinit();

	/**
	 * Runs one service call element and appends the answer to the response document.
	 */
	public abstract void executeServiceCall(Element call, HttpServletRequest request, Document response, String wsdlURL) throws ServiceFaultException;

	public abstract String getName();
}
