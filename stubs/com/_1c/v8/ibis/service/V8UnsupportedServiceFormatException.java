// Stand-in.
package com._1c.v8.ibis.service;

public class V8UnsupportedServiceFormatException extends V8ServiceException {
	public V8UnsupportedServiceFormatException(String message) {
		super(message);
	}
}
