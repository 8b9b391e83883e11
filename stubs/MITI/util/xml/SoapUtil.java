/*
 * Stand-in for the utility library's SOAP constants and helpers.
 */
package MITI.util.xml;

import MITI.providers.log.LogServiceProvider;
import MITI.util.XmlUtil;

public class SoapUtil
{
	public static final XmlUtil.NsName NS_LOG = new XmlUtil.NsName(LogServiceProvider.NS_PREFIX, LogServiceProvider.NS_URL);
	public static final XmlUtil.NsName NS_COMMON = new XmlUtil.NsName("common", "urn:log-service:common");
	public static final XmlUtil.NsName NS_XMLNS_XSI = new XmlUtil.NsName("xsi", "http://www.w3.org/2001/XMLSchema-instance");

	/**
	 * Returns the number, 0 when the text is empty or not a number.
	 */
	public static int getInt(String text)
	{
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
