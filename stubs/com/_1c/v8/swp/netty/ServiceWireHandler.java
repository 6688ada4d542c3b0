// Stand-in.
package com._1c.v8.swp.netty;

import com._1c.v8.core.IThrowableResolver;
import com._1c.v8.core.security.ISslContextFactory;
import com._1c.v8.swp.*;
import com._1c.v8.swp.codec.*;
import com._1c.v8.swp.endpoints.*;
import java.net.SocketAddress;
import java.nio.channels.ClosedChannelException;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import javax.net.ssl.SSLEngine;
import org.jboss.netty.buffer.*;
import org.jboss.netty.channel.*;
import org.jboss.netty.handler.codec.frame.*;
import org.jboss.netty.handler.ssl.SslHandler;

// Either side of a connection; the server's has a registry.
class ServiceWireHandler extends SimpleChannelUpstreamHandler implements IServiceWireConnection {
	private static final byte OPEN = 1, OK = 2, CALL = 3, REPLY = 4, ERROR = 5, TLS = 6;

	private final IServiceWireCodec codec;
	private final IThrowableResolver resolver;
	private final IServiceWireEndpointHandlerRegistry registry;
	private volatile ISslContextFactory sslContextFactory;
	private final AtomicInteger ids = new AtomicInteger();
	private final Map<Integer, ServiceWireFuture> pending = new ConcurrentHashMap<>();
	private final Map<Integer, IServiceWireEndpointFormat> formats = new ConcurrentHashMap<>();
	private final Map<Integer, IServiceWireEndpointHandler> handlers = new HashMap<>();
	private volatile Channel channel;

	ServiceWireHandler(IServiceWireCodec codec, IThrowableResolver resolver, IServiceWireEndpointHandlerRegistry registry,
			ISslContextFactory sslContextFactory) {
		this.codec = codec;
		this.resolver = resolver;
		this.registry = registry;
		this.sslContextFactory = sslContextFactory;
	}

	static ChannelPipeline pipeline(ServiceWireHandler handler) {
		return Channels.pipeline(new LengthFieldBasedFrameDecoder(Integer.MAX_VALUE, 0, 4, 0, 4), new LengthFieldPrepender(4), handler);
	}

	public void channelOpen(ChannelHandlerContext ctx, ChannelStateEvent e) {
		channel = e.getChannel();
	}

	public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) {
		pending.keySet().forEach(id -> complete(id, null, new ServiceWireConnectionException(new ClosedChannelException())));
	}

	public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
		channel.close();
	}

	public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {
		ChannelBuffer in = (ChannelBuffer) e.getMessage();
		byte type = in.readByte();
		int id = in.readInt();
		if (type == CALL) {
			IServiceWireEndpointFormat format = formats.get(id);
			IServiceWireEndpointMessage answer;
			try {
				answer = handlers.get(id).handle(format.decode(in));
			} catch (Exception t) {
				answer = format.createExceptionMessage(resolver.write(t));
			}
			write(REPLY, id, format.encode(answer));
		} else if (type == REPLY) {
			IServiceWireEndpointMessage message = formats.get(id).decode(in);
			ChannelBuffer cause = formats.get(id).getCause(message);
			complete(id, message, cause == null ? null : resolver.read(cause));
		} else if (type == OK) {
			complete(id, (IServiceWireEndpoint) message -> request(CALL, id, formats.get(id).encode(message)), null);
		} else if (type == ERROR) {
			complete(id, null, resolver.read(in));
		} else if (type == TLS && registry == null) {
			SslHandler ssl = new SslHandler(engine());
			ctx.getPipeline().addFirst("ssl", ssl);
			ssl.handshake().addListener(h -> complete(id, this, h.getCause()));
		} else {
			try {
				if (type == OPEN) {
					ServiceId service = new ServiceId(codec.readString(in), codec.readString(in));
					Map<String, Object> parameters = new HashMap<>();
					while (in.readable()) {
						parameters.put(codec.readString(in), codec.readString(in));
					}
					handlers.put(id, registry.getHandler(service, parameters));
					formats.put(id, registry.getFormatFactory().createFormat());
					write(OK, id, null);
				} else {
					if (sslContextFactory == null) {
						throw new ServiceWireException("TLS is not configured");
					}
					SSLEngine engine = engine();
					// This answer goes out in the clear.
					write(TLS, id, null);
					ctx.getPipeline().addFirst("ssl", new SslHandler(engine));
				}
			} catch (Exception t) {
				write(ERROR, id, resolver.write(t));
			}
		}
	}

	private SSLEngine engine() throws Exception {
		SSLEngine engine = sslContextFactory.createContext().createSSLEngine();
		engine.setUseClientMode(registry == null);
		return engine;
	}

	private void complete(int id, Object result, Throwable cause) {
		ServiceWireFuture future = pending.remove(id);
		if (future != null) {
			future.complete(result, cause);
		}
	}

	private ChannelFuture write(byte type, int id, ChannelBuffer body) {
		ChannelBuffer out = ChannelBuffers.dynamicBuffer();
		out.writeByte(type);
		out.writeInt(id);
		if (body != null) {
			out.writeBytes(body);
		}
		return channel.write(out);
	}

	private IServiceWireFuture request(byte type, int id, ChannelBuffer body) {
		ServiceWireFuture future = new ServiceWireFuture();
		pending.put(id, future);
		write(type, id, body).addListener(w -> {
			if (!w.isSuccess()) {
				complete(id, null, new ServiceWireConnectionException(w.getCause()));
			}
		});
		return future;
	}

	// The context is made once the server agrees.
	public IServiceWireFuture startTls(ISslContextFactory sslContextFactory) {
		this.sslContextFactory = sslContextFactory;
		return request(TLS, ids.incrementAndGet(), null);
	}

	public IServiceWireFuture close() {
		ServiceWireFuture future = new ServiceWireFuture();
		channel.close().addListener(c -> future.complete(null, c.getCause()));
		return future;
	}

	public IServiceWireFuture openEndpoint(ServiceId id, Map<String, Object> parameters, IServiceWireEndpointFormatFactory formatFactory) {
		int n = ids.incrementAndGet();
		formats.put(n, formatFactory.createFormat());
		ChannelBuffer body = ChannelBuffers.dynamicBuffer();
		codec.writeString(body, id.getName());
		codec.writeString(body, id.getVersion());
		if (parameters != null) {
			parameters.forEach((key, value) -> {
				codec.writeString(body, key);
				codec.writeString(body, String.valueOf(value));
			});
		}
		return request(OPEN, n, body);
	}

	// The codec is stateless and shared.
	public IServiceWireCodec createCodec() {
		return codec;
	}

	public SocketAddress getAddress() {
		return channel.getRemoteAddress();
	}
}
