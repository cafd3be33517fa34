/*
 * Fetches a page off the UI thread and shows only its first <mybody> block, tags included, as HTML
 * with clickable links in the given TextView.
 */
package jp.gr.java_conf.hatalab.blblib;

import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * class URLへの接続を非同期で。
 * 
 */
public class MyInfo extends AsyncTask<String, Integer, String> {
	private TextView mView;

	public MyInfo(TextView tview) {
		mView = tview;
	}

	// バックグラウンドで動作させる処理を記述する
	@Override
	protected String doInBackground(String... params) {
		// 引数を$[0]へ
		String url = params[0];
		String html = "";
		try {
			String http = MyUtil.getHTTP(url);

			// mybodyの内容だけ取り出したい。
			Pattern myBodyPtn = Pattern.compile("<mybody>.+?</mybody>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
			Matcher matcher = myBodyPtn.matcher(http);
			boolean havemybodyText = matcher.find();
			if (havemybodyText) {
				html = matcher.group();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return html;

	}

	// 非同期の処理結果(String型がdoBackGroundの戻り値型)を元に処理を記述する
	@Override
	protected void onPostExecute(String result) {
		MovementMethod linkMovementMethod = LinkMovementMethod.getInstance();
		mView.setMovementMethod(linkMovementMethod);
		// HTMLへ
		Spanned spanned = Html.fromHtml(result);
		mView.setText(spanned);
	}
}
