// Stand-in.
package com._1c.v8.swp.endpoints;

public class ServiceId {
	private final String name;
	private final String version;

	public ServiceId(String name, String version) {
		this.name = name;
		this.version = version;
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	public String toString() {
		return name + "/" + version;
	}
}
