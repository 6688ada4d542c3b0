// Stand-in.
package com._1c.v8.swp;

import java.net.SocketAddress;

public interface IServiceWireServer {
	// The future is done once the server has closed.
	IServiceWireFuture bind(SocketAddress address) throws ServiceWireException;
	void shutdown();
}
