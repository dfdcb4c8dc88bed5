/*
 * Caps a field at a byte count in one charset. Each edit is measured against the text left around
 * it, and the inserted part is trimmed from its end until it fits.
 */
package com.samsung.tectiles2;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps a field's text within maxBytes in the given charset. What is typed or pasted is cut to
 * the part that still fits.
 */
public class ByteLengthFilter implements InputFilter {
    private final int mMaxBytes;
    private final String mCharset;

    public ByteLengthFilter(int maxBytes, String charsetName) {
        mMaxBytes = maxBytes;
        mCharset = charsetName;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
            int dstart, int dend) {
        String kept = dest.subSequence(0, dstart).toString()
                + dest.subSequence(dend, dest.length()).toString();
        int room = mMaxBytes - TectileUtil.getBytesOfString(kept, mCharset);
        int keep = end;
        // Example with 80 bytes in KSC5601: 79 bytes are kept, so room is 1, and a two-Hangul
        // paste of 4 bytes shrinks to 2 bytes, then to 0, so nothing is added.
        while (keep > start
                && TectileUtil.getBytesOfString(source.subSequence(start, keep).toString(), mCharset) > room) {
            keep--;
        }
        // null accepts the input as it is.
        return keep == end ? null : source.subSequence(start, keep);
    }
}
