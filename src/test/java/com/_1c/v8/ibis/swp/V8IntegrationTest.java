/*
 * Runs Example's server and client against each other on free local ports and checks what a caller
 * sees. It covers version agreement, echo replies and how host errors arrive with and without a
 * custom throwable resolver. It also covers refusal of unknown services and formats with listener
 * reports, TLS start-up, connect failures and the rules for starting a server again.
 */
package com._1c.v8.ibis.swp;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import com._1c.v8.core.IThrowableResolver;
import com._1c.v8.ibis.V8Exception;
import com._1c.v8.ibis.client.*;
import com._1c.v8.ibis.service.*;
import com._1c.v8.ibis.swp.example.Example;
import com._1c.v8.ibis.transport.IV8Transport;

import java.net.ServerSocket;
import java.util.*;

import javax.net.ssl.SSLContext;

import org.jboss.netty.buffer.*;
import org.junit.Test;

public class V8IntegrationTest {

	private static Example free(SSLContext sslContext) throws Exception {
		// Port 0 lets the system pick a free port; the socket closes on return so the server can
		// bind it.
		try (ServerSocket socket = new ServerSocket(0)) {
			return new Example(socket.getLocalPort(), sslContext);
		}
	}

	private static IV8Transport echo(Example example, IThrowableResolver resolver) throws Exception {
		example.serve(resolver);
		// Serves first because connect starts the connection immediately; the client offers 1.0 to
		// 3.0.
		return example.connect(resolver).startService("echo", Arrays.asList("1.0", "2.0", "3.0"), "UTF-8", example);
	}

	@Test
	public void servesAndCarriesHostErrors() throws Exception {
		Example example = free(null);
		IV8Transport transport = echo(example, null);
		// The provider lists only 1.0 and 2.0 of the offered versions, so 2.0 is the expected
		// agreed version.
		assertEquals("2.0", example.version);
		assertEquals("2.0: cba", transport.request("abc"));
		// " " trims to empty, so the host throws; with no resolver the caller is expected to get a
		// V8Exception carrying the host exception's text.
		Throwable cause = assertThrows(V8ServiceException.class, () -> transport.request(" ")).getCause();
		assertEquals(V8Exception.class.getName() + ": java.lang.IllegalArgumentException: empty text", cause.toString());
		// Writes an IllegalArgumentException as "IAE" plus its message and rebuilds it on read;
		// other throwables give null. For "empty text" the wire holds "IAEempty text", and
		// substring(3) restores "empty text".
		IThrowableResolver resolver = new IThrowableResolver() {
			public ChannelBuffer write(Throwable t) {
				return t instanceof IllegalArgumentException ? ChannelBuffers.copiedBuffer("IAE" + t.getMessage(), UTF_8) : null;
			}

			public Throwable read(ChannelBuffer buffer) {
				String text = buffer.toString(UTF_8);
				return text.startsWith("IAE") ? new IllegalArgumentException(text.substring(3)) : null;
			}
		};
		IV8Transport custom = echo(free(null), resolver);
		cause = assertThrows(V8ServiceException.class, () -> custom.request(" ")).getCause();
		// With the custom resolver the original exception type comes back instead of a
		// V8Exception.
		assertEquals("java.lang.IllegalArgumentException: empty text", cause.toString());
	}

	@Test
	public void refusedServicesAreUnsupported() throws Exception {
		Example example = free(null);
		example.serve(null);
		V8Connection connection = (V8Connection) example.connect(null);
		List<V8Exception> told = new ArrayList<>();
		// Collects every exception the connection reports to its listeners.
		connection.addListener(told::add);
		V8Exception e = assertThrows(V8UnsupportedServiceException.class,
				() -> connection.startService("none", Arrays.asList("1.0", "2.0"), null, example));
		// The refusal is expected both as the thrown exception and, once, through the listener.
		assertEquals(Arrays.asList(e), told);
		// createFormat is expected to have run with 2.0 even though the service none was refused.
		assertEquals("2.0", example.version);
		// A format factory that cannot build a format is expected to make startService fail as
		// unsupported, with the format error as cause.
		e = assertThrows(V8UnsupportedServiceException.class, () -> connection.startService("echo", Arrays.asList("1.0"), null, () -> {
			throw new V8UnsupportedServiceFormatException("no format");
		}));
		assertTrue(e.getCause() instanceof V8UnsupportedServiceFormatException);
	}

	@Test
	public void startsOverTlsAndFailsWithoutServer() throws Exception {
		Example plain = free(null);
		// Nothing serves this port yet, so connecting is expected to fail.
		assertThrows(V8ConnectionException.class, () -> plain.connect(null));
		String store = "target/test.p12";
		// keytool refuses to add a key under an alias that already exists, so the old store is
		// removed first.
		new java.io.File(store).delete();
		assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
				"-dname", "CN=localhost", "-storepass", "secret", "-keystore", store).inheritIO().start().waitFor());
		// The store is both key store and trust store, so the self-signed certificate is trusted;
		// these must be set before SSLContext.getDefault first builds the default context, which
		// reads them only then.
		for (String property : new String[] { "javax.net.ssl.keyStore", "javax.net.ssl.trustStore" }) {
			System.setProperty(property, store);
			System.setProperty(property + "Password", "secret");
		}
		SSLContext sslContext = SSLContext.getDefault();
		assertEquals("2.0: cba", echo(free(sslContext), null).request("abc"));
		// The plain server now listens on plain's port without TLS.
		plain.serve(null);
		Example tls = new Example(plain.getPort(), sslContext);
		IV8Connection connection = new V8Integration(null).createConnectionFactory(null, tls.getExecutor(), 9000).createConnection();
		// A client that requires TLS is expected to fail against the plain server, and a second
		// start on the same connection is expected to fail the same way.
		for (int i = 0; i < 2; i++) {
			assertThrows(V8ConnectionException.class, () -> connection.start(tls));
		}
	}

	@Test
	public void serverStartsAgainOnlyAfterStop() throws Exception {
		Example example = free(null);
		V8Server server = (V8Server) example.serve(null);
		// Waits for the shutdown to finish before starting again on the same port.
		server.stop();
		server.awaitShutdown();
		server.start(example);
		// A second start while running is rejected, and so is another server for the same context.
		assertThrows(IllegalStateException.class, () -> server.start(example));
		assertThrows(IllegalStateException.class, () -> new V8Integration(null).createServer(example));
	}
}
