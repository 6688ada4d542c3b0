// Stand-in.
package com._1c.v8.swp.endpoints;

public interface IServiceWireEndpointFormatFactory {
	IServiceWireEndpointFormat createFormat();
}
