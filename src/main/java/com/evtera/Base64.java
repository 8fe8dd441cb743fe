/*
 * Converts between bytes and standard Base64 text held in char arrays. encode turns each group of
 * three bytes into four symbols and pads a short last group with '='. decode maps symbols back to
 * 6-bit values through DECODE_TABLE, skipping any character the table marks -1, and checks the
 * byte count it sized in advance.
 */
package com.evtera;

public class Base64 {
	/**
	 * Index 64 is the '=' pad, which encode picks when a group lacks its second or third byte.
	 */
	private static char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=".toCharArray();
	private static byte[] DECODE_TABLE = new byte[256];
	
	static {
		for(int i = 0; i < 256; i++)
			DECODE_TABLE[i] = -1;
		for(int i = 'A'; i <= 'Z'; i++)
			DECODE_TABLE[i] = (byte)(i - 'A');
		for(int i = 'a'; i <= 'z'; i++)
			DECODE_TABLE[i] = (byte)(26 + i - 'a');
		for(int i = '0'; i <= '9'; i++)
			DECODE_TABLE[i] = (byte)(52 + i - '0');
		DECODE_TABLE['+'] = 62;
		DECODE_TABLE['/'] = 63;
	}
	
	public static char[] encode(byte[] input) {
		// Four chars for each started three-byte group, so 5 bytes give ((5+2)/3)*4 = 8.
		char[] output = new char[((input.length + 2) / 3) * 4];
		int inPos = 0;
		int outPos = 0;
		
		while (inPos < input.length) {
			boolean hasThird = false;
			boolean hasSecond = false;
			int chunk = (0xff & input[inPos]) << 8;
			if(inPos + 1 < input.length) {
				chunk |= 0xff & input[inPos + 1];
				hasSecond = true;
			}
			chunk = chunk << 8;
			if(inPos + 2 < input.length) {
				chunk |= 0xff & input[inPos + 2];
				hasThird = true;
			}

			output[outPos + 3] = ALPHABET[hasThird ? chunk & 0x3f : 64];
			chunk = chunk >> 6;
			output[outPos + 2] = ALPHABET[hasSecond ? chunk & 0x3f : 64];
			chunk = chunk >> 6;
			output[outPos + 1] = ALPHABET[chunk & 0x3f];
			chunk = chunk >> 6;
			output[outPos + 0] = ALPHABET[chunk & 0x3f];
			inPos += 3;
			outPos += 4;
		}

		return output;
	}
	
	public static byte[] decode(char[] input) {
		// Three bytes per four chars, minus one for each trailing '='; 8 chars ending in == give
		// 6-2 = 4.
		int length = ((input.length + 3) / 4) * 3;
		if(input.length > 0 && input[input.length - 1] == '=')
            length--;
		if(input.length > 1 && input[input.length - 2] == '=')
            length--;
		byte[] output = new byte[length];
		
		int chunk = 0;
		int chunkLength = 0;
		int outPos = 0;
		for(int inPos = 0; inPos < input.length; inPos++) {
			byte c = DECODE_TABLE[0xff & input[inPos]];
			if(c >= 0) {
				chunk = chunk << 6;
				chunkLength += 6;
				chunk |= c;
				if(chunkLength >= 8) {
					chunkLength -= 8;
					output[outPos++] = (byte)((chunk >> chunkLength) & 0xff);
				}
			}
		}
		
		// Thrown when the symbol count disagrees with the size taken from the '=' count; for
		// example, a 5-char input is sized 6 but yields only 3 bytes.
		if(outPos != output.length)
			throw new TipcAssertionException("miscalculated length in Base64 decode");
		
		return output;
	}
}
