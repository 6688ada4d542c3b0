// Stand-in.
package com._1c.v8.swp;

import com._1c.v8.core.security.ISslContextFactory;
import com._1c.v8.swp.codec.*;
import com._1c.v8.swp.endpoints.*;
import java.net.SocketAddress;
import java.util.Map;

public interface IServiceWireConnection {
	IServiceWireFuture startTls(ISslContextFactory sslContextFactory);
	IServiceWireFuture close();
	IServiceWireFuture openEndpoint(ServiceId id, Map<String, Object> parameters, IServiceWireEndpointFormatFactory formatFactory);
	IServiceWireCodec createCodec() throws ServiceWireCodecException;
	SocketAddress getAddress();
}
