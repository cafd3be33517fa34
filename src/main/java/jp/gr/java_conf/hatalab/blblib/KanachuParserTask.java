/*
 * Background loader for one level of the stop picker. execute() takes {base URL, query, level}.
 * The task fetches the page, extracts links into the adapter it was given, and on the UI thread
 * attaches that adapter to KanachuGetNameActivity and calls setType. Initial-letter pages are
 * parsed from dialog anchors and sorted. Stop pages are parsed from option elements. The departure
 * stop number is carried from one request URL to the next. Any exception, or an empty
 * initial-letter page, becomes an error dialog instead of a list change.
 */
package jp.gr.java_conf.hatalab.blblib;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KanachuParserTask extends AsyncTask<String, Integer, LinkListAdapter> {
    private KanachuGetNameActivity mActivity;
    private LinkListAdapter mAdapter;
    private String PAGE_ENCODING = "Shift_JIS";
    private ProgressDialog mProgressDialog;
    /**
     * Set in doInBackground or the parse methods and read in onPostExecute. onPreExecute resets
     * only the flag.
     */
    private boolean errorOccured = false;
    private String errorMessage = "";
    /**
     * Level being loaded. It picks the parser, the query format and the toast, and it is passed to
     * setType.
     */
    private int mType;
    private String mBaseURL;
    
    // コンストラクタ（アクティビティを保持）
    public KanachuParserTask(KanachuGetNameActivity activity,  LinkListAdapter adapter) {
        mActivity = activity;
        mAdapter = adapter;
    }

    @Override
    protected void onPreExecute() {
        mProgressDialog = new ProgressDialog(mActivity);
        // Cancelling the dialog cancels the task, so its result is not applied to the activity.
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            
            @Override
            public void onCancel(DialogInterface dialog) {
                // キャンセルされたときの処理
                KanachuParserTask.this.cancel(true);
            }
        });
        mProgressDialog.setMessage("Now Loading...");        // プログレスダイアログのメッセージを設定 
        mProgressDialog.show();    // プログレスダイアログ表示

        errorOccured = false;
    }

    @Override
    protected LinkListAdapter doInBackground(String... params) {
        LinkListAdapter ret = null;
        mBaseURL = params[0];
        // params[2] must hold a decimal level number. Otherwise parseInt throws before the try
        // block.
        mType = Integer.parseInt(params[2]);
        String url;

        try {
        	// For example, base "…/pc/" plus "selectinitial2?kanaId=5&…" gives the full request
        	// URL.
        	url = params[0] + params[1];
        	
            switch(mType) {
                case KanachuGetNameActivity.TYPE_INIT:
                    break;
                case KanachuGetNameActivity.TYPE_50ONFROM:
                    ret = parseHTML_50on(url);
                    break;
                case KanachuGetNameActivity.TYPE_NAMEFROM:
                	ret = parseHTML_name(url);
                    break;
                case KanachuGetNameActivity.TYPE_50ONTO:
                    ret = parseHTML_50on(url);
                    break;
                case KanachuGetNameActivity.TYPE_NAMETO:
                    ret = parseHTML_name(url);
                    break;
            }


        } catch(Exception e) {
            e.printStackTrace();
            errorOccured = true;
            errorMessage = e.toString();
        }

        return ret;
    }

    @Override
    protected void onPostExecute(LinkListAdapter adapter) {
        // The dialog is dismissed first so it never outlives the task, even on cancel.
        mProgressDialog.dismiss();
        if (isCancelled()) {
            return;
        }
        if (errorOccured) {
            // Skips the dialog if the activity is closing, since a dialog cannot be shown for a
            // finishing activity.
            if (!mActivity.isFinishing()) {
                MyUtil.showDialog("情報を取得できませんでした。\n" + errorMessage, mActivity);
            }

        } else {
            // The new list is shown and the level advanced together, so onListItemClick reads from
            // the list that matches the screen.
            mActivity.setListAdapter(adapter);
            mActivity.setType(mType);

            switch(mType) {
            case KanachuGetNameActivity.TYPE_INIT:
                break;
            case KanachuGetNameActivity.TYPE_50ONFROM:
                Toast.makeText(mActivity, "出発地のバス停を指定してください", Toast.LENGTH_SHORT).show();
                break;
            case KanachuGetNameActivity.TYPE_NAMEFROM:
            	break;
            case KanachuGetNameActivity.TYPE_50ONTO:
            	Toast.makeText(mActivity, "目的地のバス停を指定してください", Toast.LENGTH_SHORT).show();
            	break;
            case KanachuGetNameActivity.TYPE_NAMETO:
            	break;
            }
        }
    }

    /***
     * HTMLを解析して站名リスト(50音)を取り出す
     * @param url
     * @throws Exception
     */
    private LinkListAdapter parseHTML_50on(final String url) throws Exception{
        // Each anchor whose class starts with "dialog-" gives a kana id (group 1) and its label
        // (group 2).
        String response = MyUtil.getHTTP(url);

        Pattern pattern = Pattern.compile("<a href=\"#\" class=\"dialog-(.+?)\">(.+?)</a>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(response);
        while(matcher.find()) {
            String kanaId = matcher.group(1);
            String name = matcher.group(2);
            if (mType == KanachuGetNameActivity.TYPE_50ONFROM) {
                // For example, kanaId "12" gives "selectinitial2?kanaId=12&fromToType=1&tNO=".
                String param = "selectinitial2?kanaId=" + kanaId + "&fromToType=1&tNO=";
                ItemLink item = new ItemLink(name, mBaseURL, param);
                mAdapter.add(item);
            } else if (mType == KanachuGetNameActivity.TYPE_50ONTO) {
                // The destination query copies fNO from this request's URL, which keeps the chosen
                // departure stop.
                String param = "selectinitial2?kanaId=" + kanaId + "&fromToType=2&fNO=" + MyUtil.getValueFromURL(url, "fNO");
                ItemLink item = new ItemLink(name, mBaseURL, param);
                mAdapter.add(item);
            }
        }
        // Sorts by String.compareTo on the labels, that is, by UTF-16 code unit order.
        mAdapter.sort(new Comparator<ItemLink>() {

            @Override
            public int compare(ItemLink item1, ItemLink item2) {
                return item1.getName().compareTo(item2.getName());
            }
        });
        // An empty result counts as an error. If the page body contains a system-stop notice, that
        // notice becomes the message. Otherwise the message stays as it was.
        if (mAdapter.getCount() < 1) {
            errorOccured = true;

            // 該当情報がないときにエラーと見なす
            pattern = Pattern.compile("<div id=\"contents\">.+?(システム停止中.+?)<!-- /contents --></div>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            matcher = pattern.matcher(response);
            if (matcher.find()) {
                response = matcher.group(1);
                // All whitespace, including the full-width space, is removed first. Then div and
                // br tags become line breaks, other tags are dropped, and two entities are
                // unescaped.
                response = Pattern.compile("[\n\\s　]", Pattern.DOTALL).matcher(response).replaceAll("");
                response = response.replaceAll("<div[^>]*>", "\n")
                        .replaceAll("<[Bb][Rr]>", "\n")
                        .replaceAll("<.+?>", "")
                        .replaceAll("^[\\s　]*", "")
                        .replaceAll("[\\s　]*$", "")
                        .replace("&nbsp;", " ")
                        .replace("&amp;", "&")
                ;
                errorMessage = response;
            }
        }

        return mAdapter;
    }
    
    /***
     * HTMLを解析して站名(駅名or系統)を取り出す
     * @param url
     * @throws Exception
     */
    private LinkListAdapter parseHTML_name(final String url) throws Exception{
        // Read as UTF-8. Each option element gives a stop number (value) and a name.
        String response = MyUtil.getURL(url, "UTF-8");

        Pattern pattern = Pattern.compile("<option value=\"(.+?)\">(.+?)</option>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(response);
        while(matcher.find()) {
        	String value = matcher.group(1);
        	String name = matcher.group(2);
            if (mType == KanachuGetNameActivity.TYPE_NAMEFROM) {
                // The departure stop number becomes fNO of the destination initial query. The tNM
                // value is the same fixed text used in the first query.
                String param = "selectinitial?fromToType=2&fNO=" + value + "&tNO=&tNM=%83o%83X%92%E2%96%BC%82%F0%93%FC%97%CD";
                ItemLink item = new ItemLink(name, mBaseURL, param);
                mAdapter.add(item);
            } else if (mType == KanachuGetNameActivity.TYPE_NAMETO) {
                // The final query pairs fNO from this request's URL with the chosen destination
                // number. An empty page here still counts as success.
                String param = "displayapproachinfo?fNO=" + MyUtil.getValueFromURL(url, "fNO") + "&tNO=" + value;
                ItemLink item = new ItemLink(name, mBaseURL, param);
                mAdapter.add(item);
            }
        }

        return mAdapter;
    }


    /***
     * タグに指定されたパラメータを取り出す
     * @param omittedURL
     * @param param
     * @return
     */
    private String getValue(String omittedURL, String param) {
        // Line breaks are removed first so an attribute split across lines still matches. For
        // example, param "href" on '<a href="x">' returns "x". If the attribute or its closing
        // quote is missing, it returns "".
        omittedURL = Pattern.compile("\n", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(omittedURL).replaceAll("");

        String paramEq = param + "=\"";
        int index = omittedURL.indexOf(paramEq);
        if (index > -1) {
            int pos1 = index + paramEq.length();
            int pos2 = omittedURL.indexOf("\"", pos1);
            if (pos2 > -1) {
                return omittedURL.substring(pos1, pos2);
            }
        }
        return "";
    }
}
