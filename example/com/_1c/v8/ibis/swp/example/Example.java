/*
 * Acts as server context, connection context, host provider and message format factory for a local
 * echo service, all built around one port and an optional SSLContext. The server side lists echo
 * versions 1.0 and 2.0 and builds hosts that answer with the version and the reversed text. The
 * client side turns a codec into a string format and records the version it was made for. main
 * serves, then connects, opens echo offering 1.0 to 3.0, and sends each remaining argument,
 * printing every reply or service error.
 */
package com._1c.v8.ibis.swp.example;

import com._1c.v8.core.IThrowableResolver;
import com._1c.v8.core.security.ISslContextFactory;
import com._1c.v8.ibis.V8Exception;
import com._1c.v8.ibis.client.*;
import com._1c.v8.ibis.host.*;
import com._1c.v8.ibis.server.*;
import com._1c.v8.ibis.service.*;
import com._1c.v8.ibis.swp.*;
import com._1c.v8.ibis.transport.*;
import com._1c.v8.swp.codec.*;

import java.util.*;
import java.util.concurrent.*;

import javax.net.ssl.SSLContext;

import org.jboss.netty.buffer.*;

/**
 * Пример в роли хост-программы: контексты на localhost, эхо-сервис и строковый формат сообщений.
 */
public class Example implements IV8ServerContext, IV8ConnectionContext, IV8ServerHostProviderFactory, ISwpV8MessageFormatFactory {

	// Daemon threads: the program ends with main.
	private static final Executor EXECUTOR = Executors.newCachedThreadPool(r -> {
		Thread thread = new Thread(r);
		thread.setDaemon(true);
		return thread;
	});

	/**
	 * A daemon timer, shared by the server context and by each connection factory made in connect,
	 * so it never keeps the JVM running.
	 */
	private static final Timer TIMER = new Timer(true);

	/**
	 * The one port both sides use: the server binds it and the client dials it on localhost.
	 */
	private final int port;
	/**
	 * Null means plain TCP, so isTlsRequired is false and no SSL context factory is offered;
	 * otherwise this one context serves both sides.
	 */
	private final SSLContext sslContext;

	// The version of the last format made.
	public volatile String version;

	public Example(int port, SSLContext sslContext) {
		this.port = port;
		this.sslContext = sslContext;
	}

	public int getPort() {
		return port;
	}

	public Executor getExecutor() {
		return EXECUTOR;
	}

	public Timer getTimer() {
		return TIMER;
	}

	public Map<String, ?> getSaslProperties() {
		return null;
	}

	public ISslContextFactory getSslContextFactory() {
		// The method reference hands out the same SSLContext on every call rather than building a
		// new one.
		return sslContext == null ? null : this::createContext;
	}

	public Map<String, Object> getProperties() {
		return null;
	}

	public String getHostName() {
		return "localhost";
	}

	public boolean isTlsRequired() {
		return sslContext != null;
	}

	public SSLContext createContext() {
		return sslContext;
	}

	public List<String> getVersions(String name) {
		// Only echo has versions; any other name gets an empty list, which the endpoint registry
		// treats as unsupported.
		return "echo".equals(name) ? Arrays.asList("1.0", "2.0") : Collections.emptyList();
	}

	public IV8ServerHost createHost(String name, String version, Map<String, Object> parameters) {
		// The host's format uses a fresh binary codec, so it reads each request as one
		// length-prefixed UTF-8 string.
		IV8MessageFormat format = format(new BinaryCodecFactory().createCodec());
		return request -> {
			String text = (String) format.decode(request);
			// Blank text such as " " trims to empty and is refused with an exception that reaches
			// the caller as a service error.
			if (text.trim().isEmpty()) {
				throw new IllegalArgumentException("empty text");
			}
			// For version 2.0 and request abc the reply is "2.0: cba".
			return format.encode(version + ": " + new StringBuilder(text).reverse());
		};
	}

	public IV8MessageFormat createFormat(IServiceWireCodec codec, String version) {
		// The field is volatile, so a thread that reads it after the service starts sees this
		// write even if another thread made the format.
		this.version = version;
		return format(codec);
	}

	/**
	 * encode casts its message to String, so any other type throws ClassCastException; decode
	 * reads one string from the buffer's current read position.
	 */
	private static IV8MessageFormat format(IServiceWireCodec codec) {
		return new IV8MessageFormat() {
			public ChannelBuffer encode(Object message) {
				ChannelBuffer buffer = ChannelBuffers.dynamicBuffer();
				codec.writeString(buffer, (String) message);
				return buffer;
			}

			public Object decode(ChannelBuffer buffer) {
				return codec.readString(buffer);
			}
		};
	}

	/**
	 * Without a codec no format can be built, so this overload always refuses.
	 */
	public IV8MessageFormat createFormat() throws V8UnsupportedServiceFormatException {
		throw new V8UnsupportedServiceFormatException("no codec");
	}

	public IV8Server serve(IThrowableResolver resolver) throws V8Exception {
		// Each call makes a new integration over this host provider and the given resolver, which
		// may be null as in main.
		return new V8Integration(this, resolver).createServer(this);
	}

	public IV8Connection connect(IThrowableResolver resolver) throws V8Exception {
		IV8Connection connection = new V8Integration(resolver)
				.createConnectionFactory(TIMER, EXECUTOR, V8Integration.DEFAULT_CONNECT_TIMEOUT).createConnection();
		// Starting dials localhost on the port at once, so connect fails if nothing is serving
		// there yet.
		connection.start(this);
		return connection;
	}

	public static void main(String[] args) throws Exception {
		// args[0] is the port; a missing or non-numeric first argument ends main with an exception
		// before anything starts.
		Example example = new Example(Integer.parseInt(args[0]), null);
		IV8Server server = example.serve(null);
		IV8Connection connection = example.connect(null);
		IV8Transport transport = connection.startService("echo", Arrays.asList("1.0", "2.0", "3.0"), "UTF-8", example);
		System.out.println("version " + example.version);
		// Every argument after the port is one request; with only a port nothing is sent.
		for (String word : Arrays.asList(args).subList(1, args.length)) {
			Object reply;
			try {
				reply = transport.request(word);
			} catch (V8ServiceException e) {
				reply = e;
			}
			System.out.println("'" + word + "' -> " + reply);
		}
		connection.stop();
		server.stop();
	}
}
