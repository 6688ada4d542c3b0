// Stand-in.
package com._1c.v8.swp;

public interface IServiceWireFutureListener {
	void operationComplete(IServiceWireFuture future) throws Exception;
}
