/*
 * Checks the JxsrCodec bit decoder and the Bits byte helpers under it. Each value is written with
 * BitWriter after 0 to 7 lead bits, so reads start both on and off byte boundaries, and a 5-bit
 * marker written after it must read back unchanged, proving the decoder took exactly the value's
 * bits. Further tests pin Bits' little-endian and unsigned reads, its shift and mask results and
 * the exact text its main prints.
 */
package com.obmelor.jxsr;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;

import stub.DataServer.BitWriter;

/**
 * The bit stream decoder and the byte helpers under it.
 */
public class CodecTest {

	/**
	 * Written after every value; reading it back as 21 shows the value before it was neither
	 * over-read nor under-read.
	 */
	private static final int MARKER = 21;

	/**
	 * Starts the decoder over the bytes written so far, positioned at the first bit.
	 */
	private static JxsrCodec codec(BitWriter out) {
		final JxsrCodec codec = new JxsrCodec();
		codec.decodeBegin(new ByteArrayInputStream(out.toBytes()));
		return codec;
	}

	/**
	 * Picks the decoder by type prefix: struct types through JxsrPacket.decodeStructure, vectorOf
	 * types through a JxsrVector of the remaining type, enum types as packed ints of the type's
	 * bit width, and plain names by the switch; any other name falls to decodeString.
	 */
	private static String decode(JxsrCodec codec, String type) throws Exception {
		if (type.startsWith("struct")) {
			return JxsrPacket.decodeStructure(codec, JxsrDataType.aquire(type)).toString();
		} else if (type.startsWith("vectorOf")) {
			// substring(8) drops the "vectorOf" prefix, leaving the element type, e.g. "short".
			final JxsrVector vector = new JxsrVector(JxsrDataType.aquire(type.substring(8)));
			vector.decode(codec);
			return vector.toString();
		} else if (type.startsWith("enum")) {
			return String.valueOf(codec.decodePackedInt(JxsrDataType.aquire(type).getBits()));
		}
		switch (type) {
		case "boolean": return String.valueOf(codec.decodeBoolean());
		// The char is printed as its unsigned code, so 200 reads back as 200 rather than a
		// negative byte.
		case "char": return String.valueOf((int) Bits.getChar(codec.decodeByte()));
		case "short": return String.valueOf(codec.decodeShort());
		case "ushort": return String.valueOf(codec.decodeUShort());
		case "int": return String.valueOf(codec.decodeInt());
		case "float": return String.valueOf(codec.decodeFloat());
		case "double": return String.valueOf(codec.decodeDouble());
		default: return codec.decodeString();
		}
	}

	@Test
	public void everyTypeReadsOnAndOffByteBoundaries() throws Exception {
		// Each row gives the type, the text written and the text expected back; the struct row is
		// expected in the form Time's toString prints.
		final String[][] cases = {
				{ "boolean", "true", "true" },
				{ "char", "200", "200" },
				{ "short", "-12345", "-12345" },
				{ "ushort", "65000", "65000" },
				{ "int", "-123456789", "-123456789" },
				{ "float", "-2.75", "-2.75" },
				{ "double", "1.0E300", "1.0E300" },
				{ "string", "Go north", "Go north" },
				{ "enumCODEC:10", "1021", "1021" },
				{ "structTIME|float;string", "1.5;D+1", "time=1.5 text=D+1" },
				{ "vectorOfshort", "7,-8", "{7, -8}" } };
		for (int lead = 0; lead < 8; lead++) {
			for (String[] value : cases) {
				final BitWriter out = new BitWriter();
				out.bits(0x55, lead);
				out.value(value[0], value[1]);
				out.bits(MARKER, 5);
				final JxsrCodec codec = codec(out);
				if (lead > 0) {
					// The lead bits come back as the low bits of 0x55; with lead 3 that is 0x55 &
					// 0b111 = 5.
					assertEquals(0x55 & ((1 << lead) - 1), codec.decodePackedInt(lead));
				}
				final String where = value[0] + " after " + lead + " bits";
				assertEquals(where, value[2], decode(codec, value[0]));
				assertEquals(where, MARKER, codec.decodePackedInt(5));
			}
		}
	}

	@Test
	public void packedIntsOfEveryWidthAtEveryOffset() throws Exception {
		for (int width = 1; width <= 32; width++) {
			// Built as a long so width 32 gives 0xFFFFFFFF instead of overflowing an int shift.
			final long mask = (1L << width) - 1;
			// Forces the top bit of each width on, so every width's value needs all its bits;
			// width 1 gives 1.
			final int value = (int) ((0x9E3779B9L | (1L << (width - 1))) & mask);
			for (int lead = 0; lead < 8; lead++) {
				final BitWriter out = new BitWriter();
				out.bits(0, lead);
				out.bits(value, width);
				out.bits(MARKER, 5);
				final JxsrCodec codec = codec(out);
				if (lead > 0) {
					// Skips the zero lead bits so the value read starts at the chosen offset.
					codec.decodePackedInt(lead);
				}
				final String where = width + " bits after " + lead;
				assertEquals(where, value, codec.decodePackedInt(width));
				assertEquals(where, MARKER, codec.decodePackedInt(5));
			}
		}
	}

	@Test
	public void bitsMainPrintsItsSample() {
		// System.out is captured and restored in finally, so a failing main does not leave later
		// output going into the buffer.
		final PrintStream out = System.out;
		final ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			Bits.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals(String.join(System.lineSeparator(),
				"[-51][-52][-116][63][1][1][1]",
				"[1][1][1][63][-116][-52][-51]",
				"[55][50][48][-4][4][4][6][0]",
				"Short value = -13107",
				"Float value = 1.1",
				"Double value = -1.396129958438553E-309",
				"Boolean value = false",
				"[2][1][0][0]", ""), printed.toString());
	}

	@Test
	public void bytesReadLittleEndianAndUnsignedWhereNamed() {
		final byte[] bytes = { (byte) 0xff, (byte) 0xfe, (byte) 0x80, 0x7f };
		// Bytes are read lowest first: ff fe 80 7f as an int is 0x7f80feff, and getUShort of the
		// first two is 0xfeff, positive.
		assertEquals(0x7f80feff, Bits.getInt(bytes, 0));
		assertEquals(0xfeff, Bits.getUShort(bytes, 0));
		assertEquals(0x80feff, Bits.getInt24(bytes, 0));
		assertEquals(255, Bits.getChar((byte) 0xff));
	}

	@Test
	public void shiftRightCarriesBitsAndMaskKeepsWholeBytes() {
		final byte[] work = new byte[4];
		Bits.shiftRight(work, new byte[] { (byte) 0xb1, 0x03 }, 2, 1);
		assertEquals("[88, -40]", Arrays.toString(new byte[] { work[0], work[1] }));
		// Masking 16 bits keeps the first two whole bytes of four and zeroes the rest, giving [1,
		// 2, 0, 0].
		Bits.mask(work, new byte[] { 1, 2, 3, 4 }, 16, 4);
		assertEquals("[1, 2, 0, 0]", Arrays.toString(work));
	}
}
