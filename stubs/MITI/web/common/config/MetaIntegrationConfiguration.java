/*
 * Stand-in for the server's configuration: the data folder is the system property miti.data.dir,
 * or the working folder when it is unset.
 */
package MITI.web.common.config;

import java.io.File;

public class MetaIntegrationConfiguration
{
	public static File getDataFile(String path)
	{
		return new File(System.getProperty("miti.data.dir", System.getProperty("user.dir")), path);
	}
}
