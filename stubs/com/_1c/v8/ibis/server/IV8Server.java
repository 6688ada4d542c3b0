// Stand-in.
package com._1c.v8.ibis.server;

import com._1c.v8.ibis.V8Exception;

public interface IV8Server {
	void stop() throws V8Exception;
	void awaitShutdown();
}
