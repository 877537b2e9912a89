/*
 * Stand-in for ksoap2's SoapObject (see org.ksoap2.SoapEnvelope): a named element with ordered,
 * named properties. The strict getters throw on a missing name; the Safely ones give "".
 */
package org.ksoap2.serialization;

import java.util.ArrayList;

public class SoapObject {
    private final String namespace;
    private final String name;
    private final ArrayList<String> nombres = new ArrayList<>();
    private final ArrayList<Object> valores = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public SoapObject addProperty(String name, Object value) {
        nombres.add(name);
        valores.add(value);
        return this;
    }

    public int getPropertyCount() {
        return valores.size();
    }

    public String getPropertyName(int index) {
        return nombres.get(index);
    }

    public Object getProperty(int index) {
        return valores.get(index);
    }

    public Object getProperty(String name) {
        int i = nombres.indexOf(name);
        if (i < 0)
            throw new RuntimeException("illegal property: " + name);
        return valores.get(i);
    }

    public String getPropertyAsString(int index) {
        return getProperty(index).toString();
    }

    public String getPropertyAsString(String name) {
        return getProperty(name).toString();
    }

    public String getPropertySafelyAsString(String name) {
        int i = nombres.indexOf(name);
        return i < 0 || valores.get(i) == null ? "" : valores.get(i).toString();
    }

    public String getPrimitivePropertySafelyAsString(String name) {
        int i = nombres.indexOf(name);
        return i >= 0 && valores.get(i) instanceof SoapPrimitive ? valores.get(i).toString() : "";
    }

    @Override
    public String toString() {
        // Always opens with "anyType"; ksoap2's SoapObject opens with the object's own name.
        StringBuilder sb = new StringBuilder("anyType{");
        for (int i = 0; i < valores.size(); i++)
            sb.append(nombres.get(i)).append('=').append(valores.get(i)).append("; ");
        return sb.append('}').toString();
    }
}
