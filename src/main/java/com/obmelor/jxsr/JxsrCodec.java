package com.obmelor.jxsr;

import java.io.IOException;
import java.io.InputStream;
import java.util.BitSet;

/**
 * JXSR codec.
 *
 */
class JxsrCodec {
	
	/**
	 * Bytes to read.
	 */
	private InputStream bytes = null;

	/**
	 * Offset.
	 */
	private int offset = 0;

	/**
	 * Index of remaining byte.
	 */
	int remainingIndex = 0;

	/**
	 * Number of bytes read.
	 */
	int bytesRead = 0;

	/**
	 * Byte buffer.
	 */
	private final byte[] byteBuffer = new byte[9];
	
	/**
	 * Work buffer.
	 */
	private final byte[] workBuffer = new byte[9];
	
	/**
	 * String buffer.
	 */
	private final StringBuffer stringBuff = new StringBuffer();

	/**
	 * Constructor.
	 */
	public JxsrCodec() {
		super();
	}
	
	/**
	 * Start decoding data bytes.
	 * <br/>
	 * @param	bytes	bytes to read
	 */
	public void decodeBegin(final InputStream bytes) {
		// Resets the bit cursor and the count of bytes read, so one codec can decode several
		// streams in turn, each from a byte boundary.
		this.bytes = bytes;
		this.offset = 0;
		this.bytesRead = 0;
		this.remainingIndex = 0;
	}

	/**
	 * Release any remaining bits.
	 * <br/>	
	 */
	public void decodeAlign() {
		// Any unread bits left in the current partial byte are dropped, so the next read starts on
		// a fresh byte from the stream.
		if (this.offset != 0) {
			this.offset = 0;
			this.remainingIndex = 0;
		}
	}
	
	/**
	 * Decodes a boolean value.
	 * <br/><br/>
	 * Uses the minimum number of bits.
	 * <br/>
	 * @return	value from byte stream
	 */
	public boolean decodeBoolean() throws IOException, Exception {
		// Getting one bit reads a new byte only when the offset is 0; otherwise the bit comes from
		// the byte already held in byteBuffer[0].
		this.getBits(1);

		final boolean value = Bits.getBoolean(this.byteBuffer, this.offset);
		// The offset wraps to 0 after the eighth bit, so the next call reads a fresh byte.
		this.offset++;
		this.offset %= 8;

		return value;
	}

	/**
	 * Decode a byte.
	 * <br/>
	 * @return	value from byte stream
	 */
	public byte decodeByte() throws IOException, Exception {
		final byte value;

		// On a byte boundary the value is read directly. Otherwise one extra byte is read and the
		// bytes are shifted by the offset, which leaves the aligned value starting at index 1 of
		// workBuffer.
		if (this.offset == 0) {
			this.getBytes(1);
			value = this.byteBuffer[0];
		} else {
			// The offset is not advanced here: an unaligned byte still ends at the same bit
			// position within the next byte.
			this.getBytes(2);
			Bits.shiftRight(this.workBuffer, this.byteBuffer, 2, this.offset); 
			value = this.workBuffer[1];
		}

		return value;
	}

	/**
	 * Decode a 16 bit integer (short).
	 * <br/>
	 * @return	value from byte stream
	 */
	public short decodeShort() throws IOException, Exception {
		final short value;

		if (this.offset == 0) {
			this.getBytes(2);
			value = Bits.getShort(this.byteBuffer, 0);
		} else {
			this.getBytes(3);
			Bits.shiftRight(this.workBuffer, this.byteBuffer, 3, this.offset); 
			value = Bits.getShort(this.workBuffer, 1);
		}

		return value;
	}

	/**
	 * Decodes a 16 bit unsigned integer (short).
	 * <br/>
	 * @return	value from byte stream
	 */
	public int decodeUShort() throws IOException, Exception {
		final int value;

		if (this.offset == 0) {
			this.getBytes(2);
			value = Bits.getUShort(this.byteBuffer, 0);
		} else {
			this.getBytes(3);
			Bits.shiftRight(this.workBuffer, this.byteBuffer, 3, this.offset); 
			value = Bits.getUShort(this.workBuffer, 1);
		}

		return value;
	}

	/**
	 * Decodes a 32 bit integer.
	 * <br/>
	 * @return	value from byte stream
	 */
	public int decodeInt() throws IOException, Exception {
		final int value;

		if (this.offset == 0) {
			this.getBytes(4);
			value = Bits.getInt(this.byteBuffer, 0);
		} else {
			this.getBytes(5);
			Bits.shiftRight(this.workBuffer, this.byteBuffer, 5, this.offset); 
			value = Bits.getInt(this.workBuffer, 1);
		}

		return value;
	}

	/**
	 * Decode an integer using a given number of bits.
	 * <br/><br/>
	 * Expects the bit stream to be packed from right to left, eg, MSB first (most significant bit).
	 * <br/>
	 * @param	numberBits	number of bits
	 * @return	value from byte stream
	 */
	public int decodePackedInt(final int numberBits) throws IOException, Exception {
		// Clears bytes 1 to 4 so that bytes the mask does not write hold no leftover data from an
		// earlier decode before getInt reads them.
		this.workBuffer[1] = 0;
		this.workBuffer[2] = 0;
		this.workBuffer[3] = 0;
		this.workBuffer[4] = 0;

		final int workIndex;
		
		this.getBits(numberBits);
		
		if (this.offset == 0) {
			// The offset becomes 0 again only when numberBits is a multiple of 8. For example, 7
			// bits leaves the offset at 7.
			Bits.mask(this.workBuffer, this.byteBuffer, numberBits, 4);
			this.offset = numberBits % 8;
			workIndex = 0;
		} else {
			// The shifted value starts at index 1 and takes as many bytes as numberBits needs, even
			// when fewer new bytes were read. Example: with offset 3 and 12 bits, extraMSBs is 7,
			// so one new byte is read. Three bytes are shifted, and 8 + 12 bits are masked across
			// them.
			final int valueBytes = (numberBits + 7) / 8;
			Bits.shiftRight(this.workBuffer, this.byteBuffer, valueBytes + 1, this.offset);
			
			Bits.mask(this.workBuffer, this.workBuffer, numberBits + 8, valueBytes + 1); // must mask before skipping the leading byte
			workIndex = 1; // skip the leading byte
			// Example: offset 3 plus 12 bits gives a new offset of 15 % 8 = 7.
			this.offset = ((this.offset+numberBits) % 8);			
		}
		
		return Bits.getInt(this.workBuffer, workIndex);
	}

	/**
	 * Decodes a 32 bit float.
	 * <br/>
	 * @return value decoded from byte stream
	 */
	public float decodeFloat() throws IOException, Exception {
		final float value;
		
		if (this.offset == 0) {
			this.getBytes(4);
			value = Bits.getFloat(this.byteBuffer, 0);
		} else {
			this.getBytes(5);
			Bits.shiftRight(this.workBuffer, this.byteBuffer, 5, this.offset); 
			value = Bits.getFloat(this.workBuffer, 1);
		}

		return value;
	}

	/**
	 * Decodes a 64 bit double.
	 * <br/>
	 * @return value decoded from byte stream
	 */
	public double decodeDouble() throws IOException, Exception {
		final double value;
		
		if (this.offset == 0) {
			this.getBytes(8);
			value = Bits.getDouble(this.byteBuffer, 0);
		} else {
			this.getBytes(9);
			Bits.shiftRight(this.workBuffer, this.byteBuffer, 9, this.offset); 
			value = Bits.getDouble(this.workBuffer, 1);
		}

		return value;
	}

	/**
	 * Decodes a string.
	 * <br/><br/>
	 * Strings are split into character units of their pattern, and those character values are 
	 * encoded individually into only 7 bits each!
	 * <br/>
	 * @return	string decoded from byte stream
	 */
	public String decodeString() throws IOException, Exception {
		this.stringBuff.setLength(0);

		// Each character takes 7 bits. The string ends at the first 7-bit value of 0, so an empty
		// string costs exactly 7 bits.
		byte character = (byte)this.decodePackedInt(7);

		while (character != 0) {
			this.stringBuff.append(Bits.getChar(character));
			character = (byte)this.decodePackedInt(7);
		}

		return this.stringBuff.toString();
	}
	
	/**
	 * Decodes the bitfield values from byte stream.
	 * <br/>
	 * @return	BitSet decoded from byte stream
	 */
	public BitSet decodeBitSet(final int nbits) throws IOException, Exception {
		final BitSet value = new BitSet(nbits);
		return this.decodeBitSet(value, nbits);
	}

	/**
	 * Decodes the bitfield values from byte stream.
	 * <br/>
	 * @return	BitSet decoded from byte stream
	 */
	public BitSet decodeBitSet(final BitSet bitSet, final int nbits) throws IOException, Exception {
		// Each bit is read with decodeBoolean, one bit of the stream per flag. Bits at nbits and
		// above in a supplied BitSet are left unchanged.
		for (int bit = 0; bit < nbits; bit++) {
			bitSet.set(bit, this.decodeBoolean());
		}
		return bitSet;
	}
	
	/**
	 * Reads from byte stream for the specified number of bytes.
	 * <br/>
	 * @param	numberBytes	number of bytes
	 */
	private void getBytes(final int numberBytes) throws IOException, Exception {
		// In the unaligned case, byteBuffer[0] must hold the partial byte still being consumed. If
		// the last read left that byte at remainingIndex, it is moved back to index 0 first.
		if (this.offset != 0) {
			if (this.remainingIndex > 0) {
				this.byteBuffer[0] = this.byteBuffer[this.remainingIndex];
				this.remainingIndex = 0;
			}
			// Only numberBytes - 1 new bytes are read, into indexes 1 and up. The last of them
			// becomes the new partial byte.
			if (numberBytes > 1) {
				this.readBytes(1, numberBytes-1);
				this.remainingIndex = numberBytes-1;
			}
		} else {
			this.readBytes(0, numberBytes);
		}
	}

	/**
	 * Reads from the byte stream for the specified number of bits.
	 * <br/>
	 * @param	numberBits	number of bits
	 * @return	number of bytes required to store the bits
	 */
	private int getBits(final int numberBits) throws IOException, Exception {
		int numberBytes = 0;

		if (this.offset != 0) {
			if (this.remainingIndex > 0) {
				this.byteBuffer[0] = this.byteBuffer[this.remainingIndex];
				this.remainingIndex = 0;
			}
			// extraMSBs is the number of bits still needed after the current byte runs out. If it
			// is 0 or less, the request fits in the byte already held and nothing is read.
			final int extraMSBs = numberBits - (8 - this.offset);

			if (extraMSBs > 0) {
				final int rem = extraMSBs % 8;
				// This rounds up to whole bytes. For example, 9 extra bits need 2 bytes.
				numberBytes = (extraMSBs / 8) + ((rem == 0) ? 0 : 1);
				
				this.readBytes(1, numberBytes);
	
				// The last byte read is remembered for the next call only when it was partly used.
				// When the request ends exactly on a byte boundary, the offset returns to 0 and
				// the byte is not kept.
				if (rem != 0) {
					this.remainingIndex = numberBytes;
				}
			}
		} else {
			final int rem = numberBits % 8;
			numberBytes = (numberBits / 8) + ((rem == 0) ? 0 : 1);
			
			this.readBytes(0, numberBytes);
			// A partly used last byte is the one the next call goes on from.
			if (rem != 0) {
				this.remainingIndex = numberBytes - 1;
			}
		}

		return numberBytes;
	}

	void readBytes(final int offset, final int length) throws Exception {
		int bytesToRead = length;
		int curOffset = offset;
		// InputStream.read may return fewer bytes than asked for, so the loop keeps reading until
		// the full length arrives. If the stream ends first, an exception is thrown.
		while (bytesToRead > 0) {
			final int rb = bytes.read(this.byteBuffer, curOffset, bytesToRead);
			if (rb == -1) throw new Exception("UNDERFLOW: No more bytes to read! Tried to read "+length+" bytes.");
			bytesToRead -= rb;
			curOffset += rb;
			this.bytesRead += rb;
		}
	}
}
