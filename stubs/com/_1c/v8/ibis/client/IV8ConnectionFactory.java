// Stand-in.
package com._1c.v8.ibis.client;

public interface IV8ConnectionFactory {
	IV8Connection createConnection();
}
