// Stand-in.
package com._1c.v8.ibis.client;

import com._1c.v8.ibis.service.V8ServiceException;
import com._1c.v8.ibis.transport.*;
import java.util.List;

public interface IV8Connection {
	void start(IV8ConnectionContext context) throws V8ConnectionException;
	void stop() throws V8ConnectionException;
	IV8Transport startService(String name, List<String> versions, String encoding, IV8MessageFormatFactory formatFactory)
			throws V8ServiceException;
	boolean isSame(IV8Connection other);
}
