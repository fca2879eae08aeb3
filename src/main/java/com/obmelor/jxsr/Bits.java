package com.obmelor.jxsr;

import java.nio.ByteBuffer;

/**
 * Byte helpers for decoding; the getters read bytes in reverse order into a big-endian buffer, so
 * stored data is little-endian.
 */
class Bits {

	/**
	 * One shared static buffer, so the getters are not safe for concurrent callers.
	 */
	private static ByteBuffer bBuff = ByteBuffer.allocate(8);
	
	private Bits() {}
	
	public static void mask(byte[] work, byte[] bytes, int bits, int length) {
		
		// Index of the last byte holding any kept bit; e.g. bits=10 gives 1, bits=16 gives 1,
		// bits=8 gives 0.
		int bytesToKeep = bits/8;
		if (bits%8 == 0) {
			bytesToKeep--;
		}
		for (int i=length-1; i>bytesToKeep; i--) {
			work[i] = 0;
		}
		for (int i=0; i<=bytesToKeep; i++) {
			work[i] = bytes[i];
		}
		// Bits to keep in the last byte; e.g. bits=10 keeps the low 2 bits of byte 1. For an exact
		// multiple of 8 this is 8 and the mask 0xff keeps the whole byte.
		int bitsToMask = bits - (bytesToKeep*8);
		if (bitsToMask > 0) {
			work[bytesToKeep] = (byte) (bytes[bytesToKeep] & (0xff >> (8 - bitsToMask)));
		}
	}

// Copies the first length bytes into work in reverse order
	public static void swap(byte[] work, byte[] bytes, int length) {

		int other = length - 1;
		for (int i=0; i<length; i++) {
			work[i] = bytes[other--];
		}
	}

// Shift bytes right without wrap
	public static void shiftRight(byte[] work, byte[] bytes, int length, int shifts) {
		
		// Shifts of 0 leave work untouched; shifts must be 1 to 7 for the carry from the next byte
		// to be right.
		int lshifts = 0;
		if (shifts > 0) {
			if (length > 1) {
				// Int bytes AND'd with 0xff removes java sign extension 
				lshifts = (8 - shifts);
				for (int i=1; i<length; i++) {
					// Each byte gets its own high bits moved down plus the low bits of the
					// preceding byte moved up; byte 0 gets zeros in from the top.
					work[i] = (byte) (((bytes[i-1] & 0xff) >> shifts) | ((bytes[i] & 0xff) << lshifts) );
				}
				work[0] = (byte) ((bytes[0] & 0xff) >> shifts);
			} else {
				work[0] = (byte) ((bytes[0] & 0xff) >> shifts);
			}
		}
	}

	// Shift bytes left without wrap
	public static void shiftLeft(byte[] work, byte[] bytes, int length, int shifts) {

		int rshifts = 0;
		if (shifts > 0) {
			if (length > 1) {
				// Int bytes AND'd with 0xff removes java sign extension 
				rshifts = (8 - shifts);
				int last = length - 1;
				for (int i=0; i<last ; i++) {
					work[i] = (byte) (((bytes[i] & 0xff) << shifts)| ((bytes[i+1] & 0xff) >> rshifts));
				}
				work[last] = (byte) ((bytes[last] & 0xff) << shifts);
			} else {
				work[0] = (byte) ((bytes[0] & 0xff) << shifts);
			}
		}
	}

	// Test the bit at offset in the first byte
	public static boolean getBoolean(byte[] bytes, int offset) {
		// Offset 0 is the least significant bit; e.g. byte 2 at offset 1 is true.
		if (((bytes[0] & 0xff) >> offset & 1 ) == 0) {
			return false;
		}
		return true;
	}
	
	// Turn byte into 2 byte Java char
	public static char getChar(byte value) {
		// A zero high byte yields the char 0 to 255 with no sign extension.
		bBuff.clear();
		bBuff.put((byte)0);
		bBuff.put(value);
		return bBuff.getChar(0);
	}

	// Turn 2 bytes into Java signed short 
	public static short getShort(byte[] bytes, int offset) {
		
		bBuff.clear();
		bBuff.put(bytes[offset+1]);
		bBuff.put(bytes[offset]);
		return bBuff.getShort(0);
	}

	// Turn 2 bytes into Java unsigned short stored in 4 byte Java int
	public static int getUShort(byte[] bytes, int offset) {
		
		bBuff.clear();
		bBuff.put(bytes[offset+1]);
		bBuff.put(bytes[offset]);
		// getChar reads the two bytes as unsigned, e.g. bytes {0xff, 0xff} give 65535 rather than
		// -1.
		return bBuff.getChar(0);
	}

	// Turn 3 bytes into unsigned 24 bit value stored in 4 byte Java int
	public static int getInt24(byte[] bytes, int offset) {
		
		bBuff.clear();
		// The zero top byte keeps the 24-bit result non-negative, 0 to 16777215.
		bBuff.put((byte)0);
		bBuff.put(bytes[offset+2]);
		bBuff.put(bytes[offset+1]);
		bBuff.put(bytes[offset]);
		return bBuff.getInt(0);
	}

	// Turn 4 bytes into Java signed int
	public static int getInt(byte[] bytes, int offset) {
	
		bBuff.clear();
		bBuff.put(bytes[offset+3]);
		bBuff.put(bytes[offset+2]);
		bBuff.put(bytes[offset+1]);
		bBuff.put(bytes[offset]);
		return bBuff.getInt(0);
	}
	
	// Turn 4 bytes into Float
	public static float getFloat(byte[] bytes, int offset) {
		
		bBuff.clear();
		bBuff.put(bytes[offset+3]);
		bBuff.put(bytes[offset+2]);
		bBuff.put(bytes[offset+1]);
		bBuff.put(bytes[offset]);
		return bBuff.getFloat(0);
	}

	// Turn 8 bytes into Double
	public static double getDouble(byte[] bytes, int offset) {
		
		bBuff.clear();
		bBuff.put(bytes[offset+7]);
		bBuff.put(bytes[offset+6]);
		bBuff.put(bytes[offset+5]);
		bBuff.put(bytes[offset+4]);
		bBuff.put(bytes[offset+3]);
		bBuff.put(bytes[offset+2]);
		bBuff.put(bytes[offset+1]);
		bBuff.put(bytes[offset]);
		return bBuff.getDouble(0);
	}

	/**
	 * Prints the effects of swap, shiftLeft, the getters and mask on a fixed sample to standard
	 * output.
	 */
	public static void main(String[] args) {
		
		byte[] testBytes = new byte[8];
		byte[] targetBytes = new byte[8];
		testBytes[0] = (byte) 205;
		testBytes[1] = (byte) 204;
		testBytes[2] = (byte) 140;
		testBytes[3] = (byte) 63;
		testBytes[4] = (byte) 1;
		testBytes[5] = (byte) 1;
		testBytes[6] = (byte) 1;
		testBytes[7] = (byte) 128;
		Bits.swap(targetBytes, testBytes, 7);
		for (int i=0; i<7; i++) {
			System.out.print("[" + testBytes[i] + "]");
		}
		
		System.out.println("");
		
		for (int i=0; i<7; i++) {
			System.out.print("[" + targetBytes[i] + "]");
		}
		
		System.out.println("");
		
		Bits.shiftLeft(targetBytes, testBytes, 8, 2);
		for (int i=0; i<8; i++) {
			System.out.print("[" + targetBytes[i] + "]");
		}
		
		System.out.println("");
		System.out.println("Short value = " + Bits.getShort(testBytes, 0));
		System.out.println("Float value = " + Bits.getFloat(testBytes, 0));
		System.out.println("Double value = " + Bits.getDouble(testBytes, 0));
		testBytes[0] = 2;
		System.out.println("Boolean value = " + Bits.getBoolean(testBytes, 0));
		testBytes[1] = 5;
		Bits.mask(targetBytes, testBytes, 10, 4);
		for (int i=0; i<4; i++) {
			System.out.print("[" + targetBytes[i] + "]");
		}
		System.out.println("");
	}
}
