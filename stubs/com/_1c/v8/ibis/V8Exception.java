// Stand-in.
package com._1c.v8.ibis;

public class V8Exception extends Exception {
	public V8Exception(String message) {
		super(message);
	}

	public V8Exception(Throwable cause) {
		super(cause);
	}
}
