/*
 * A list screen that takes the user through four steps: a kana index for the departure, the
 * departure stop, a kana index for the destination, and the destination stop. It then opens
 * StatusListActivity with a result URL built from the two stop IDs. Each forward step makes a new
 * list and adapter and starts NavitimeParserTask with a URL, a path and the next step's type as
 * strings. currentListType and the per-step lists are shared state: a click reads the list of the
 * current step, and goBack shows the kept list of the previous step again without fetching it.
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

import jp.gr.java_conf.hatalab.blb.StatusListActivity;

// Navitime処理
public class NavitimeGetNameActivity extends ListActivity{
	
	// バス遅延情報出力に必要な引数キー値
	public static final String INTENT_NAME = "INTENT_NAME";
	
	// navitimeベースURL
	public static final String KEIOBUS_URL = "https://transfer.navitime.biz/bus-navi"; 	// 京王バス・西東京バス
	public static final String KEISEIBUS_URL = "https://transfer.navitime.biz/keiseibus";	// 京成バス
	public static final String KOKUSAI_KOGYO_URL = "https://transfer.navitime.biz/5931bus";	// 国際興業バス

	// navitimeノード（Param1）
	public static final String NAVITIME_50ON_PARAM1 = "/pc/map/Top";

	// 一覧選択状態
	public static final int TYPE_50ONFROM		= 0; // 出発地50音で検索
	public static final int TYPE_NAMEFROM		= 1; // 出発地のバス停検索
	public static final int TYPE_50ONTO		= 2; // 目的地50音で検索
	public static final int TYPE_NAMETO		= 3; // 目的地のバス停検索
	public static final int TYPE_NONE     		= 9;
	
	// 一覧画面対応ArrayList
	private ArrayList<ItemLink> m50onFromItems;		// 出発地50音で検索
	private ArrayList<ItemLink> mNameFromItems;		// 出発地のバス停検索
	private ArrayList<ItemLink> m50onToItems;		// 目的地50音で検索
	private ArrayList<ItemLink> mNameToItems;		// 目的地のバス停検索
 	/**
 	 * Replaced at every step; goBack wraps a list that was already filled in a new adapter.
 	 */
 	private LinkListAdapter linkListAdapter;
 	
	// 現一覧選択対応変数
	private int currentListType;
	/**
	 * The base site picked from the operator name, reused for the destination kana page and for
	 * the final result URL.
	 */
	private String mBaseURL = "";
	private String mStartPole = "";
	private String mDestPole = "";
	
	// バス停ID
	private String mStartPoleID = "";
	private String mDestPoleID = "";
	
	// 一覧画面タイトル表示エリア
	private TextView txtTitle = null;
	
	// 戻るキー押下状態
	private boolean mBackKeyDown = false;

	// 処理実行
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// レイアウト設定
		setContentView(R.layout.show_name_list);
		
		//  キャンセルボタン初期化
		Button btnCancel = (Button)findViewById(R.id.btnCancel);
		
		// タイトル表示エリア
		txtTitle = (TextView)findViewById(R.id.txtTitle);
		
	    // 引き渡し画面データ取得
	    Intent intent = getIntent();
	    Bundle extras = intent.getExtras();
		String strName = "";
	    if (null != extras){
	    	strName = extras.getString(INTENT_NAME);
	    }

	    // BASE URLセット
		ItemLink itemBase = new ItemLink();
		// The passed operator name selects one of three base URLs; all three use the same
		// kana-index path.
		if(strName.equals("京王バス・西東京バス")){
			itemBase.setNameURL(KEIOBUS_URL);
			itemBase.setParam1(NAVITIME_50ON_PARAM1);
		}else if(strName.equals("京成バス")){
			itemBase.setNameURL(KEISEIBUS_URL);
			itemBase.setParam1(NAVITIME_50ON_PARAM1);
		}else if(strName.equals("国際興業バス")){
			itemBase.setNameURL(KOKUSAI_KOGYO_URL);
			itemBase.setParam1(NAVITIME_50ON_PARAM1);
		}
		
		// base URL セット
		mBaseURL = itemBase.getNameURL();
		
	    // 一覧選択対応変数初期化
	    setType(TYPE_50ONFROM);
	    
	    // メニューリスト作成
		m50onFromItems = new ArrayList<ItemLink>();
		
		// メニューアダプタ生成
		linkListAdapter = new LinkListAdapter(this, m50onFromItems);
		
		// 実行
		new NavitimeParserTask(this, linkListAdapter).execute(itemBase.getNameURL(), itemBase.getParam1(), String.valueOf(TYPE_50ONFROM));
		
	    //	キャンセルボタン押下
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
	}
	
	// 一覧 項目選択
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		switch(currentListType){
		case TYPE_50ONFROM:
			// 出発バス停名検索
			ItemLink item = m50onFromItems.get(position);
			
			mNameFromItems = new ArrayList<ItemLink>();
			linkListAdapter = new LinkListAdapter(this, mNameFromItems);
	    	// An empty path means the URL of the chosen kana item is fetched as it is.
	    	new NavitimeParserTask(this, linkListAdapter).execute(item.getNameURL(), "", String.valueOf(TYPE_NAMEFROM));
	    	break;

		case TYPE_NAMEFROM:
			// 出発バス停の名前とIDを保持
			ItemLink item2 = mNameFromItems.get(position);
			// Removes the last line of a multi-line label: "Stop A", a line break and a second
			// line become "Stop A". A one-line label is unchanged.
			String strName = item2.getName().replaceAll("\n.*$","");
			mStartPole = strName;
			mStartPoleID = item2.getParam1();
			
			// 目的地検索
			m50onToItems = new ArrayList<ItemLink>();
			linkListAdapter = new LinkListAdapter(this, m50onToItems);
	    	// The destination kana page comes from mBaseURL and the fixed path, not from the
	    	// clicked item.
	    	new NavitimeParserTask(this, linkListAdapter).execute(mBaseURL, NAVITIME_50ON_PARAM1, String.valueOf(TYPE_50ONTO));
			break;
			
		case TYPE_50ONTO:
			// 目的地バス停名検索
			ItemLink item3 = m50onToItems.get(position);
			
			mNameToItems = new ArrayList<ItemLink>();
			linkListAdapter = new LinkListAdapter(this, mNameToItems);
	    	new NavitimeParserTask(this, linkListAdapter).execute(item3.getNameURL(), "", String.valueOf(TYPE_NAMETO));
			break;
			
		case TYPE_NAMETO:
			ItemLink item4 = mNameToItems.get(position);
			String strName2 = item4.getName().replaceAll("\n.*$","");
			mDestPole = strName2;
			mDestPoleID = item4.getParam1();

			// バス遅延情報出力
			String busTitle = mStartPole + "\n   =>" + mDestPole;
			// With IDs 100 and 200 this gives
			// <base>/pc/location/BusLocationResult?startId=100&goalId=200.
			String strUrl2 = mBaseURL + "/pc/location/BusLocationResult?"
					+ "startId=" + mStartPoleID + "&goalId=" + mDestPoleID;
		    Intent intent2 = new Intent(this, StatusListActivity.class);
		    intent2.putExtra("NAME", busTitle);
		    intent2.putExtra("URL", strUrl2);
		    startActivity(intent2);
			break;
			
		default:
			;
		}
	}
	// 一覧選択対応
	// 状態セット
	public void setType(int type){
		currentListType = type;
		switch(currentListType){
		case TYPE_50ONFROM:
			txtTitle.setText("出発地を50音から検索");
			break;
		case TYPE_NAMEFROM:
			txtTitle.setText("出発地のバス停を検索");
			break;
		case TYPE_50ONTO:
			txtTitle.setText("目的地を50音から検索");
			break;
		case TYPE_NAMETO:
			txtTitle.setText("目的地のバス停を検索");
			break;
		default:
			;
		}
	}
	
	// 戻る（選択ボタン）
	private void goBack(){
		// Each step goes back to the previous one, and the first step closes the activity. Any
		// other step value does nothing.
		switch (currentListType) {
		case TYPE_50ONFROM:
			// 処理実行画面に戻る
	    	finish();
	    	break;
	    	
		case TYPE_NAMEFROM:
			linkListAdapter = new LinkListAdapter(this, m50onFromItems);
		    this.setListAdapter(linkListAdapter);
		    setType(TYPE_50ONFROM);
			
			break;
			
		case TYPE_50ONTO:
			linkListAdapter = new LinkListAdapter(this, mNameFromItems);
		    this.setListAdapter(linkListAdapter);
		    setType(TYPE_NAMEFROM);
			
			break;

		case TYPE_NAMETO:
			linkListAdapter = new LinkListAdapter(this, m50onToItems);
		    this.setListAdapter(linkListAdapter);
		    setType(TYPE_50ONTO);
			
			break;
		}
	}
	
	// キーイベント処理
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is consumed on both press and release, so the default back handling never runs and
		// goBack decides what happens. Any other key clears the flag and is passed on.
		switch(event.getAction()){
		case KeyEvent.ACTION_DOWN:
			switch(event.getKeyCode()){
			case KeyEvent.KEYCODE_BACK:
				mBackKeyDown = true;
				return true;
			default:
				mBackKeyDown = false;
				break;
			}
			break;
			
		case KeyEvent.ACTION_UP:
			switch(event.getKeyCode()){
			case KeyEvent.KEYCODE_BACK:
				if(mBackKeyDown){
					mBackKeyDown = false;
					goBack();
				}
				return true;
			default:
				mBackKeyDown = false;
				break;
			}
			break;
			
		default:
			;
		}
		return super.dispatchKeyEvent(event);
	}
}
