// Stand-in for Minecraft's FriendlyByteBuf (host type; not the real game).
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import io.netty.buffer.ByteBuf;

/** Wraps a Netty buffer with the varint, string, byte-array and UUID encodings the codecs use. */
public class FriendlyByteBuf {
	private static final int MAX_VARINT_BYTES = 5;

	private final ByteBuf source;

	public FriendlyByteBuf(ByteBuf source) {
		this.source = source;
	}

	public FriendlyByteBuf writeVarInt(int value) {
		while ((value & ~0x7F) != 0) {
			source.writeByte((value & 0x7F) | 0x80);
			value >>>= 7;
		}
		source.writeByte(value);
		return this;
	}

	public int readVarInt() {
		int value = 0;
		for (int i = 0; i < MAX_VARINT_BYTES; i++) {
			byte b = source.readByte();
			value |= (b & 0x7F) << (7 * i);
			if ((b & 0x80) == 0) {
				return value;
			}
		}
		throw new IllegalStateException("VarInt is longer than " + MAX_VARINT_BYTES + " bytes");
	}

	public FriendlyByteBuf writeUtf(String value, int maxLength) {
		if (value.length() > maxLength) {
			throw new IllegalArgumentException("String is " + value.length() + " chars, max " + maxLength);
		}
		byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
		writeVarInt(bytes.length);
		source.writeBytes(bytes);
		return this;
	}

	public String readUtf(int maxLength) {
		int byteLength = readVarInt();
		long maxBytes = (long) maxLength * 3;
		// These limit checks throw IllegalStateException, while the game's buffer throws Netty's
		// DecoderException, so code catching that type will not see them.
		if (byteLength < 0 || byteLength > maxBytes) {
			throw new IllegalStateException("Encoded string is " + byteLength + " bytes, max " + maxBytes);
		}
		if (byteLength > source.readableBytes()) {
			throw new IllegalStateException("Encoded string is " + byteLength + " bytes, only " + source.readableBytes() + " left");
		}
		String value = source.readCharSequence(byteLength, StandardCharsets.UTF_8).toString();
		if (value.length() > maxLength) {
			throw new IllegalStateException("String is " + value.length() + " chars, max " + maxLength);
		}
		return value;
	}

	public FriendlyByteBuf writeByteArray(byte[] bytes) {
		writeVarInt(bytes.length);
		source.writeBytes(bytes);
		return this;
	}

	public byte[] readByteArray(int maxLength) {
		int length = readVarInt();
		if (length < 0 || length > maxLength) {
			throw new IllegalStateException("Byte array is " + length + " bytes, max " + maxLength);
		}
		if (length > source.readableBytes()) {
			throw new IllegalStateException("Byte array is " + length + " bytes, only " + source.readableBytes() + " left");
		}
		byte[] bytes = new byte[length];
		source.readBytes(bytes);
		return bytes;
	}

	public FriendlyByteBuf writeLong(long value) {
		source.writeLong(value);
		return this;
	}

	public long readLong() {
		return source.readLong();
	}

	public FriendlyByteBuf writeUUID(UUID uuid) {
		source.writeLong(uuid.getMostSignificantBits());
		source.writeLong(uuid.getLeastSignificantBits());
		return this;
	}

	public UUID readUUID() {
		return new UUID(source.readLong(), source.readLong());
	}
}
