/*
 * Keeps bookmarks in three private SharedPreferences files, one each for name, URL and type, and
 * links them by a shared timestamp key per bookmark. Reading walks the keys of the name file,
 * joins the matching URL and type into ItemLink objects, and sorts them by key. Adding picks a key
 * that is free in the URL file, then writes the name and the URL. Updating and removing touch the
 * same key in each file. Every public change ends by calling BackupManager.dataChanged.
 */
package jp.gr.java_conf.hatalab.blb;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;

import jp.gr.java_conf.hatalab.blblib.ItemLink;

/**
 * Bookmark I/F
 * 
 */
public class BookMark {
	/**
	 * Bookmarkの名前のPreference
	 */
	public static final String PREF_BOOKMARK_NAME = "bookmark_name";

	/**
	 * BookmarkのURLのPreference
	 */
	public static final String PREF_BOOKMARK_URL = "bookmark_url";

	/**
	 * BookmarkのTypeのPreference
	 */
	public static final String PREF_BOOKMARK_TYPE = "bookmark_type";
	
	/**
	 * Type used when a key has no entry in the type file, as happens for bookmarks added through
	 * the two-argument addBookMark.
	 */
	public static final int TYPE_DEFAULT = 0;

	/**
	 * Bookmarkアイテムを取得
	 * 
	 * @param context
	 *            コンテキスト
	 * @return アイテムリスト(データなしの場合は空)
	 */
	public static ArrayList<ItemLink> getBookMarkItems(Context context) {
		ArrayList<ItemLink> dat = new ArrayList<ItemLink>();

		SharedPreferences pref_name = context.getSharedPreferences(
				PREF_BOOKMARK_NAME, Context.MODE_PRIVATE);
		SharedPreferences pref_url = context.getSharedPreferences(
				PREF_BOOKMARK_URL, Context.MODE_PRIVATE);
		SharedPreferences pref_type = context.getSharedPreferences(
				PREF_BOOKMARK_TYPE, Context.MODE_PRIVATE);

		// The name file alone decides which bookmarks exist, so a key found only in the URL or
		// type file never shows up; a name with no URL gets an empty URL.
		Map<String, ?> map = pref_name.getAll();
		if (map.size() > 0) {
			for (String key : map.keySet()) {
				String name = pref_name.getString(key, "");
				String url = pref_url.getString(key, "");
				int type = pref_type.getInt(key, TYPE_DEFAULT);

				ItemLink tmp = new ItemLink(name, url);
				tmp.setOrder(key);
				tmp.setContentType(type);
				dat.add(tmp);
			}
		}

		// Keys from getKey are fixed-width 14-digit strings, so comparing them as strings digit by
		// digit gives the same order as their time values.
		Collections.sort(dat, new Comparator<ItemLink>() {
			@Override
			public int compare(ItemLink o1, ItemLink o2) {
				return o1.getOrder().compareTo(o2.getOrder());
			}
		});
		return dat;
	}

	/**
	 * 既存データと重複しないキーを取得
	 * 
	 * @param context
	 *            コンテキスト
	 * @return 既存データと重複しないキー
	 */
	private static String getKey(Context context) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date()); // 現在日時

		try {
			// A fixed-width pattern with a 24-hour hour field, so every generated key has 14
			// digits and sorts the same way as a string or as time.
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
			SharedPreferences pref = context.getSharedPreferences(
					PREF_BOOKMARK_URL, Context.MODE_PRIVATE);

			// 既に同じ値が使われていたら1秒後にキーを既存キーと被らなくなるまでチェック
			while (true) {
				// The clock moves forward before the first check, so the key is always at least
				// one second after now. If now+1s is already taken, the next try is now+2s, and so
				// on, so several adds in the same second get consecutive keys.
				cal.add(Calendar.SECOND, 1);
				String key = df.format(cal.getTime());
				// 存在しなければそのまま返す
				if (pref.getString(key, "").equals("")) {
					return key;
				}
			}
		} catch (Exception e) {
		}
		// Reached only if formatting or the preference lookup throws inside the loop.
		return "99999999999999";
	}

	/**
	 * BookMark追加
	 * 
	 * @param context
	 *            Context
	 * @param url
	 *            追加URL
	 * @param name
	 *            追加名
	 * @return 追加キー
	 */
	public static String addBookMark(Context context, String url, String name) {
		// The key is chosen before any write, and the name and the URL are then committed
		// separately under it.
		String key = getKey(context);

		SharedPreferences pref = context.getSharedPreferences(PREF_BOOKMARK_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, name);
		editor.commit();

		pref = context.getSharedPreferences(PREF_BOOKMARK_URL,
				Context.MODE_PRIVATE);
		editor = pref.edit();
		editor.putString(key, url);
		editor.commit();
		
		// バックアップ
		BackupManager backupManager = new BackupManager(context);
		backupManager.dataChanged();
		
		return key;
	}

	/**
	 * BookMark追加
	 * 
	 * @param context
	 *            コンテキスト
	 * @param url
	 *            追加URL
	 * @param name
	 *            追加名
	 * @param type
	 *            追加タイプ
	 */
	public static void addBookMark(Context context, String url, String name, int type) {
		// The type is stored after the two-argument overload has committed name and URL, so
		// dataChanged is called twice for one add.
		String key = addBookMark(context, url, name);

		SharedPreferences pref = context.getSharedPreferences(PREF_BOOKMARK_TYPE,
					Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(key, type);
		editor.commit();
		
		// バックアップ
		BackupManager backupManager = new BackupManager(context);
		backupManager.dataChanged();
	}

	/**
	 * BookMark名前更新
	 * 
	 * @param context
	 *            Context
	 * @param key
	 *            更新キー
	 * @param name
	 *            変更名
	 */
	public static void updateName(Context context, String key, String name) {
		// Changes the name only; the URL and the type stored under the key stay as they are.
		SharedPreferences pref = context.getSharedPreferences(PREF_BOOKMARK_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, name);
		editor.commit();
		
		// バックアップ
		BackupManager backupManager = new BackupManager(context);
		backupManager.dataChanged();
	}

	/**
	 * BookMark更新
	 * 
	 * @param context
	 *            コンテキスト
	 * @param key
	 *            更新キー
	 * @param item
	 *            変更アイテム
	 * @return 更新キー
	 */
	public static String updateBookMarkItem(Context context, String key, ItemLink item) {
		// All three values are taken from the item and overwrite what the files hold under the
		// key; a key not yet present creates a new entry.
		String name = item.getName();
		String url = item.getNameURL();
		int type = item.getContentType();
		
		SharedPreferences pref = context.getSharedPreferences(PREF_BOOKMARK_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, name);
		editor.commit();

		pref = context.getSharedPreferences(PREF_BOOKMARK_URL,
				Context.MODE_PRIVATE);
		editor = pref.edit();
		editor.putString(key, url);
		editor.commit();
		
		pref = context.getSharedPreferences(PREF_BOOKMARK_TYPE,
				Context.MODE_PRIVATE);
		editor = pref.edit();
		editor.putInt(key, type);
		editor.commit();
		
		// バックアップ
		BackupManager backupManager = new BackupManager(context);
		backupManager.dataChanged();
		
		return key;
	}

	/**
	 * BookMark削除
	 * 
	 * @param context
	 *            コンテキスト
	 * @param key
	 *            削除キー
	 */
	public static void removeItem(Context context, String key) {
		// Deletes the key from all three files so that no orphan URL or type entry remains;
		// removing a key that is absent changes nothing.
		SharedPreferences pref = context.getSharedPreferences(PREF_BOOKMARK_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.remove(key);
		editor.commit();

		pref = context.getSharedPreferences(PREF_BOOKMARK_URL,
				Context.MODE_PRIVATE);
		editor = pref.edit();
		editor.remove(key);
		editor.commit();
		
		pref = context.getSharedPreferences(PREF_BOOKMARK_TYPE,
				Context.MODE_PRIVATE);
		editor = pref.edit();
		editor.remove(key);
		editor.commit();
		
		// バックアップ
		BackupManager backupManager = new BackupManager(context);
		backupManager.dataChanged();
	}	
}
