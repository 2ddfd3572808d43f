// Stand-in for ksoap2's deprecated AndroidHttpTransport: the same client as HttpTransportSE.
package org.ksoap2.transport;

public class AndroidHttpTransport extends HttpTransportSE {
    public AndroidHttpTransport(String url, int timeout) {
        super(url, timeout);
    }
}
