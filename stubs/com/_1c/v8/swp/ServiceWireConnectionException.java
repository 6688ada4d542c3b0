// Stand-in.
package com._1c.v8.swp;

public class ServiceWireConnectionException extends ServiceWireException {
	public ServiceWireConnectionException(Throwable cause) {
		super(cause);
	}
}
