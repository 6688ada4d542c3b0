/*
 * Carries one service payload as an endpoint message and returns the very buffer it was built
 * with.
 */
package com._1c.v8.ibis.internal.swp;

import com._1c.v8.swp.endpoints.IServiceWireEndpointMessage;

import org.jboss.netty.buffer.ChannelBuffer;

/**
 * Сообщение с данными сервиса.
 */
public class DataMessage implements IServiceWireEndpointMessage {

	private final ChannelBuffer data;

	public DataMessage(ChannelBuffer data) {
		this.data = data;
	}

	public ChannelBuffer getData() {
		return data;
	}
}
