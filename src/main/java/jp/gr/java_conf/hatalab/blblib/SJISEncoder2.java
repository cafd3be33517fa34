/*
 * Converts text to Shift_JIS bytes and percent-encodes them in form style, so encode(String) is
 * getSJISByte followed by encodeUrl. The static block fills the safe-character set and four lookup
 * maps once, from the JDK's Shift_JIS encoder, before any method runs. printHex writes bytes as
 * two hex digits, eight per line.
 */
package jp.gr.java_conf.hatalab.blblib;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Converts strings to Shift_JIS bytes, percent-encodes byte arrays for URLs,
 * and prints bytes as hex.
 */
public class SJISEncoder2 {

    protected static final BitSet WWW_FORM_URL = new BitSet(256);

	public static String encode(String input) {
		byte [] encodeBytes = encode(getSJISByte(input));
		// Every byte encodeUrl emits is ASCII: safe characters, '+', '%' or hex digits.
		return new String(encodeBytes);
	}

	public static final byte[] encodeUrl(BitSet urlsafe, byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		// A null set falls back to the form-URL safe set.
		if (urlsafe == null) {
			urlsafe = WWW_FORM_URL;
		}

		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		int bytesLength = bytes.length;
		int c;

		for (int i = 0; i < bytesLength; i++) {
			c = bytes[i];
			// Java bytes are signed, so 0x83 arrives as -125 and becomes 131, a valid BitSet
			// index.
			if (c < 0) {
				c = 256 + c;
			}
			if (urlsafe.get(c)) {
				// a blank is written as '+'
				if (c == ' ') {
					// The blank is in the safe set, so it reaches this branch.
					c = '+';
				}
				buffer.write(c);
			} else {
				buffer.write('%');
				// For 131 (0x83) the high nibble is 8 and the low nibble is 3, giving "%83".
				char hex1 = Character.toUpperCase(Character.forDigit((c >> 4) & 0xF, 16));
				char hex2 = Character.toUpperCase(Character.forDigit(c & 0xF, 16));
				buffer.write(hex1);
				buffer.write(hex2);
			}
		}

		return buffer.toByteArray();
	}

	public static byte[] encode(byte[] bytes) {
		return encodeUrl(WWW_FORM_URL, bytes);
	}

	public static final Map<Character, byte[]> characterMap01;

	public static final Map<Character, byte[]> characterMap02;

	public static final Map<Character, byte[]> characterMap03;

	public static final Map<Character, byte[]> characterMap04;

	static {
		// Same safe set as java.net.URLEncoder: a-z, A-Z, 0-9, "-_.*" and the blank.
		WWW_FORM_URL.set('a', 'z' + 1);
		WWW_FORM_URL.set('A', 'Z' + 1);
		WWW_FORM_URL.set('0', '9' + 1);
		for (char c : "-_.* ".toCharArray()) {
			WWW_FORM_URL.set(c);
		}

		// Every char the JDK's Shift_JIS can encode, split by its code: single bytes (ASCII,
		// half-width kana), two-byte non-kanji, JIS level 1 kanji (0x889F-) and the rest
		// (level 2 kanji, 0x989F-).
		characterMap01 = new HashMap<Character, byte[]>();
		characterMap02 = new HashMap<Character, byte[]>();
		characterMap03 = new HashMap<Character, byte[]>();
		characterMap04 = new HashMap<Character, byte[]>();
		CharsetEncoder encoder = Charset.forName("Shift_JIS").newEncoder();
		ByteBuffer out = ByteBuffer.allocate(8);
		for (int i = 0; i <= Character.MAX_VALUE; i++) {
			encoder.reset();
			out.clear();
			// An unmappable char makes the result an error, so that char gets no map entry.
			if (encoder.encode(CharBuffer.wrap(new char[] { (char) i }), out, true).isError()) {
				continue; // not in Shift_JIS, or a lone surrogate
			}
			byte[] b = Arrays.copyOf(out.array(), out.position());
			// Two bytes 0x88 0x9F combine to 0x889F, which falls in characterMap03.
			int code = b.length == 1 ? b[0] & 0xFF : ((b[0] & 0xFF) << 8) | (b[1] & 0xFF);
			if (code < 0x100) {
				characterMap01.put((char) i, b);
			} else if (code < 0x889F) {
				characterMap02.put((char) i, b);
			} else if (code < 0x989F) {
				characterMap03.put((char) i, b);
			} else {
				characterMap04.put((char) i, b);
			}
		}
	}

	public static byte[] getSJISByte(String input) {
		int length = input.length();
		byte[] sjis = new byte[2];
		sjis[0] = '?';
		sjis[1] = '?';
		// Each char adds at most two bytes, either a map entry or the "??" fallback, so twice the
		// length always fits.
		ByteBuffer bbuff = ByteBuffer.allocate(length * 2 + 128);
		char [] chars = input.toCharArray();
		for (char c : chars) {
			byte [] b = characterMap01.get(c);
			if (b == null) {
				b = characterMap02.get(c);
				if (b == null) {
					b = characterMap03.get(c);
					if (b == null) {
						b = characterMap04.get(c);
						if (b == null) {
							// A char missing from all four maps is written as two '?' bytes.
							b = sjis;
						}
					}
				}
			}
			bbuff.put(b);
		}
		int bposition = bbuff.position();
		byte[] bs = bbuff.array();
		// The backing array is larger than what was written, so only the first position bytes are
		// copied.
		byte[] bResult = new byte[bposition];
		for (int i = 0; i < bposition; i++) {
			bResult[i] = bs[i];
		}
		return bResult;
	}

	public static void printHex(byte[] input) {
		int limit = input.length;
		Byte bt;
		int parseint;
		String hexString;
		for (int i = 0; i < limit; i++) {
			bt = new Byte(input[i]);
			parseint = Integer.parseInt(bt.toString());
			if (parseint <= 0) {
				// A negative byte is mapped to 128..255; -1 becomes 255.
				parseint = 256 + parseint;
			}
			// Adding 256 forces three hex digits, so 10 gives "10a" and substring yields "0a",
			// while 255 gives "1ff" and yields "ff".
			parseint += 256;
			hexString = Integer.toHexString(parseint);
			System.out.print(hexString.substring(1, 3));
			if (i%8 == 7) {
				System.out.println("");
			} else {
				System.out.print(" ");
			}
		}
		System.out.println("");
	}

}
