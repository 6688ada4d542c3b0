// Stand-in.
package com._1c.v8.swp.codec;

import static java.nio.charset.StandardCharsets.UTF_8;

import org.jboss.netty.buffer.ChannelBuffer;

public class BinaryCodecFactory implements IServiceWireCodecFactory {
	// A string is an int length, then its UTF-8 bytes.
	public IServiceWireCodec createCodec() {
		return new IServiceWireCodec() {
			public void writeString(ChannelBuffer buffer, String value) {
				byte[] bytes = value.getBytes(UTF_8);
				buffer.writeInt(bytes.length);
				buffer.writeBytes(bytes);
			}

			public String readString(ChannelBuffer buffer) {
				return buffer.readBytes(buffer.readInt()).toString(UTF_8);
			}
		};
	}
}
