// Stand-in.
package com._1c.v8.swp.endpoints;

import org.jboss.netty.buffer.ChannelBuffer;

public interface IServiceWireEndpointFormat {
	ChannelBuffer encode(IServiceWireEndpointMessage message);
	IServiceWireEndpointMessage decode(ChannelBuffer buffer);
	ChannelBuffer getCause(IServiceWireEndpointMessage message);
	IServiceWireEndpointMessage createExceptionMessage(ChannelBuffer cause);
}
