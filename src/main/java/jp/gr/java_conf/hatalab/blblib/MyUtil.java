/*
 * Static helpers shared by the page parsers and screens: HTTP GET and POST through a new
 * MyUtilHTTP per call, reading values out of query strings and tag text, three ways of turning
 * HTML into plain text, full-width/half-width character conversion and time normalising, plus
 * small UI helpers. No field changes after the class is loaded; the regex patterns are compiled
 * once and reused by every call.
 */
package jp.gr.java_conf.hatalab.blblib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

// 共通ユーティリティ (HTTP取得, HTML整形, 文字変換, ダイアログ)

public class MyUtil {
	// アプリ名 (R.string.app_name) との比較用。大文字小文字は区別せず比較される
	public static final String APP_NAME_BUSLOCA_AU = "BusLocaAU";
	public static final String APP_NAME_BUSLOCA_SB = "BusLocaSB";

	/**
	 * Comments are matched lazily, so "<!--a--> x <!--b-->" keeps " x "; a lone "<" with no later
	 * ">" is left in the text.
	 */
	private static final Pattern TAG = Pattern.compile("<!--.*?-->|<[^>]*>", Pattern.DOTALL);
	private static final Pattern BR = Pattern.compile("<br\\s*/?>", Pattern.CASE_INSENSITIVE);
	private static final Pattern SPEECH_ONLY = Pattern.compile("<span class=\"speech-only\">.*?</span>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
	// 前後の空白 (全角スペース含む)
	private static final String TRIM_HEAD = "^[\\s\u3000]+";
	/**
	 * Plain \s matches only ASCII whitespace here, so the ideographic space U+3000 is listed as
	 * well.
	 */
	private static final String TRIM_TAIL = "[\\s\u3000]+$";

	/** アプリ名を返す */
	public static String getAppName(Context context) {
		return context.getString(R.string.app_name);
	}

	/** GETして本文を返す (各行は"\n"区切り) */
	public static String getURL(String url, String encoding) throws Exception {
		MyUtilHTTP http = new MyUtilHTTP();
		return http.httpGet(url, encoding);
	}

	/** Shift_JISでGET */
	public static String getHTTP(String url) throws Exception {
		return getURL(url, "Shift_JIS");
	}

	/** 最初の'?'より後ろをクエリとして、'?'より前のURLへPOSTする */
	public static String postURL(String url, String encoding) throws Exception {
		int i = url.indexOf('?');
		String base = (i < 0) ? url : url.substring(0, i);
		String query = (i < 0) ? "" : url.substring(i + 1);
		MyUtilHTTP http = new MyUtilHTTP();
		return http.httpPost(base, query, encoding);
	}

	/** URL(またはクエリ文字列)からパラメータ値をエンコードされたまま返す。無ければ"" */
	public static String getValueFromURL(String url, String key) {
		if (url == null || key == null) return "";
		String query = url;
		int i = query.indexOf('?');
		if (i >= 0) query = query.substring(i + 1);
		i = query.indexOf('#');
		if (i >= 0) query = query.substring(0, i);
		// Splitting on "&" or "&amp;" lets hrefs copied from HTML work: for "s.htm?a=1&amp;b=2#t"
		// and key "b" the result is "2"; the first pair with the name wins, and a name present
		// without '=' gives "".
		for (String pair : query.split("&(amp;)?")) {
			int eq = pair.indexOf('=');
			String name = (eq < 0) ? pair : pair.substring(0, eq);
			if (name.equals(key)) {
				return (eq < 0) ? "" : pair.substring(eq + 1);
			}
		}
		return "";
	}

	/** タグ文字列から属性値を返す ("…" / '…' / 引用符なし)。無ければ"" */
	public static String getValueFromTag(String tag, String attr) {
		if (tag == null || attr == null) return "";
		// The name must follow whitespace or '<', so asking for "id" does not match "data-id"; for
		// <a class=row> the unquoted form gives "row", and the name is matched ignoring case.
		Pattern p = Pattern.compile("[\\s<]" + Pattern.quote(attr) + "\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>\"']+))", Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(tag);
		if (!m.find()) return "";
		for (int g = 1; g <= 3; g++) {
			if (m.group(g) != null) return m.group(g);
		}
		return "";
	}

	// タグ除去・各行trim・空行削除、改行は残す (parseHTML_KANACHU が busName+"に\n" を繋ぎ直す; 系統/行先/時刻は前後空白なしで使われる)
	public static String scrapeHTML(String html) {
		if (html == null) return "";
		// Only &nbsp; is decoded; other entities stay as written.
		String s = TAG.matcher(html).replaceAll("").replace("&nbsp;", " ");
		StringBuilder sb = new StringBuilder();
		for (String line : s.split("\r?\n|\r")) {
			line = line.replaceAll(TRIM_HEAD, "").replaceAll(TRIM_TAIL, "");
			if (line.length() == 0) continue;
			// Lines are joined with '\n' and no trailing newline: "<td> 12:34 </td>\n\n<td>A</td>"
			// becomes "12:34\nA".
			if (sb.length() > 0) sb.append('\n');
			sb.append(line);
		}
		return sb.toString();
	}

	// タグ除去・&nbsp;/改行/空白を1スペースにまとめtrimした1行 (SEIBU_NAVITIME「一行のテキストとして表示」, 空白のみは equals("") 判定, CUSTOM予測欄 "12:34")
	public static String scrapeHTML2(String html) {
		if (html == null) return "";
		String s = TAG.matcher(html).replaceAll("").replace("&nbsp;", " ");
		// Runs of ASCII whitespace become one space; a U+3000 inside the text is kept and only
		// trimmed at the ends.
		s = s.replaceAll("[ \\t\\r\\n\\f]+", " ");
		return s.replaceAll(TRIM_HEAD, "").replaceAll(TRIM_TAIL, "");
	}

	// speech-only除去・<br>のみ改行・タグ除去・trim (KOKUSAI_NAVITIME が2つを区切りなしで連結し "発車まで:.*?約(.+?)分"/"まもなく" を判定する)
	public static String scrapeHTMLtype3(String html) {
		if (html == null) return "";
		String s = SPEECH_ONLY.matcher(html).replaceAll("");
		// Source newlines are flattened first so only <br> makes a line: "a<br>\n b" becomes "a\n
		// b", then scrapeHTML trims it to "a\nb".
		s = s.replaceAll("[ \\t\\r\\n\\f]+", " ");
		return scrapeHTML(BR.matcher(s).replaceAll("\n"));
	}

	/** 全角英数字・スペース・記号を半角へ。括弧類(（）＜＞［］｛｝)と引用符、「」などはそのまま */
	public static String ZenkakuToHankaku(String str) {
		// Null gives null here, unlike the scrape methods which give "".
		if (str == null) return null;
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c == '\u3000') {
				c = ' ';
			} else if (c >= '\uFF01' && c <= '\uFF5E' && "＂＇（）＜＞［］｛｝".indexOf(c) < 0) {
				// U+FF01..U+FF5E sit 0xFEE0 above ASCII 0x21..0x7E, so '１' (U+FF11) becomes '1'
				// (U+0031).
				c = (char) (c - 0xFEE0);
			}
			sb.append(c);
		}
		return sb.toString();
	}

	private static final String HANKAKU_KANA = "｡｢｣､･ｦｧｨｩｪｫｬｭｮｯｰｱｲｳｴｵｶｷｸｹｺｻｼｽｾｿﾀﾁﾂﾃﾄﾅﾆﾇﾈﾉﾊﾋﾌﾍﾎﾏﾐﾑﾒﾓﾔﾕﾖﾗﾘﾙﾚﾛﾜﾝﾞﾟ";
	/**
	 * Paired with HANKAKU_KANA by index, so both strings must keep the same order and length.
	 */
	private static final String ZENKAKU_KANA = "。「」、・ヲァィゥェォャュョッーアイウエオカキクケコサシスセソタチツテトナニヌネノハヒフヘホマミムメモヤユヨラリルレロワン゛゜";

	/** 半角カタカナを全角へ (ｶﾞ→ガ, ﾊﾟ→パ のように濁点・半濁点は結合する) */
	public static String hankakuKatakanaToZenkakuKatakana(String str) {
		if (str == null) return null;
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			int idx = HANKAKU_KANA.indexOf(c);
			if (idx < 0) {
				sb.append(c);
				continue;
			}
			char z = ZENKAKU_KANA.charAt(idx);
			// 0 at the end of the string means no mark follows.
			char next = (i + 1 < str.length()) ? str.charAt(i + 1) : 0;
			// In these ranges the voiced form is the next code point, so ｶﾞ gives カ+1 = ガ and the
			// mark is consumed; ﾊﾟ uses +2 to reach パ, and ウ needs its own case because ヴ is not
			// adjacent; a mark that does not combine is converted alone to ゛ or ゜ on the next
			// pass.
			if (next == 'ﾞ' && ((z >= 'カ' && z <= 'ト') || (z >= 'ハ' && z <= 'ホ'))) {
				z++;
				i++;
			} else if (next == 'ﾞ' && z == 'ウ') {
				z = 'ヴ';
				i++;
			} else if (next == 'ﾟ' && z >= 'ハ' && z <= 'ホ') {
				z += 2;
				i++;
			}
			sb.append(z);
		}
		return sb.toString();
	}

	/**
	 * find() takes the first time anywhere in the string, and '時' counts as the separator, so
	 * "9時5分" yields 9 and 5.
	 */
	private static final Pattern TIME_HM = Pattern.compile("(\\d{1,2})\\s*[:時]\\s*(\\d{1,2})");
	/**
	 * Matches the whole string only: "0905" gives 09 and 05, "905" gives 9 and 05.
	 */
	private static final Pattern TIME_4 = Pattern.compile("^(\\d{1,2})(\\d{2})$");

	/** "9時5分" / "09:05" / "0905" / "９：０５" などを "9:05" 形式にする。時刻が無ければそのまま */
	public static String convertTimeFormat(String time) {
		if (time == null) return "";
		String s = ZenkakuToHankaku(time).trim();
		Matcher m = TIME_HM.matcher(s);
		if (!m.find()) {
			m = TIME_4.matcher(s);
			// When no time is found the original input is returned, not the converted and trimmed
			// one.
			if (!m.find()) return time;
		}
		int h = Integer.parseInt(m.group(1));
		int min = Integer.parseInt(m.group(2));
		// The hour is unpadded and the minutes padded, so "09:5" becomes "9:05"; values are not
		// range-checked.
		return h + ":" + (min < 10 ? "0" : "") + min;
	}

	/** HTMLを表示し、リンクをタップ可能にする */
	public static void setTextViewHTML(TextView view, String html, Activity activity) {
		view.setText(Html.fromHtml(html));
		// Without this the links in the rendered HTML would not react to taps.
		view.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/** OKボタンだけのダイアログを表示 */
	public static void showDialog(String message, Context context) {
		new AlertDialog.Builder(context)
			.setMessage(message)
			.setPositiveButton("OK", null)
			.show();
	}
}
