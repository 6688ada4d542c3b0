// Stand-in.
package com._1c.v8.ibis.server;

import com._1c.v8.core.security.ISslContextFactory;
import java.util.*;
import java.util.concurrent.Executor;

public interface IV8ServerContext {
	int getPort();
	Executor getExecutor();
	Timer getTimer();
	Map<String, ?> getSaslProperties();
	ISslContextFactory getSslContextFactory();
	Map<String, Object> getProperties();
}
