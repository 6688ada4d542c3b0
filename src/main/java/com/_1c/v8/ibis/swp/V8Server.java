/*
 * Runs a service-wire server on the context's port. start builds it from the context's executor,
 * timer, SASL, SSL and extra properties, then binds it. The future returned by bind is kept in the
 * volatile closeFuture, which is non-null while the server runs. stop shuts the server down if
 * that future is still pending and waits for it to complete, while a listener clears the field so
 * start is allowed again. awaitShutdown simply waits on the same future.
 */
package com._1c.v8.ibis.swp;

import com._1c.v8.ibis.AbstractV8Lifecycle;
import com._1c.v8.ibis.V8Exception;
import com._1c.v8.ibis.server.IV8Server;
import com._1c.v8.ibis.server.IV8ServerContext;
import com._1c.v8.swp.IServiceWireFuture;
import com._1c.v8.swp.IServiceWireFutureListener;
import com._1c.v8.swp.IServiceWireServer;
import com._1c.v8.swp.IServiceWireServerFactory;
import com._1c.v8.swp.ServiceWireException;

import java.net.InetSocketAddress;

/**
 * Класс сервера.
 *
 */
public class V8Server extends AbstractV8Lifecycle<IV8ServerContext, V8Exception> implements IV8Server {

	/**
	 * Фабрика серверов.
	 */
	private final IServiceWireServerFactory factory;
	
	/**
	 * Серверный объект.
	 */
	private IServiceWireServer server;
	
	/**
	 * Будущее результата закрытия сервера.
	 */
	private volatile IServiceWireFuture closeFuture;
	
	public V8Server(IServiceWireServerFactory factory) {
		if (factory == null) {
			throw new IllegalArgumentException("factory");
		}
		this.factory = factory;
	}
		
	public void start(IV8ServerContext context) throws V8Exception {
		// Read once into a local so the check and later use see the same value of the volatile
		// field.
		IServiceWireFuture closeFuture = this.closeFuture;
		if (closeFuture != null) {
			throw new IllegalStateException();
		}
		IServiceWireServer server = null;
		try {
			server = factory.createServer(
				context.getExecutor(), 
				context.getTimer(), 
				context.getSaslProperties(), 
				context.getSslContextFactory(), 
				context.getProperties());
			closeFuture = server.bind(new InetSocketAddress(context.getPort()));
		} catch (ServiceWireException e) {
			// A server created but not bound is shut down, and neither field is set, so the
			// instance stays stopped.
			if (server != null) {
				server.shutdown();
			}
			throw new V8Exception(e);
		}
		this.closeFuture = closeFuture;
		this.server = server;
	}

	@Override
	public void stop() throws V8Exception {
		IServiceWireFuture closeFuture = this.closeFuture;
		if (closeFuture == null) {
			throw new IllegalStateException("out of lifecycle");
		}
		closeFuture.addListener(new IServiceWireFutureListener() {
			public void operationComplete(IServiceWireFuture future) throws Exception {
				V8Server.this.closeFuture = null;
			}
		});
		// Shutdown is only requested while the future is pending; the server field is cleared
		// along with it.
		if (!closeFuture.isDone()) {
			IServiceWireServer server = this.server;
			if (server != null) {
				server.shutdown();
			}
			this.server = null;
		}
		closeFuture.awaitUninterruptibly();
	}
	
	@Override
	public void awaitShutdown() {
		IServiceWireFuture closeFuture = this.closeFuture;
		if (closeFuture != null) {
			closeFuture.awaitUninterruptibly();
		}
	}
}
