// Stand-in.
package com._1c.v8.swp;

public interface IServiceWireFuture {
	void awaitUninterruptibly();
	boolean isDone();
	boolean isSuccess();
	boolean isFailed();
	Throwable getCause();
	Object getResult();
	IServiceWireConnection getConnection();
	void addListener(IServiceWireFutureListener listener);
}
