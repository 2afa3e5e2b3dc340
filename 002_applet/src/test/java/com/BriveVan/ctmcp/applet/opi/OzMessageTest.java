/*
 * Checks OzMessage's framing: a frame is a 4-byte length from intToBytes followed by the message
 * bytes. Maker must hold partial frames until they are complete, split several frames pushed in
 * one array, and give null when no whole frame is left.
 */
package com.BriveVan.ctmcp.applet.opi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

public class OzMessageTest {

	/**
	 * copyOf places the length prefix and pads with zeros up to the full frame size. arraycopy
	 * then fills the padding with the body.
	 */
	private static byte[] frame(String type, String arg) {
		byte[] body = new OzMessage(new OzMessage[] { new OzMessage(type), new OzMessage(arg) }).toByteString().toByteArray();
		byte[] frame = Arrays.copyOf(OzMessage.intToBytes(body.length), 4 + body.length);
		System.arraycopy(body, 0, frame, 4, body.length);
		return frame;
	}

	@Test
	public void aFrameSplitAcrossReadsAndTwoFramesInOneComeOutWhole() {
		OzMessage.Maker maker = new OzMessage.Maker();
		byte[] one = frame("stdout", "bonjour");
		// Three bytes do not yet hold the 4-byte length, and bytes 3 to 20 complete the length but
		// not the body. get stays null until the last push.
		maker.push(Arrays.copyOf(one, 3));
		assertNull(maker.get());
		maker.push(Arrays.copyOfRange(one, 3, 20));
		assertNull(maker.get());
		maker.push(Arrays.copyOfRange(one, 20, one.length));
		OzMessage msg = maker.get();
		assertEquals("stdout", msg.getChild(0).stringValue());
		assertEquals("bonjour", msg.getChild(1).stringValue());
		// Once a frame has been taken, nothing remains.
		assertNull(maker.get());

		byte[] two = frame("pong", "0");
		byte[] both = Arrays.copyOf(two, 2 * two.length);
		System.arraycopy(frame("pong", "1"), 0, both, two.length, two.length);
		// Two frames in one push come out in order, then null.
		maker.push(both);
		assertEquals("0", maker.get().getChild(1).stringValue());
		assertEquals("1", maker.get().getChild(1).stringValue());
		assertNull(maker.get());
	}

	@Test
	public void aNegativeIntComesBackAsSent() {
		OzMessage.Maker maker = new OzMessage.Maker();
		// Round trip of an int message: a negative value keeps its sign through the encoding.
		byte[] body = new OzMessage(-2).toByteString().toByteArray();
		maker.push(OzMessage.intToBytes(body.length));
		maker.push(body);
		assertEquals(-2, maker.get().intValue());
	}
}
