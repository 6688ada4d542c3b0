// Stand-in.
package com._1c.v8.swp;

import com._1c.v8.core.security.ISslContextFactory;
import java.util.*;
import java.util.concurrent.Executor;

public interface IServiceWireServerFactory {
	IServiceWireServer createServer(Executor executor, Timer timer, Map<String, ?> saslProperties,
			ISslContextFactory sslContextFactory, Map<String, Object> properties) throws ServiceWireException;
}
