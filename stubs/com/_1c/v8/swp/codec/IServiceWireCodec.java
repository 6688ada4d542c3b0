// Stand-in.
package com._1c.v8.swp.codec;

import org.jboss.netty.buffer.ChannelBuffer;

public interface IServiceWireCodec {
	void writeString(ChannelBuffer buffer, String value);
	String readString(ChannelBuffer buffer);
}
