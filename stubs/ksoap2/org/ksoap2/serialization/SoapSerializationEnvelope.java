/*
 * Stand-in for ksoap2's SoapSerializationEnvelope (see org.ksoap2.SoapEnvelope): writes a
 * SoapObject request as the SOAP body and reads the reply body into SoapObject/SoapPrimitive.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** .NET style: the parameters are qualified by the method's namespace. */
    public boolean dotNet;
    private SoapObject bodyOut;
    private Object bodyIn;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = (SoapObject) soapObject;
    }

    /** The first child of the reply's method element: its result. */
    public Object getResponse() {
        SoapObject respuesta = (SoapObject) bodyIn;
        // With several children only the first comes back; ksoap2 returns them all in a Vector and
        // throws a stored SoapFault first.
        return respuesta.getPropertyCount() == 0 ? null : respuesta.getProperty(0);
    }

    @Override
    protected void writeBody(XmlSerializer xw) throws IOException {
        String ns = bodyOut.getNamespace();
        xw.setPrefix(dotNet ? "" : "n0", ns);
        xw.startTag(ns, bodyOut.getName());
        for (int i = 0; i < bodyOut.getPropertyCount(); i++) {
            String nombre = bodyOut.getPropertyName(i);
            Object valor = bodyOut.getProperty(i);
            xw.startTag(dotNet ? ns : "", nombre);
            if (valor == null)
                xw.attribute(XSI, "nil", "true");
            else
                xw.text(valor.toString());
            xw.endTag(dotNet ? ns : "", nombre);
        }
        xw.endTag(ns, bodyOut.getName());
    }

    @Override
    protected void parseBody(XmlPullParser p) throws IOException, XmlPullParserException {
        bodyIn = leer(p);
    }

    /**
     * An element with child elements becomes a SoapObject, one with text a SoapPrimitive and an
     * empty one an empty SoapObject.
     */
    private static Object leer(XmlPullParser p) throws IOException, XmlPullParserException {
        String ns = p.getNamespace(), nombre = p.getName();
        SoapObject objeto = null;
        StringBuilder texto = new StringBuilder();
        for (int ev = p.next(); ev != XmlPullParser.END_TAG; ev = p.next()) {
            if (ev == XmlPullParser.START_TAG) {
                if (objeto == null)
                    objeto = new SoapObject(ns, nombre);
                objeto.addProperty(p.getName(), leer(p));
            } else if (ev == XmlPullParser.TEXT) {
                texto.append(p.getText());
            }
        }
        if (objeto != null)
            return objeto;
        if (texto.toString().trim().length() > 0)
            return new SoapPrimitive(texto.toString());
        return new SoapObject(ns, nombre);
    }
}
