/*
 * Shows a fixed four-entry menu and sends each tap to another screen. onCreate builds the ItemLink
 * entries from the TapHere_ texts and the two site URLs, binds them through LinkListAdapter, and
 * wires the cancel button to goBack. onListItemClick picks the target by comparing the tapped
 * entry's name with those same texts, so a label and its action stay tied together.
 * dispatchKeyEvent turns a full back press into the same goBack call.
 */
package jp.gr.java_conf.hatalab.blblib;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.gr.java_conf.hatalab.blb.ShowStatusActivity;

/**
 * 西武バス用選択画面アクティビティ
 */
public class SeibuSelectActivity extends ListActivity {
	public static String SEIBU_BUSNAVI_URL = "https://seibu.bus-navigation.jp/wgsys/wgs/search.htm";
	public static String SEIBU_NAVITIME_URL = "https://transfer.navitime.biz/seibubus-dia/smart/top/Top";
	/**
	 * These are the values that setType accepts, and only TYPE_INIT changes the title.
	 */
	public static final int TYPE_INIT = 0;
	public static final int TYPE_NONE = 9;

	// メニュー項目のテキスト
	public static String TapHere_0 = "乗車バス停と系統で検索\n乗車バス停と系統を指定して検索します\n\n\n";
	public static String TapHere_1 = "乗車バス停と降車バス停で検索\n乗車バス停と降車バス停の両方を指定して検索します\n\n\n";
	public static String TapHere_2 = "\n西武バス バスナビのページを開く\n\n";
	public static String TapHere_3 = "\n西武バス バスロケーションシステムのページを開く\n\n";

	private TextView txtTitle = null;
	private String mAppName = "";
	private boolean mBackKeyDown = false;
	private int currentListType;

	// アダプタークラス
	private ArrayList<ItemLink> mInitItems;
	private LinkListAdapter linkListAdapter;

	private String mBaseURL;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_name_list);

		Button mBtnCancel = (Button) findViewById(R.id.btnCancel);
		txtTitle = (TextView) findViewById(R.id.txtTitle);


		// アプリ名を取得
		mAppName = MyUtil.getAppName(this);

		// メニュー項目を作成
		mInitItems = new ArrayList<ItemLink>();

		// The first two entries carry an empty URL because their taps open a name search screen,
		// not a page.
		mInitItems.add(new ItemLink(TapHere_0, ""));
		mInitItems.add(new ItemLink(TapHere_1, ""));
		mInitItems.add(new ItemLink(TapHere_2, SEIBU_BUSNAVI_URL));
		mInitItems.add(new ItemLink(TapHere_3, SEIBU_NAVITIME_URL));

		// This must come after txtTitle is found above, because setType writes the title into it.
		setType(TYPE_INIT);

		// アダプタを設定して終わり
		linkListAdapter = new LinkListAdapter(this,mInitItems);
		setListAdapter(linkListAdapter);

		// キャンセルボタンの設定
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}});
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		ItemLink ref = mInitItems.get(position);
		// Dispatch is by text equality, so an entry whose name matches no TapHere_ constant does
		// nothing.
		if (ref.getName().equals(TapHere_0)) {
			// 系統指定
			Intent intent;
			intent = new Intent(this, GetNameActivity.class);
			intent.putExtra("INTENT_NAME", "西武バス");
			startActivity(intent);
		} else if (ref.getName().equals(TapHere_1)) {
			Intent intent;
			intent = new Intent(this, HatalabGetNameActivity.class);
			intent.putExtra("INTENT_NAME", "西武バス");
			startActivity(intent);
		} else if (ref.getName().equals(TapHere_2) || ref.getName().equals(TapHere_3)) {
			Intent intent;
			intent = new Intent(this, ShowStatusActivity.class);
			// ShowStatusActivity gets the menu text as NAME and the site address as URL.
			intent.putExtra("NAME", ref.getName());
			intent.putExtra("URL", ref.getNameURL());
			startActivity(intent);
		}

	}

	public void setType(int type) {
		currentListType = type;

		// Any other type, such as TYPE_NONE, is only recorded and leaves the title unchanged.
		switch (type) {
		case TYPE_INIT:
			txtTitle.setText("メニュー");
			break;
		}
	}

	/*
	 * 「戻る」ボタンの代行処理
	 *
	 */
	private void goBack() {
		// Both branches end the activity, whatever currentListType holds.
		if (currentListType != TYPE_INIT) {
			finish();
		} else {
			finish();
		}
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				// Back presses are consumed here and only flagged, so the default back handling
				// never sees them.
				mBackKeyDown = true;
				return true;
			} else {
				mBackKeyDown = false;
			}
		}
		// キーを押して放したときだけ処理をする。
		// キーを離したとき
		if (event.getAction() == KeyEvent.ACTION_UP) {
			// 戻るキーを放した
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				// A back release counts only if its press was seen here and no other key was
				// pressed or released in between.
				if (mBackKeyDown) {
					mBackKeyDown = false;
					goBack();
				}
				return true;
			} else {
				mBackKeyDown = false;
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
