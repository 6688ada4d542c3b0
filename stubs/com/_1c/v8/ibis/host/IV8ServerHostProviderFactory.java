// Stand-in.
package com._1c.v8.ibis.host;

import java.util.*;

public interface IV8ServerHostProviderFactory {
	List<String> getVersions(String name);
	IV8ServerHost createHost(String name, String version, Map<String, Object> parameters);
}
