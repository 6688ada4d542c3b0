// Stand-in.
package com._1c.v8.ibis.service;

import com._1c.v8.ibis.V8Exception;

public class V8ServiceException extends V8Exception {
	public V8ServiceException(String message) {
		super(message);
	}

	public V8ServiceException(Throwable cause) {
		super(cause);
	}
}
