// Stand-in.
package com._1c.v8.ibis.transport;

import org.jboss.netty.buffer.ChannelBuffer;

public interface IV8MessageFormat {
	ChannelBuffer encode(Object message);
	Object decode(ChannelBuffer buffer);
}
