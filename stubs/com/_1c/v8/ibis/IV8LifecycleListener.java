// Stand-in.
package com._1c.v8.ibis;

public interface IV8LifecycleListener {
	void onException(V8Exception exception);
}
