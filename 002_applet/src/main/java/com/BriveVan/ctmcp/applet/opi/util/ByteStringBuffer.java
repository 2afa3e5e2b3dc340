package com.BriveVan.ctmcp.applet.opi.util;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * A simple byte buffer similar to the StringBuffer to hold an unbounded amount
 * of ByteStrings or single bytes whose length can be retrieved in constant
 * time complexity. All these tokens can be combined into one big token.
 */
public class ByteStringBuffer {

    private List<byte[]> content;
    /**
     * Running total of all added bytes, kept so size() stays constant time.
     */
    private int length;

    public ByteStringBuffer() {
        length = 0;
        content = new LinkedList<byte[]>();
    }

    public void add(ByteString bs) {
        content.add(bs.toByteArray());
        length += bs.length();
    }

    public void add(byte[] bs) {
        // The array is kept by reference, so altering it after adding changes the combined result
        // without updating the length.
        content.add(bs);
        length += bs.length;
    }

    public void add(byte b) {
        byte[] t = { b };
        content.add(t);
        length++;
    }

    /**
     * Copies every stored chunk in insertion order into one array sized by the running length; an
     * empty buffer gives a zero-length token.
     */
    public ByteString toByteString() {
        byte[] t = new byte[length];
        byte[] t2;
        int cur = 0;
        int i;
        ListIterator<byte[]> li = content.listIterator();
        while (li.hasNext()) {
            t2 = li.next();
            for (i = 0; i < t2.length; i++) {
                t[cur + i] = t2[i];
            }
            cur += t2.length;
        }
        return new ByteString(t);
    }

    public int size() {
        return length;
    }
}
