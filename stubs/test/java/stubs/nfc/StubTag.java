/*
 * Stand-in for an NFC tag, a device that Robolectric does not model: Robolectric shadows of
 * android.nfc.tech.Ndef and IsoDep that keep each tag's NDEF message, size and lock in memory,
 * so that what one screen writes can be read back. robolectric.properties registers them for the
 * tests and the launcher.
 */
package stubs.nfc;

import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.Ndef;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBasicTagTechnology;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class StubTag {
    // android.nfc.tech.TagTechnology's numbers for the two technologies.
    private static final int ISO_DEP = 3;
    private static final int NDEF = 6;

    private static final Map<String, StubTag> TAGS = new HashMap<String, StubTag>();
    private static int sNextId = 1;

    private NdefMessage mMessage;
    private final int mMaxSize;
    private boolean mWritable;
    private boolean mGoneBeforeIsoDep;

    private StubTag(int maxSize, boolean writable) {
        mMaxSize = maxSize;
        mWritable = writable;
    }

    /** A new blank tag of maxSize bytes, type 4 (NDEF over IsoDep). */
    public static Tag newTag(int maxSize, boolean writable) {
        byte[] id = {0x04, 0x7A, (byte) (sNextId >> 8), (byte) sNextId++};
        TAGS.put(Arrays.toString(id), new StubTag(maxSize, writable));
        Bundle ndef = new Bundle();
        ndef.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, maxSize);
        ndef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, writable ? Ndef.NDEF_MODE_READ_WRITE : Ndef.NDEF_MODE_READ_ONLY);
        ndef.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_4);
        return Tag.createMockTag(id, new int[] {ISO_DEP, NDEF}, new Bundle[] {new Bundle(), ndef}, 0L);
    }

    private static StubTag of(Tag tag) {
        return TAGS.get(Arrays.toString(tag.getId()));
    }

    /** What the tag holds now, or null while it is blank. */
    public static NdefMessage message(Tag tag) {
        return of(tag).mMessage;
    }

    public static boolean isWritable(Tag tag) {
        return of(tag).mWritable;
    }

    /** The tag is taken away once its NDEF message is written: its IsoDep commands fail. */
    public static void goneBeforeIsoDep(Tag tag) {
        of(tag).mGoneBeforeIsoDep = true;
    }

    @Implements(Ndef.class)
    public static class NdefShadow extends ShadowBasicTagTechnology {
        @RealObject
        private Ndef mNdef;

        @Implementation
        protected boolean isWritable() {
            // Reads the in-memory lock, so it turns false right after makeReadOnly or the IsoDep
            // lock, whereas the platform's Ndef.isWritable reports the card state recorded when
            // the tag was discovered.
            return of(mNdef.getTag()).mWritable;
        }

        @Implementation
        protected boolean canMakeReadOnly() {
            return isWritable();
        }

        @Implementation
        protected NdefMessage getNdefMessage() {
            // Neither this nor makeReadOnly checks for connect(), whereas the platform's Ndef
            // refuses these calls until the tag is connected.
            return message(mNdef.getTag());
        }

        @Implementation
        protected void writeNdefMessage(NdefMessage message) throws IOException {
            StubTag tag = of(mNdef.getTag());
            if (!isConnected()) {
                throw new IOException("Not connected");
            }
            if (!tag.mWritable) {
                throw new IOException("Tag is read-only");
            }
            if (message.getByteArrayLength() > tag.mMaxSize) {
                throw new IOException("Message is larger than the tag's " + tag.mMaxSize + " bytes");
            }
            tag.mMessage = message;
        }

        @Implementation
        protected boolean makeReadOnly() {
            of(mNdef.getTag()).mWritable = false;
            return true;
        }
    }

    /**
     * A type 4 tag's commands: selects answer 90 00, an UPDATE BINARY of FF at offset 0x0E of
     * the capability container (its NDEF write access byte) locks the tag, and the proprietary
     * class 0x90 commands answer 91 00.
     */
    @Implements(IsoDep.class)
    public static class IsoDepShadow extends ShadowBasicTagTechnology {
        @RealObject
        private IsoDep mIsoDep;

        @Implementation
        protected byte[] transceive(byte[] apdu) throws IOException {
            // Answers with fixed status words instead of a card's reply, and only the write-access
            // update below changes any state.
            if (!isConnected() || of(mIsoDep.getTag()).mGoneBeforeIsoDep) {
                throw new IOException("Not connected");
            }
            if (apdu[0] == (byte) 0x90) {
                return new byte[] {(byte) 0x91, 0x00};
            }
            if (apdu[1] == (byte) 0xD6 && apdu[2] == 0x00 && apdu[3] == 0x0E && apdu[5] == (byte) 0xFF) {
                of(mIsoDep.getTag()).mWritable = false;
            }
            return new byte[] {(byte) 0x90, 0x00};
        }
    }
}
