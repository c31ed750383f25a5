// Stand-in for ksoap2-android's PropertyInfo (not served by any registry): a named SOAP parameter
// that com.sytavel.Common.AndroidUtils writes into the request as <name>value</name>.
package org.ksoap2.serialization;

public class PropertyInfo {
    private String name;
    private Object value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
