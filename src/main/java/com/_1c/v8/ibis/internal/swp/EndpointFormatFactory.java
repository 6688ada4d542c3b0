/*
 * Turns endpoint messages into frames and back: encode asks getCause for an error cause and writes
 * kind byte 1 before that cause, or kind byte 0 before the data buffer when there is none. decode
 * reads the kind byte and wraps the remaining bytes as an error or as data to match.
 */
package com._1c.v8.ibis.internal.swp;

import com._1c.v8.swp.endpoints.*;

import org.jboss.netty.buffer.*;

/**
 * Формат точек подключения IBIS и его фабрика: байт вида сообщения (данные или ошибка), затем его байты.
 */
public class EndpointFormatFactory implements IServiceWireEndpointFormatFactory, IServiceWireEndpointFormat {

	private static final byte DATA = 0, EXCEPTION = 1;

	// Stateless: the factory is its own format.
	public IServiceWireEndpointFormat createFormat() {
		return this;
	}

	public ChannelBuffer encode(IServiceWireEndpointMessage message) {
		ChannelBuffer cause = getCause(message);
		byte[] kind = { cause == null ? DATA : EXCEPTION };
		// For data bytes ab the frame is 0, a, b; wrapping composes the buffers without copying
		// the body, and a message of neither kind throws ClassCastException.
		return ChannelBuffers.wrappedBuffer(ChannelBuffers.wrappedBuffer(kind), cause == null ? ((DataMessage) message).getData() : cause);
	}

	public IServiceWireEndpointMessage decode(ChannelBuffer buffer) {
		// An empty buffer throws here, and any kind byte other than 1 is read as data.
		byte kind = buffer.readByte();
		// All remaining bytes move into a new buffer, leaving the input fully read.
		ChannelBuffer body = buffer.readBytes(buffer.readableBytes());
		return kind == EXCEPTION ? new ExceptionMessage(body) : new DataMessage(body);
	}

	public ChannelBuffer getCause(IServiceWireEndpointMessage message) {
		return message instanceof ExceptionMessage ? ((ExceptionMessage) message).getCause() : null;
	}

	public IServiceWireEndpointMessage createExceptionMessage(ChannelBuffer cause) {
		return new ExceptionMessage(cause);
	}
}
