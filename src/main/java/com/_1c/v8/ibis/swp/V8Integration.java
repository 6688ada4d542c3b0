/*
 * Builds the client connector factory, and optionally the server factory, both sharing a binary
 * codec. Netty logging is routed to java.util.logging. A caller's throwable resolver is chained
 * with the default one, listed after the default for clients and before it for servers. A null
 * resolver, or one of exactly the default's class, means only the default is used. The
 * one-argument constructor builds no server factory, so createServer on such an instance throws
 * IllegalStateException.
 */
package com._1c.v8.ibis.swp;

import com._1c.v8.core.IThrowableResolver;
import com._1c.v8.core.ThrowableResolverChain;
import com._1c.v8.ibis.IV8Intergration;
import com._1c.v8.ibis.V8Exception;
import com._1c.v8.ibis.V8ThrowableResolver;
import com._1c.v8.ibis.client.IV8ConnectionFactory;
import com._1c.v8.ibis.host.IV8ServerHostProviderFactory;
import com._1c.v8.ibis.internal.swp.EndpointHandlerRegistryFactory;
import com._1c.v8.ibis.server.IV8Server;
import com._1c.v8.ibis.server.IV8ServerContext;
import com._1c.v8.swp.codec.BinaryCodecFactory;
import com._1c.v8.swp.codec.IServiceWireCodecFactory;
import com._1c.v8.swp.netty.ConnectorFactory;
import com._1c.v8.swp.netty.ServerFactory;

import java.util.Timer;
import java.util.concurrent.Executor;

import org.jboss.netty.logging.InternalLoggerFactory;
import org.jboss.netty.logging.JdkLoggerFactory;

/**
 * Класс интеграции IBIS на основе протокола SWP.
 */
public class V8Integration implements IV8Intergration {

	/**
	 * Интерфейс извлечения исключительной ситуации общего назначения. 
	 */
	public static final IThrowableResolver DEFAULT_THROWABLE_RESOLVER = new V8ThrowableResolver();
	
	public static final int DEFAULT_CONNECT_TIMEOUT = 2000;

	/**
	 * Фабрика сетевых коннекторов.
	 */
	private ConnectorFactory connectorFactory;
	
	/**
	 * Фабрика серверов.
	 */
	private ServerFactory serverFactory;
	
	/**
	 * Конструктор
	 * 
	 * @param throwableResolver интерфейс извлечения исключительной ситуации.
	 */
	public V8Integration(IThrowableResolver throwableResolver) {
		// Sets Netty's process-wide default logger factory, affecting Netty loggers created
		// afterwards, not only this instance.
		InternalLoggerFactory.setDefaultFactory(new JdkLoggerFactory());

		IServiceWireCodecFactory codecFactory = new BinaryCodecFactory();
		IThrowableResolver clientThrowableResolver = null;
		// Compared by class, not by instance: another V8ThrowableResolver is treated as the
		// default, while a subclass of it is chained.
		if (throwableResolver != null && !throwableResolver.getClass().equals(DEFAULT_THROWABLE_RESOLVER.getClass())) { 
			clientThrowableResolver = new ThrowableResolverChain(DEFAULT_THROWABLE_RESOLVER, throwableResolver);
		} else {
			clientThrowableResolver = DEFAULT_THROWABLE_RESOLVER;
		}
		connectorFactory = new ConnectorFactory(codecFactory, clientThrowableResolver);
	}

	/**
	 * Конструктор
	 * 
	 * @param hostProviderFactory фабрика сетевых адресов.
	 * @param throwableResolver интерфейс извлечения исключительной ситуации.
	 */
	public V8Integration(IV8ServerHostProviderFactory hostProviderFactory, IThrowableResolver throwableResolver) {
		InternalLoggerFactory.setDefaultFactory(new JdkLoggerFactory());

		IServiceWireCodecFactory codecFactory = new BinaryCodecFactory();
		IThrowableResolver clientThrowableResolver = null;
		IThrowableResolver serverThrowableResolver = null;
		if (throwableResolver != null && !throwableResolver.getClass().equals(DEFAULT_THROWABLE_RESOLVER.getClass())) { 
			clientThrowableResolver = new ThrowableResolverChain(DEFAULT_THROWABLE_RESOLVER, throwableResolver);
			// The server chain lists the caller's resolver first, the reverse of the client chain.
			serverThrowableResolver = new ThrowableResolverChain(throwableResolver, DEFAULT_THROWABLE_RESOLVER);
		} else {
			clientThrowableResolver = DEFAULT_THROWABLE_RESOLVER;
			serverThrowableResolver = DEFAULT_THROWABLE_RESOLVER;
		}
		connectorFactory = new ConnectorFactory(codecFactory, clientThrowableResolver);
		EndpointHandlerRegistryFactory registryFactory = new EndpointHandlerRegistryFactory(hostProviderFactory);
		serverFactory = new ServerFactory(codecFactory, serverThrowableResolver, registryFactory);
	}

	@Override
	public IV8Server createServer(IV8ServerContext context) throws V8Exception {
		// Non-null only when the host-provider constructor was used.
		if (serverFactory == null) {
			throw new IllegalStateException("serverFactory");
		}
		V8Server server = new V8Server(serverFactory);
		// The server is started before it is returned; if start throws, nothing is returned.
		server.start(context);
		return server;
	}

	@Override
	public IV8ConnectionFactory createConnectionFactory(Timer timer, Executor executor, long connectTimeout) {
		if (connectorFactory == null) {
			throw new IllegalStateException("connectorFactory");
		}
		// Each call creates a new connection factory sharing the same connector factory.
		return new V8ConnectionFactory(connectorFactory, timer, executor, connectTimeout);
	}
}
