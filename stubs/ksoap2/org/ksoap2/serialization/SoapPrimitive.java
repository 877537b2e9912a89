/*
 * Stand-in for ksoap2's SoapPrimitive (see org.ksoap2.SoapEnvelope): an element's text.
 */
package org.ksoap2.serialization;

public class SoapPrimitive {
    private final String value;

    /**
     * Holds only text; ksoap2's constructor also takes a namespace and a name.
     */
    public SoapPrimitive(String value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
