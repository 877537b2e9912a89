/*
 * Stand-in for ksoap2's HttpTransportSE (see org.ksoap2.SoapEnvelope): POSTs the envelope with its
 * SOAPAction header and reads the reply into it. An HTTP error or a SOAP fault throws.
 */
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransportSE {
    private final String url;
    private final int timeout;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        ByteArrayOutputStream cuerpo = new ByteArrayOutputStream();
        KXmlSerializer xw = new KXmlSerializer();
        xw.setOutput(cuerpo, "UTF-8");
        envelope.write(xw);
        xw.flush();

        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setConnectTimeout(timeout);
        con.setReadTimeout(timeout);
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        // The Content-Type here is always text/xml and the SOAPAction header is always sent, while
        // ksoap2 sends application/soap+xml and no SOAPAction for a SOAP 1.2 envelope.
        con.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        con.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        try (OutputStream os = con.getOutputStream()) {
            cuerpo.writeTo(os);
        }
        int codigo = con.getResponseCode();
        InputStream in = codigo >= 400 ? con.getErrorStream() : con.getInputStream();
        if (in == null)
            throw new IOException("HTTP " + codigo);
        try (InputStream leido = in) {
            KXmlParser p = new KXmlParser();
            p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            p.setInput(leido, null);
            envelope.parse(p);
        } finally {
            con.disconnect();
        }
        if (codigo >= 400)
            throw new IOException("HTTP " + codigo);
    }
}
