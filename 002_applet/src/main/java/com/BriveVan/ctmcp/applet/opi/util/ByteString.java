package com.BriveVan.ctmcp.applet.opi.util;

/**
 * A simple class to hold a byte array as a token
 * 
 */
public class ByteString {

    private byte[] content;

    public ByteString(byte[] t) {
        // The array is stored by reference, not copied, so later changes by the caller show
        // through this token.
        content = t;
    }

    /**
     * Creates a ByteString from a String using String.getBytes() to get the
     * byte[]
     * 
     * @param s
     *            String for the ByteString content
     */
    public ByteString(
       String s
    ) {
        // Uses the platform default charset, so the same text can give different bytes on
        // different systems.
        content = s.getBytes();
    }

    public byte[] toByteArray() {
        return content;
    }

    public int length() {
        return content.length;
    }
}
