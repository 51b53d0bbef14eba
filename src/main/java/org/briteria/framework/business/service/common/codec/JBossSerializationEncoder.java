/*
 * Serializes each outgoing message with JBoss Serialization into a channel buffer that starts with
 * a 4-byte length prefix. Four zero bytes are reserved first, the object is streamed after them,
 * and the prefix is then overwritten with the body size. Both streams are closed in the finally
 * block; close failures are only reported, never rethrown.
 */
package org.briteria.framework.business.service.common.codec;

import java.io.IOException;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBufferOutputStream;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.oneone.OneToOneEncoder;
import org.jboss.serial.io.JBossObjectOutputStream;
import org.briteria.framework.util.OtherUtil;

public class JBossSerializationEncoder extends OneToOneEncoder {

	private static final int LENGTH_FIELD_LENGTH = 4;
	private static final int INITIAL_BUFFER_SIZE = 1024;
	/**
	 * Writing these bytes first puts the body at offset 4, before its size is known.
	 */
	private static final byte[] LENGTH_PLACEHOLDER = new byte[LENGTH_FIELD_LENGTH];

	@Override
	protected Object encode(ChannelHandlerContext ctx, Channel channel, Object msg) throws Exception {
		ChannelBuffer encoded = null;
		ChannelBufferOutputStream bout = null;
		JBossObjectOutputStream oout = null;
		try {
			// The dynamic buffer grows past 1024 bytes as needed and is allocated through the
			// channel's buffer factory.
			bout = new ChannelBufferOutputStream(ChannelBuffers.dynamicBuffer(INITIAL_BUFFER_SIZE, ctx.getChannel()
				.getConfig().getBufferFactory()));
			bout.write(LENGTH_PLACEHOLDER);
			oout = new JBossObjectOutputStream(bout);
			oout.writeObject(msg);
			// Flushing first ensures every serialized byte is counted, so a 100-byte body gives
			// writerIndex 104 and a prefix of 100.
			oout.flush();
			encoded = bout.buffer();
			// back-fill the leading length field with the size of the serialized body
			encoded.setInt(0, encoded.writerIndex() - LENGTH_FIELD_LENGTH);
		} finally {
			if (null != oout) {
				try {
					oout.close();
				} catch (IOException e) {
					OtherUtil.systemErr("Exception while closing OutputStream");
				}
			}

			if (null != bout) {
				try {
					bout.close();
				} catch (IOException e) {
					OtherUtil.systemErr("Exception while closing OutputStream");
				}
			}
		}
		return encoded;
	}
}
