/*
 * Runs the configured init modules, then starts a TLS server and client in one process on
 * loopback. The client serializes each command-line argument with JBossSerializationEncoder, and
 * the server strips the length prefix, deserializes the string and prints it. A latch sized to the
 * argument count lets main wait for the prints before it closes both channels and releases the
 * Netty thread pools.
 */
package org.briteria.example;

import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLEngine;

import org.briteria.extention.app.InitMgr;
import org.briteria.extention.app.Initable;
import org.briteria.framework.AppProperties;
import org.briteria.framework.AppRuntimeException;
import org.briteria.framework.business.service.common.codec.JBossSerializationEncoder;
import org.briteria.framework.business.ssl.SecureSslClientContextFactory;
import org.briteria.framework.business.ssl.SecureSslServerContextFactory;
import org.briteria.framework.log.AppLogger;
import org.briteria.framework.persistence.access.ConnectionFactory;
import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBufferInputStream;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;
import org.jboss.netty.handler.codec.frame.LengthFieldBasedFrameDecoder;
import org.jboss.netty.handler.ssl.SslHandler;
import org.jboss.serial.io.JBossObjectInputStream;

/**
 * The README's example: runs the init modules, then sends each argument over TLS from a Netty 3
 * client to a Netty 3 server on 127.0.0.1, which prints it.
 */
public class Example {
	private static final AppLogger LOGGER = AppLogger.getInstance(Example.class);

	/** The module that the setting init_example names. */
	public static class Init implements Initable {
		/**
		 * Borrows a pooled connection, and the first call to ConnectionFactory builds the pool
		 * from db_config_file, so a bad database setting makes start-up fail here with
		 * AppRuntimeException.
		 */
		public void init() {
			try (Connection conn = ConnectionFactory.getConnection();
					ResultSet rs = conn.createStatement().executeQuery("SELECT CURRENT_USER")) {
				rs.next();
				System.out.println("database user: " + rs.getString(1));
			} catch (SQLException e) {
				LOGGER.error("Failed to read the database user", e);
				throw new AppRuntimeException("Failed to read the database user");
			}
		}
	}

	public static void main(String[] args) throws Exception {
		InitMgr.init();
		CountDownLatch printed = new CountDownLatch(args.length);
		// Read once here and captured by the pipeline lambda; an absent setting means false.
		boolean needClientAuth = Boolean.parseBoolean(AppProperties.get("ssl_need_client_auth", "false"));

		ServerBootstrap server = new ServerBootstrap(new NioServerSocketChannelFactory(
				Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
		// The factory runs for each accepted connection, so every connection gets its own
		// SSLEngine; an engine can't be shared.
		server.setPipelineFactory(() -> {
			SSLEngine engine = SecureSslServerContextFactory.getServerContext().createSSLEngine();
			engine.setUseClientMode(false);
			engine.setNeedClientAuth(needClientAuth);
			// The decoder's arguments read a 4-byte length at offset 0 with no adjustment and then
			// strip those 4 bytes, so the handler gets exactly the serialized body;
			// Integer.MAX_VALUE sets no practical cap on frame size.
			return Channels.pipeline(new SslHandler(engine),
					new LengthFieldBasedFrameDecoder(Integer.MAX_VALUE, 0, 4, 0, 4),
					new SimpleChannelUpstreamHandler() {
						@Override
						public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {
							ChannelBuffer frame = (ChannelBuffer) e.getMessage();
							System.out.println("server got: " + new JBossObjectInputStream(new ChannelBufferInputStream(frame)).readObject());
							printed.countDown();
						}
					});
		});
		// Port 0 lets the system pick a free port, and the client below connects to whatever
		// address the bound channel reports.
		Channel serverChannel = server.bind(new InetSocketAddress("127.0.0.1", 0));

		ClientBootstrap client = new ClientBootstrap(new NioClientSocketChannelFactory(
				Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
		client.setPipelineFactory(() -> {
			SSLEngine engine = SecureSslClientContextFactory.getClientContext().createSSLEngine();
			engine.setUseClientMode(true);
			return Channels.pipeline(new SslHandler(engine), new JBossSerializationEncoder());
		});
		Channel channel = client.connect(serverChannel.getLocalAddress()).sync().getChannel();
		// Waiting for the handshake here means that a handshake failure is thrown before any
		// argument is written.
		channel.getPipeline().get(SslHandler.class).handshake().sync();
		for (String arg : args) {
			channel.write(arg);
		}
		// The wait ends after 10 seconds even if not every argument was printed; its result is not
		// checked, and shutdown goes on either way.
		printed.await(10, TimeUnit.SECONDS);
		channel.close().sync();
		serverChannel.close().sync();
		client.releaseExternalResources();
		server.releaseExternalResources();
	}
}
