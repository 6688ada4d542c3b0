/*
 * Wraps a non-null Netty channel buffer as a service-wire endpoint message, and toString reports
 * only its readable byte count, never its contents.
 */
package com._1c.v8.ibis.internal.swp;

import com._1c.v8.swp.endpoints.IServiceWireEndpointMessage;

import org.jboss.netty.buffer.ChannelBuffer;

public class ExceptionMessage implements IServiceWireEndpointMessage {
	
	private final ChannelBuffer cause;
		
	public ExceptionMessage(ChannelBuffer cause) {
		// Null is rejected here, so getCause and toString never see a null buffer.
		if (cause == null) {
			throw new IllegalArgumentException();
		}
		this.cause = cause;		
	}
	
	@Override
	public String toString() {
		return "ExceptionMessage [size=" + cause.readableBytes() + "]";
	}
	
	public ChannelBuffer getCause() {
		return cause;
	}
}
