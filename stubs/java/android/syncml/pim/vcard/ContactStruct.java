/*
 * Stand-in for the old android.syncml.pim vCard API, which Android no longer ships:
 * the contact that VCardComposer writes as a vCard.
 */
package android.syncml.pim.vcard;

import java.util.ArrayList;
import java.util.List;

public class ContactStruct {
    public String displayName;
    public String prefixName;
    public String familyName;
    public String midName;
    public String givenName;
    public String sufixName;

    /** Phones, then e-mails and postal addresses, each as {kind, type, data}. */
    final List<Object[]> entries = new ArrayList<Object[]>();

    /** kind 0 is a phone; type is a ContactsContract Phone.TYPE. */
    public void addPhone(int type, String data, String label, boolean isPrimary) {
        entries.add(new Object[] {0, type, data});
    }

    /** kind is Contacts.KIND_EMAIL (1) or KIND_POSTAL (2); type is 1 home, 2 work, 3 other. */
    public void addContactmethod(int kind, int type, String data, String label, boolean isPrimary) {
        entries.add(new Object[] {kind, type, data});
    }
}
