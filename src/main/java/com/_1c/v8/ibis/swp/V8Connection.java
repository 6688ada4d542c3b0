/*
 * Client connection over the service-wire protocol. start connects to the context's host and port,
 * upgrades to TLS when required, and keeps the connection until stop closes it. Between those
 * calls, startService tries the requested service versions from last to first. When the server
 * rejects a version and lists the ones it supports, the remaining attempts are narrowed to that
 * list, and the opened endpoint is wrapped in a V8Transport. The connection field is the only
 * lifecycle state: null means not started. Connect, TLS and endpoint failures are converted and
 * reported through notifyOnException before being thrown.
 */
package com._1c.v8.ibis.swp;

import com._1c.v8.core.security.ISslContextFactory;
import com._1c.v8.ibis.AbstractV8Lifecycle;
import com._1c.v8.ibis.client.IV8Connection;
import com._1c.v8.ibis.client.IV8ConnectionContext;
import com._1c.v8.ibis.client.V8ConnectionException;
import com._1c.v8.ibis.internal.swp.EndpointFormatFactory;
import com._1c.v8.ibis.service.V8ServiceException;
import com._1c.v8.ibis.service.V8UnsupportedServiceException;
import com._1c.v8.ibis.service.V8UnsupportedServiceFormatException;
import com._1c.v8.ibis.transport.IV8MessageFormat;
import com._1c.v8.ibis.transport.IV8MessageFormatFactory;
import com._1c.v8.ibis.transport.IV8Transport;
import com._1c.v8.swp.IServiceWireConnection;
import com._1c.v8.swp.IServiceWireConnector;
import com._1c.v8.swp.IServiceWireFuture;
import com._1c.v8.swp.ServiceWireConnectionException;
import com._1c.v8.swp.codec.ServiceWireCodecException;
import com._1c.v8.swp.endpoints.IServiceWireEndpoint;
import com._1c.v8.swp.endpoints.IServiceWireEndpointFormatFactory;
import com._1c.v8.swp.endpoints.ServiceId;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;

/**
 * Класс соединения с сервером 1С на основе протокола SWP. 
 */
public class V8Connection extends AbstractV8Lifecycle<IV8ConnectionContext, V8ConnectionException> implements IV8Connection {

	/**
	 * Логгер класса.
	 */
	private static final Logger LOGGER = Logger.getLogger(V8Connection.class.getName());
	
	/**
	 * Префикс подсказки поддерживаемых версий сервиса при отказе сервера.
	 */
	private static final String SUPPORTED_HINT_PREFIX = " supported=";

	/**
	 * Фабрика форматов точек подключения на основе протокола IBIS.
	 */
	private static final IServiceWireEndpointFormatFactory ENDPOINT_FORMAT_FACTORY = new EndpointFormatFactory();
	
	/**
	 * Сетевой коннектор.
	 */
	private final IServiceWireConnector connector;
	/**
	 * Соединение.
	 */
	private IServiceWireConnection connection;
		
	public V8Connection(IServiceWireConnector connector) {
		if (connector == null) {
			throw new IllegalArgumentException("connector");
		}
		this.connector = connector;
	}
	
	public void start(final IV8ConnectionContext context) throws V8ConnectionException {
		// One connection per instance: a second start before stop is rejected, so the current
		// connection is not overwritten.
		if (connection != null) {
			throw new IllegalStateException("already in started state");
		}

		InetSocketAddress socketAddress = new InetSocketAddress(context.getHostName(), context.getPort());
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.log(Level.FINE, "connect to: " + socketAddress.toString());
		}

		try {
			IServiceWireFuture f = connector.connect(socketAddress);
			// Connecting is synchronous: the future is awaited without honouring interrupts, so
			// start returns only after success or failure.
			f.awaitUninterruptibly();
			if (f.isFailed()) {
				// The thrown exception is caught below, reported and rethrown, so every connect
				// failure reaches notifyOnException.
				throw processThrowable(f.getCause());
			}
			// Assigned before the TLS step so a failed handshake can still close the connection.
			connection = f.getConnection();

			if (context.isTlsRequired()) {
				// Adapts the connection context into the SSL context factory that startTls
				// expects.
				IServiceWireFuture tlsFuture = connection.startTls(new ISslContextFactory() {
					public SSLContext createContext() throws GeneralSecurityException {
						return context.createContext();
					}
				});
				tlsFuture.awaitUninterruptibly();
				if (tlsFuture.isFailed()) {
					connection.close();
					// Resetting to null after a failed handshake returns the instance to the
					// not-started state, so start may be called again; the close future is not
					// awaited.
					connection = null;
					throw processThrowable(tlsFuture.getCause());
				}
			}
		} catch (V8ConnectionException exc) {
			notifyOnException(exc);
			throw exc;
		} 
	}
		
	public void stop() throws V8ConnectionException {
		if (connection == null) {
			throw new IllegalStateException("out of lifecycle");
		}
		
		IServiceWireFuture f = connection.close();
		// Cleared before waiting, so even when closing fails the instance counts as stopped and
		// can be started again.
		connection = null;

		f.awaitUninterruptibly();
		if (f.isFailed()) {
			V8ConnectionException cause = processThrowable(f.getCause()); 
			notifyOnException(cause);
			throw cause;
		}
	}
	
	/**
	 * Example: versions [8.3.1, 8.3.2, 8.3.3] tries 8.3.3 first. If that is rejected as
	 * unsupported with a message ending " supported=8.3.1, 8.3.2]", only 8.3.2 and then 8.3.1 are
	 * tried. A rejection without that hint leaves every remaining version eligible.
	 */
	public IV8Transport startService(
		String name, 
		List<String> versions, 
		String encoding, 
		IV8MessageFormatFactory formatFactory) throws V8ServiceException {
		
		if (formatFactory == null) {
			throw new IllegalArgumentException("formatFactory");
		}

		if (connection == null) {
			throw new IllegalStateException("out of lifecycle");
		}
			
		V8ServiceException e = null;
		V8Transport transport = null;

		Map<String, Object> parameters = null;
		// A null or empty encoding leaves parameters null, and null is what openEndpoint receives.
		if (encoding != null && !encoding.isEmpty()) {
			parameters = new HashMap<String, Object>();
			parameters.put("endpoint.encoding", encoding);
		}
		
		Set<String> supportedVersions = Collections.emptySet();
		// versions must be non-null; the iterator starts past the last element, so the list is
		// walked backwards.
		ListIterator<String> versionIterator = versions.listIterator(versions.size());
		while (versionIterator.hasPrevious()) {
			String version = versionIterator.previous();
			// An empty set means no usable hint has arrived yet, so the version is tried.
			if (!supportedVersions.isEmpty() && !supportedVersions.contains(version)) {
				continue;
			}
			
			// A format failure here is thrown straight out of startService and ends the search.
			IV8MessageFormat messageFormat = createMessageFormat(formatFactory, version);
			try {
				IServiceWireFuture f = connection.openEndpoint(new ServiceId(name, version), parameters, ENDPOINT_FORMAT_FACTORY);
				f.awaitUninterruptibly();
				if (!f.isSuccess()) {
					e = V8Transport.processThrowable(f.getCause());
					// Only unsupported-service rejections continue the search; any other failure
					// is thrown at once.
					if (e instanceof V8UnsupportedServiceException) {
						String message = e.getMessage();
						if (message != null) {
							supportedVersions = detectSupportedVersions(message);
						}
						// e keeps the latest rejection, and it is the exception thrown after the
						// loop if no version succeeds.
						continue;
					} else {
						throw e;
					}
				} else {
					transport = new V8Transport(messageFormat, (IServiceWireEndpoint) f.getResult());
				}
			} catch (V8ServiceException exc) {
				notifyOnException(exc);
				throw exc;
			}
			
			break;
		}
		if (transport != null) {
			return transport;
		}
		// e is still null only when versions is empty, because a narrowing hint can only follow a
		// rejection that sets e.
		if (e == null) {
			e = new V8UnsupportedServiceException();
		}
		notifyOnException(e);
		throw e;
	}

	/**
	 * Извлекает из сообщения об ошибке неподдерживаемых сервисов список поддерживаемых версий. 
	 * 
	 * @param message сообщение об ошибке.  
	 * @return версии.
	 */
	private Set<String> detectSupportedVersions(String message) {
		Set<String> versions = new HashSet<String>();
		// Example: "... supported=8.3.1, 8.3.2]" yields the text between the prefix and the first
		// following ']', here "8.3.1, 8.3.2", which splits on commas and surrounding spaces into
		// {8.3.1, 8.3.2}. A missing prefix or bracket gives an empty set.
		int start = message.indexOf(SUPPORTED_HINT_PREFIX);
		if (start >= 0) {
			int end = message.indexOf(']', start);
			if (end >= 0) {
				String versionsList = message.substring(start + SUPPORTED_HINT_PREFIX.length(), end);
				versions.addAll(Arrays.asList(versionsList.split("\\s*,\\s*")));
			}
		}
		return versions;
	}
	
	/**
	 * Two distinct instances count as the same only when both are V8Connections whose underlying
	 * connections report equal addresses.
	 */
	public boolean isSame(IV8Connection other) {
		if (this == other) {
			return true;
		}
		if (other == null) {
			return false;
		}
		if (other instanceof V8Connection) {
			IServiceWireConnection otherConnection = ((V8Connection) other).connection;
			SocketAddress address = connection.getAddress();
			if (address != null && otherConnection != null) {
				return address.equals(otherConnection.getAddress());
			}
		}
		return false;
	}

	/**
	 * Создает формат сообщений с помощью указанной фабрики форматов.
	 * 
	 * @param formatFactory фабрика форматов сообщений. 
	 * @param version версия формата.
	 * @return формат.
	 * @throws V8UnsupportedServiceException если формат не поддерживается или не удалось создать кодек.
	 */
	private IV8MessageFormat createMessageFormat(IV8MessageFormatFactory formatFactory, String version)
			throws V8UnsupportedServiceException {
		
		try {
		    // SWP-aware factories get a fresh codec from this connection plus the version being
		    // tried; other factories ignore the version.
		    if (formatFactory instanceof ISwpV8MessageFormatFactory) {
		    	return ((ISwpV8MessageFormatFactory) formatFactory).createFormat(connection.createCodec(), version);
		    } else {
		    	return formatFactory.createFormat();
		    }
		} catch (V8UnsupportedServiceFormatException e) {
			throw new V8UnsupportedServiceException(e);
		} catch (ServiceWireCodecException e) {
			throw new V8UnsupportedServiceException(e);
		}
	}
	
	/**
	 * Преобразует исключительную ситуацию уровня SWP в исключительную собственную ситуацию.
	 * 
	 * @param cause исключительная ситуация уровня SWP.
	 * @return исключительная ситуация соединения.
	 */
	private V8ConnectionException processThrowable(Throwable cause) {
		if (cause == null) {
			throw new IllegalArgumentException();
		}
		Throwable exc = cause;
		// One level of ServiceWireConnectionException is unwrapped so the result carries the
		// underlying cause; other throwables are wrapped as they are.
		if (exc instanceof ServiceWireConnectionException) {
			exc = exc.getCause();
		}
		return new V8ConnectionException(exc);
	}
}
