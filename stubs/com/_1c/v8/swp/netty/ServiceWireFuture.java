// Stand-in.
package com._1c.v8.swp.netty;

import com._1c.v8.swp.*;
import java.util.*;

class ServiceWireFuture implements IServiceWireFuture {
	private final List<IServiceWireFutureListener> listeners = new ArrayList<>();
	private volatile boolean done;
	private Object result;
	private Throwable cause;

	// Listeners run before waiters wake.
	synchronized void complete(Object result, Throwable cause) {
		if (!done) {
			this.result = result;
			this.cause = cause;
			done = true;
			for (IServiceWireFutureListener listener : listeners) {
				notify(listener);
			}
			notifyAll();
		}
	}

	private void notify(IServiceWireFutureListener listener) {
		try {
			listener.operationComplete(this);
		} catch (Exception e) {
			// the other listeners still run
		}
	}

	public synchronized void awaitUninterruptibly() {
		while (!done) {
			try {
				wait();
			} catch (InterruptedException e) {
				// waits on regardless
			}
		}
	}

	public boolean isDone() {
		return done;
	}

	public boolean isSuccess() {
		return done && cause == null;
	}

	public boolean isFailed() {
		return done && cause != null;
	}

	public Throwable getCause() {
		return cause;
	}

	public Object getResult() {
		return result;
	}

	public IServiceWireConnection getConnection() {
		return (IServiceWireConnection) result;
	}

	public synchronized void addListener(IServiceWireFutureListener listener) {
		if (done) {
			notify(listener);
		} else {
			listeners.add(listener);
		}
	}
}
