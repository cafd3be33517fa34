/*
 * Shows the approach list for one stop page. onCreate takes the stop name and page URL from the
 * NAME and URL extras and calls update(). update() disables the update button and starts a
 * StatusListParserTask on that URL with a new, empty StatusListAdapter. The public setters let
 * whoever holds this activity fill in the current time, the stop name, the HTML text of the empty
 * list and the link behind it, and taskFinished enables the button again. Tapping a row or the
 * empty text opens its link in ShowStatusActivity, and the bookmark button saves the page URL
 * under a name the user edits.
 */
package jp.gr.java_conf.hatalab.blb;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import jp.gr.java_conf.hatalab.blblib.Config;
import jp.gr.java_conf.hatalab.blblib.ItemStatus;
import jp.gr.java_conf.hatalab.blblib.MyUtil;
import jp.gr.java_conf.hatalab.blblib.StatusListAdapter;
import jp.gr.java_conf.hatalab.blblib.StatusListParserTask;

/**
 * 接近情報の一覧。URLのページをStatusListParserTaskで読み、行・時刻・停留所名を表示する。
 */
public class StatusListActivity extends ListActivity {
	private static final String TAG = "StatusListActivity";

	private static final int MENUID_FONTSIZE = Menu.FIRST;

	/**
	 * Defaults to "" and stays so when the intent has no extras; it is also the default name in
	 * the bookmark dialog and the NAME passed on to ShowStatusActivity.
	 */
	private String mName = "";
	/**
	 * The page fetched by every update() and the URL stored by the bookmark button.
	 */
	private String mURL = "";
	/**
	 * Target of a tap on the empty view; "" means the tap does nothing, and update() resets it so
	 * a link from an earlier fetch is not followed.
	 */
	private String mEmptyHref = "";
	private TextView txtBusStopName;
	private TextView txtTime;
	private TextView txtEmpty;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_bus_status);

		Bundle extra = getIntent().getExtras();
		String callingActivity = null;
		if (extra != null) {
			mName = extra.getString("NAME", "");
			mURL = extra.getString("URL", "");
			callingActivity = extra.getString("CALLING_ACTIVITY");
		}
		txtBusStopName = (TextView) findViewById(R.id.txtBusStopName);
		txtTime = (TextView) findViewById(R.id.txtTime);
		// The layout's empty view must be a TextView for this cast to hold.
		txtEmpty = (TextView) getListView().getEmptyView();
		txtBusStopName.setText(mName);
		txtEmpty.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!mEmptyHref.equals("")) openWebPage(mEmptyHref);
			}
		});

		findViewById(R.id.btnUpdate).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				update();
			}
		});
		View btnCancel = findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// equals is called on the constant, so a null CALLING_ACTIVITY just leaves Cancel visible;
		// when Main opened this screen only the home button remains.
		if (Main.class.getName().equals(callingActivity)) {
			btnCancel.setVisibility(View.GONE);
		}
		findViewById(R.id.addBookMark).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addBookMarkWithNotif();
			}
		});
		findViewById(R.id.backHome).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startMainActivity(StatusListActivity.this);
				// Calling finish() after starting Main keeps this screen from staying underneath
				// it.
				finish();
			}
		});
		update();
	}

	private void update() {
		Config.update(this);
		mEmptyHref = "";
		txtEmpty.setText("");
		// Only taskFinished enables the button again, so a second fetch cannot be started from it
		// while one is running.
		findViewById(R.id.btnUpdate).setEnabled(false);
		// A new adapter per fetch means rows from the previous result are not kept.
		new StatusListParserTask(this, new StatusListAdapter(this, new ArrayList<ItemStatus>())).execute(mURL);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		ItemStatus item = (ItemStatus) l.getItemAtPosition(position);
		String href = item.getHref();
		// Rows without a link (null or "") ignore taps.
		if (href != null && !href.equals("")) openWebPage(href);
	}

	private void openWebPage(String url) {
		Intent intent = new Intent(this, ShowStatusActivity.class);
		intent.putExtra("NAME", mName);
		intent.putExtra("URL", url);
		// This is the same key this activity reads in onCreate, so the opened screen can tell
		// which screen opened it.
		intent.putExtra("CALLING_ACTIVITY", getClass().getName());
		startActivity(intent);
	}

	private void addBookMarkWithNotif() {
		final View inputView = LayoutInflater.from(this).inflate(R.layout.input_name, null);
		final EditText edit = (EditText) inputView.findViewById(R.id.dialog_edittext);
		edit.setSingleLine(false);
		edit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		edit.setLines(5);
		edit.setText(mName);
		new AlertDialog.Builder(this).setTitle("登録").setView(inputView)
			.setPositiveButton("OK", (dialog, which) -> {
				String name = edit.getText().toString();
				// Only an empty name is refused; a name of just spaces has a length above 0 and is
				// saved.
				if (name.length() > 0) {
					BookMark.addBookMark(getApplicationContext(), mURL, name);
				} else {
					Toast.makeText(this, "入力値が空です", Toast.LENGTH_SHORT).show();
				}
			})
			.setNegativeButton("Cancel", null).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(Menu.NONE, MENUID_FONTSIZE, Menu.NONE, "文字サイズ").setIcon(R.drawable.ic_menu_zoom);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// The superclass result is ignored and true is always returned.
		super.onMenuItemSelected(featureId, item);
		if (item.getItemId() == MENUID_FONTSIZE) {
			final View view = LayoutInflater.from(this).inflate(R.layout.set_fontsize, null);
			final SeekBar seekbar = (SeekBar) view.findViewById(R.id.seekbar);
			seekbar.setMax(30);
			// The bar holds 0 to 30 for sizes 10 to 40: a stored size of 18 shows as 8, and
			// progress 8 saves 18 again; the cast drops any fraction.
			seekbar.setProgress((int) Config.getFontSizeStatusMain() - 10);
			new AlertDialog.Builder(this).setTitle("文字サイズ").setView(view)
				.setPositiveButton("OK", (dialog, which) -> {
					Config.setFontSizeStatusMain(seekbar.getProgress() + 10, this);
					// Fetches again so the list is built anew after the size changes.
					update();
				})
				.setNegativeButton("Cancel", null).show();
		}
		return true;
	}

	public void showMessage(String title, String message) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
			.setPositiveButton("OK", null).show();
	}

	public void setPresentTime(String time) {
		txtTime.setText(time);
	}

	public void setBusStopName(String name) {
		// A null name keeps the one taken from the NAME extra.
		if (name != null) txtBusStopName.setText(name);
	}

	public void setEmptyTextforHTML(String html) {
		MyUtil.setTextViewHTML(txtEmpty, html, this);
	}

	public void setEmptyHref(String href) {
		mEmptyHref = href;
	}

	public void taskFinished() {
		findViewById(R.id.btnUpdate).setEnabled(true);
	}

	/**
	 * 統計の送信先はないので、設定で許可されている場合にログへ出すだけ。
	 */
	public void reportStat(String url, long millis, String error) {
		// Nothing is logged unless the preference is set to true; a 350 ms fetch with no error
		// logs as "stat: <url> 350ms OK".
		if (getSharedPreferences(Main.PREF_CONFIG, MODE_PRIVATE).getBoolean(Main.PREF_STAT_ENABLE_KEY, false)) {
			Log.i(TAG, "stat: " + url + " " + millis + "ms " + (error == null ? "OK" : error));
		}
	}

	public static void startMainActivity(Context context) {
		ShowStatusActivity.startMainActivity(context);
	}
}
