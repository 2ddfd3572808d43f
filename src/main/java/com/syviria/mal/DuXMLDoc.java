/*
 * Turns a server reply into three strings for AccessControl's handler. Error replies (null, "-1",
 * "-2") become codes in slot 0. Any other reply is decrypted, parsed, and its CurrTimeStamp,
 * StartTimeStamp and EndTimeStamp values go into slots 0 to 2; a parse failure returns null.
 */
package com.syviria.mal;

import java.io.StringReader;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class DuXMLDoc {

	public static String[] xmlElemnetsPics(String smlDoc) {
		// For error codes only slot 0 is set; on success, elements missing from the reply leave
		// their slots null.
		String[] strs = new String[3];
		if (smlDoc == null) {
			strs[0] = "0";// A connection exception occurs
		} else if (smlDoc.equals("-1")) {
			strs[0] = "-1";// The SDK key can not be used
		} else if (smlDoc.equals("-2")) {
			strs[0] = "-2";// The SDK has expired
		} else {
			// Undecodable input gives "" or "wrong", which fails to parse and yields null.
			String s = Cryption.decryption(smlDoc);
			StringReader read = new StringReader(s);

			InputSource source = new InputSource(read);

			SAXBuilder sb = new SAXBuilder();
			// never resolve external entities
			sb.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			try {

				Document doc = sb.build(source);
				Element Root = doc.getRootElement();

				List rootChildren = Root.getChildren();

				for (int i = 0; i < rootChildren.size(); i++) {
					Element child = (Element) rootChildren.get(i);
					String name = child.getName();
					if (name.equals("CurrTimeStamp")) {
						strs[0] = child.getValue();
					}
					if (name.equals("StartTimeStamp")) {
						strs[1] = child.getValue();
					}
					if (name.equals("EndTimeStamp")) {
						strs[2] = child.getValue();
					}
				}
			} catch (JDOMException e) {
				e.printStackTrace();
				// A null result makes the AccessControl handler clear the flag without calling its
				// listener.
				strs = null;
			} catch (Exception e) {
				e.printStackTrace();
				strs = null;
			}
		}
		return strs;
	}

}
