// Stand-in.
package com._1c.v8.swp.endpoints;

import java.util.Map;

public interface IServiceWireEndpointHandlerRegistry {
	IServiceWireEndpointHandler getHandler(ServiceId id, Map<String, Object> parameters) throws Exception;
	IServiceWireEndpointFormatFactory getFormatFactory();
}
