// Stand-in.
package com._1c.v8.swp.netty;

import com._1c.v8.core.IThrowableResolver;
import com._1c.v8.core.security.ISslContextFactory;
import com._1c.v8.swp.*;
import com._1c.v8.swp.codec.IServiceWireCodecFactory;
import com._1c.v8.swp.endpoints.IServiceWireEndpointHandlerRegistryFactory;
import java.net.SocketAddress;
import java.util.*;
import java.util.concurrent.Executor;
import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.channel.*;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;

public class ServerFactory implements IServiceWireServerFactory {
	private final IServiceWireCodecFactory codecFactory;
	private final IThrowableResolver resolver;
	private final IServiceWireEndpointHandlerRegistryFactory registryFactory;

	public ServerFactory(IServiceWireCodecFactory codecFactory, IThrowableResolver resolver,
			IServiceWireEndpointHandlerRegistryFactory registryFactory) {
		this.codecFactory = codecFactory;
		this.resolver = resolver;
		this.registryFactory = registryFactory;
	}

	// The SASL and other properties are not used.
	public IServiceWireServer createServer(Executor executor, Timer timer, Map<String, ?> saslProperties,
			ISslContextFactory sslContextFactory, Map<String, Object> properties) {
		ServerBootstrap bootstrap = new ServerBootstrap(new NioServerSocketChannelFactory(executor, executor));
		bootstrap.setPipelineFactory(() -> ServiceWireHandler.pipeline(
				new ServiceWireHandler(codecFactory.createCodec(), resolver, registryFactory.createRegistry(), sslContextFactory)));
		return new IServiceWireServer() {
			public IServiceWireFuture bind(SocketAddress address) throws ServiceWireException {
				ServiceWireFuture future = new ServiceWireFuture();
				try {
					bootstrap.bind(address).getCloseFuture().addListener(c -> future.complete(null, null));
				} catch (ChannelException e) {
					throw new ServiceWireException(e);
				}
				return future;
			}

			// Closes every channel; the executor stays the caller's.
			public void shutdown() {
				bootstrap.shutdown();
			}
		};
	}
}
