/*
 * Percent-encodes a string in the given charset: Shift_JIS or Shift-JIS in any case on API level
 * 19 goes to SJISEncoder2, and every other case goes to java.net.URLEncoder.
 */
package jp.gr.java_conf.hatalab.blblib;

import android.os.Build;

public class URLEncoder {
	public static String encode(String str, String charset) throws Exception {
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT
				&& ("Shift_JIS".equalsIgnoreCase(charset) || "Shift-JIS"
						.equalsIgnoreCase(charset))) {
			return SJISEncoder2.encode(str);
		} else {
			return java.net.URLEncoder.encode(str, charset);
		}
	}
}
