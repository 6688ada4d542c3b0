// Stand-in.
package com._1c.v8.swp;

public class ServiceWireException extends Exception {
	public ServiceWireException(String message) {
		super(message);
	}

	public ServiceWireException(Throwable cause) {
		super(cause);
	}
}
