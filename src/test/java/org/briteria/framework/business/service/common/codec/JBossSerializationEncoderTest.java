/*
 * Runs the encoder through an EncoderEmbedder, with no channel, and checks the frame layout that
 * the Example server decodes: a 4-byte length followed by the JBoss-serialized object.
 */
package org.briteria.framework.business.service.common.codec;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBufferInputStream;
import org.jboss.netty.handler.codec.embedder.EncoderEmbedder;
import org.jboss.serial.io.JBossObjectInputStream;
import org.junit.Test;

public class JBossSerializationEncoderTest {

	@Test
	public void framesTheSerializedObjectWithItsLength() throws Exception {
		EncoderEmbedder<ChannelBuffer> embedder = new EncoderEmbedder<ChannelBuffer>(new JBossSerializationEncoder());
		ArrayList<String> msg = new ArrayList<String>(Arrays.asList("hello", "world"));
		embedder.offer(msg);
		ChannelBuffer frame = embedder.poll();
		// Arguments are evaluated left to right, so readableBytes() still counts the header when
		// readInt() consumes it; subtracting 4 makes the prefix equal to the body length.
		assertEquals(frame.readableBytes() - 4, frame.readInt());
		assertEquals(msg, new JBossObjectInputStream(new ChannelBufferInputStream(frame)).readObject());
	}
}
