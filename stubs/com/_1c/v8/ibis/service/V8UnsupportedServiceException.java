// Stand-in.
package com._1c.v8.ibis.service;

public class V8UnsupportedServiceException extends V8ServiceException {
	public V8UnsupportedServiceException() {
		super((String) null);
	}

	public V8UnsupportedServiceException(String message) {
		super(message);
	}

	public V8UnsupportedServiceException(Throwable cause) {
		super(cause);
	}
}
