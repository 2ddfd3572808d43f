// Stand-in for ksoap2's HttpTransportSE: a small SOAP 1.1 client over HttpURLConnection.
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {
    private final String url;
    private final int timeout;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    /** POSTs the envelope's request and puts the reply's body element, as a SoapObject, in bodyIn. */
    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        byte[] request = ((SoapSerializationEnvelope) envelope).toXml().getBytes("UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("SOAPAction", soapAction);
        connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        connection.setFixedLengthStreamingMode(request.length);
        OutputStream out = connection.getOutputStream();
        out.write(request);
        out.close();
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; in != null && (n = in.read(buffer)) != -1;) {
            reply.write(buffer, 0, n);
        }
        connection.disconnect();
        envelope.bodyIn = parseBody(reply.toByteArray());
    }

    private static Object parseBody(byte[] xml) throws XmlPullParserException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document doc = factory.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(xml));
            Element body = firstChild(firstChild(doc.getDocumentElement(), "Body"), null);
            // A fault, or a reply with no body element, leaves bodyIn null; ksoap2 puts a
            // SoapFault there instead.
            if (body == null || "Fault".equals(body.getLocalName())) {
                return null;
            }
            SoapObject result = new SoapObject(body.getNamespaceURI(), body.getLocalName());
            for (Node n = body.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    // Each child becomes its full text, with nested elements flattened into one
                    // String; ksoap2 builds nested SoapObjects and SoapPrimitives.
                    result.addProperty(n.getLocalName(), n.getTextContent());
                }
            }
            return result;
        } catch (Exception e) {
            throw new XmlPullParserException(String.valueOf(e));
        }
    }

    private static Element firstChild(Element parent, String localName) {
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        return null;
    }
}
