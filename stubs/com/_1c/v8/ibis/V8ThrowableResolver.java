// Stand-in.
package com._1c.v8.ibis;

import static java.nio.charset.StandardCharsets.UTF_8;

import com._1c.v8.core.IThrowableResolver;
import org.jboss.netty.buffer.*;

public class V8ThrowableResolver implements IThrowableResolver {
	// The class name, a line feed, the message.
	public ChannelBuffer write(Throwable throwable) {
		Throwable exception = throwable instanceof V8Exception ? throwable : new V8Exception(throwable.toString());
		return ChannelBuffers.copiedBuffer(exception.getClass().getName() + "\n" + exception.getMessage(), UTF_8);
	}

	public Throwable read(ChannelBuffer buffer) {
		String[] parts = buffer.toString(UTF_8).split("\n", 2);
		try {
			return Class.forName(parts[0]).asSubclass(V8Exception.class).getConstructor(String.class).newInstance(parts[1]);
		} catch (Exception e) {
			return null;
		}
	}
}
