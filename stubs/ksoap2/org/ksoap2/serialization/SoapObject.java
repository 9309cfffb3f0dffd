// Small replacement of ksoap2-android's org.ksoap2.serialization.SoapObject for this project (ksoap2 is not
// served here): a named element with ordered properties; a property is a String (a leaf's text) or a SoapObject.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    String namespace;
    String name;
    List<String> propertyNames = new ArrayList<>();
    List<Object> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        propertyNames.add(name);
        properties.add(value);
        return this;
    }

    public int getPropertyCount() {
        return properties.size();
    }

    public Object getProperty(int index) {
        return properties.get(index);
    }

    public String getPropertyAsString(String name) {
        int index = propertyNames.indexOf(name);
        if (index < 0) {
            throw new RuntimeException("illegal property: " + name);
        }
        return properties.get(index).toString();
    }
}
