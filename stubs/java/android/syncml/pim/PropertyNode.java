/*
 * Stand-in for the old android.syncml.pim vCard API, which Android no longer ships:
 * one property of a vCard, its name, its decoded value and its TYPE parameters.
 */
package android.syncml.pim;

import java.util.LinkedHashSet;
import java.util.Set;

public class PropertyNode {
    public String propName;
    public String propValue;
    public Set<String> paramMap_TYPE = new LinkedHashSet<String>();

    /** The property as a vCard 2.1 line, without its line end. */
    public String encode() {
        StringBuilder sb = new StringBuilder(propName);
        for (String type : paramMap_TYPE) {
            sb.append(';').append(type);
        }
        return sb.append(':').append(propValue).toString();
    }

    @Override
    public String toString() {
        return "PropertyNode[" + encode() + "]";
    }
}
