/*
 * Main screen listing saved bookmarks from the "bookmark" shared preferences, where each key is
 * the URL that identifies the item and the value is its display name. getBookMarkList rebuilds the
 * list from preferences on create, on every resume and after each rename or delete, so preferences
 * hold the data and the adapter only mirrors them. A tap opens the status screen for the item, a
 * long press offers rename or delete, and a button opens BusCompanyActivity.
 */
package jp.gr.java_conf.hatalab.blblib;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;

import jp.gr.java_conf.hatalab.blb.StatusListActivity;

public class Main extends ListActivity {
	public static final String PREF_CONFIG = "config";
	public static final String PREF_INFORMATION_KEY = "information_key";
	public static final String PREF_ADTYPE_KEY = "adtype_key";
	public static final String PREF_STAT_ENABLE_KEY = "stat_enable_key";
	public static final String PREF_SEIBU_BUSLOCA_TYPE_KEY = "seibu_busloca_type_key";
	public static final String PREF_BOOKMARK = "bookmark";

	private MainListAdapter bookmarkListAdapter = null;
	private ArrayList<ItemLink> mBookMarkItems;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// List preparation
		mBookMarkItems = new ArrayList<ItemLink>();

		bookmarkListAdapter = new MainListAdapter(this, mBookMarkItems);
		setListAdapter(bookmarkListAdapter);

		Button getStopButton = (Button) findViewById(R.id.selectBusStop);
		showBookmark();

		getStopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getBusStop();
			}
		});

		ListView listView = getListView();
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
				myLongClick(position);
				return true;
			}

		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		getBookMarkList();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		ItemLink item = mBookMarkItems.get(position);
		// Bookmarks under one fixed old URL prefix no longer work: the user is asked to register
		// again and the entry is deleted, which also reloads the list.
		if (item.getNameURL().startsWith("http://www2.kanto-bus.co.jp/loca/depArr/")) {
			MyUtil
					.showDialog(
							"関東バスナビはリニューアルされました。\nお気に入りの再登録をお願いします。",
							Main.this);
			removeItem(item.getNameURL());
		} else {
			// アクティビティ起動
			Intent intent = new Intent(this, StatusListActivity.class);

			intent.putExtra("NAME", item.getName());
			intent.putExtra("URL", item.getNameURL());

			startActivity(intent);
		}
	}

	private void getBusStop() {
		// アクティビティ起動
		Intent intent = new Intent(this, BusCompanyActivity.class);
		startActivity(intent);
	}

	private void showBookmark() {

		getBookMarkList();
	}

	/**
	 * 個数変化あり
	 */
	private void getBookMarkList() {
		// Clearing first keeps repeated reloads from duplicating rows, since this runs from
		// onCreate and again from onResume.
		bookmarkListAdapter.clear();

		SharedPreferences pref = getSharedPreferences(PREF_BOOKMARK, Context.MODE_PRIVATE);
		// キー値の確認
		Map<String, ?> map = pref.getAll();
		if (0 < map.size()) {
			Set<String> set = map.keySet();
			for (String keyStr : set) {
				// Each key is paired with its stored display name; a preference map has no set
				// order, so the sort below fixes the row order.
				bookmarkListAdapter.add(new ItemLink(pref.getString(keyStr, "empty"), keyStr));
			}
		}

		// Sorting uses String.compareTo on display names, so the order follows UTF-16 code units
		// and is case-sensitive; for example "Z" comes before "a".
		bookmarkListAdapter.sort(new Comparator<ItemLink>() {
			@Override
			public int compare(ItemLink object1, ItemLink object2) {
				return object1.getName().compareTo(object2.getName());
			}
		});

	}

	/**
	 * Clears the visible rows and removes every bookmark key with one commit; when there are no
	 * keys nothing is written.
	 */
	private void deleteAllBookMarkList() {
		bookmarkListAdapter.clear();

		SharedPreferences pref = getSharedPreferences(PREF_BOOKMARK, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		// キー値の確認
		Map<String, ?> map = pref.getAll();
		if (0 < map.size()) {
			Set<String> set = map.keySet();
			for (String keyStr : set) {
				editor.remove(keyStr);
			}
			editor.commit();
		}
	}

	/**
	 * Deletes one bookmark by key and commits synchronously, then reloads so the rows and their
	 * positions match storage again.
	 */
	private void removeItem(String key) {
		SharedPreferences pref = getSharedPreferences(PREF_BOOKMARK, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.remove(key);
		editor.commit();
		Log.d("Main.removeItem", "key:" + key);
		getBookMarkList();
	}

	/**
	 * putString on an existing key overwrites its display name, which is how a rename is saved.
	 */
	private void addBookMark(String key, String name) {
		SharedPreferences.Editor editor = getSharedPreferences(PREF_BOOKMARK, Context.MODE_PRIVATE).edit();
		editor.putString(key, name);
		editor.commit();
	}

	/**
	 * 個数変化あり(renameの場合も)
	 * 
	 * @param position
	 *            クリックされたItemのposition
	 */
	private void myLongClick(int position) {
		ItemLink item = mBookMarkItems.get(position);
		// 中身のコアになるURL
		final String key = item.getNameURL();
		// displayNameコピー
		final String name = item.getName();

		CharSequence[] strings = { "表示名変更", "リストから削除", "キャンセル" };
		new AlertDialog.Builder(Main.this).setTitle("Action").setItems(strings, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Index 0 renames and 1 deletes; the cancel entry, index 2, matches no case and
				// only closes the dialog.
				switch (which) {
				case 0:
					renameBookmark(key, name);
					break;
				case 1:
					removeItem(key);
					break;
				}
			}
		}).show();
	}

	private void renameBookmark(final String key, String name) {

		LayoutInflater factory = LayoutInflater.from(this);

		// The parent is null because the view is handed to the dialog through setView.
		final View inputView = factory.inflate(R.layout.input_name, null);

		// 名称入力用テキストの文字サイズ設定
		EditText nameText = (EditText) inputView.findViewById(R.id.dialog_edittext);

		// テキストを複数行に設定
		// ~ 通常単数で、左右のカーソルで行内を移動
		// ~ 複数にすると折り返しと改行
		nameText.setSingleLine(false);
		nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0F);
		nameText.setHorizontallyScrolling(true);
		// 5行に設定
		nameText.setLines(5);

		nameText.setText(name);

		// EditText がフォーカスされたとき
		nameText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				InputMethodManager imm = (InputMethodManager) Main.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (hasFocus) {
					imm.showSoftInput(v, 0);
				} else {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});

		AlertDialog dialog = new AlertDialog.Builder(Main.this).setTitle("表示名変更").setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

				EditText nameText = (EditText) inputView.findViewById(R.id.dialog_edittext);
				String nameString = nameText.getText().toString();
				// An empty name is refused with a toast and nothing is saved; otherwise the same
				// key gets the new name and the list is reloaded and sorted again.
				if (0 < nameString.length()) {
					addBookMark(key, nameString);
					getBookMarkList();
				} else {
					Toast.makeText(Main.this, "入力値が空です", Toast.LENGTH_SHORT).show();
				}

			}
		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		}).setView(inputView).create();

		// ソフトキーボードを表示する
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		dialog.show();
	}
}
