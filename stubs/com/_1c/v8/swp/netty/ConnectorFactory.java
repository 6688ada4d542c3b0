// Stand-in.
package com._1c.v8.swp.netty;

import com._1c.v8.core.IThrowableResolver;
import com._1c.v8.swp.*;
import com._1c.v8.swp.codec.IServiceWireCodecFactory;
import java.util.Timer;
import java.util.concurrent.Executor;
import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.socket.nio.*;
import org.jboss.netty.util.HashedWheelTimer;

public class ConnectorFactory {
	// One daemon thread times every connect.
	private static final HashedWheelTimer CONNECT_TIMER = new HashedWheelTimer(r -> {
		Thread thread = new Thread(r);
		thread.setDaemon(true);
		return thread;
	});

	private final IServiceWireCodecFactory codecFactory;
	private final IThrowableResolver resolver;

	public ConnectorFactory(IServiceWireCodecFactory codecFactory, IThrowableResolver resolver) {
		this.codecFactory = codecFactory;
		this.resolver = resolver;
	}

	public IServiceWireConnector createConnector(Timer timer, Executor executor, long connectTimeout) {
		ClientBootstrap bootstrap = new ClientBootstrap(new NioClientSocketChannelFactory(
				executor, 1, new NioWorkerPool(executor, 2), CONNECT_TIMER));
		bootstrap.setOption("connectTimeoutMillis", connectTimeout);
		bootstrap.setPipelineFactory(() -> ServiceWireHandler.pipeline(new ServiceWireHandler(codecFactory.createCodec(), resolver, null, null)));
		return address -> {
			ChannelFuture connect = bootstrap.connect(address);
			ServiceWireHandler connection = connect.getChannel().getPipeline().get(ServiceWireHandler.class);
			ServiceWireFuture future = new ServiceWireFuture();
			connect.addListener(c -> future.complete(connection,
					c.isSuccess() ? null : new ServiceWireConnectionException(c.getCause())));
			return future;
		};
	}
}
