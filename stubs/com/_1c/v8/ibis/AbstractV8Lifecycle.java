// Stand-in.
package com._1c.v8.ibis;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractV8Lifecycle<C, E extends V8Exception> {
	private final List<IV8LifecycleListener> listeners = new CopyOnWriteArrayList<>();

	public abstract void start(C context) throws E;

	public abstract void stop() throws E;

	public void addListener(IV8LifecycleListener listener) {
		listeners.add(listener);
	}

	protected void notifyOnException(V8Exception exception) {
		listeners.forEach(listener -> listener.onException(exception));
	}
}
