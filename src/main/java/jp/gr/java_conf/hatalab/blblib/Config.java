/*
 * Stores app settings under their own keys in the private SharedPreferences file named config, and
 * mirrors some of them in static fields. Font sizes live in memory and are loaded from storage
 * only by update. The boolean and position getters reread storage on every call and refresh their
 * static copy. The seed string is created once by setupSeedString as an MD5 hex digest of the
 * current nanoTime and is cached lazily by getSeedString. Every setter writes with commit, so the
 * value is on disk when the setter returns.
 */
package jp.gr.java_conf.hatalab.blblib;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Config {
	private static final String PREF_CONFIG = "config";
	
	private static String seedString;
	private static final String KEY_SEED_STRING = "prefConfigSeedString";
	
	private static boolean alreadyMakeShortCut;
	private static final String KEY_ALREADY_MAKE_SHORT_CUT = "prefConfigAlreadyMakeShortCut";

	private static int DEFAULT_NUM_HISTORY_ITEMS = 3;

	private static int rollSignCurrentPosition;
	private static final String KEY_ROLLSIGN_CURRENT_POSITION = "prefConfigRollsignCurrentPosition";
	
	private static boolean dontShowExtLinkDialog;
	private static final String KEY_DONT_SHOW_EXT_LINK_DIALOG = "prefConfigDontShowExtLinkDialog";

	private static final String KEY_NUM_HISTORY_ITEMS = "prefConfigNumHistoryItems";
	
	/**
	 * These defaults apply until update or setFontSizeStatusMain runs; the sub size is always 0.7
	 * of the main size, so 20 gives 14.
	 */
	private static float fontSizeStatusMain = 20.0f;
	private static float fontSizeStatusSub = 14.0f;
	private static final String KEY_FONTSISE_STATUS = "prefConfigFontSizeStatusMain";
	
	public static float getFontSizeStatusMain() {
		return fontSizeStatusMain;
	}
	/**
	 * Only the main size is persisted; the sub size is recomputed from it here and in update, so
	 * 24.0 gives 16.8.
	 */
	public static void setFontSizeStatusMain(float fontsizeStatusMain, Context context) {
		SharedPreferences preference = context.getSharedPreferences(Config.PREF_CONFIG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putFloat(KEY_FONTSISE_STATUS, fontsizeStatusMain);
		editor.commit();
		fontSizeStatusMain = fontsizeStatusMain;
		fontSizeStatusSub = (float)(fontsizeStatusMain * 0.7);
	}
	public static float getFontSizeStatusSub() {
		return fontSizeStatusSub;
	}
	
	/**
	 * 設定を読み込む
	 */
	public static void update(Context context) {
		SharedPreferences preference = context.getSharedPreferences(Config.PREF_CONFIG, Context.MODE_PRIVATE);
		// The in-memory value is the fallback, so a missing key keeps the current size (20 at
		// first).
		fontSizeStatusMain = preference.getFloat(KEY_FONTSISE_STATUS, fontSizeStatusMain);
		fontSizeStatusSub = (float)(fontSizeStatusMain * 0.7);
	}
	
	// ---------------------------
	
	/**
	 * 保存された乱数の種文字列を取得
	 */
	public static String getSeedString(Context context) {
		// Storage is read only while the cache is null; before setupSeedString has ever run this
		// returns null, and storage is read again on the next call.
		if (seedString == null) {
			SharedPreferences preference = context.getSharedPreferences(Config.PREF_CONFIG, Context.MODE_PRIVATE);
			seedString = preference.getString(KEY_SEED_STRING, null);
		}
		return seedString;
	}

	/**
	 * 一意な文字列を生成して保存
	 * @param context
	 */
	public static void setupSeedString(Context context) {
		SharedPreferences preference = context.getSharedPreferences(Config.PREF_CONFIG, Context.MODE_PRIVATE);

		// Replaces any earlier seed both in memory and on disk, so calling this again changes what
		// getSeedString returns.
		seedString = generateSeed();
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(KEY_SEED_STRING, seedString);
		editor.commit();
	}
	
	/**
	 * タイムスタンプをハッシュして乱数の種を作成する
	 */
	private static String generateSeed() {
		// The decimal text of nanoTime is hashed using the platform default charset, and the
		// digest becomes 32 lowercase hex characters.
		String stringBase = String.valueOf(System.nanoTime());
		String result = stringBase;

		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(stringBase.getBytes());
			result = hexString(md.digest());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			// A fixed fallback is used when MD5 is unavailable.
			result = "SEED";
		}

		return result;
	}

	/**
	 * 16進の文字列表現の生成
	 * @param bytes
	 */
	public static String hexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0, size = bytes.length; i < size; i++)
		{
			// Java bytes are signed, so adding 256 maps -1 to 255 (ff); one-digit results get a
			// leading zero, so 10 gives 0a and each byte always yields two characters.
			int c = bytes[i];
			if (c < 0) c += 256;
			String s = Integer.toHexString(c);
			if (s.length() == 1) s = "0" + s;
			sb.append(s);

		}
		return sb.toString();
	}
	
	// -------------------
	
	/**
	 * ショートカット作成済みかどうか
	 * @param context
	 */
	public static boolean getAlreadyMakeShortCut(Context context) {
		SharedPreferences preference = context.getSharedPreferences(Config.PREF_CONFIG, Context.MODE_PRIVATE);
		// Reads storage on each call; the result is false until setAlreadyMakeShortCut(true) has
		// been committed.
		alreadyMakeShortCut = preference.getBoolean(KEY_ALREADY_MAKE_SHORT_CUT, false);
		return alreadyMakeShortCut;
	}

	public static void setAlreadyMakeShortCut(boolean alreadyMakeShortCut, Context context) {
		SharedPreferences preference = context.getSharedPreferences(Config.PREF_CONFIG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean(KEY_ALREADY_MAKE_SHORT_CUT, alreadyMakeShortCut);
		editor.commit();
	}
	
	public static int getNumHistoryItems(Context context) {
		SharedPreferences preference = context.getSharedPreferences(Config.PREF_CONFIG, Context.MODE_PRIVATE);
		// Returns 3 when the value has never been set.
		return preference.getInt(KEY_NUM_HISTORY_ITEMS, DEFAULT_NUM_HISTORY_ITEMS);
	}

	public static void setNumHistoryItems(int numHistoryItems, Context context) {
		SharedPreferences preference = context.getSharedPreferences(Config.PREF_CONFIG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putInt(KEY_NUM_HISTORY_ITEMS, numHistoryItems);
		editor.commit();
	}

	// ---------------------------

	/**
	 * 外部リンク使用の確認ダイアログの設定
	 * @param context
	 * @return ダイアログを表示しないならtrue
	 */
	public static boolean getDontShowExtLinkDialog(Context context) {
		SharedPreferences preference = context.getSharedPreferences(Config.PREF_CONFIG, Context.MODE_PRIVATE);
		// Reads storage on each call; the default is false, which means the dialog is shown.
		dontShowExtLinkDialog = preference.getBoolean(KEY_DONT_SHOW_EXT_LINK_DIALOG, false);
		return dontShowExtLinkDialog;
	}

	public static void setDontShowExtLinkDialog(boolean enabled, Context context) {
		SharedPreferences preference = context.getSharedPreferences(Config.PREF_CONFIG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean(KEY_DONT_SHOW_EXT_LINK_DIALOG, enabled);
		editor.commit();
	}

	// -----------------------------
	
	/**
	 * ローリングサイン（検索結果リスト）での、現在の画面位置
	 * @param context
	 */
	public static int getRollsignCurrentPosition(Context context) {
		SharedPreferences preference = context.getSharedPreferences(Config.PREF_CONFIG, Context.MODE_PRIVATE);
		// Reads storage on each call; the default is 0.
		rollSignCurrentPosition = preference.getInt(KEY_ROLLSIGN_CURRENT_POSITION, 0);
		return rollSignCurrentPosition;
	}
	
	public static void setRollsignCurrentPosition(int position, Context context) {
		SharedPreferences preference = context.getSharedPreferences(Config.PREF_CONFIG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putInt(KEY_ROLLSIGN_CURRENT_POSITION, position);
		editor.commit();
	}
}
