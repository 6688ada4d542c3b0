/*
 * Extends the generic format factory with a variant that builds a format from a connection's codec
 * and a service version; V8Connection prefers this variant when a factory implements it.
 */
package com._1c.v8.ibis.swp;

import com._1c.v8.ibis.service.V8UnsupportedServiceFormatException;
import com._1c.v8.ibis.transport.IV8MessageFormat;
import com._1c.v8.ibis.transport.IV8MessageFormatFactory;
import com._1c.v8.swp.codec.IServiceWireCodec;

public interface ISwpV8MessageFormatFactory extends IV8MessageFormatFactory {
	
	public IV8MessageFormat createFormat(IServiceWireCodec codec, String version) throws V8UnsupportedServiceFormatException;
}
