// Stand-in.
package com._1c.v8.swp.codec;

public interface IServiceWireCodecFactory {
	IServiceWireCodec createCodec() throws ServiceWireCodecException;
}
