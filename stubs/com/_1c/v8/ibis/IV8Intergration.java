// Stand-in.
package com._1c.v8.ibis;

import com._1c.v8.ibis.client.IV8ConnectionFactory;
import com._1c.v8.ibis.server.*;
import java.util.Timer;
import java.util.concurrent.Executor;

public interface IV8Intergration {
	IV8Server createServer(IV8ServerContext context) throws V8Exception;
	IV8ConnectionFactory createConnectionFactory(Timer timer, Executor executor, long connectTimeout);
}
