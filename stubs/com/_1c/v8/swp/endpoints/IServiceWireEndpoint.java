// Stand-in.
package com._1c.v8.swp.endpoints;

import com._1c.v8.swp.IServiceWireFuture;

public interface IServiceWireEndpoint {
	IServiceWireFuture send(IServiceWireEndpointMessage message);
}
