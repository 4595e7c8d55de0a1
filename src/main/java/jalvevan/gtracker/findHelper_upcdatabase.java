/*
 * Fetches the UPC lookup reply as text through findHelperGetString and parses it into a DOM
 * Document. getXML is static while constructXMLFile needs an instance, and either step can give ""
 * or null, which the caller has to check.
 */
package jalvevan.gtracker;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * A stand-in for the online UPC database that findHelperGT.ofind asks, which the code does not
 * name: it asks a host of its own, www.upc-lookup.example (stubs/ serves it in the tests). The reply is XML:
 * <output><valid>..</valid><number>..</number><itemname>..</itemname><description>..</description></output>
 */
public class findHelper_upcdatabase {

	private static String vURL = "http://" + "www.upc-lookup.example" + "/xml.php?upc=";

	// the reply body, "" when there is none
	public static String getXML(String upc) {
		// The UPC goes into the query string as it is, with no URL encoding.
		String content = new findHelperGetString().run_get(vURL + upc);
		if (content == null) content = "";
		return content;
	}

	// null when the text is not XML
	public Document constructXMLFile(String xml) {
		try {
			// A new factory with default settings on each call; every exception, not only a parse
			// error, becomes null.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			return null;
		}
	}
}
