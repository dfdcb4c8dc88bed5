/*
 * Stand-in for the old android.syncml.pim vCard API, which Android no longer ships:
 * thrown for text that holds no vCard.
 */
package android.syncml.pim.vcard;

public class VCardException extends Exception {
    public VCardException(String message) {
        super(message);
    }
}
