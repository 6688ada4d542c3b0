// Stand-in.
package com._1c.v8.swp.endpoints;

public interface IServiceWireEndpointHandler {
	IServiceWireEndpointMessage handle(IServiceWireEndpointMessage message) throws Exception;
}
