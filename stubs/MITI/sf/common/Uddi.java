/*
 * Stand-in for the SOAP server's registry of the providers it hosts.
 */
package MITI.sf.common;

import java.util.HashMap;

public class Uddi
{
	private static final HashMap<String, ServiceProvider> providers = new HashMap<String, ServiceProvider>();

	/**
	 * Registers the provider under its getName().
	 */
	public static synchronized void registerServiceProvider(ServiceProvider provider)
	{
		providers.put(provider.getName(), provider);
	}

	public static synchronized ServiceProvider getServiceProvider(String name)
	{
		return providers.get(name);
	}
}
