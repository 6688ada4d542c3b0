// Stand-in.
package com._1c.v8.core;

import java.util.*;
import org.jboss.netty.buffer.ChannelBuffer;

public class ThrowableResolverChain implements IThrowableResolver {
	private final List<IThrowableResolver> resolvers;

	public ThrowableResolverChain(IThrowableResolver... resolvers) {
		this.resolvers = Arrays.asList(resolvers);
	}

	public ChannelBuffer write(Throwable throwable) {
		return resolvers.stream().map(r -> r.write(throwable)).filter(Objects::nonNull).findFirst().orElse(null);
	}

	public Throwable read(ChannelBuffer buffer) {
		return resolvers.stream().map(r -> r.read(buffer.duplicate())).filter(Objects::nonNull).findFirst().orElse(null);
	}
}
