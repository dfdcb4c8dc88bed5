/*
 * Goes through the message's records in order and keeps each as a UriRecord or TextRecord, trying
 * URI first; the result is empty when no record is either.
 */
package com.samsung.tectiles2;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a message into its URI and text records. Any other record, such as the empty one that
 * ResetTagActivity writes, is left out.
 */
public class NdefMessageParser {

    public static List<ParsedRecord> parse(NdefMessage message) {
        List<ParsedRecord> records = new ArrayList<ParsedRecord>();
        for (NdefRecord record : message.getRecords()) {
            if (UriRecord.isUri(record)) {
                records.add(UriRecord.parse(record));
            } else if (TextRecord.isText(record)) {
                records.add(TextRecord.parse(record));
            }
        }
        return records;
    }
}
