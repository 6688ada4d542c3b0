// Stand-in.
package com._1c.v8.ibis.host;

import org.jboss.netty.buffer.ChannelBuffer;

public interface IV8ServerHost {
	ChannelBuffer handle(ChannelBuffer request) throws Exception;
}
