/*
 * Wraps the Uri of a record whose type is well-known with RTD_URI. parse checks both and lets
 * NdefRecord.toUri build the Uri.
 */
package com.samsung.tectiles2;

import android.net.Uri;
import android.nfc.NdefRecord;

import com.google.common.base.Preconditions;

import java.util.Arrays;

/**
 * Parses a well-known NDEF URI record: a prefix code byte, then the rest of the URI.
 */
public class UriRecord implements ParsedRecord {
    private final Uri mUri;

    private UriRecord(Uri uri) {
        mUri = Preconditions.checkNotNull(uri);
    }

    public static boolean isUri(NdefRecord record) {
        // isUri answers by parsing: a failed checkArgument throws IllegalArgumentException, which
        // means false, and the parsed result is thrown away.
        try {
            parse(record);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public int getType() {
        return TYPE_URI;
    }

    public static UriRecord parse(NdefRecord record) {
        Preconditions.checkArgument(record.getTnf() == NdefRecord.TNF_WELL_KNOWN);
        Preconditions.checkArgument(Arrays.equals(record.getType(), NdefRecord.RTD_URI));
        // toUri expands the prefix code in payload[0] and appends the UTF-8 rest.
        return new UriRecord(record.toUri());
    }

    public Uri getUri() {
        return mUri;
    }
}
