/*
 * Stand-in for the ksoap2 library (org.ksoap2), which no package registry serves. It holds only
 * the members the app calls: a SOAP 1.1 envelope with its outgoing header elements. The body is
 * written and read by SoapSerializationEnvelope; XML goes through kxml2.
 */
package org.ksoap2;

import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

public abstract class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    /** Elements written inside the SOAP Header, in order. */
    public Element[] headerOut;
    public final int version;

    protected SoapEnvelope(int version) {
        this.version = version;
    }

    public void write(XmlSerializer xw) throws IOException {
        xw.startDocument("UTF-8", null);
        xw.setPrefix("i", XSI);
        xw.setPrefix("v", ENV);
        xw.startTag(ENV, "Envelope");
        if (headerOut != null) {
            xw.startTag(ENV, "Header");
            for (Element e : headerOut)
                e.write(xw);
            xw.endTag(ENV, "Header");
        }
        xw.startTag(ENV, "Body");
        writeBody(xw);
        xw.endTag(ENV, "Body");
        xw.endTag(ENV, "Envelope");
        xw.endDocument();
    }

    /** Reads a reply envelope; a SOAP fault in its body throws an IOException with its text. */
    public void parse(XmlPullParser p) throws IOException, XmlPullParserException {
        p.nextTag();
        p.require(XmlPullParser.START_TAG, ENV, "Envelope");
        while (p.nextTag() == XmlPullParser.START_TAG) {
            if (p.getName().equals("Body") && ENV.equals(p.getNamespace())) {
                if (p.nextTag() == XmlPullParser.START_TAG) {
                    // A fault throws a plain IOException here. ksoap2 instead stores it as a
                    // SoapFault body, which getResponse throws.
                    if (p.getName().equals("Fault") && ENV.equals(p.getNamespace()))
                        throw new IOException("SOAP fault: " + leerFalla(p));
                    parseBody(p);
                }
                return;
            }
            // The reply's Header is skipped unread, unlike ksoap2, which keeps it in headerIn.
            saltar(p);
        }
    }

    protected abstract void writeBody(XmlSerializer xw) throws IOException;

    protected abstract void parseBody(XmlPullParser p) throws IOException, XmlPullParserException;

    private static String leerFalla(XmlPullParser p) throws IOException, XmlPullParserException {
        String texto = "";
        while (p.nextTag() == XmlPullParser.START_TAG) {
            if (p.getName().equals("faultstring"))
                texto = p.nextText();
            else
                saltar(p);
        }
        return texto;
    }

    private static void saltar(XmlPullParser p) throws IOException, XmlPullParserException {
        for (int nivel = 1; nivel > 0; ) {
            int ev = p.next();
            if (ev == XmlPullParser.START_TAG) nivel++;
            else if (ev == XmlPullParser.END_TAG) nivel--;
        }
    }
}
