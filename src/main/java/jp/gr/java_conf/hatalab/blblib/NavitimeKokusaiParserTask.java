/*
 * Fetches one page on a background thread and turns it into ItemLink entries in the adapter the
 * activity passed in, with the parser chosen by the type code in params[2]. onPreExecute shows a
 * cancelable progress dialog and clears the error flag. doInBackground stores mBaseURL and mType,
 * joins params[0] and params[1] into the request URL and dispatches. onPostExecute shows either an
 * error dialog or the filled list. Index pages and paged station lists are scraped with regular
 * expressions, while the platform list is parsed with org.json. Parsers report failure through
 * errorOccured and errorMessage, which the background catch also fills from any exception.
 */
package jp.gr.java_conf.hatalab.blblib;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 参照先ページを取得する非同期タスク
 */
public class NavitimeKokusaiParserTask extends AsyncTask<String, Integer, LinkListAdapter> {

	// ページのエンコード
	private String PAGE_ENCODING = "UTF-8";
	// 呼び出し元のActivity
	private NavitimeKokusaiActivity mActivity = null;
	// ListViewにセットするAdapter
	private LinkListAdapter mAdapter = null;
	// ベースURL
	private String mBaseURL = null;
	/**
	 * Created in onPreExecute and dismissed in onPostExecute; cancelling it by the user cancels
	 * the whole task with interruption.
	 */
	private ProgressDialog mProgressDialog = null;
	// エラーが発生したかどうかを表すフラグ
	private boolean errorOccured = false;
	/**
	 * Text appended to the error dialog: either a fixed parser message or the toString of an
	 * exception caught in doInBackground.
	 */
	private String errorMessage;
	// 辿るURLの種類
	private int mType;

	// コンストラクタ
	public NavitimeKokusaiParserTask(NavitimeKokusaiActivity activity, LinkListAdapter adapter){
		this.mActivity = activity;
		// The adapter belongs to the caller and the parsers append to it, so entries it already
		// holds stay and also count in the emptiness check of parseHTML_50on.
		this.mAdapter = adapter;
	}

	// 非同期処理より先に実行されるメソッド
	@Override
	protected void onPreExecute(){
		mProgressDialog = new ProgressDialog(mActivity);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
            @Override
            public void onCancel(DialogInterface dialog) {
                cancel(true);
            }
        });
		mProgressDialog.setMessage("Now Loading...");
		mProgressDialog.show();
		// Cleared here on the UI thread because nothing else ever sets it back to false.
		errorOccured = false;
	}

	// 非同期処理(引数はこのメソッドのみに渡される)
	@Override
	protected LinkListAdapter doInBackground(String... params) {
		LinkListAdapter retList = null;
		// params holds the base URL, the path and query, and the type code as decimal text;
		// mBaseURL is kept so the parsers can build absolute links.
		mBaseURL = params[0];
		mType = Integer.parseInt(params[2]);
		try {
			String mUrl = params[0] + params[1];
			// 現在のURL(mUrl)とtypeを基に参照先URLを取得しながら
			// Adapterにセットして返却
			if(mType == NavitimeKokusaiActivity.TYPE_50ONFROM){
				// 出発地入力 - 50音
				retList = parseHTML_50on(mUrl);
			}else if(mType == NavitimeKokusaiActivity.TYPE_NAMEFROM){
				// 出発地入力 - 駅
				retList = parseHTML_name(mUrl);
			}else if(mType == NavitimeKokusaiActivity.TYPE_50ONTO){
				// 目的地入力 - 50音
				retList = parseHTML_50on(mUrl);
			}else if(mType == NavitimeKokusaiActivity.TYPE_NAMETO){
				// 目的地入力 - 駅
				retList = parseHTML_name(mUrl);
			}else if(mType == NavitimeKokusaiActivity.TYPE_NORIBA){
				// 停留所-のりば - 駅
				retList = parseHTML_noriba(mUrl);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A thrown exception leaves retList null, which is harmless because the error branch
			// in onPostExecute does not read it.
			errorOccured = true;
			errorMessage = e.toString();
		}
		return retList;
	}

	@Override
	protected void onPostExecute(LinkListAdapter retList) {
		mProgressDialog.dismiss();
		if(isCancelled()){
			return;
		}
		// 取得に失敗した場合、エラーダイアログを表示
		if(errorOccured){
			// The dialog needs a live window, so it is skipped when the activity is already
			// closing.
			if(!mActivity.isFinishing()){
				MyUtil.showDialog("情報を取得できませんでした。\n" + errorMessage, mActivity);
			}
		}else{
			// 取得結果をリストにセット
			mActivity.setListAdapter(retList);
			mActivity.setType(mType);
			if(mType == NavitimeKokusaiActivity.TYPE_50ONFROM){
				Toast.makeText(mActivity, "出発地のバス停を指定してください", Toast.LENGTH_SHORT).show();
			}else if(mType == NavitimeKokusaiActivity.TYPE_50ONTO){
				// 目的地入力 - 50音
				Toast.makeText(mActivity, "目的地のバス停を指定してください", Toast.LENGTH_SHORT).show();
			}
		}
	}

	// 50音入力のとき
	private LinkListAdapter parseHTML_50on(String mUrl) throws Exception{
		// 指定されたURLからHTMLを取得
		String inputLine = MyUtil.getURL(mUrl, PAGE_ENCODING);

		// 目的とする項目の一次フィルタ
		Pattern p = Pattern.compile("modalCtl\\.searchInitial\\('(.+?)','(.+?)'\\);\">.+?<div.+?>.*?<div.+?>\\s+?(\\S+?)</div>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);

		// テキスト内を探索するmatcherを生成
		Matcher m = p.matcher(inputLine);
		// 次の項目が存在する限り続ける
		while(m.find()){
			String hitname = m.group();
			// Group 1 becomes the cNo query value and the item's third field, and group 3, the
			// first non-space run inside the second following div, is the label; a first argument
			// of 12 yields mBaseURL + /pc/diagram/BusStopSearch/searchByInitial?cNo=12&page=0.
			String param1 = m.group(1);
			String param2 = m.group(2);
			String name = m.group(3);

			// 値を展開
			String url = "/pc/diagram/BusStopSearch/searchByInitial?cNo=" + param1 + "&page=0";

			// Adapterに駅名とURLを追加
			ItemLink item = new ItemLink(name, mBaseURL + url, param1);
			mAdapter.add(item);
		}
		// 情報が1件も取れなかった場合
		if(mAdapter.getCount() < 1){
			// エラーフラグをセットし、その場に留まる
			errorOccured = true;
			errorMessage = "情報を取得できませんでした。";
		}else{
			// Sorting uses String.compareTo on the labels, so the order is by UTF-16 code unit,
			// and it runs only when the adapter holds at least one entry.
			mAdapter.sort(new Comparator<ItemLink>() {
				@Override
				public int compare(ItemLink arg0, ItemLink arg1) {
					return arg0.getName().compareTo(arg1.getName());
				}
			});
		}
		return mAdapter;
	}

	// 駅名入力のとき
	private LinkListAdapter parseHTML_name(String mUrl) throws Exception{
		// Each item runs from an opening brace to the first closing brace, and within it each
		// field is the quoted text after its key.
		Pattern pItem = Pattern.compile("\\{(.+?)\\}", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		Pattern pName = Pattern.compile("\"name\":\"(.+?)\"", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		Pattern pCode = Pattern.compile("\"code\":\"(.+?)\"", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		Pattern pRuby = Pattern.compile("\"ruby\":\"(.+?)\"", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);

		// 取得件数
		int itemCount = 0;

		// ページを順に取得(最大30ページ)
		for(int i=0;i<30;i++){
			// Page i is requested by rewriting a trailing page=N: for i=2, ...cNo=12&page=0
			// becomes ...cNo=12&page=2; a URL without that ending is fetched unchanged.
			String inputLine = MyUtil.getURL(mUrl.replaceFirst("page=\\d+$", "page=" + i), PAGE_ENCODING);

			// An empty or null body stops paging without an error of its own; itemCount decides
			// the outcome below.
			if(inputLine == null || inputLine.equals("")){
				break;
			}

			// "list"配列の中身だけを取り出す
			String listPart = inputLine.replaceAll("^.+\"list\":\\[", "");
			// For {"list":[{...}],"nextPageFlg":true} the first replace removes the text through
			// "list":[ and this one removes ],"nextPageFlg":true}, leaving only the item objects.
			listPart = listPart.replaceAll("\\].*?\\}$", "");

			Matcher mItem = pItem.matcher(listPart);
			// 次の項目が存在する限り続ける
			while(mItem.find()){
				String hitItem = mItem.group();

				String name = null;
				String code = null;
				String ruby = null;

				Matcher mName = pName.matcher(hitItem);
				if(mName.find())name = mName.group(1);
				Matcher mCode = pCode.matcher(hitItem);
				if(mCode.find())code = mCode.group(1);
				Matcher mRuby = pRuby.matcher(hitItem);
				if(mRuby.find())ruby = mRuby.group(1);

				// Items missing any of the three fields are dropped; the label puts name and ruby
				// on two lines, and code travels as the third field.
				if(name != null && code != null && ruby != null){
					if(mType == NavitimeKokusaiActivity.TYPE_NAMEFROM){
						// A departure pick links to the base URL itself, while a destination pick
						// links to the result page.
						ItemLink item = new ItemLink(name + "\n" + ruby, mBaseURL, code);
						mAdapter.add(item);
						itemCount++;
					}else if(mType == NavitimeKokusaiActivity.TYPE_NAMETO){
						String nextUrl = mBaseURL + "/pc/location/BusLocationResult";
						ItemLink item = new ItemLink(name + "\n" + ruby, nextUrl, code);
						mAdapter.add(item);
						itemCount++;
					}
				}
			}
			// Paging continues only while the page reports a further page, for at most 30
			// requests.
			if(!inputLine.contains("\"nextPageFlg\":true")){
				break;
			}
		}
		// 情報が1件も取れなかった場合
		if(itemCount < 1){
			// エラーフラグをセットし、その場に留まる
			errorOccured = true;
			// Only entries added in this call are counted, so entries already in the adapter do
			// not hide an empty result.
			errorMessage = "情報を取得できませんでした。";
		}
		return mAdapter;
	}

	// 検索結果からのりば一覧を取得
	private LinkListAdapter parseHTML_noriba(String mUrl) throws Exception{
		// A fetch failure here is outside the inner try, so it reaches doInBackground and the
		// dialog shows the exception text.
		String inputLine = MyUtil.getURL(mUrl, PAGE_ENCODING);
		try{
			JSONObject jsonObj = new JSONObject(inputLine);
			JSONArray platform = jsonObj.getJSONArray("platforms");
			String startId = jsonObj.getString("nodeId");
			String nodeName = jsonObj.getString("nodeName");
			if(platform == null || startId == null || nodeName == null){	// JSONを取得できなかった
				errorMessage = "データ解析エラー\nデータを取得できませんでした。";
				return mAdapter;
			}
			int platformLength = platform.length();
			// Each platform becomes one entry; the org.json getters throw on a missing key, which
			// jumps to the catch below.
			for(int j=0;j<platformLength;j++){
				JSONObject noriba = platform.getJSONObject(j);
				JSONArray courses = noriba.getJSONArray("courses");
				JSONArray timeSequence = noriba.getJSONArray("idList");
				String noribaName = noriba.getString("number");
				String noribaUrl = noriba.getString("url");
				String poleId = noriba.getString("poleId");
				if(courses == null || timeSequence == null || poleId == null){	// データが取れなかった
					continue;
				}
				if(noribaName == null)noribaName = "";
				String cstr = "";
				String separator = "";
				int len = courses.length();
				// Courses are joined one per line as [name]destination, or as destination alone
				// when the name is empty; courses A1/X and empty/Y give "[A1]X\nY".
				for(int k=0;k<len;k++){
					JSONObject jsonCourse = courses.getJSONObject(k);
					String courseName = jsonCourse.getString("name");
					String courseDest = jsonCourse.getString("destination");
					String courseStart = null;
					if(courseName != null && !courseName.equals("")){
						courseStart = '[' + courseName + ']';
					}else{
						courseStart = "";
					}
					if(courseDest != null){
                        cstr += separator + courseStart + courseDest;
                        separator = "\n";
					}
				}
				// 乗車位置情報検索中のバスコースを検索
				String nextUrl = mBaseURL + "/pc/location/BusLocationSearchTargetCourse?startId=" + startId + "&poleId=" + poleId;
				// For stop S and number 3 the label is "S のりば:3" followed by the course lines.
				String item = nodeName + " のりば:" + noribaName + "\n" + cstr;
				ItemLink itemLink = new ItemLink(item, nextUrl, poleId);
				mAdapter.add(itemLink);
			}
		}catch(Exception e){
			// Entries added for earlier platforms remain in the adapter, but the flag makes
			// onPostExecute show the error dialog instead of the list.
			errorOccured = true;
			errorMessage = "データ解析エラー\nデータを取得できませんでした。";
			return mAdapter;
		}
		// 目的地のバス停指定へ向かう項目
		ItemLink itemLink = new ItemLink("\n\n目的地のバス停を指定する\n\n", "");
		mAdapter.add(itemLink);
		if(mAdapter.isEmpty()){
			errorMessage = "データを取得できませんでした";
		}
		return mAdapter;
	}

	// 改行を除いた文字列から 名前="値" の値部分を取り出す
	private String getValue(String str, String valName){
		// Newlines are removed first so that a value split across lines is joined; for str <a
		// href="x.html"> and name href the result is x.html, and a missing name or closing quote
		// gives an empty string.
		Pattern dammy = Pattern.compile("\n", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		Matcher mDammy = dammy.matcher(str);
		str = mDammy.replaceAll("");
		valName = valName + "=\"";
		int index = str.indexOf(valName);
		if(index > -1){
			int tmpIndex = index + valName.length();
			int resultIndex = str.indexOf("\"", tmpIndex);
			if(resultIndex > -1){
				return str.substring(tmpIndex, resultIndex);
			}
		}
		return "";
	}
}
