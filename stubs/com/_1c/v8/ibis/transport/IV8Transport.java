// Stand-in.
package com._1c.v8.ibis.transport;

import com._1c.v8.ibis.service.V8ServiceException;

public interface IV8Transport {
	Object request(Object message) throws V8ServiceException;
}
