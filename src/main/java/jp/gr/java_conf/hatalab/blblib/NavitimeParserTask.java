/*
 * Loads a stop list in the background into the activity's adapter, picking a parser by the type
 * code in params[2]: an index page scraped by regex for the initial-character types, or a paged
 * station listing for the name types. onPreExecute shows a cancelable progress dialog and clears
 * the error flag. doInBackground stores mBaseURL and mType for the parsers and for onPostExecute.
 * onPostExecute then either reports errorMessage in a dialog or installs the adapter and type on
 * the activity.
 */
package jp.gr.java_conf.hatalab.blblib;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 参照先ページを取得する非同期タスク
 */
public class NavitimeParserTask extends AsyncTask<String, Integer, LinkListAdapter> {

	// ページのエンコード
	private String PAGE_ENCODING = "UTF-8";
	// 呼び出し元のActivity
	private NavitimeGetNameActivity mActivity = null;
	// ListViewにセットするAdapter
	private LinkListAdapter mAdapter = null;
	// ベースURL
	private String mBaseURL = null;
	/**
	 * Shown before loading starts; the user cancelling it cancels the task.
	 */
	private ProgressDialog mProgressDialog = null;
	// エラーが発生したかどうかを表すフラグ
	private boolean errorOccured = false;
	/**
	 * Filled by a parser with a fixed message or from the toString of a caught exception, and
	 * shown after a fixed prefix.
	 */
	private String errorMessage;
	// 辿るURLの種類
	private int mType;

	// コンストラクタ
	public NavitimeParserTask(NavitimeGetNameActivity activity, LinkListAdapter adapter){
		this.mActivity = activity;
		// Parsers add straight into this caller-owned adapter rather than into a new one.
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
		// Only the parsers and the catch set the flag, so it must be cleared before each run.
		errorOccured = false;
	}

	// 非同期処理(引数はこのメソッドのみに渡される)
	@Override
	protected LinkListAdapter doInBackground(String... params) {
		LinkListAdapter retList = null;
		// The URL is base plus path, and the type arrives as decimal text.
		mBaseURL = params[0];
		mType = Integer.parseInt(params[2]);
		try {
			String mUrl = params[0] + params[1];
			// 現在のURL(mUrl)とtypeを基に参照先URLを取得しながら
			// Adapterにセットして返却
			if(mType == NavitimeGetNameActivity.TYPE_50ONFROM){
				// 出発地入力 - 50音
				retList = parseHTML_50on(mUrl);
			}else if(mType == NavitimeGetNameActivity.TYPE_NAMEFROM){
				// 出発地入力 - 駅
				retList = parseHTML_name(mUrl);
			}else if(mType == NavitimeGetNameActivity.TYPE_50ONTO){
				// 目的地入力 - 50音
				retList = parseHTML_50on(mUrl);
			}else if(mType == NavitimeGetNameActivity.TYPE_NAMETO){
				// 目的地入力 - 駅
				retList = parseHTML_name(mUrl);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On any exception retList stays null, and onPostExecute takes the error branch.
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
			// The dialog is skipped when the activity is closing, because it needs a live window.
			if(!mActivity.isFinishing()){
				MyUtil.showDialog("情報を取得できませんでした。\n" + errorMessage, mActivity);
			}
		}else{
			// 取得結果をリストにセット
			mActivity.setListAdapter(retList);
			mActivity.setType(mType);
			if(mType == NavitimeGetNameActivity.TYPE_50ONFROM){
				Toast.makeText(mActivity, "出発地のバス停を指定してください", Toast.LENGTH_SHORT).show();
			}else if(mType == NavitimeGetNameActivity.TYPE_50ONTO){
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
			// param1 feeds both the cNo query and the item's third field, and name is the first
			// non-space text of the second div: cNo=7 gives mBaseURL +
			// /pc/diagram/BusStopSearch/searchByInitial?cNo=7&page=0.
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
			// The sort runs only for a non-empty adapter, ordering labels by String.compareTo.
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
		Pattern pItem = Pattern.compile("\\{(.+?)\\}", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		Pattern pName = Pattern.compile("\"name\":\"(.+?)\"", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		Pattern pCode = Pattern.compile("\"code\":\"(.+?)\"", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		Pattern pRuby = Pattern.compile("\"ruby\":\"(.+?)\"", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);

		// 取得件数
		int itemCount = 0;

		// ページを順に取得(最大30ページ)
		for(int i=0;i<30;i++){
			// A trailing page=N is replaced by the loop index, so page=0 becomes page=3 when i=3;
			// a URL not ending in page=N is refetched as is.
			String inputLine = MyUtil.getURL(mUrl.replaceFirst("page=\\d+$", "page=" + i), PAGE_ENCODING);

			if(inputLine == null || inputLine.equals("")){
				break;
			}

			// "list"配列の中身だけを取り出す
			String listPart = inputLine.replaceAll("^.+\"list\":\\[", "");
			// Removing the text through "list":[ and the tail after the closing ] leaves only the
			// item objects for pItem to scan.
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

				// An item needs name, code and ruby; any missing one drops it.
				if(name != null && code != null && ruby != null){
					if(mType == NavitimeGetNameActivity.TYPE_NAMEFROM){
						// The destination branch differs only in linking to the result page
						// instead of the base URL.
						ItemLink item = new ItemLink(name + "\n" + ruby, mBaseURL, code);
						mAdapter.add(item);
						itemCount++;
					}else if(mType == NavitimeGetNameActivity.TYPE_NAMETO){
						String nextUrl = mBaseURL + "/pc/location/BusLocationResult";
						ItemLink item = new ItemLink(name + "\n" + ruby, nextUrl, code);
						mAdapter.add(item);
						itemCount++;
					}
				}
			}
			// Without a further-page marker the loop ends early; otherwise it stops after 30
			// pages.
			if(!inputLine.contains("\"nextPageFlg\":true")){
				break;
			}
		}
		// 情報が1件も取れなかった場合
		if(itemCount < 1){
			// エラーフラグをセットし、その場に留まる
			errorOccured = true;
			// itemCount ignores entries already in the adapter, so an empty fetch still counts as
			// a failure.
			errorMessage = "情報を取得できませんでした。";
		}
		return mAdapter;
	}

	// 改行を除いた文字列から 名前="値" の値部分を取り出す
	private String getValue(String str, String valName){
		// Joins lines before searching, then returns the text between name=" and the next quote,
		// or an empty string when either is absent.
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
