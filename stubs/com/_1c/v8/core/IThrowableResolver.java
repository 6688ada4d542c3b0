// Stand-in.
package com._1c.v8.core;

import org.jboss.netty.buffer.ChannelBuffer;

public interface IThrowableResolver {
	ChannelBuffer write(Throwable throwable);
	Throwable read(ChannelBuffer buffer);
}
