package com._1c.v8.ibis.swp;

import com._1c.v8.ibis.internal.swp.DataMessage;
import com._1c.v8.ibis.service.V8ServiceException;
import com._1c.v8.ibis.transport.*;
import com._1c.v8.swp.*;
import com._1c.v8.swp.endpoints.IServiceWireEndpoint;

/**
 * Транспорт сообщений сервиса через точку подключения SWP.
 */
public class V8Transport implements IV8Transport {

	private final IV8MessageFormat format;
	private final IServiceWireEndpoint endpoint;

	public V8Transport(IV8MessageFormat format, IServiceWireEndpoint endpoint) {
		this.format = format;
		this.endpoint = endpoint;
	}

	// One request at a time on the endpoint.
	public synchronized Object request(Object message) throws V8ServiceException {
		IServiceWireFuture f = endpoint.send(new DataMessage(format.encode(message)));
		f.awaitUninterruptibly();
		if (f.isFailed()) {
			throw processThrowable(f.getCause());
		}
		return format.decode(((DataMessage) f.getResult()).getData());
	}

	// One SWP connection wrapper is stripped, as in V8Connection.
	static V8ServiceException processThrowable(Throwable cause) {
		Throwable exc = cause instanceof ServiceWireConnectionException ? cause.getCause() : cause;
		return exc instanceof V8ServiceException ? (V8ServiceException) exc : new V8ServiceException(exc);
	}
}
