package com.samsung.tectiles2;

import android.nfc.NdefRecord;

import com.google.common.base.Preconditions;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * Parses a well-known NDEF Text record into its language code and text. Both are always non-null
 * once built.
 */
public class TextRecord implements ParsedRecord {
    private final String mText;
    private final String mLanguageCode;

    private TextRecord(String languageCode, String text) {
        mLanguageCode = Preconditions.checkNotNull(languageCode);
        mText = Preconditions.checkNotNull(text);
    }

    
    /**
     * Every rejection from parse surfaces as IllegalArgumentException, including an unsupported
     * encoding, so this catch covers all of them.
     */
    public static boolean isText(NdefRecord record) {
        try {
            parse(record);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public int getType() {
        return TYPE_TEXT;
    }

    
    public static TextRecord parse(NdefRecord record) {
    	Preconditions.checkArgument(record.getTnf() == NdefRecord.TNF_WELL_KNOWN);
        Preconditions.checkArgument(Arrays.equals(record.getType(), NdefRecord.RTD_TEXT));
        try {
            byte[] payload = record.getPayload();
            Preconditions.checkArgument(payload != null && payload.length > 0);
            
            /*
             * payload[0] contains the "Status Byte Format" for this NDEF
             * record.
             * 
             * bit7 is the Text Encoding Field.
             * 
             * if (Bit_7 == 0): The text is encoded in UTF-8 if (Bit_7 == 1):
             * The text is encoded in UTF16
             * 
             * Bit_6 is reserved for future use and must be set to zero.
             * 
             * Bits 5 to 0 are the length of the IANA language code.
             */
            String textEncoding = ((payload[0] & 0200) == 0) ? "UTF-8" : "UTF-16";
            
            // The low six bits give a code length of 0 to 63. Bit 6 is ignored, not rejected.
            // Example: status 0x02 means UTF-8 with a 2-byte code, so the text starts at index 3.
            int languageCodeLength = payload[0] & 0077;
            // The code must fit after the status byte. The text itself may be empty.
            Preconditions.checkArgument(languageCodeLength + 1 <= payload.length);
            String languageCode = new String(payload, 1, languageCodeLength, "US-ASCII");
            String text = new String(payload, languageCodeLength + 1, payload.length
                    - languageCodeLength - 1, textEncoding);
            
            return new TextRecord(languageCode, text);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getLanguageCode() {
        return mLanguageCode;
    }

    public String getText() {
        return mText;
    }
}
