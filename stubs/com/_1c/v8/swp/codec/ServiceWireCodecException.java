// Stand-in.
package com._1c.v8.swp.codec;

import com._1c.v8.swp.ServiceWireException;

public class ServiceWireCodecException extends ServiceWireException {
	public ServiceWireCodecException(String message) {
		super(message);
	}
}
