/*
 * Maps a requested service id to an endpoint handler backed by a host. It asks the host provider
 * for the versions of that name and refuses an unlisted version; otherwise it creates a host for
 * the name, version and parameters. The handler passes each data message's buffer to that host and
 * wraps the reply as data, so anything the host throws leaves handle unchanged. Every
 * getFormatFactory call returns a new EndpointFormatFactory.
 */
package com._1c.v8.ibis.internal.swp;

import com._1c.v8.ibis.host.*;
import com._1c.v8.ibis.service.V8UnsupportedServiceException;
import com._1c.v8.swp.endpoints.*;

import java.util.*;

/**
 * Реестр обработчиков точек подключения над хостами сервисов и его фабрика.
 */
public class EndpointHandlerRegistryFactory implements IServiceWireEndpointHandlerRegistryFactory, IServiceWireEndpointHandlerRegistry {

	private final IV8ServerHostProviderFactory hostProviderFactory;

	public EndpointHandlerRegistryFactory(IV8ServerHostProviderFactory hostProviderFactory) {
		this.hostProviderFactory = hostProviderFactory;
	}

	// Stateless: the factory is its own registry.
	public IServiceWireEndpointHandlerRegistry createRegistry() {
		return this;
	}

	public IServiceWireEndpointHandler getHandler(ServiceId id, Map<String, Object> parameters) throws Exception {
		List<String> versions = hostProviderFactory.getVersions(id.getName());
		// getVersions must not return null; for echo/3.0 against 1.0 and 2.0 the message ends in
		// "supported=1.0, 2.0]", and an unknown name's empty list gives "supported=]".
		if (!versions.contains(id.getVersion())) {
			// V8Connection picks the next version by the " supported=" hint.
			throw new V8UnsupportedServiceException("[" + id + " supported=" + String.join(", ", versions) + "]");
		}
		// A new host is made per call, so each opened endpoint has its own.
		IV8ServerHost host = hostProviderFactory.createHost(id.getName(), id.getVersion(), parameters);
		// Only DataMessage requests are accepted; any other message throws ClassCastException.
		return message -> new DataMessage(host.handle(((DataMessage) message).getData()));
	}

	public IServiceWireEndpointFormatFactory getFormatFactory() {
		return new EndpointFormatFactory();
	}
}
