/*
 * Stand-in for the old android.syncml.pim vCard API, which Android no longer ships:
 * writes a ContactStruct as vCard 2.1 text, CRLF lines, none folded.
 */
package android.syncml.pim.vcard;

import java.nio.charset.StandardCharsets;

public class VCardComposer {
    public static final int VERSION_VCARD21_INT = 1;

    private static final String[] PROP_NAMES = {"TEL", "EMAIL", "ADR"};
    // Types by kind (phone, e-mail, postal), indexed by the ContactsContract type.
    private static final String[][] TYPES = {
        {null, "HOME", "CELL", "WORK", "WORK;FAX", "HOME;FAX", "PAGER", "OTHER"},
        {null, "HOME", "WORK", "OTHER", "CELL"},
        {null, "HOME", "WORK", "OTHER"}};

    public String createVCard(ContactStruct struct, int vcardType) throws VCardException {
        // This stub throws for every version but 2.1, unlike the old Android VCardComposer, which
        // also wrote vCard 3.0 when given its VERSION_VCARD30_INT type.
        if (vcardType != VERSION_VCARD21_INT) {
            throw new VCardException("Only vCard 2.1 is written");
        }
        StringBuilder sb = new StringBuilder("BEGIN:VCARD\r\nVERSION:2.1\r\n");
        appendLine(sb, "N", escape(struct.familyName) + ";" + escape(struct.givenName) + ";"
                + escape(struct.midName) + ";" + escape(struct.prefixName) + ";"
                + escape(struct.sufixName));
        appendLine(sb, "FN", nonNull(struct.displayName));
        for (Object[] entry : struct.entries) {
            int kind = (Integer) entry[0];
            int type = (Integer) entry[1];
            String name = PROP_NAMES[kind];
            if (type > 0 && type < TYPES[kind].length) {
                name += ";" + TYPES[kind][type];
            }
            String value = nonNull((String) entry[2]);
            appendLine(sb, name, kind == 2 ? ";;" + escape(value) + ";;;;" : value);
        }
        return sb.append("END:VCARD\r\n").toString();
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    private static String escape(String s) {
        return nonNull(s).replace(";", "\\;");
    }

    /** Values with line breaks or non-ASCII text go as quoted-printable UTF-8. */
    private static void appendLine(StringBuilder sb, String name, String value) {
        if (value.matches("[\\x20-\\x7E]*")) {
            sb.append(name).append(':').append(value).append("\r\n");
            return;
        }
        sb.append(name).append(";ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:");
        for (byte b : value.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xFF;
            if (c >= 0x21 && c <= 0x7E && c != '=') {
                sb.append((char) c);
            } else {
                sb.append(String.format("=%02X", c));
            }
        }
        sb.append("\r\n");
    }
}
