/*
 * Stand-in for the old android.syncml.pim vCard API, which Android no longer ships:
 * reads vCard text into a VDataBuilder, handing the syntax to the vinnie parser.
 */
package android.syncml.pim.vcard;

import android.syncml.pim.PropertyNode;
import android.syncml.pim.VDataBuilder;
import android.syncml.pim.VNode;

import com.github.mangstadt.vinnie.VObjectProperty;
import com.github.mangstadt.vinnie.io.Context;
import com.github.mangstadt.vinnie.io.SyntaxRules;
import com.github.mangstadt.vinnie.io.VObjectDataAdapter;
import com.github.mangstadt.vinnie.io.VObjectReader;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.List;

public class VCardParser {

    /** Adds one VNode per vCard in data; throws VCardException when data holds none. */
    public boolean parse(String data, String charset, final VDataBuilder builder)
            throws VCardException, IOException {
        if (data == null) {
            throw new VCardException("No vCard text");
        }
        final int before = builder.vNodeList.size();
        VObjectReader reader = new VObjectReader(new StringReader(data), SyntaxRules.vcard());
        reader.setDefaultQuotedPrintableCharset(Charset.forName(charset));
        try {
            reader.parse(new VObjectDataAdapter() {
                private VNode mNode;

                @Override
                public void onComponentBegin(String name, Context context) {
                    if ("VCARD".equalsIgnoreCase(name)) {
                        mNode = new VNode();
                        builder.vNodeList.add(mNode);
                    }
                }

                @Override
                public void onComponentEnd(String name, Context context) {
                    if ("VCARD".equalsIgnoreCase(name)) {
                        mNode = null;
                    }
                }

                @Override
                public void onProperty(VObjectProperty property, Context context) {
                    if (mNode == null) {
                        return;
                    }
                    PropertyNode prop = new PropertyNode();
                    prop.propName = property.getName().toUpperCase();
                    prop.propValue = property.getValue();
                    // vCard 2.1 writes types bare ("TEL;CELL:"), later versions as TYPE=CELL.
                    addTypes(prop, property.getParameters().get(null));
                    addTypes(prop, property.getParameters().get("TYPE"));
                    mNode.propList.add(prop);
                }
            });
        } finally {
            reader.close();
        }
        if (builder.vNodeList.size() == before) {
            throw new VCardException("No vCard found");
        }
        return true;
    }

    private static void addTypes(PropertyNode prop, List<String> types) {
        if (types == null) {
            return;
        }
        for (String type : types) {
            for (String t : type.split(",")) {
                prop.paramMap_TYPE.add(t.trim().toUpperCase());
            }
        }
    }
}
