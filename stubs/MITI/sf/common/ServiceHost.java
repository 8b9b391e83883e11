/*
 * Stand-in for the SOAP server that hosts the providers. It registers and inits the log provider
 * and the process provider, runs each call file named on its command line (one service call
 * element, as the server takes it out of the SOAP body) through the log provider, prints each
 * response, or the message of a fault, and deinits both.
 */
package MITI.sf.common;

import MITI.providers.log.LogServiceProvider;
import MITI.providers.mimb.MimbServiceProvider;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ServiceHost
{
	public static void main(String[] args) throws Exception
	{
		LogServiceProvider logProvider = new LogServiceProvider();
		MimbServiceProvider mimbProvider = new MimbServiceProvider();
		Uddi.registerServiceProvider(logProvider);
		Uddi.registerServiceProvider(mimbProvider);

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

		try {
			logProvider.initProvider(new ServiceProviderEnvironment());
			mimbProvider.initProvider(new ServiceProviderEnvironment());
			for (String name : args) {
				System.out.println("== " + name);
				try {
					Element call = builder.parse(new File(name)).getDocumentElement();
					Document response = builder.newDocument();
					logProvider.executeServiceCall(call, null, response, null);
					transformer.transform(new DOMSource(response), new StreamResult(System.out));
					System.out.println();
				} catch (Exception e) {
					System.out.println("Fault: " + e.getMessage());
				}
			}
		} finally {
			logProvider.deinit();
			mimbProvider.deinit();
		}
	}
}
