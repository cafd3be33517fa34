/*
 * Fetches one page in the background, cuts out the list following id="bs_list", and turns each
 * <li> into an ItemLink added to the adapter given by the caller. Parameters are the base URL, the
 * path part and the target list type as a decimal string. onPreExecute shows a cancellable
 * progress dialog, doInBackground parses, and onPostExecute either shows an error dialog or
 * installs the adapter, the empty text and the list type on HatalabGetNameActivity.
 */
package jp.gr.java_conf.hatalab.blblib;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HatalabParserTask extends AsyncTask<String, Integer, LinkListAdapter>{

	private String PAGE_ENCODING="UTF-8";

	private HatalabGetNameActivity mActivity;
	private LinkListAdapter mAdapter;
	private ProgressDialog mProgressDialog;
	/**
	 * Written in doInBackground and read in onPostExecute, which AsyncTask runs afterwards on the
	 * UI thread.
	 */
	private boolean errorOccured=false;
	private String errorMessage="";
	private String mEmptyText="";
	private int mType;
	private String mBaseURL;

	public HatalabParserTask(HatalabGetNameActivity activity, LinkListAdapter adapter) {
		mActivity = activity;
		mAdapter = adapter;
	}

	@Override
	protected void onPreExecute() {
		// ProgressDialogを生成(生成時ではインスタンスが返るだけで、ダイアログは生成されない)

		mProgressDialog = new ProgressDialog(mActivity);
		mProgressDialog.setOnCancelListener( new DialogInterface.OnCancelListener() {
			// キャンセルされたときにタスクも中止する
			@Override
			public void onCancel(DialogInterface dialog) {
				HatalabParserTask.this.cancel(true);
			}
		});
		mProgressDialog.setMessage("Now Loading...");
		mProgressDialog.show();
		errorOccured=false;
	}

	// doInBackground
	@Override
	protected LinkListAdapter doInBackground(String... params) {
		mBaseURL=params[0];

		// Parsed outside the try, so a non-numeric type string is not caught as a fetch error.
		mType = Integer.parseInt(params[2]);

		Log.d( "Hatalab_onPostExecute", "mType=" + params[2] );

		LinkListAdapter lla = null;
		try {
			// Any fetch or parse failure leaves lla null and sets the error flag, so onPostExecute
			// shows a dialog instead of the list.
			lla = parseHTML_name(params[0]+params[1]);
		} catch (Exception e) {
			e.printStackTrace();
			errorOccured=true;
			errorMessage=e.toString();
		}
		return lla;
	}

	// onPostExecute
	@Override
	protected void onPostExecute(LinkListAdapter result) {
		mProgressDialog.dismiss();
		if (isCancelled()) {
			// キャンセルされたときは処理しない
			return;
		}

		if( errorOccured ) {
			if( ! mActivity.isFinishing() ) {
				MyUtil.showDialog("情報を取得できませんでした。\n" + errorMessage, mActivity);
			}

		} else {
			// mEmptyText starts as the literal "" and is only replaced by other literals, so this
			// reference test tells whether parseHTML_name set a message.
			if(mEmptyText!="") {
				mActivity.setEmptyText(mEmptyText);
			}
			// result is the same adapter passed to the constructor, so the list shown is the one
			// the activity created for this level.
			mActivity.setListAdapter(result);
			mActivity.setType(mType);
		}
	}


	// *****************************************************************************
	// 共通パーサー　名前リスト用
	private LinkListAdapter parseHTML_name(String tgtUrl) throws Exception {

		// Narrows the page to the text between id="bs_list"> and the first </ul>, then reads each
		// <li> as either a link entry or a text-only entry.
		String html_doc = MyUtil.getURL(tgtUrl, PAGE_ENCODING);

		String work_html_doc = null;
		String work_html_doc2 = null;

		Matcher matcher1A = null;
		Matcher matcher1B = null;
		Matcher matcher1C = null;

		Pattern regex;

		// 「id="bs_list">」までを削除
		regex = Pattern.compile("^.*?id=\"bs_list\">", Pattern.DOTALL);
		matcher1A = regex.matcher(html_doc);
		// If the marker is missing the work text becomes "", which triggers the empty message
		// below.
		work_html_doc = matcher1A.find() ? matcher1A.replaceAll("") : "";

		// 「</ul>」以降を削除
		regex = Pattern.compile("</ul>.*?$", Pattern.DOTALL);
		matcher1A = regex.matcher(work_html_doc);
		work_html_doc = matcher1A.replaceAll("");

		if(work_html_doc==null || work_html_doc.equals("")) {
			mEmptyText="データを取得できませんでした。\nしばらくしてからもう一度やり直してください。";
			return mAdapter;
		}

		// <li>で区切る
		regex = Pattern.compile("<li.*?>(.+?)</li>", Pattern.CASE_INSENSITIVE|Pattern.DOTALL);
		matcher1A = regex.matcher(work_html_doc);

		// regex2 takes the href, then greedily skips to the last <h2> in the item and the first
		// <p> after it; regex3 handles items without a link.
		Pattern regex2 = Pattern.compile("<a href=\"(.+?)\".*<h2>(.*?)</h2>.*?<p>(.*?)</p>", Pattern.CASE_INSENSITIVE|Pattern.DOTALL);
		Pattern regex3 = Pattern.compile("<h2>(.*?)</h2>.*?<p>(.*?)</p>", Pattern.CASE_INSENSITIVE|Pattern.DOTALL);

		// loop while string containing "<li.*?>(.+?)</li>"
		while(matcher1A.find()) {
			work_html_doc2 = matcher1A.group(1);

			String url = "";
			String name = "";
			String detail = "";

			if(work_html_doc2.contains("<a href=")) {
				matcher1B = regex2.matcher(work_html_doc2);
				if(matcher1B.find()) {
					url = matcher1B.group(1);
					name = matcher1B.group(2);
					detail = matcher1B.group(3);
					if(name==null) name="";
					if(detail==null) detail="";

					ItemLink nl = null;

					// Absolute links are stored whole with an empty param1; relative ones as
					// mBaseURL plus the href, e.g. "list.php?id=3" under the base. They are later
					// joined back together, and the activity's startsWith(mBaseURL) check sees
					// them as in-site.
					if( url.startsWith("http://") | url.startsWith("https://")  ) {
						nl = new ItemLink( name + "\n" + detail, url,  ""  );
					} else {
						nl = new ItemLink( name + "\n" + detail, mBaseURL, url );
					}

					mAdapter.add(nl);
				}

			} else {
				matcher1C = regex3.matcher(work_html_doc2);
				if(matcher1C.find()) {
					name = matcher1C.group(1);
					detail = matcher1C.group(2);
					if(name==null) name="";
					if(detail==null) detail="";

					// Text-only rows get an empty URL, so clicks on them are ignored.
					ItemLink nl = new ItemLink( name + "\n" + detail, "" );
					mAdapter.add(nl);
				}
			}

		}

		// A page that has the list but no parsable items gets a "0件" message instead.
		if(mAdapter.getCount()<1) {
			mEmptyText="0件\nデータを取得できませんでした。";
		}

		return mAdapter;

	}
}
