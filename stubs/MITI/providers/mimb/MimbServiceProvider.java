/*
 * Stand-in for the provider that runs processes. Its own service calls are not rebuilt; it keeps
 * what the log service asks of it: where process N logs (the handle /N.log in the log folder) and
 * whether a run of it has finished, which finishProcess records.
 */
package MITI.providers.mimb;

import MITI.messages.SfCommon.SFCM;
import MITI.sf.common.ServiceFaultException;
import MITI.sf.common.ServiceProvider;
import MITI.sf.common.ServiceProviderEnvironment;
import MITI.web.common.config.MetaIntegrationConfiguration;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MimbServiceProvider extends ServiceProvider
{
	private HashSet<String> completedExecutions = new HashSet<String>();
	private HashMap<String, Boolean> successful = new HashMap<String, Boolean>();

	public void initProvider(ServiceProviderEnvironment env)
	{
	}

	public void deinit()
	{
	}

	public void executeServiceCall(Element call, HttpServletRequest request, Document response, String wsdlURL) throws ServiceFaultException
	{
		throw new ServiceFaultException(SFCM.UNKNOWN_SERVICE.getMessage(call.getLocalName()));
	}

	public String getName()
	{
		return getClass().getSimpleName();
	}

	public String getLogHandle(String processHandle)
	{
		return "/" + processHandle + ".log";
	}

	public File getLogFile(String processHandle) throws ServiceFaultException
	{
		return MetaIntegrationConfiguration.getDataFile("logs/mimb" + getLogHandle(processHandle));
	}

	/**
	 * Records that the execution of the process has ended.
	 */
	public synchronized void finishProcess(String processHandle, int executionId, boolean successful)
	{
		completedExecutions.add(processHandle + "#" + executionId);
		this.successful.put(processHandle, successful);
	}

	public synchronized boolean isMimbProcessCompleted(String processHandle, int executionId)
	{
		return completedExecutions.contains(processHandle + "#" + executionId);
	}

	public synchronized boolean isMimbProcessSuccessful(String processHandle)
	{
		return Boolean.TRUE.equals(successful.get(processHandle));
	}
}
