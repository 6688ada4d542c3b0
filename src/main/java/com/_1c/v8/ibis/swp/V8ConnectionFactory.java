/*
 * Builds one connector up front from the timer, executor and connect timeout, and wraps that same
 * connector in a new V8Connection on every createConnection call.
 */
package com._1c.v8.ibis.swp;

import com._1c.v8.ibis.client.*;
import com._1c.v8.swp.IServiceWireConnector;
import com._1c.v8.swp.netty.ConnectorFactory;

import java.util.Timer;
import java.util.concurrent.Executor;

/**
 * Фабрика соединений на основе протокола SWP.
 */
public class V8ConnectionFactory implements IV8ConnectionFactory {

	private final IServiceWireConnector connector;

	public V8ConnectionFactory(ConnectorFactory connectorFactory, Timer timer, Executor executor, long connectTimeout) {
		connector = connectorFactory.createConnector(timer, executor, connectTimeout);
	}

	public IV8Connection createConnection() {
		return new V8Connection(connector);
	}
}
