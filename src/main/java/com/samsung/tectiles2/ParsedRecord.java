package com.samsung.tectiles2;

/**
 * Returned by NdefMessageParser. getType decides which concrete record class to cast to.
 */
public interface ParsedRecord {

    /**
     * Plain text.
     */
    public final static int TYPE_TEXT = 0x1;

    /**
     * A URI.
     */
    public final static int TYPE_URI = 0x2;

    /**
     * Gets the type of the parsed record, for example {@link #TYPE_TEXT} or
     * {@link #TYPE_URI}.
     */
    public int getType();
}
