/*
 * Lets the user drill down through up to four levels of bus-stop link lists scraped from a web
 * page, then opens StatusListActivity with a combined stop name and URL. onCreate picks a base URL
 * from the intent's name extra and starts a HatalabParserTask for level 1. Each in-site click
 * starts another task for the next level, saving the departure stop at level 2; a click on an
 * outside link, or any click at level 4, launches the status screen. The task calls back
 * setListAdapter, setEmptyText and setType when it finishes, so currentListType only advances once
 * the new list is shown. The Back key and the Cancel button both go through goBack, which restores
 * the previous level's kept list or finishes.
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

public class HatalabGetNameActivity extends ListActivity {

	public static final String SEIBUBUS_NAVITIME_URL = "https://transfer.navitime.biz/seibubus-dia/smart/location/" ;
	public static final String SEIBUBUS_URL = "https://bus-search.example/bus/search/seibu/";
	public static final String SEIBUBUS_PARAM1 = "index.php";
	public static final String TOBUBUS_URL = "https://bus-search.example/bus/search/tobu/" ;
	public static final String TOBUBUS_BUSLOCA_URL = "https://www.tobu-bus.com/cmn/" ;
	public static final String TOBUBUS_BUSLOCA_URL_HTTP = "http://www.tobu-bus.com/cmn/" ;
	public static final String TOBUBUS_PARAM1 = "index.php";

	public static final String INTENT_NAME = "INTENT_NAME";

	/**
	 * Starting value of currentListType until the first task finishes; goBack's default case
	 * finishes the activity in this state.
	 */
	public static final int TYPE_NONE=9;
	public static final int TYPE_LIST_1=0;
	public static final int TYPE_LIST_2=1;
	public static final int TYPE_LIST_3=2;
	public static final int TYPE_LIST_4=3;

	/**
	 * Changed only through setType, which the parser task calls from onPostExecute and goBack
	 * calls when stepping back.
	 */
	protected int currentListType=TYPE_NONE;

	protected String mBaseURL;

	/**
	 * One list per level; shallower lists stay alive so goBack can show them again without
	 * refetching, and the deeper one is set to null on leaving it.
	 */
	protected ArrayList<ItemLink> mNameItems1;
	protected ArrayList<ItemLink> mNameItems2;
	protected ArrayList<ItemLink> mNameItems3;
	protected ArrayList<ItemLink> mNameItems4;

	protected LinkListAdapter linkListAdapter;
	private TextView txtTitle=null;
	private TextView txtEmpty=null;

	/**
	 * Remembered on a level-2 click and prefixed to the destination name sent to
	 * StatusListActivity; stays "" if no level-2 click happened.
	 */
	private String mStartPoleName = "";

	/**
	 * True only between a Back ACTION_DOWN seen here and its ACTION_UP, so goBack runs only for a
	 * complete press.
	 */
	private boolean mBackKeyDown=false;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_list);

		Button btnCancel	= (Button) findViewById(R.id.btnCancel);

		txtTitle = (TextView) findViewById( R.id.txtTitle );
		txtEmpty = (TextView) getListView().getEmptyView();

		// A missing extra or an unrecognised name falls back to SEIBUBUS_URL.
		String orgName=null;
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null) {
			orgName = bundle.getString(INTENT_NAME);
		}
		if(orgName==null) orgName="";

		if(orgName.equals("西武バス")) {
			mBaseURL=SEIBUBUS_URL;
		} else
		if(orgName.equals("東武バス")) {
			mBaseURL=TOBUBUS_URL;
		} else {
			mBaseURL=SEIBUBUS_URL;
		}

		mNameItems1 = new ArrayList<ItemLink>();
		linkListAdapter = new LinkListAdapter(this, mNameItems1);
		HatalabParserTask task = new HatalabParserTask(this, linkListAdapter);
		// The level-1 URL is the base URL plus SEIBUBUS_PARAM1; the task fills mNameItems1 through
		// the adapter and then sets the type to TYPE_LIST_1.
		task.execute( mBaseURL, SEIBUBUS_PARAM1, String.valueOf(TYPE_LIST_1) );

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		ItemLink item = (ItemLink)l.getItemAtPosition(position);
		String nameURL = item.getNameURL();

		// Entries without a URL (plain text rows from the parser) do nothing when clicked.
		if(nameURL != null && !nameURL.equals("")) {
			// A link outside mBaseURL is treated as a final result; the regex drops the name's
			// last line, e.g. "Stop B\ndetail" becomes "Stop B", giving "<departure>\n=>Stop B".
			if(!item.getNameURL().startsWith(mBaseURL)) {
				// 結果からURLへ
				String to = item.getName().replaceAll("\n.*?$", "");
				String name = getStartPoleName() + "\n=>" + to;

				Intent intent = new Intent(this, StatusListActivity.class);
				intent.putExtra("NAME", name);
				// For absolute links param1 is "", so this is just the link itself.
				intent.putExtra("URL", item.getNameURL() + item.getParam1() );
				startActivity(intent);
			} else {

				// Each in-site click gives the next level a fresh list and adapter; the task shows
				// it and advances currentListType only after loading.
				switch(currentListType) {

				case TYPE_LIST_1:
					mNameItems2 = new ArrayList<ItemLink>();
					linkListAdapter = new LinkListAdapter(this, mNameItems2);
					HatalabParserTask task1 = new HatalabParserTask(this, linkListAdapter);
					task1.execute( item.getNameURL(), item.getParam1(), String.valueOf(TYPE_LIST_2), item.getName() );
					break;

				case TYPE_LIST_2:
					// 出発停留所を記憶
					setStartPole( item.getName().replaceAll("\n.*?$", "") );
					mNameItems3 = new ArrayList<ItemLink>();
					linkListAdapter = new LinkListAdapter(this, mNameItems3);
					HatalabParserTask task2 = new HatalabParserTask(this, linkListAdapter);
					task2.execute( item.getNameURL(), item.getParam1(), String.valueOf(TYPE_LIST_3), item.getName() );
					break;

				case TYPE_LIST_3:
					mNameItems4 = new ArrayList<ItemLink>();
					linkListAdapter = new LinkListAdapter(this, mNameItems4);
					HatalabParserTask task3 = new HatalabParserTask(this, linkListAdapter);
					task3.execute( item.getNameURL(), item.getParam1(), String.valueOf(TYPE_LIST_4), item.getName() );
					break;

				case TYPE_LIST_4:

					// Joins the departure stop and the chosen arrival stop with a newline, e.g.
					// "Stop A" and "Stop B\ndetail" give "Stop A\nStop B".
					String name;
					if(currentListType==TYPE_LIST_4) {
						String to = item.getName().replaceAll("\n.*?$", "");
						name = getStartPoleName() + "\n" + to ;

					} else {
						name = item.getName();
					}

					Intent intent = new Intent(this, StatusListActivity.class);
					intent.putExtra("NAME", name);
					intent.putExtra("URL", item.getNameURL() + item.getParam1() );
					startActivity(intent);
					break;
				}

			}
		}
	}

	/**
	 * Steps back one level by reinstalling the kept list and its title via setType and dropping
	 * the deeper list; at level 1 or before the first load it finishes the activity.
	 */
	private void goBack() {

		switch(currentListType) {
		case TYPE_LIST_1:
			finish();
			break;

		case TYPE_LIST_2:
			linkListAdapter = new LinkListAdapter(this, mNameItems1);
			setListAdapter( linkListAdapter );
			setType( TYPE_LIST_1 );
			mNameItems2=null;
			break;

		case TYPE_LIST_3:
			linkListAdapter = new LinkListAdapter(this, mNameItems2);
			setListAdapter( linkListAdapter );
			setType( TYPE_LIST_2 );
			mNameItems3=null;
			break;

		case TYPE_LIST_4:
			linkListAdapter = new LinkListAdapter(this, mNameItems3);
			setListAdapter( linkListAdapter );
			setType( TYPE_LIST_3 );
			mNameItems4=null;
			break;

		default:
			finish();
			break;
		}

	}


	/**
	 * Levels 1 and 2 show the departure-stop title, levels 3 and 4 the arrival-stop title; any
	 * other value changes only the level.
	 */
	public void setType(int type) {
		currentListType=type;

		switch(type) {
		case TYPE_LIST_1:
			txtTitle.setText("出発停留所 選択");
			break;

		case TYPE_LIST_2:
			txtTitle.setText("出発停留所 選択");
			break;

		case TYPE_LIST_3:
			txtTitle.setText("到着停留所 選択");
			break;

		case TYPE_LIST_4:
			txtTitle.setText("到着停留所 選択");
			break;
		}

	}


	public void setEmptyText( String text ) {
		txtEmpty.setText(text);
	}


	private void setStartPole(String pole) {
		mStartPoleName = pole;
	}


	public String getStartPoleName() {
		return mStartPoleName;
	}

	/**
	 * Consumes both Back events so the default back handling (finishing the activity) does not
	 * run; goBack runs on release instead.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		if(event.getAction() == KeyEvent.ACTION_DOWN) {

			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				mBackKeyDown = true;
				return true;
			} else {
				mBackKeyDown=false;
			}
		}

		if (event .getAction() == KeyEvent.ACTION_UP) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				if(mBackKeyDown) {
					mBackKeyDown=false;
					goBack();
				}
				return true;
			} else {
				mBackKeyDown=false;
			}
		}

		return super.dispatchKeyEvent(event);

	}



}
