/*
 * Represents a message as an integer, a byte string or an ordered list of child messages, and
 * converts it to and from a byte form where every integer is four bytes, low byte first.
 * toByteString writes the kind, then either the value, the string length and bytes, or the child
 * count followed by each child in turn. Maker reads the same layout back from a stream in which
 * each message is preceded by a four-byte payload length.
 */
package com.BriveVan.ctmcp.applet.opi;

import com.BriveVan.ctmcp.applet.opi.util.ByteString;
import com.BriveVan.ctmcp.applet.opi.util.ByteStringBuffer;

public class OzMessage {
	public static final int INT = 0;
	public static final int STRING = 1;
	public static final int COMPOSITE = 2;
	
	private int kind;
	
	/**
	 * Only the field matching kind is set; the others keep their defaults.
	 */
	private int _i;
	private ByteString _s;
	private OzMessage[] _m;
	
	public OzMessage(int i) {
		kind = INT;
		_i = i;
	}
	public OzMessage(String s) {
		kind = STRING;
		_s = new ByteString(s);
	}
	public OzMessage(ByteString s) {
		kind = STRING;
		_s = s;
	}
	public OzMessage(OzMessage[] m) {
		kind = COMPOSITE;
		_m = m;
	}
	
	public int getKind() {
		return kind;
	}
	
	public int intValue() {
		return _i;
	}
	
	public ByteString byteStringValue() {
		return _s;
	}
	
	/**
	 * Decodes the bytes with the platform default charset.
	 */
	public String stringValue() {
		return new String(_s.toByteArray());
	}

	public int getWidth() {
		return _m.length;
	}
	
	public OzMessage getChild(int i) {
		return _m[i];
	}
	
	public static class Maker {
		private ByteStringBuffer c;
		/**
		 * Payload length of the message being awaited, or -1 while its four-byte prefix is still
		 * unread; cur is the read offset shared by getInt and getString and is reset before each
		 * pass.
		 */
		private int length = -1; 
		private int cur = 0; 

		public Maker() {
			c = new ByteStringBuffer();
		}
		public void push(byte[] bs){
			c.add(bs);
		}
		public OzMessage get() {
			// Returns null until enough bytes arrive. Once four bytes are present, the prefix is
			// read and stripped, and the payload then waits until the buffer holds length bytes.
			// After parsing, the bytes from cur onward stay buffered as the start of the next
			// message.
			if (length == -1 && c.size() < 4)
				return null;
			if (length == -1) {
				byte[] bytes = c.toByteString().toByteArray();
				cur = 0;
				length = getInt(bytes);
				byte[] nt = new byte[bytes.length - 4];
				for (int i = 0; i < nt.length; i++) {
					nt[i] = bytes[i + 4]; 
				}
				c = new ByteStringBuffer();
				c.add(nt);
			}
			if (c.size() < length)
				return null;

			byte[] bs = c.toByteString().toByteArray();
			cur = 0;
			OzMessage result = get(bs);
			length = -1;
			byte[] nt = new byte[bs.length - cur];
			for (int i = 0; i < nt.length; i++) {
				nt[i] = bs[i + cur]; 
			}
			c = new ByteStringBuffer();
			c.add(nt);
			return result;
		}
		private OzMessage get(byte[] bs) {
			switch (getInt(bs)) {
			case INT: 
				return new OzMessage(getInt(bs));
			case STRING:
				int len = getInt(bs);
				if (len < 0 || len > bs.length - cur)
					return null;
				return new OzMessage(new ByteString(getString(bs, len)));
			case COMPOSITE:
				int width = getInt(bs);
				// Each child needs at least four bytes for its kind, so no more children than the
				// remaining bytes divided by four can fit.
				if (width < 0 || width > (bs.length - cur) / 4)
					return null;
				OzMessage[] children = new OzMessage[width];
				for (int i = 0; i < width; i++) {
					children[i] = get(bs);
				}
				return new OzMessage(children);
			default:
				return null;
			}
		}
		private int getInt(byte[] bs) {
			cur += 4;
			return bytesToInt(new byte[] {bs[cur - 4], bs[cur - 3], bs[cur - 2], bs[cur - 1]});
		}
		private byte[] getString(byte[] bs, int l) {
			byte[] r = new byte[l];
			for (int i = 0; i < l; i++)
				r[i] = bs[cur++];
			return r;
		}
	}
	
	private static void addInt(ByteStringBuffer sb, int i) {
		sb.add(intToBytes(i));
	}

	public static byte[] intToBytes(int i) {
		return new byte[] { (byte)i, (byte)(i >> 8), 
							(byte)(i >> 16), (byte)(i >> 24) };
	}

	public static int bytesToInt(byte[] bs) {
		int[] bbs = new int[4]; 
		for (int i = 0; i < 4; i++) {
			bbs[i] = bs[i] < 0 ? (bs[i] + 256) : bs[i];
		}
		// Unsigned bytes, low byte first: {44, 1, 0, 0} gives 44 + 256 = 300, and four bytes of
		// 255 wrap to -1, matching intToBytes.
		return bbs[0] + bbs[1] * 256 + bbs[2] * 65536 + bbs[3] * 16777216; 
	}
	
	private static void addString(ByteStringBuffer sb, ByteString s) {
		addInt(sb, s.length());
		sb.add(s);
	}
	
	/**
	 * The result carries no length prefix, so Maker.get expects one to be written before it.
	 */
	public ByteString toByteString() {
		ByteStringBuffer sb = new ByteStringBuffer();
		
		addInt(sb, kind);
		
		switch (kind) {
		case INT: 
			addInt(sb, _i);
			break;
		case STRING: 
			addString(sb, _s);
			break;
		case COMPOSITE: 
			addInt(sb, _m.length);
			for (int i = 0; i < _m.length; i++) {
				sb.add(_m[i].toByteString());
			}
			break;
		}
		
		return sb.toByteString();
	}

}
