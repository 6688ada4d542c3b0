// Stand-in.
package com._1c.v8.ibis.transport;

import com._1c.v8.ibis.service.V8UnsupportedServiceFormatException;

public interface IV8MessageFormatFactory {
	IV8MessageFormat createFormat() throws V8UnsupportedServiceFormatException;
}
