// Stand-in for ksoap2's SoapSerializationEnvelope: writes the request element as a SOAP 1.1 body.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /** The whole request document for {@link #bodyOut}. */
    public String toXml() {
        SoapObject request = (SoapObject) bodyOut;
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<v:Envelope xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\"")
                .append(" xmlns:d=\"http://www.w3.org/2001/XMLSchema\"")
                .append(" xmlns:c=\"").append(ENC).append("\" xmlns:v=\"").append(ENV).append("\">")
                .append("<v:Header /><v:Body>");
        String ns = dotNet ? " xmlns=\"" + request.getNamespace() + "\"" : "";
        String tag = dotNet ? request.getName() : "n0:" + request.getName();
        sb.append('<').append(tag).append(dotNet ? ns : " xmlns:n0=\"" + request.getNamespace() + "\"").append('>');
        for (int i = 0; i < request.getPropertyCount(); i++) {
            Object value = request.getProperty(i);
            // Only Integer gets d:int; any other value, a nested SoapObject too, is written as
            // String.valueOf text typed d:string, where ksoap2 writes nested objects as elements.
            String type = value instanceof Integer ? "d:int" : "d:string";
            sb.append('<').append(request.getPropertyName(i)).append(" i:type=\"").append(type).append("\">")
                    .append(escape(String.valueOf(value))).append("</").append(request.getPropertyName(i)).append('>');
        }
        sb.append("</").append(tag).append("></v:Body></v:Envelope>");
        return sb.toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
