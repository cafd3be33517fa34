/*
 * Loads a bus-stop list page in the background, scrapes its links into the supplied
 * LinkListAdapter, and hands that adapter to BusVisionGetNameActivity. onPreExecute shows a
 * cancelable progress dialog. doInBackground picks a parser from the numeric type in params[2];
 * both parsers append to the same mAdapter and return it. Errors reach onPostExecute from the
 * worker thread through errorOccured and errorMessage, and an empty result also counts as an
 * error. parseHTML_name follows a paged form by POSTing until no next-page button remains.
 */
package jp.gr.java_conf.hatalab.blblib;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BusVisionParserTask extends AsyncTask<String, Integer, LinkListAdapter> {
	private String PAGE_ENCODING = "UTF-8";
	private BusVisionGetNameActivity mActivity;
	private ProgressDialog mProgressDialog;
	private LinkListAdapter mAdapter;
	private String mBaseURL;
	private int mType;
	/**
	 * Set by doInBackground or a parser and read in onPostExecute; onPreExecute clears it before
	 * the work starts.
	 */
	private boolean errorOccured = false;
	private String errorMessage;

	public BusVisionParserTask(BusVisionGetNameActivity activity, LinkListAdapter adapter) {
		mActivity = activity;
		mAdapter = adapter;
	}

	@Override
	protected void onPreExecute() {
		mProgressDialog = new ProgressDialog(mActivity);
		mProgressDialog.setOnCancelListener( new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				// Backing out of the progress dialog cancels the task and interrupts the worker
				// thread if it is running.
				BusVisionParserTask.this.cancel(true);
			}
		});
		mProgressDialog.setMessage("Now Loading...");
		mProgressDialog.show();
		errorOccured = false;
	}

	@Override
	protected LinkListAdapter doInBackground(String... params) {
		// params holds three values: [0] is the base URL, kept in mBaseURL for every ItemLink; [1]
		// is the path appended to it; [2] is the list type as a decimal string.
		mBaseURL = params[0];
		mType = Integer.parseInt(params[2]);

		LinkListAdapter result = null;
		try {
			String url = params[0] + params[1];
			// The two 50-on types share one parser and the two name types share the other; any
			// other type returns null.
			if (mType == BusVisionGetNameActivity.TYPE_50ONFROM) {
				result = parseHTML_50on(url);
			} else if (mType == BusVisionGetNameActivity.TYPE_NAMEFROM) {
				result = parseHTML_name(url);
			} else if (mType == BusVisionGetNameActivity.TYPE_50ONTO) {
				result = parseHTML_50on(url);
			} else if (mType == BusVisionGetNameActivity.TYPE_NAMETO) {
				result = parseHTML_name(url);
			}
		} catch (Exception e) {
			e.printStackTrace();
			errorOccured = true;
			errorMessage = e.toString();
		}

		return result;
	}

	@Override
	protected void onPostExecute(LinkListAdapter result) {
		// The dialog is dismissed before the cancel check so it is closed in every case.
		mProgressDialog.dismiss();
		if (isCancelled())
			return;

		if (errorOccured) {
			// The error dialog is skipped while the activity is finishing; an empty-result error
			// shows only the fixed heading, because its message is empty.
			if (!mActivity.isFinishing())
				MyUtil.showDialog("情報を取得できませんでした。\n" + errorMessage, mActivity);
		} else {
			mActivity.setListAdapter(result);
			// The type is set after the adapter so the title matches the list now shown; only the
			// two 50-on types get a prompt toast.
			mActivity.setType(mType);

			if (mType == BusVisionGetNameActivity.TYPE_50ONFROM) {
				Toast.makeText(mActivity, "出発地のバス停を指定してください", Toast.LENGTH_SHORT).show();
			} else if (mType == BusVisionGetNameActivity.TYPE_50ONTO) {
				Toast.makeText(mActivity, "目的地のバス停を指定してください", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private LinkListAdapter parseHTML_50on(String url) throws Exception {
		String html = MyUtil.getURL(url, PAGE_ENCODING);

		// Each match gives group 1 as the link href and group 3 as the label; group 2 only limits
		// the div class to option or searchData, and DOTALL lets a label span lines.
		Pattern pattern = Pattern.compile("a id=\"value\" href=\"(.+?)\"><div id=\"label\" class=\"(option|searchData)\">(.+?)</div>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(html);
		while (matcher.find()) {
			String nameURL = matcher.group(1);
			String name = matcher.group(3);
			if (mType == BusVisionGetNameActivity.TYPE_NAMEFROM) {
				String stopCdFrom = MyUtil.getValueFromURL(nameURL, "stopCdFrom");
				nameURL = "selectStopon.html?siteConf=2&isFromStop=false&stopCdFrom=" + stopCdFrom + "&stopCdTo=-1&lang=0";
			}
			ItemLink link = new ItemLink(name, mBaseURL, nameURL);
			// Appends to the adapter passed to the constructor, so any entries already in it are
			// kept.
			mAdapter.add(link);
		}

		// A page with no matching links counts as a failure with an empty message.
		if (mAdapter.getCount() < 1) {
			errorOccured = true;
			errorMessage = "";
		}

		return mAdapter;
	}

	private LinkListAdapter parseHTML_name(String url) throws Exception {
		String html = MyUtil.getURL(url, PAGE_ENCODING);

		//データ
		getDataFromHTMLString(html);

		// フォーム
		Pattern patternForm = Pattern.compile("<input type=\"submit\" id=\"doNextBottom\" name=\"(.+?)\" value=\"(.+?)\" class=\"pageButton\" />", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		Matcher matcherForm = patternForm.matcher(html);
		// Runs once per page: each pass builds a POST body from the submit button and the hidden
		// inputs of the current page, posts it, scrapes the reply, and then rescans the reply for
		// another button; a three-page list therefore makes two POSTs.
		while (matcherForm.find()) {
			String fromName = matcherForm.group(1);
			String fromValue = matcherForm.group(2);
			String params = URLEncoder.encode(fromName, PAGE_ENCODING) + "=" + URLEncoder.encode(fromValue, PAGE_ENCODING);

			// その他のパラメータ
			Pattern patternParam = Pattern.compile("<input type=[\"']hidden[\"'].*? name=[\"'](.+?)[\"'] value=[\"'](.*?)[\"'].+?/>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
			Matcher matcherParam = patternParam.matcher(html);
			while (matcherParam.find()) {
				String name = matcherParam.group(1);
				String value = matcherParam.group(2);
				if (value == null)
					value = "";
				String param = URLEncoder.encode(name, PAGE_ENCODING) + "=" + URLEncoder.encode(value, PAGE_ENCODING);
				params += "&" + param;
			}
			// Drops the query string so the POST goes to the bare page path; for example,
			// a/b.html?x=1 becomes a/b.html, and the form fields stand in for the removed
			// parameters.
			url = url.replaceAll("\\?.*$", ""); // URLのうちパラメータの部分を削除
			html = new MyUtilHTTP().httpPost(url, params, PAGE_ENCODING);

			// データ
			getDataFromHTMLString(html);

			// A new matcher over the reply is needed because the old one still scans the previous
			// page; if the reply has no button, the loop ends.
			matcherForm = patternForm.matcher(html); // 次のページに行くためのリンクと埋め込みパラメータ
		}

		if (mAdapter.getCount() < 1) {
			errorOccured = true;
			errorMessage = "";
		}

		return mAdapter;
	}

	void getDataFromHTMLString(String html) {
		Pattern patternData = Pattern.compile("a id=\"value\" href=\"(.+?)\"><div id=\"label\" class=\"(option|searchData)\">(.+?)</div>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		Matcher matcherData = patternData.matcher(html);
		while (matcherData.find()) {
			String nameURL = matcherData.group(1);
			String name = matcherData.group(3);
			// For TYPE_NAMEFROM the stop code is taken from the link and the link becomes the
			// destination-selection page starting from that stop; otherwise a leading
			// searchStop.html is swapped for approach.html.
			if (mType == BusVisionGetNameActivity.TYPE_NAMEFROM) {
				String stopCdFrom = MyUtil.getValueFromURL(nameURL, "stopCdFrom");
				nameURL = "selectStopon.html?siteConf=2&isFromStop=false&stopCdFrom=" + stopCdFrom + "&stopCdTo=-1&lang=0";
			} else {
				nameURL = nameURL.replaceAll("^searchStop.html", "approach.html");
			}
			ItemLink link = new ItemLink(name, mBaseURL, nameURL);
			mAdapter.add(link);
		}
	}
}
