// Stand-in.
package com._1c.v8.swp;

import java.net.SocketAddress;

public interface IServiceWireConnector {
	IServiceWireFuture connect(SocketAddress address);
}
