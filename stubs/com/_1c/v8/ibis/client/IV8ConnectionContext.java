// Stand-in.
package com._1c.v8.ibis.client;

import java.security.GeneralSecurityException;
import javax.net.ssl.SSLContext;

public interface IV8ConnectionContext {
	String getHostName();
	int getPort();
	boolean isTlsRequired();
	SSLContext createContext() throws GeneralSecurityException;
}
