/*
 * Fetches one page for TobusGetNameActivity on a background thread, pulls link rows out of its
 * HTML with regular expressions and adds them to the adapter it was given. On success it installs
 * that adapter in the activity and sets the level. The activity passes a base URL, a relative
 * parameter and a level code as a decimal string; the first two are concatenated into the request
 * URL, and the level picks the parser. Exceptions from the fetch or the parsing are held in
 * errorOccured and errorMessage and shown as a dialog after the progress dialog closes.
 */
package jp.gr.java_conf.hatalab.blblib;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TobusParserTask extends AsyncTask<String, Integer, LinkListAdapter> {
    private ProgressDialog mProgressDialog;
    private TobusGetNameActivity mActivity;
    private LinkListAdapter mAdapter;
    private String mBaseURL;
    private int mType;
    private String PAGE_ENCODING = "Shift_JIS";
    private boolean errorOccured = false;
    private String errorMessage = "";

    public TobusParserTask(TobusGetNameActivity act, LinkListAdapter adapter) {
        mActivity = act;
        mAdapter = adapter;
    }

    @Override
    protected void onPreExecute() {
        // プログレスダイアログの設定
        mProgressDialog = new ProgressDialog(mActivity);
        // Cancelling the progress dialog cancels the task with interruption allowed.
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancel(true);
            }
        });
        mProgressDialog.setMessage("Now Loading...");
        mProgressDialog.show();
        errorOccured = false;
    }

    @Override
    protected LinkListAdapter doInBackground(String... params) {
        LinkListAdapter adapterResult = null;
        // params[0] is stored so that the parser can pass it into each ItemLink it creates,
        // alongside the link's relative href.
        mBaseURL = params[0];
        mType = Integer.parseInt(params[2]);
        Log.d("Tobus_onPostExecute", "mType=" + params[2]);
        try {
            String url = params[0] + params[1];
            // Only TYPE_NAME uses the row-based name parser; every other level uses the single
            // link-cell parser.
            if (mType == TobusGetNameActivity.TYPE_NAME) {
                adapterResult = parseHTML_name2(url);
            } else {
                adapterResult = parseHTML_50on(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorOccured = true;
            errorMessage = e.toString();
        }
        // After an exception the result is null, but onPostExecute then takes the error branch and
        // never installs it.
        return adapterResult;
    }

    @Override
    protected void onPostExecute(LinkListAdapter adapter) {
        mProgressDialog.dismiss();
        if (isCancelled()) {
            return;
        }
        if (errorOccured) {
            if (!mActivity.isFinishing()) {
                MyUtil.showDialog("情報を取得できませんでした。\n" + errorMessage,
                        mActivity);
            }
        } else {
            // The adapter is installed and the level set only here, so the activity moves to a new
            // level only after a successful fetch, and on error the previous list stays on screen.
            mActivity.setListAdapter(adapter);
            mActivity.setType(mType);
        }
    }

    private LinkListAdapter parseHTML_50on(String url) throws Exception {
        String httpResult = MyUtil.getHTTP(url);
        // <td>□<a href="(navim1234567890)">(name)</a></td>
        String pat1 = "<td>□<a href=\"(navim.+?)\">(.+?)</a></td>";
        Pattern p = Pattern.compile(pat1, Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(httpResult);
        while (m.find()) {
            String nextURL = m.group(1);
            String name = m.group(2);
            // Only links ending in ECD=NEXT or ECD=SelectStopPole are kept; the activity uses
            // these two endings to choose between another drill-down level and the names list.
            if (nextURL.endsWith("ECD=NEXT") || nextURL.endsWith("ECD=SelectStopPole")) {
                ItemLink item = new ItemLink(name, mBaseURL, nextURL);
                mAdapter.add(item);
            }
        }
        // A page with no kept links counts as an error with an empty message, so the dialog shows
        // only its fixed text.
        if (mAdapter.getCount() < 1) {
            errorOccured = true;
            errorMessage = "";
        }
        return mAdapter;
    }

    private LinkListAdapter parseHTML_name(String url) throws Exception {
        String httpResult = MyUtil.getHTTP(url);
        // type1:
        //●車両接近情報↓
        //<table><tr><td>・<a href="(navim1234567890)">頭文字</A>.</td></tr><tr><td><a href=(navim1234567890)>(name)</A></td></tr>...</table>

        String pat1 = "●車両接近情報.+?<table>(.+?)</table>";
        Pattern p = Pattern.compile(pat1, Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(httpResult);
        if (m.find()) {
            // type1の略称取得
            String pat2 = "<tr><td>・<a href=\"(navim.+?)\".+?>(.+?)</a></td></tr>\\s*?<tr><td>\\s*?<a href=\"(navim.+?)\">(.+?)</a></td></tr>";
            p = Pattern.compile(pat2, Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            m = p.matcher(m.group(1));

            while (m.find()) {
                String url1 = m.group(1);
                String firstChar = m.group(2);
                String url2 = m.group(3);
                String name = m.group(4);
                String head = MyUtil.ZenkakuToHankaku(firstChar);
                if (!head.equals("")) {
                    name = "[" + head + "]" + name;
                }
                ItemLink item = new ItemLink(name, mBaseURL, url2);
                mAdapter.add(item);
            }
        }
        return mAdapter;
    }

    private LinkListAdapter parseHTML_name2(String url) throws Exception {
        String httpResult = MyUtil.getHTTP(url);

        // Only the first table after the marker text is read; a page without it yields an empty
        // adapter and no error.
        String pat1 = "●車両接近情報.+?<table>(.+?)</table>";
        Pattern p = Pattern.compile(pat1, Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(httpResult);
        if (m.find()) {
            // type2の略称取得
            String pat2 = "<tr>(.+?)</tr>";
            p = Pattern.compile(pat2, Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            m = p.matcher(m.group(1));

            // A row containing ・ followed by a link is a heading whose text, with ・ and tags
            // removed, labels the link in the next row. Any other row becomes a text-only item
            // prefixed with a line break. Example: a heading row with text X followed by a row
            // linking navimB with text Y gives an item named Y with the converted X in brackets
            // before it, pointing at navimB.
            while (m.find()) {
                String name = m.group(1);
                if (name.contains("・<a href=")) {
                    String head = name.replaceAll("・", "").replaceAll("<.+?>", "");
                    // This second find consumes the following row; if there is none the heading is
                    // dropped, and if that row has no navim link both rows are skipped.
                    if (m.find()) {
                        name = m.group(1);
                        String pat3 = "<a href=\"(navim.+?)\">(.+?)</a>";
                        Pattern p3 = Pattern.compile(pat3, Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
                        Matcher m3 = p3.matcher(name);
                        if (m3.find()) {
                            String linkURL = m3.group(1);
                            name = m3.group(2);
                            // The heading is passed through ZenkakuToHankaku, and when that
                            // returns an empty string the name gets no bracket prefix.
                            head = MyUtil.ZenkakuToHankaku(head);
                            if (!head.equals("")) {
                                name = "[" + head + "]" + name;
                            }
                            ItemLink item = new ItemLink(name, mBaseURL, linkURL);
                            mAdapter.add(item);
                        }
                    }
                } else {
                    name = name.replaceAll("<.+?>", "");
                    ItemLink item = new ItemLink("\n" + name, "");
                    mAdapter.add(item);
                }
            }
        }
        return mAdapter;
    }

    private String getValue(String str, String key) {
        String data = "\n";
        String result = Pattern.compile(data, Pattern.DOTALL | Pattern.CASE_INSENSITIVE)
                .matcher(str).replaceAll("");
        data = key + "=\"";
        int fromPos = result.indexOf(data);
        if (fromPos > -1) {
            int toPos = result.indexOf("\"", fromPos + data.length());
            if (toPos > -1) {
                return result.substring(fromPos + data.length(), toPos);
            }
        }
        return "";
    }
}
