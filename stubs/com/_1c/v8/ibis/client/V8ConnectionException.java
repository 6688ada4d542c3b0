// Stand-in.
package com._1c.v8.ibis.client;

import com._1c.v8.ibis.V8Exception;

public class V8ConnectionException extends V8Exception {
	public V8ConnectionException(Throwable cause) {
		super(cause);
	}
}
