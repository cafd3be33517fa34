/*
 * Fetches one bus-stop page or JSON reply in the background, turns it into a list of destination
 * or pole entries, and hands that list to the calling activity. doInBackground chooses a character
 * encoding and a GET or POST request from the base URL. It then picks one parser by substring
 * match on that same URL, and every parser appends ItemLink entries (display text plus a link
 * path) to the adapter given to the constructor and returns it. Several parsers first look up a
 * stop ID in the first response and then fetch a second page themselves. A parser reports an empty
 * result by setting mEmptyText, which onPostExecute passes to the activity before installing the
 * adapter; any exception leads to an error dialog instead.
 */
package jp.gr.java_conf.hatalab.blblib;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The String params are the base URL, the extra URL part and the stop name; no progress is
 * published here, and the result is the filled adapter, or null after an exception.
 */
public class GetNameParserTaskDest extends AsyncTask<String, Integer, LinkListAdapter> {

    /**
     * Marker text a table row must contain before parseHTML or parseHTML_KANTO_OLD treats it as a
     * stop link row.
     */
    private String SEARCHATTERN = "DepArrDspStatusByPole";
    /**
     * Starts as Shift_JIS and is switched to UTF-8 per host in doInBackground. The value then also
     * controls how parsers URL-encode stop names and route keys, so it must be settled before any
     * parser runs.
     */
    private String PAGE_ENCODING = "Shift_JIS";
    /**
     * Set from params[0]; the parsers that fetch a second page put their relative paths after it.
     */
    private String mBaseURL;
    /**
     * Extra URL part from params[1]; the signpole parsers read its from parameter and
     * parseHTML_BusVision reads its AjaxParam4 parameter.
     */
    private String mURLPramas1 ="";
    private ProgressDialog mProgressDialog;
    /**
     * Cleared in onPreExecute, set together with errorMessage by the catch in doInBackground, and
     * read in onPostExecute to choose between the dialog and the list.
     */
    private boolean errorOccured = false;
    private String errorMessage;
    private GetNameActivity mActivity;
    /**
     * Shared output list: every parser appends to this same adapter and returns it, so any items
     * already in it stay ahead of the new ones.
     */
    private LinkListAdapter mAdapter;
    /**
     * Stays the initial empty literal until a parser assigns one of its messages; onPostExecute
     * forwards it only after such an assignment.
     */
    private String mEmptyText ="";

    public GetNameParserTaskDest() {
        mActivity = null;
        mAdapter = null;
    }

    /**
     * The activity hosts the progress dialog and receives the result, and the adapter collects
     * every parsed item; both are used on the UI thread and in the background.
     */
    public GetNameParserTaskDest(GetNameActivity activity, LinkListAdapter adapter) {
        mActivity = activity;
        mAdapter = adapter;
    }

    /**
     * Runs on the UI thread before doInBackground. Clearing the error flag here means
     * onPostExecute sees only the outcome of this run.
     */
    @Override
    protected void onPreExecute() {
        // プログレス表示

        mProgressDialog = new ProgressDialog(mActivity);
        mProgressDialog.setMessage("Now Loading...");
        mProgressDialog.show();
        errorOccured = false;
    }

    /**
     * Runs off the UI thread. params[0] is the base URL, params[1] is appended to it for the first
     * request, and params[2] is an optional stop name that defaults to empty. The fetch reads both
     * params[0] and params[1], so at least two must be passed; any exception, a missing element
     * included, lands in the catch and yields null.
     */
    @Override
    protected LinkListAdapter doInBackground(String... params) {

        mBaseURL = params[0];
        if (params.length > 1 ) mURLPramas1 = params[1];
        String dest_Name = "";
        // Defaulting to empty keeps the name comparisons in the ID lookups from ever receiving
        // null from here.
        if (params.length > 2 ) dest_Name = params[2];

        LinkListAdapter adapter = null;

        // Each test below is a plain substring check, so several could match; they only ever set
        // UTF-8, so their order does not matter. Hosts not listed, including those routed to
        // parseHTML_KOKUSAI and parseHTML_NISHITOKYO, keep Shift_JIS.
        try {

            // サイトごとに文字コードを切り替える
            if (mBaseURL.contains("https://sotetsu-bus.bus-navigation.jp/wgsys/wgp/")){
                PAGE_ENCODING = "UTF-8";
            }
            if (mBaseURL.contains("https://toyo-bus.bus-navigation.jp/wgsys/wgp/")){
                PAGE_ENCODING = "UTF-8";
            }
            if (mBaseURL.contains("https://yamakobus.bus-navigation.jp/wgsys/wgp/")){
                PAGE_ENCODING = "UTF-8";
            }
            if (mBaseURL.contains("https://tokyu.bus-location.jp/blsys/")){
                PAGE_ENCODING = "UTF-8";
            }
            if (mBaseURL.contains("https://kominato-bus.bus-navigation.jp/wgsys/wgp/")){
                PAGE_ENCODING = "UTF-8";
            }
            if (mBaseURL.contains("https://city-hachinohe.bus-navigation.jp/wgsys/wgp/")){
                PAGE_ENCODING = "UTF-8";
            }
            if (mBaseURL.contains("https://transitbus.bus-navigation.jp/wgsys/wgp/")){
                PAGE_ENCODING = "UTF-8";
            }

            if (mBaseURL.contains("https://www.dokobasu.kotsu.city.sendai.jp/wgsys/wgp/")){
                PAGE_ENCODING = "UTF-8";
            }
            if (mBaseURL.contains("https://enoden-bus.bus-navigation.jp/wgsys/wgp/")){
                PAGE_ENCODING = "UTF-8";
            }
            if (mBaseURL.contains("https://seibu.bus-navigation.jp/wgsys/wgp/")){
                PAGE_ENCODING = "UTF-8";
            }
            if (mBaseURL.contains("https://kantobus.bus-navigation.jp/wgsys/wgp/")){
                PAGE_ENCODING = "UTF-8";
            }

            if (mBaseURL.contains("http://bus-vision.jp/skbus/view/pc/")){
                PAGE_ENCODING = "UTF-8";
            }
            if (mBaseURL.contains("http://bus-vision.jp/tachikawabus/view/pc/")){
                PAGE_ENCODING = "UTF-8";
            }

            if (mBaseURL.contains("http://navi.hamabus.city.yokohama.lg.jp")){
                PAGE_ENCODING = "UTF-8";
            }

            if (mBaseURL.contains("https://izuhakone.bus-navigation.jp/wgsys/wgp/")){
                PAGE_ENCODING = "UTF-8";
            }
            if (mBaseURL.contains("https://aizubus.bus-navigation.jp/wgsys/wgp/")){
                PAGE_ENCODING = "UTF-8";
            }
            if (mBaseURL.contains("https://hakobus.bus-navigation.jp/wgsys/wgp/")){
                PAGE_ENCODING = "UTF-8";
            }
            if (mBaseURL.contains("https://kanto-bus.bus-navigation.jp/wgsys/wgp/")){
                PAGE_ENCODING = "UTF-8";
            }
            if (mBaseURL.contains("https://rinkobus.bus-navigation.jp/wgsys/wgp/")){
                PAGE_ENCODING = "UTF-8";
            }
            if (mBaseURL.contains("https://kcbn.bus-navigation.jp/wgsys/wgp/")){
                PAGE_ENCODING = "UTF-8";
            }

            if (mBaseURL.contains("https://odakyu.bus-navigation.jp/wgsys/wgp/")){
                PAGE_ENCODING = "UTF-8";
            }

            String resText;
            // Two hosts are fetched with POST and all others with GET. The request URL is the raw
            // concatenation of the first two params, with no separator inserted.
            if (mBaseURL.contains("http://bus-vision.jp/skbus/view/pc/") || mBaseURL.contains("http://bus-vision.jp/tachikawabus/view/pc/")) {
                resText = MyUtil.postURL(params[0]+params[1], PAGE_ENCODING);
            } else {
                resText = MyUtil.getURL(params[0]+params[1], PAGE_ENCODING);
            }

            // The first substring that matches wins. Most hosts go to parseHTML_SOTETSU, two go to
            // parseHTML_KANTO2018, and a URL matching none of the tests falls through to
            // parseHTML, which reads the old table layout.
            if (mBaseURL.contains("https://seibu.bus-navigation.jp/wgsys/wgp/")){
                adapter = parseHTML_SOTETSU(resText, dest_Name);
            } else if (mBaseURL.contains("https://sotetsu-bus.bus-navigation.jp/wgsys/wgp/")){
                adapter = parseHTML_SOTETSU(resText, dest_Name);
            } else if (mBaseURL.contains("https://toyo-bus.bus-navigation.jp/wgsys/wgp/")){
                adapter = parseHTML_SOTETSU(resText, dest_Name);

            } else if (mBaseURL.contains("https://city-hachinohe.bus-navigation.jp/wgsys/wgp/")){
                    adapter = parseHTML_SOTETSU(resText, dest_Name);

            } else if (mBaseURL.contains("https://yamakobus.bus-navigation.jp/wgsys/wgp/")){
                adapter = parseHTML_SOTETSU(resText, dest_Name);
            } else if (mBaseURL.contains("https://kominato-bus.bus-navigation.jp/wgsys/wgp/")){
                adapter = parseHTML_SOTETSU(resText, dest_Name);
            } else if (mBaseURL.contains("https://transitbus.bus-navigation.jp/wgsys/wgp/")){
                adapter = parseHTML_SOTETSU(resText, dest_Name);
            } else if (mBaseURL.contains("https://www.dokobasu.kotsu.city.sendai.jp/wgsys/wgp/")){
                adapter = parseHTML_SOTETSU(resText, dest_Name);
            } else if (mBaseURL.contains("https://enoden-bus.bus-navigation.jp/wgsys/wgp/")){
                adapter = parseHTML_SOTETSU(resText, dest_Name);

            } else if (mBaseURL.contains("https://kantobus.bus-navigation.jp/wgsys/wgp/")){
                adapter = parseHTML_SOTETSU(resText, dest_Name);
            } else if (mBaseURL.contains("https://kanto-bus.bus-navigation.jp/wgsys/wgp/")){
                adapter = parseHTML_KANTO2018(resText, dest_Name);

            } else if (mBaseURL.contains("https://odakyu.bus-navigation.jp/wgsys/wgp/")) {
                adapter = parseHTML_SOTETSU(resText, dest_Name);
            } else if (mBaseURL.contains("http://www.kokusaibus.com/blsys/")) {
                adapter = parseHTML_KOKUSAI(resText, dest_Name);
            } else if (mBaseURL.contains("https://kcbn.bus-navigation.jp/wgsys/wgp/")) {
                adapter = parseHTML_KANTO2018(resText, dest_Name);
            } else if (mBaseURL.contains("https://rinkobus.bus-navigation.jp/wgsys/wgp/")){
                adapter = parseHTML_SOTETSU(resText, dest_Name);
            } else if (mBaseURL.contains("http://www.ntbloc.com/blsys/")){
                adapter = parseHTML_NISHITOKYO(resText, dest_Name);
            } else if (mBaseURL.contains("https://tokyu.bus-location.jp/blsys/")){
                adapter = parseHTML_TOKYU(resText, dest_Name);
            } else if (mBaseURL.contains("http://bus-vision.jp/skbus/view/pc/") || mBaseURL.contains("http://bus-vision.jp/tachikawabus/view/pc/")){
                adapter = parseHTML_BusVision(resText, dest_Name);
            } else if (mBaseURL.contains("http://navi.hamabus.city.yokohama.lg.jp")){
                adapter = parseHTML_YOKOHAMA(resText, dest_Name);
            } else if (mBaseURL.contains("https://izuhakone.bus-navigation.jp/wgsys/wgp/")){
                adapter = parseHTML_SOTETSU(resText, dest_Name);
            } else if (mBaseURL.contains("https://aizubus.bus-navigation.jp/wgsys/wgp/")){
                adapter = parseHTML_SOTETSU(resText, dest_Name);
            } else if (mBaseURL.contains("https://hakobus.bus-navigation.jp/wgsys/wgp/")){
                adapter = parseHTML_SOTETSU(resText, dest_Name);
            } else {
                adapter = parseHTML(resText);
            }


        } catch (Exception e) {
            // The stack trace is only logged. The text shown to the user later is the exception's
            // toString, and onPostExecute decides by errorOccured alone, not by the null result.
            e.printStackTrace();
            errorOccured = true;
            errorMessage = e.toString();
            adapter = null;
        }

        return adapter;
    }

    @Override
    protected void onPostExecute(LinkListAdapter adapter) {

        // Runs on the UI thread, and the dialog is dismissed first whatever the outcome.
        mProgressDialog.dismiss();

        if(errorOccured){
            // No dialog is attached to an activity that is already going away; the error is then
            // only logged.
            if(!mActivity.isFinishing()){
                MyUtil.showDialog("情報を取得できませんでした。\n" + errorMessage, mActivity);
            }
        } else {
            // mEmptyText starts as the interned empty literal, so this reference test is false
            // until a parser assigns one of its message literals.
            if (mEmptyText != "") mActivity.setEmptyText(mEmptyText);
            mActivity.setListAdapter(adapter);

            // The activity is switched to destination mode only after a run without an exception;
            // the error path leaves its type unchanged.
            mActivity.setType(GetNameActivity.TYPE_DEST);
        }
    }

    /**
     * Reads the old table layout. Each uppercase TR block that mentions the status page yields one
     * item whose text is the row's cells and whose link is the status page path up to the next
     * single quote. The match is case-sensitive, so lowercase tr rows are ignored.
     */
    private LinkListAdapter parseHTML(String html) throws Exception {

        Pattern pat1;
        pat1 = Pattern.compile("<TR>.+?</TR>", Pattern.DOTALL);

        Matcher mather = pat1.matcher(html);
        while (mather.find()) {
            String line = mather.group();
            if(line.contains(SEARCHATTERN)){
                int posLinkURL = line.indexOf("DepArrDspStatusByPole.asp");
                int posPoleName = line.indexOf("'", posLinkURL);
                // posLinkURL is -1 when the path is absent and otherwise lies past the leading
                // <TR>, so >0 means it was found; the closing quote must come after it.
                if((posLinkURL>0) && (posPoleName>1) && ((posPoleName - posLinkURL)>0)){

                    String linkURL = line.substring(posLinkURL, posPoleName);

                    // 停留所名の部分だけURLエンコードし直す
                    String poleName = linkURL.substring(linkURL.indexOf("StopName=") + 9);
                    // Only the part after StopName= is re-encoded, with the page encoding; 9 is
                    // the length of StopName=. For a link ending StopName=abc, poleName is abc and
                    // everything before it is kept unchanged. The link is assumed to carry
                    // StopName=, since without it the substring call throws and the whole task
                    // takes the error path.
                    linkURL = linkURL.substring(0, linkURL.indexOf("StopName=")) + "StopName=" + URLEncoder.encode(poleName, PAGE_ENCODING);

                    // Reassigning pat1 does not disturb the outer loop, whose matcher keeps the TR
                    // pattern it was built from.
                    pat1 = Pattern.compile("<td.+?</td>", Pattern.CASE_INSENSITIVE + Pattern.DOTALL);

                    String destString = "";
                    Matcher mather2 = pat1.matcher(line);
                    while (mather2.find()) {
                        String destBean = mather2.group();
                        // Each cell becomes its text, with <BR> turned into a newline and trailing
                        // spaces (the full-width space included) removed, followed by one newline.
                        destBean = destBean.replaceAll("<BR>", "\n").replaceAll("<.+?>", "").replaceAll("[\\s　]*$", "") +"\n";
                        destString += destBean;
                    }

                    // Drops a final double newline, which only occurs when the last cell is empty
                    // after trimming: cells A and empty give A\n\n, reduced to A.
                    Pattern pat2 = Pattern.compile("\n\n$", Pattern.DOTALL);
                    Matcher mather3 = pat2.matcher(destString);
                    destString = mather3.replaceAll("");
                    ItemLink item = new ItemLink(destString, linkURL);

                   mAdapter.add(item);
                }
            }
        }

        return mAdapter;
    }

    /**
     * Two-step lookup. It resolves one or more stop IDs from the first response, fetches the list
     * page for each with MyUtil.getHTTP, and adds one item per timetable row, with route and time
     * as text and the detail page path as link. An empty first response only sets the retry
     * message and adds nothing.
     */
    private LinkListAdapter parseHTML_SEIBU(String res, String pole_Dest_Name) throws Exception {

        // エラーの場合
        if(res.length() == 0){
            mEmptyText = "データを取得できませんでした。\nしばらくしてからもう一度やり直してください。";
            return mAdapter;
        }

        // The list holds at least one ID, possibly empty, so at least one fetch is made.
        List<String> DestID_multi = getSeibuDestID_multi(res, pole_Dest_Name);

        Pattern pat1; Matcher mather1;
        Pattern pat2; Matcher mather2;
        for(int id = 0; id < DestID_multi.size(); id++) {

            String DestID = DestID_multi.get(id);
            String subURL = "navi?VID=lsp&EID=nt&UKD=1&DSMK=" + DestID;

            String html = MyUtil.getHTTP(mBaseURL + subURL);

            // <h4 class="src-route"><span>停留所名：…</span></h4> に続くテーブルを取り出す
            pat1 = Pattern.compile("<h4 class=\"src-route\"><span>停留所名：(.+?)</span></h4>.*?<table.*?>(.+?)</table>", Pattern.CASE_INSENSITIVE + Pattern.DOTALL);
            // Group 2 is the first table after each stop-name heading; the lazy quantifiers keep
            // every heading and its table a separate match.
            mather1 = pat1.matcher(html);
            while (mather1.find()) {
                String tekiouHTML  = mather1.group(2);

                // <!-- コメント -->　はソースから除去
                tekiouHTML = tekiouHTML.replaceAll("<!--.+?-->", "");
                // >～<の間のスペースを除去
                tekiouHTML = tekiouHTML.replaceAll(">[\\s]*", ">");
                tekiouHTML = tekiouHTML.replaceAll("[\\s]*<", "<");
                // The order matters. Whitespace around tags is collapsed first, and only then do
                // &nbsp; and <br> become a space and a newline. If the steps were swapped, those
                // spaces and newlines would be stripped again.
                tekiouHTML = tekiouHTML.replaceAll("&nbsp;", " ");
                tekiouHTML = tekiouHTML.replaceAll("<br>","\n");

                // 経路、時刻、詳細ボタンのIDを取り出し
                pat2 = Pattern.compile("<tr>.*?<td.*?>(.+?)</td>.*?<td.*?>(.+?)</td>.*?<td.*?><input type=\"button\".*?linkDkProc\\('nt', '(.+?)'\\);\"></td>.*?</tr>", Pattern.CASE_INSENSITIVE + Pattern.DOTALL);
                // A row counts only when its third cell holds a button whose handler calls
                // linkDkProc with 'nt' and a key, and that key becomes DK. The quote-comma-space
                // spacing in the pattern must match the page exactly.
                mather2 = pat2.matcher(tekiouHTML);
                while (mather2.find()) {
                    String routeName = mather2.group(1);
                    String timeTxt  = mather2.group(2);
                    String DK  = mather2.group(3);

                    // 時刻から空白を除去して半角にする
                    timeTxt = timeTxt.replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", "");
                    timeTxt = MyUtil.ZenkakuToHankaku(timeTxt);

                    // 詳細ボタンから詳細表示のURLを作成
                    String subURL_2 = "navi?VID=ldt&EID=nt&UKD=1&DSMK=" + DestID + "&DK=" + DK;

                    // Each row's link pairs the stop ID of this pass with the row's own DK, so
                    // rows from different IDs stay distinguishable.
                    ItemLink item = new ItemLink(routeName+"\n"+timeTxt, subURL_2);
                    mAdapter.add(item);

                }
            }

        }

        return mAdapter;
    }

    /**
     * Looks for the stop ID in a script assignment first, and in option elements only if that is
     * absent. The first quote found from the match start is the one that ends the searched text,
     * so s lands on the value: value = "123"; yields 123, and an empty value yields an empty
     * string.
     */
    private String getSeibuDestID(String res, String pole_dest_name) {
        // 停留所IDを取り出し
        // document.SubmitForm.DSMK.value =
        String DepKey_start = "document.SubmitForm.DSMK.value = \"";
        int posDepKey = res.indexOf(DepKey_start);
        String DepKey = "";

        // 停留所IDはJavaScript中に存在
        if(posDepKey > -1){
            int s=0;
            int e=0;
            s = res.indexOf("\"", posDepKey);
            s++;
            e = res.indexOf("\"", s);
            if((s>0) && (e>1) && ((e-s)>0)){
                DepKey = res.substring(s, e);
            }
            // Returns here even when the value was empty, without trying the options.
            return DepKey;
        }

        // 停留所IDはOPTION中に存在
        String Option =  "<option value=\"";
        // Group 2 runs from the end of the option's opening tag to the next line break, so an
        // exact name match requires the name to fill that whole span.
        Pattern pat1 = Pattern.compile(Option + "(.+?)\".*?>(.+?)\n", Pattern.CASE_INSENSITIVE + Pattern.DOTALL);
        Matcher mather1 = pat1.matcher(res);
        while (mather1.find()) {
            String line = mather1.group();
            String val = mather1.group(1);
            String opName = mather1.group(2);
            // A selected option is a fallback, and later selected options overwrite it; an exact
            // name match wins and stops the scan. With neither, the result is empty.
            if(line.contains("selected")){
                DepKey = val;
            }
            if(opName.equals(pole_dest_name)){
                DepKey = val;
                break;
            }
        }
        return DepKey;
    }

    /**
     * Same lookup as getSeibuDestID, but it keeps every option whose text equals the name, in page
     * order, so duplicate options give duplicate IDs. If none match it falls back to a single
     * selected value or an empty string, so the returned list is never empty.
     */
    private List<String> getSeibuDestID_multi(String res, String pole_dest_name) {
        List<String> destIDs = new ArrayList<>();

        // 停留所IDを取り出し
        // document.SubmitForm.DSMK.value =
        String DepKey_start = "document.SubmitForm.DSMK.value = \"";
        int posDepKey = res.indexOf(DepKey_start);
        String DepKey = "";

        // 停留所IDはJavaScript中に存在
        if(posDepKey > -1){
            int s=0;
            int e=0;
            s = res.indexOf("\"", posDepKey);
            s++;
            e = res.indexOf("\"", s);
            if((s>0) && (e>1) && ((e-s)>0)){
                DepKey = res.substring(s, e);
            }
            destIDs.add(DepKey);
            return destIDs;
        }

        // 停留所IDはOPTION中に存在
        String Option =  "<option value=\"";
        Pattern pat1 = Pattern.compile(Option + "(.+?)\".*?>(.+?)\n", Pattern.CASE_INSENSITIVE + Pattern.DOTALL);
        Matcher mather1 = pat1.matcher(res);
        while (mather1.find()) {
            String line = mather1.group();
            String val = mather1.group(1);
            String opName = mather1.group(2);
            if(line.contains("selected")){
                DepKey = val;
            }
            if(opName.equals(pole_dest_name)){
                destIDs.add(val);
            }
        }
        if(destIDs.size() == 0) destIDs.add(DepKey);
        return destIDs;
    }

    /**
     * Older table layout, handled like parseHTML, except that the link ends at a double quote, is
     * not re-encoded, and the cell holding the link is left out of the text.
     */
    private LinkListAdapter parseHTML_KANTO_OLD(String res) throws Exception {

        Pattern pat1;
        pat1 = Pattern.compile("<TR>.+?</TR>", Pattern.DOTALL);

        Matcher mather = pat1.matcher(res);
        while (mather.find()) {
            String line = mather.group();
            if(line.contains(SEARCHATTERN)){
                int posLinkURL = line.indexOf("DepArrDspStatusByPole.asp");
                int posPoleName = line.indexOf("\"", posLinkURL);
                if((posLinkURL>0) && (posPoleName>1) && ((posPoleName - posLinkURL)>0)){

                    String linkURL = line.substring(posLinkURL, posPoleName);

                    pat1 = Pattern.compile("<td.+?</td>", Pattern.CASE_INSENSITIVE + Pattern.DOTALL);

                    String destString = "";
                    Matcher mather2 = pat1.matcher(line);
                    while (mather2.find()) {
                        String destBean = mather2.group();
                        if(!destBean.contains("DepArrDspStatusByPole.asp")){
                            // Each other cell is trimmed at both ends and followed by a newline
                            // and two spaces, which indent the next cell's text.
                            destBean = destBean.replaceAll("<BR>", "\n").replaceAll("<.+?>", "").replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", "") +"\n  ";
                            destString += destBean;
                        }
                    }

                    // Removes the separator after the last cell: cells A and B give A\n  B\n  ,
                    // which becomes A\n  B.
                    Pattern pat2 = Pattern.compile("\n  $", Pattern.DOTALL);
                    Matcher mather3 = pat2.matcher(destString);
                    destString = mather3.replaceAll("");
                    ItemLink item = new ItemLink(destString, linkURL);

                   mAdapter.add(item);
                }
            }
        }

        return mAdapter;
    }

    /**
     * Resolves the stop ID, then reads the list page itself with the page encoding, and picks a
     * layout: per-pole blocks, a single pole heading, or neither. In the last case it falls back
     * to a page that only carries a DK assignment.
     */
    private LinkListAdapter parseHTML_ODAKYU(String res, String pole_Dest_Name) throws Exception {

        String DestID = getODAKYUDestID(res, pole_Dest_Name);

        String subURL = "loca?VID=lsp&EID=nt&DSMK=" + DestID;

        URL url = new URL(mBaseURL + subURL);
        // make GET request to the given URL
        InputStream is = url.openConnection().getInputStream();
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, PAGE_ENCODING));
        String oneLine;
        StringBuffer returnVal = new StringBuffer();
        // readLine strips line endings, so each line is terminated again with \n to keep the
        // page's line structure in the text.
        while ((oneLine = reader.readLine()) != null) {
            returnVal.append(oneLine);
            returnVal.append("\n");
        }
        String html = returnVal.toString();

        // のりばが複数ある場合
        if(html.contains("<h4>のりば名称：")){
            // The per-pole check comes first, so a page that has both kinds of heading is parsed
            // per pole.
            return parseHTML_ODAKYU_multiPole(html, DestID);
        }
        // のりばが一つの場合
        if(html.contains("<h3 class=\"pole\">停留所名：")){
            return parseHTML_ODAKYU_singlePole(html, DestID);
        }
        return parseHTML_ODAKYU_redirect(html, DestID, pole_Dest_Name);
    }

    /**
     * Same two-stage lookup as getSeibuDestID, except that option text is read up to the closing
     * </option>, so the name must equal the whole option text.
     */
    private String getODAKYUDestID(String res, String pole_Dest_Name) {
        // 停留所IDを取り出し
        // document.SubmitForm.DSMK.value =
        String DepKey_start = "document.SubmitForm.DSMK.value = \"";
        int posDepKey = res.indexOf(DepKey_start);
        String DepKey = "";

        // 停留所IDはJavaScript中に存在
        if(posDepKey > -1){
            int s=0;
            int e=0;
            s = res.indexOf("\"", posDepKey);
            s++;
            e = res.indexOf("\"", s);
            if((s>0) && (e>1) && ((e-s)>0)){
                DepKey = res.substring(s, e);
            }
            return DepKey;
        }

        // 停留所IDはOPTION中に存在
        Pattern pat1;
        pat1 = Pattern.compile("<option value=\"(.+?)\".*?>(.+?)</option>", Pattern.CASE_INSENSITIVE + Pattern.DOTALL);

        Matcher mather1;
        mather1 = pat1.matcher(res);
        while (mather1.find()) {
            String line = mather1.group();
            String val = mather1.group(1);
            String opName = mather1.group(2);
            if(line.contains("selected")){
                DepKey = val;
            }
            if(opName.equals(pole_Dest_Name)){
                DepKey = val;
                break;
            }
        }

        return DepKey;
    }

    /**
     * Adds one item per qualifying row, labelled with the pole name and destination and linked to
     * that row's DK, plus a combined item that links every row DK at once.
     */
    private LinkListAdapter parseHTML_ODAKYU_singlePole(String res, String DestID) throws Exception {
        Pattern pat1;
        Matcher mather1;
        Pattern pat_tr;
        Matcher mather_tr;
        Pattern pat4;

        String PoleName = "";
        pat1 = Pattern.compile("<h3 class=\"pole\">停留所名：.+?</h3>", Pattern.CASE_INSENSITIVE + Pattern.DOTALL);
        mather1 = pat1.matcher(res);
        // Keeps the last heading found, with tags and the label prefix removed; the name stays
        // empty if there is none.
        while (mather1.find()) {
            String line = mather1.group();
            line = line.replaceAll("<.+?>","").replaceAll("停留所名：","");
            PoleName = line;
        }

        pat_tr = Pattern.compile("<tr>.+?</tr>", Pattern.DOTALL);
        mather_tr = pat_tr.matcher(res);

        String DKs = "";
        String Destnames = "";
        // 行き先ごとにリンクを作成
        while (mather_tr.find()) {
            String tr = mather_tr.group();
            // Only rows with both a left-aligned destination cell and a DK input produce an item,
            // so header rows and other rows are skipped.
            if(tr.contains("<td class=\"alignL\">" ) && tr.contains("name=\"DK\" value=\"")){
                pat4 = Pattern.compile("<td class=\"alignL\">.+?</td>", Pattern.CASE_INSENSITIVE + Pattern.DOTALL);
                mather1 = pat4.matcher(tr);

                String Destname = "";
                // If a row has several such cells, the text of the last one is used.
                while (mather1.find()) {
                    Destname = mather1.group();
                    Destname = Destname.replaceAll("<.+?>","");
                }

                String key = "name=\"DK\" value=\"";
                int start = tr.indexOf(key);
                // start moves past the key to the first character of the value. The row was
                // checked to contain the key, so start is positive here.
                if(start > -1) start +=  key.length();
                int end = tr.indexOf("\"", start);
                String DK = "";
                if((start>0) && (end>1) && ((end-start)>0)){
                    DK = tr.substring(start, end);
                }
                String SubURL = "loca?VID=ldt&EID=nt&DSMK=" + DestID + "&DK=" + DK;
                ItemLink item = new ItemLink(PoleName+"\n "+Destname, SubURL);
                mAdapter.add(item);

                DKs += "&DK=" + DK;
                Destnames += "\n "+Destname;
            }
        }
        // 複数経路まとめて表示
        if(mAdapter.getCount() > 1 ){
            // The threshold counts every item in the shared adapter, not just the rows added here.
            // Rows with DKs 1 and 2 give a combined link ending &DK=1&DK=2, labelled with the pole
            // name and each destination on its own line.
            String SubURL = "loca?VID=ldt&EID=nt&DSMK=" + DestID + DKs;
            String FinalDest = PoleName + "(" + "まとめて表示" + ")" + Destnames;
            ItemLink item = new ItemLink(FinalDest, SubURL);
            mAdapter.add(item);
        }
        return mAdapter;
    }

    /**
     * Each block, from a pole-name heading to the end of its table, is handled like the
     * single-pole page, with its own pole name in every label.
     */
    private LinkListAdapter parseHTML_ODAKYU_multiPole(String res, String DestID) throws Exception {
        Pattern pat1;
        Matcher mather1;
        Pattern pat2;
        Matcher mather2;
        Pattern pat3;
        Matcher mather3;
        Pattern pat_tr;
        Matcher mather_tr;
        Pattern pat4;

        pat1 = Pattern.compile("<h3 class=\"pole\">停留所名：.+?</h3>", Pattern.CASE_INSENSITIVE + Pattern.DOTALL);
        mather1 = pat1.matcher(res);
        while (mather1.find()) {
            String line = mather1.group();
            line = line.replaceAll("<.+?>","").replaceAll("停留所名：","");
        }

        // のりばごとのブロック
        pat2 = Pattern.compile("<h4>のりば名称：.+?</table>", Pattern.CASE_INSENSITIVE + Pattern.DOTALL);
        mather2 = pat2.matcher(res);
        while (mather2.find()) {
            String line2 = mather2.group();
            String PoleName = "";
            pat3 = Pattern.compile("<h4>のりば名称：.+?</h4>", Pattern.CASE_INSENSITIVE + Pattern.DOTALL);
            mather3 = pat3.matcher(line2);
            while (mather3.find()) {
                String line3 = mather3.group();
                line3 = line3.replaceAll("<.+?>","").replaceAll("のりば名称：","");
                PoleName = line3;
            }

            pat_tr = Pattern.compile("<tr>.+?</tr>", Pattern.DOTALL);
            mather_tr = pat_tr.matcher(line2);

            // The counter is local to the block, unlike the single-pole version, which tests the
            // adapter size. So a combined item is added only for blocks with two or more rows.
            int count = 0;
            String DKs = "";
            String Destnames = "";
            // 行き先ごとにリンクを作成
            while (mather_tr.find()) {
                String tr = mather_tr.group();
                if(tr.contains("<td class=\"alignL\">" ) && tr.contains("name=\"DK\" value=\"")){
                    pat4 = Pattern.compile("<td class=\"alignL\">.+?</td>", Pattern.CASE_INSENSITIVE + Pattern.DOTALL);
                    mather1 = pat4.matcher(tr);

                    String Destname = "";
                    while (mather1.find()) {
                        Destname = mather1.group();
                        Destname = Destname.replaceAll("<.+?>","");
                    }

                    String key = "name=\"DK\" value=\"";
                    int start = tr.indexOf(key);
                    if(start > -1) start +=  key.length();
                    int end = tr.indexOf("\"", start);
                    String DK = "";
                    if((start>0) && (end>1) && ((end-start)>0)){
                        DK = tr.substring(start, end);
                    }
                    String SubURL = "loca?VID=ldt&EID=nt&DSMK=" + DestID + "&DK=" + DK;
                    ItemLink item = new ItemLink(PoleName+"\n "+Destname, SubURL);
                    mAdapter.add(item);

                    count ++;
                    DKs += "&DK=" + DK;
                    Destnames += "\n "+Destname;
                }
            }
            // 複数経路まとめて表示
            if(count > 1 ){
                String SubURL = "loca?VID=ldt&EID=nt&DSMK=" + DestID + DKs;
                String FinalDest = PoleName + "(" + "まとめて表示" + ")" + Destnames;
                ItemLink item = new ItemLink(FinalDest, SubURL);
                mAdapter.add(item);
            }

        }
        return mAdapter;
    }

    /**
     * Used when neither heading is present. It takes the DK from a script assignment and adds one
     * item named after the requested stop with a fixed note; with no such assignment nothing is
     * added.
     */
    private LinkListAdapter parseHTML_ODAKYU_redirect(String res, String DestID, String dest_Name) throws Exception {
        Pattern pat1;
        Matcher mather1;

        // document.SubmitForm.DK.value = "…"; からDKを取り出し
        pat1 = Pattern.compile("document\\.SubmitForm\\.DK\\.value = \"(.+?)\";", Pattern.CASE_INSENSITIVE + Pattern.DOTALL);
        mather1 = pat1.matcher(res);
        if (mather1.find()) {
            String DK = mather1.group(1);
            String SubURL = "loca?VID=ldt&EID=nt&DSMK=" + DestID + "&DK=" + DK;
            ItemLink item = new ItemLink(dest_Name+"\n 行き先情報なし", SubURL);
            mAdapter.add(item);
        }

        return mAdapter;
    }

    /**
     * Resolves the stop ID from a KStopInfo call, reads the list page with the page encoding, and
     * hands it to the single-pole parser.
     */
    private LinkListAdapter parseHTML_KANTO(String res) throws Exception {

        String DestID = getKANTODestID(res);

        String subURL = "navi?VID=lsp&EID=nt&DSMK=" + DestID;

        URL url = new URL(mBaseURL + subURL);
        // make GET request to the given URL
        InputStream is = url.openConnection().getInputStream();
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, PAGE_ENCODING));
        String oneLine;
        StringBuffer returnVal = new StringBuffer();
        while ((oneLine = reader.readLine()) != null) {
            returnVal.append(oneLine);
            returnVal.append("\n");
        }
        String html = returnVal.toString();

        return parseHTML_KANTO_singlePole(html, DestID);
    }

    /**
     * Without DOTALL each match stays on one line and runs to the last semicolon on it. The first
     * call with exactly three comma-separated arguments supplies the ID, so KStopInfo("123", "a",
     * "b"); gives 123. Calls with other argument counts are skipped, and with none left the result
     * is empty.
     */
    private String getKANTODestID(String html) {
        Pattern pat1 = Pattern.compile("KStopInfo(.*);", Pattern.CASE_INSENSITIVE);
        Matcher mather1 = pat1.matcher(html);
        while (mather1.find()) {
            String line1 = mather1.group();

            // KStopInfo(…) の引数を取り出し、3つの場合は先頭を停留所IDとする
            line1 = line1.substring(line1.indexOf('(')+1, line1.lastIndexOf(')'));
            String[] inputArray = line1.split(",");
            if (inputArray.length == 3) {
                String LM_KSCD = inputArray[0].trim().replaceAll("^\"","").replaceAll("\"$","");
                return LM_KSCD;
            }
        }
        return "";
    }

    private LinkListAdapter parseHTML_KANTO_singlePole(String html, String DestID) throws Exception{
        // The last pole-name block wins, with line breaks and tags removed; the name stays empty
        // if none exists.
        Pattern pat1 = Pattern.compile("<dl class=\"poleName\">.+?</dl>", Pattern.CASE_INSENSITIVE + Pattern.DOTALL);
        Matcher mather1 = pat1.matcher(html);
        String PoleName = "";
        while (mather1.find()) {
            String txt = mather1.group();
            txt = Pattern.compile("\n", Pattern.CASE_INSENSITIVE + Pattern.DOTALL).matcher(txt).replaceAll("");
            txt = txt.replaceAll("<.+?>","");
            PoleName = txt;
        }

        // Each chunk runs from a centred cell to the next text ending in tr>, which can be the
        // row's closing tag or the next row's opening tag.
        pat1 = Pattern.compile("<td class=\"alignC\">.+?tr>", Pattern.DOTALL);
        mather1 = pat1.matcher(html);
        while (mather1.find()) {
            String txt = mather1.group();
            // のりば番号(alt属性)と linkDkProc('EID', 'DK') を取り出す
            Pattern pat2 = Pattern.compile("<td class=\"alignC\">.+?</td>", Pattern.CASE_INSENSITIVE + Pattern.DOTALL);
            Matcher mather2 = pat2.matcher(txt);
            String DK = "";
            String EID = "";
            String AltStr = "";
            // When several centred cells carry an alt or a call, the last one read wins.
            while (mather2.find()) {
                String txt2 = mather2.group();
                // 6 is the length of the space-alt-equals-quote prefix, so posStart points at the
                // value; the alt text is shown in parentheses after the pole name.
                int posStart = txt2.indexOf(" alt=\"");
                if(posStart > -1){
                    posStart = posStart + 6;
                    int posEnd = txt2.indexOf("\"", posStart);
                    if(posEnd > 5){
                        String alt = txt2.substring(posStart,posEnd);
                        AltStr = "(" + alt + ")";
                    }
                }
                if(txt2.contains("return linkDkProc(") && txt2.contains(")")){
                    // 18 is the length of "return linkDkProc(", and the arguments end at the
                    // cell's last parenthesis. return linkDkProc('nt', '55') gives EID nt and DK
                    // 55; a split into anything other than two parts leaves both unchanged.
                    String tmp = txt2.substring(txt2.indexOf("return linkDkProc(") + 18, txt2.lastIndexOf(')'));
                    String[] inputArray = tmp.split(",");
                    if (inputArray.length == 2) {
                        EID = inputArray[0].trim().replaceAll("^'", "").replaceAll("'$", "");
                        DK = inputArray[1].trim().replaceAll("^'", "").replaceAll("'$", "");
                    }
                }
            }

            pat2 = Pattern.compile("<li>.+?</li>", Pattern.CASE_INSENSITIVE + Pattern.DOTALL);
            mather2 = pat2.matcher(txt);
            String DestName = "";
            while (mather2.find()) {
                // Each list item adds a newline, a space and its text. Only a comma at the very
                // end of the whole string is removed.
                DestName += "\n "+mather2.group().replaceAll("<.+?>","");
            }
            DestName = DestName.replaceAll(",$","");

            String subURL = "navi?VID=ldt&EID=" + EID + "&DSMK=" + DestID + "&DK=" + DK;
            DestName = PoleName + AltStr + DestName;
            ItemLink item = new ItemLink(DestName, subURL);
            mAdapter.add(item);
        }
        return mAdapter;
    }

    /**
     * Older layout. Each row with two left cells and a centred status link yields an item of stop
     * name, newline and destinations, linked to the anchor's href through MyUtil.getValueFromTag.
     */
    private LinkListAdapter parseHTML_KOKUSAI_old(String res) throws Exception {
        Pattern pat1;
        Matcher mather1;

        pat1 = Pattern.compile("<td align=\"left\" class=\"R_Table_td\">.+?</td>.+?<td align=\"left\" class=\"R_Table_td\">.+?</td>.+?<td align=\"center\"><a href=\"DepArrDspStatusByPole.asp.+?</td>.+?</tr>", Pattern.CASE_INSENSITIVE + Pattern.DOTALL);
        mather1 = pat1.matcher(res);
        while (mather1.find()) {
            String line = mather1.group();
            pat1 = Pattern.compile("<td align=\"left\" class=\"R_Table_td\">.+?</td>", Pattern.CASE_INSENSITIVE + Pattern.DOTALL);
            Matcher mather2 = pat1.matcher(line);

            // 1列目は停留所名
            String tmpname = "";
            // The same matcher is advanced twice, so the first find is the first left cell and the
            // second find is the second; a missing cell leaves its text empty.
            if (mather2.find()) {
                String PoleName = mather2.group();
                PoleName = PoleName.replaceAll("<.+?>", "").replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", "");
                tmpname = PoleName;
            }

            // 2列目は行き先
            String colName = "";
            if (mather2.find()) {
                String colTxt = mather2.group();
                colTxt = Pattern.compile("<br>", Pattern.CASE_INSENSITIVE + Pattern.DOTALL).matcher(colTxt).replaceAll("\n");
                colName = Pattern.compile("<.+?>", Pattern.CASE_INSENSITIVE + Pattern.DOTALL).matcher(colTxt).replaceAll("");
            }

            Pattern pat2 = Pattern.compile("<a href=.+?</a>", Pattern.CASE_INSENSITIVE + Pattern.DOTALL);
            Matcher mather3 = pat2.matcher(line);

            // A row without an anchor adds nothing.
            if (mather3.find()) {
                String linkURL = mather3.group();
                linkURL = MyUtil.getValueFromTag(linkURL, "href");
                ItemLink item = new ItemLink(tmpname + "\n " + colName, linkURL);

                mAdapter.add(item);
            }

        }
        return mAdapter;
    }

    /**
     * Resolves the stop ID with getSeibuDestID, fetches the list page and adds one item per row,
     * with route and destination as text. Unlike parseHTML_SEIBU, the EID in each link comes from
     * the row's own linkDkProc call rather than being fixed.
     */
    private LinkListAdapter parseHTML_KOKUSAI(String res, String pole_Dest_Name) throws Exception {

        // エラーの場合
        if(res.length() == 0){
            mEmptyText = "データを取得できませんでした。\nしばらくしてからもう一度やり直してください。";
            return mAdapter;
        }

        String DestID = getSeibuDestID(res, pole_Dest_Name);
        String subURL = "loca?VID=lsp&EID=nt&DSMK=" + DestID;

        String html = MyUtil.getHTTP(mBaseURL + subURL);

        Pattern pat1;
        Matcher mather1;
        Pattern pat2;
        Matcher mather2;
        String tekiouHTML;

        // 停留所名の後のテーブル部分を取り出し
        pat1 = Pattern.compile("<p class=\"fontBK_mB\">停留所名：(.+?)</p>.+?<tbody>(.+?)</tbody>",Pattern.CASE_INSENSITIVE + Pattern.DOTALL);
        // Group 2 is the tbody that follows each stop-name paragraph; the name itself in group 1
        // is not used for the labels.
        mather1 = pat1.matcher(html);
        while (mather1.find()) {
            tekiouHTML  = mather1.group(2);

            // <!-- コメント -->　はソースから除去
            tekiouHTML = tekiouHTML.replaceAll("<!--.+?-->", "");
            // >～<の間のスペースを除去
            tekiouHTML = tekiouHTML.replaceAll(">[\\s]*", ">");
            tekiouHTML = tekiouHTML.replaceAll("[\\s]*<", "<");
            // Same order as the other table cleanup. The whitespace next to tags goes first, so
            // that the spaces from &nbsp; and the newlines from <br> survive.
            tekiouHTML = tekiouHTML.replaceAll("&nbsp;", " ");
            tekiouHTML = tekiouHTML.replaceAll("<br>","\n");

            // 行き先と詳細ボタンのIDを取り出し
            pat2 = Pattern.compile("<tr>.*?<td.*?>(.+?)</td>.*?<td.*?>(.+?)</td>.*?<td.*?>.+?linkDkProc\\('(.+?)', '(.+?)'\\).+?</td>.*?</tr>",Pattern.CASE_INSENSITIVE + Pattern.DOTALL);
            // Each row needs three cells, and the third must call linkDkProc with two quoted
            // arguments separated by a comma and one space.
            mather2 = pat2.matcher(tekiouHTML);

            while (mather2.find()) {
                String routeName = mather2.group(1);
                String DestText  = mather2.group(2);
                String EID  = mather2.group(3);
                String DK  = mather2.group(4);

                // 行き先から空白を除去
                DestText = DestText.replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", "");

                String subURL2 = "loca?VID=ldt&EID=" + EID + "&DSMK=" + DestID + "&DK=" + DK;

                ItemLink item = new ItemLink(routeName + "\n" + DestText, subURL2);
                mAdapter.add(item);
            }
        }

        return mAdapter;
    }

    /**
     * Reads forms listing via-stop choices. Hidden fields give the query values shared by a form,
     * and each pole paragraph's table gives one item per route with a RouteKey, plus a combined
     * item when a pole has more than one route.
     */
    private LinkListAdapter parseHTML_KAWASAKI(String res) throws Exception {

        Pattern pat1;
        Matcher mather1;

        pat1 = Pattern.compile("<form name=\"SelViaBusStop\".+?</form>", Pattern.CASE_INSENSITIVE + Pattern.DOTALL);
        mather1 = pat1.matcher(res);
        while (mather1.find()) {
            String line = mather1.group();

            // <input type="hidden" name="…" value="…"> から送信パラメータを取り出す
            Pattern pat4 = Pattern.compile(" <input type=\"hidden\" name=\"(.+?)\" value=\"(.+?)\">", Pattern.CASE_INSENSITIVE + Pattern.DOTALL);
            // The pattern requires a space before <input and double-quoted name and value in that
            // order, so fields written any other way are not read. Keys are compared ignoring
            // case, and a later field with the same key overwrites an earlier one.
            Matcher mather4 = pat4.matcher(line);
            String COM_ID = "";
            String DEP_KEY = "";
            String DEP_STR = "";
            while (mather4.find()) {
                String key = mather4.group(1);
                String val = mather4.group(2);
                if((key != null) && (key != null)) {
                    if (key.equalsIgnoreCase("ID")) {
                        COM_ID = val;
                    } else if (key.equalsIgnoreCase("DepKey")) {
                        DEP_KEY = val;
                    } else if (key.equalsIgnoreCase("DepStr")) {
                        DEP_STR = val;
                    }
                }
            }
            pat4 = Pattern.compile("<p class=\"b1\">(.+?)<table class=\"pole_dark\".+?</table>.*?</p>", Pattern.CASE_INSENSITIVE + Pattern.DOTALL);
            mather4 = pat4.matcher(line);
            while (mather4.find()) {
                String line4 = mather4.group();
                String poleName = mather4.group(1);
                // Line breaks and <br> tags are removed first, then everything up to and including
                // the first pole-name label.
                poleName = Pattern.compile("\n", Pattern.DOTALL).matcher(poleName).replaceAll("");
                poleName = Pattern.compile("<br>", Pattern.CASE_INSENSITIVE).matcher(poleName).replaceAll("");


                // 先頭の「のりば名称：」までを除去
                Pattern pat5 = Pattern.compile("^.*?のりば名称：", Pattern.CASE_INSENSITIVE);
                Matcher mather5 = pat5.matcher(poleName);
                poleName = mather5.replaceAll("");
                if (poleName == null) poleName = "";

                int routeCount = 0;
                String RouteKeys = "";
                // Six cells per row, of which cells 2 and 5 may be empty; group 2 is the via text,
                // 3 the destination and 6 the cell holding the RouteKey input.
                pat5 = Pattern.compile("<tr bgcolor=.+?<td.*?>(.+?)</td>.*?<td.*?>(.*?)</td>.*?<td.*?>(.+?)</td>.*?<td.*?>(.+?)</td>.*?<td.*?>(.*?)</td>.*?<td.*?>(.+?)</td>.*?</tr>", Pattern.CASE_INSENSITIVE + Pattern.DOTALL);
                mather5 = pat5.matcher(line4);

                while (mather5.find()) {
                    String c2 = mather5.group(2);
                    String c3 = mather5.group(3);
                    String c6 = mather5.group(6);

                    // c2とc3のどちらかしか含まない場合がある
                    if((c2 == null) && (c3 == null)){
                        continue;
                    }
                    if(c2 == null){
                        c2 = "";
                    } else if(!c2.equals("")){
                        c2 = "[" + c2 + "]";
                        c2 = Pattern.compile("<br>", Pattern.CASE_INSENSITIVE).matcher(c2).replaceAll("][");
                    }
                    if(c3 == null){
                        c3 = "";
                    }

                    // <input type="hidden" name="RouteKey" value="…">
                    String RouteKey = "";
                    if(c6 != null){
                        // Only a sixth cell that mentions RouteKey yields a key, and rows left
                        // without one are skipped.
                        if (c6.contains("RouteKey")) {
                            RouteKey = MyUtil.getValueFromTag(c6, "value");
                        } else {
                            RouteKey = "";
                        }
                    } else {
                        continue;
                    }

                    if(RouteKey.equals("")) continue;

                    // The key is URL-encoded with the page encoding before it goes into the link.
                    RouteKey = URLEncoder.encode(RouteKey, PAGE_ENCODING);

                    String linkURL = "DepArrDspStatusByPole.asp?RouteKey=" + RouteKey + "&ID=" + COM_ID + "&DepKey=" + DEP_KEY + "&DepStr=" + DEP_STR;
                    ItemLink item = new ItemLink(poleName + "\n " + c2 + c3, linkURL);
                    mAdapter.add(item);
                    routeCount ++;
                    RouteKeys += "RouteKey=" + RouteKey + "&";
                }
                if(routeCount > 1) {
                    // RouteKeys ends with an ampersand, so two routes give
                    // RouteKey=a&RouteKey=b&ID=…; the combined suffix is added to poleName only
                    // after all rows are read.
                    String linkURL = "DepArrDspStatusByPole.asp?" + RouteKeys + "ID=" + COM_ID + "&DepKey=" + DEP_KEY + "&DepStr=" + DEP_STR;
                    poleName += "\n (まとめて表示)";
                    ItemLink item = new ItemLink(poleName, linkURL);
                    mAdapter.add(item);
                }
            }
        }
        return mAdapter;
    }

    /**
     * Resolves the stop ID with getKEISEIDestID and reads the list page with the page encoding.
     * For each pole label it skips the table that follows and parses the next one. Each row gives
     * an item of pole name, via text and destination, and a block with two or more rows also gets
     * a combined item.
     */
    private LinkListAdapter parseHTML_KEISEI(String res, String pole_Dest_Name) throws Exception {

        String DepKey = getKEISEIDestID(res, pole_Dest_Name);

        String subURL = "loca?VID=lsp&EID=nt&DSMK=" + DepKey;


        URL url = new URL(mBaseURL + subURL);
        // make GET request to the given URL
        InputStream is = url.openConnection().getInputStream();
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, PAGE_ENCODING));
        String oneLine;
        StringBuffer returnVal = new StringBuffer();
        while ((oneLine = reader.readLine()) != null) {
            returnVal.append(oneLine);
            returnVal.append("\n");
        }
        String html = returnVal.toString();

        Pattern pat1 = Pattern.compile("<li>のりば名称：(.+?)</li>.+?</table>.*?<table.*?>(.+?)</table>", Pattern.CASE_INSENSITIVE + Pattern.DOTALL);
        Matcher mather1 = pat1.matcher(html);
        while (mather1.find()) {
            String poleName = mather1.group(1);   // のりば名
            String PoleText = mather1.group(2);   // 乗り場テーブル

            // &nbsp; becomes a space and comments are removed before rows are matched, which the
            // via check below depends on.
            PoleText = PoleText.replaceAll("&nbsp;", " ").replaceAll("<!--.+?-->","");

            // The checkbox must be written with exactly two spaces before value, because the
            // pattern is literal.
            Pattern pat2 = Pattern.compile("<tr>.*?<td.*?>(.+?)</td>.*?<td>(.+?)</td>.*?<td>(.+?)</td>.*?<td.*?><input type=\"checkbox\" name=\"DK\"  value=\"(.+?)\"></td>.*?</tr>", Pattern.CASE_INSENSITIVE + Pattern.DOTALL);
            Matcher mather2 = pat2.matcher(PoleText);

            int RouteCount = 0;
            String DKs = "";
            String FinalDestName = "";
            while (mather2.find()) {
                String via = mather2.group(1);
                String tmptext  = mather2.group(2);
                String DK = mather2.group(4);

                // A cell that held only &nbsp; is now a single space and means no via text. Any
                // other text is bracketed.
                if(via.equals(" ")){
                    via = "";
                }else{
                    via = "[" + via + "]";
                }

                // 行き先から空白を除去
                tmptext = tmptext.replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", "");

                String linkURL = "loca?VID=ldt&EID=nt&DSMK=" + DepKey + "&DK=" + DK;

                // FinalDestName collects the row lines without the pole name, and the item label
                // puts the pole name in front.
                FinalDestName = FinalDestName + "\n " + via + tmptext;
                tmptext = poleName + "\n " + via + tmptext;
                ItemLink item = new ItemLink(tmptext, linkURL);
                mAdapter.add(item);
                RouteCount ++;

                DKs = DKs + "&DK=" + DK;
            }
            if(RouteCount > 1 ){
                // Combined link for one block: DKs 1 and 2 give …&DK=1&DK=2.
                String linkURL = "loca?VID=ldt&EID=nt&DSMK=" + DepKey + DKs;
                FinalDestName = poleName + "(" + "まとめて表示" + ")" + FinalDestName;
                ItemLink item = new ItemLink(FinalDestName, linkURL);
                mAdapter.add(item);

            }

        }
        return mAdapter;
    }

    /**
     * Same lookup as getODAKYUDestID: script assignment first, then option text up to </option>.
     */
    private String getKEISEIDestID(String res, String pole_dest_name) {
        String DepKey = "";
        // 停留所IDを取り出し
        // document.SubmitForm.DSMK.value =
        String DepKey_start = "document.SubmitForm.DSMK.value = \"";
        int posDepKey = res.indexOf(DepKey_start);

        // 停留所IDはJavaScript中に存在
        if(posDepKey > -1){
            int s=0;
            int e=0;
            s = res.indexOf("\"", posDepKey);
            s++;
            e = res.indexOf("\"", s);
            if((s>0) && (e>1) && ((e-s)>0)){
                DepKey = res.substring(s, e);
            }
            return DepKey;
        }

        Pattern pat1;

        // 停留所IDはOPTION中に存在
        pat1 = Pattern.compile("<option value=\"(.+?)\".*?>(.+?)</option>", Pattern.CASE_INSENSITIVE + Pattern.DOTALL);

        Matcher mather1 = pat1.matcher(res);
        while (mather1.find()) {
            String line = mather1.group();
            String val = mather1.group(1);
            String opName = mather1.group(2);
            if(line.contains("selected")){
                DepKey = val;
            }
            if(opName.equals(pole_dest_name)){
                DepKey = val;
                break;
            }
        }
        return DepKey;
    }

    /**
     * Same flow as parseHTML_KEISEI, except that the page is fetched with MyUtil.getHTTP, the stop
     * ID comes only from options, and rows have four cells with the third holding the destination.
     * An empty first response sets the retry message.
     */
    private LinkListAdapter parseHTML_RINKO(String res, String pole_Dest_Name) throws Exception {

        // エラーの場合
        if(res.length() == 0){
            mEmptyText = "データを取得できませんでした。\nしばらくしてからもう一度やり直してください。";
            return mAdapter;
        }

        String DepKey = getRINKOIDestID(res, pole_Dest_Name);

        String subURL = "loca?VID=lsp&EID=nt&DSMK=" + DepKey;

        String html = MyUtil.getHTTP(mBaseURL + subURL);

        Pattern pat1;
        Matcher mather1;

        // The pole name runs from its label to the end of that line; the first table after it is
        // skipped and the next one is parsed.
        Pattern pat5 = Pattern.compile("のりば名称：(.+?)\n.*?</table>.*?<table.*?>(.+?)</table>", Pattern.CASE_INSENSITIVE + Pattern.DOTALL);
        Matcher mather5 = pat5.matcher(html);
        while (mather5.find()) {
            String poleName = mather5.group(1);
            String PoleText = mather5.group(2);

            PoleText = PoleText.replaceAll("&nbsp;", " ").replaceAll("<!--.+?-->","");

            pat1 = Pattern.compile("<tr.*?>.*?<td.*?>(.+?)</td>.*?<td.*?>(.+?)</td>.*?<td.*?>(.+?)</td>.*?<td.*?>(.+?)</td>.*?<td.*?><input type=\"checkbox\" name=\"DK\"  value=\"(.+?)\"></td>.*?</tr>", Pattern.CASE_INSENSITIVE + Pattern.DOTALL);
            // Rows may carry attributes on tr; cells 1 and 3 and the DK value are used, and cells
            // 2 and 4 are ignored.
            mather1 = pat1.matcher(PoleText);

            int RouteCount = 0;
            String DKs = "";
            String FinalDestName = "";
            while (mather1.find()) {
                String via = mather1.group(1);
                String tmptext  = mather1.group(3);
                String DK = mather1.group(5);

                if(via.equals(" ")){
                    via = "";
                }else{
                    via = "[" + via + "]";
                }

                // 行き先から空白を除去
                tmptext = tmptext.replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", "");

                String linkURL = "loca?VID=ldt&EID=nt&DSMK=" + DepKey + "&DK=" + DK;

                FinalDestName = FinalDestName + "\n " + via + tmptext;
                tmptext = poleName + "\n " + via + tmptext;
                ItemLink item = new ItemLink(tmptext, linkURL);
                mAdapter.add(item);
                RouteCount ++;

                DKs = DKs + "&DK=" + DK;
            }
            if(RouteCount > 1 ){
                String linkURL = "loca?VID=ldt&EID=nt&DSMK=" + DepKey + DKs;
                FinalDestName = poleName + "(" + "まとめて表示" + ")" + FinalDestName;
                ItemLink item = new ItemLink(FinalDestName, linkURL);
                mAdapter.add(item);

            }

        }

        return mAdapter;
    }

    /**
     * Option-only lookup, with option text read up to the line break as in getSeibuDestID; no
     * script assignment is checked.
     */
    private String getRINKOIDestID(String res, String pole_dest_name) {
        // 停留所IDはOPTION中に存在
        String Option =  "<option value=\"";
        Pattern pat1 = Pattern.compile(Option + "(.+?)\".*?>(.+?)\n", Pattern.CASE_INSENSITIVE + Pattern.DOTALL);
        Matcher mather1 = pat1.matcher(res);
        String DepKey = "";
        while (mather1.find()) {
            String line = mather1.group();
            String val = mather1.group(1);
            String opName = mather1.group(2);
            if(line.contains("selected")){
                DepKey = val;
            }
            if(opName.equals(pole_dest_name)){
                DepKey = val;
                break;
            }
        }
        return DepKey;
    }

    /**
     * Resolves the stop ID, fetches the list page with MyUtil.getHTTP, and adds items per pole
     * whose labels start with the stop name and the pole label in parentheses, plus a combined
     * item for poles with two or more rows.
     */
    private LinkListAdapter parseHTML_NISHITOKYO(String res, String pole_Dest_Name) throws Exception {

        // エラーの場合
        if(res.length() == 0){
            mEmptyText = "データを取得できませんでした。\nしばらくしてからもう一度やり直してください。";
            return mAdapter;
        }

        String DepKey = getNISHITOKYODestID(res, pole_Dest_Name);

        String subURL = "loca?VID=lsp&EID=nt&DSMK=" + DepKey;

        String html = MyUtil.getHTTP(mBaseURL + subURL);

        Pattern pat1;
        Matcher mather1;

        // Falls back to the requested name when the page lacks the name element.
        String poleName = pole_Dest_Name;
        // 停留所名を取り出し
        // <dd class="name" class="font_mBKbold">…</dd>
        pat1 = Pattern.compile("<dd class=\"name\" class=\"font_mBKbold\">(.+?)</dd>", Pattern.CASE_INSENSITIVE + Pattern.DOTALL);
        mather1 = pat1.matcher(html);
        if (mather1.find()) {
            poleName = mather1.group(1);
        }

        Pattern pat5 = Pattern.compile("<h2 class=\"routeTtl\">のりば(.+?)</h2>.*?<table.*?>(.+?)</table>", Pattern.CASE_INSENSITIVE + Pattern.DOTALL);
        Matcher mather5 = pat5.matcher(html);
        while (mather5.find()) {
            String PoleText = mather5.group(1);
            String TableText = mather5.group(2);

            // The full-width colon is removed, so a heading text of ：2 gives Name(2), and a
            // heading with nothing after the label gives just the name.
            PoleText = PoleText.replace("：", "");
            String poleName2;
            if(PoleText.equals("")) {
                poleName2 = poleName;
            } else {
                poleName2 = poleName + "(" +PoleText+")";
            }

            TableText = TableText.replaceAll("<!--.+?-->","").replaceAll("&nbsp;"," ");

            pat1 = Pattern.compile("<tr class=\"fstDia\">.*?<td class=\"ta-c\">(.+?)</td>.*?<td>(.+?)</td>.*?<td>(.+?)</td>.*?<td class=\"ta-c\"><input type=\"checkbox\" name=\"DK\"  value=\"(.+?)\"></td>.*?</tr>", Pattern.CASE_INSENSITIVE + Pattern.DOTALL);
            // Only rows with the fstDia class are read; the via cell, the destination cell and the
            // DK value are used.
            mather1 = pat1.matcher(TableText);

            int RouteCount = 0;
            String DKs = "";
            String FinalDestName = "";
            while (mather1.find()) {
                String via = mather1.group(1);
                String tmptext  = mather1.group(2);
                String DK  = mather1.group(4);

                if(via.equals(" ")){
                    via = "";
                }else{
                    via = "[" + via + "]";
                }

                // 行き先から空白を除去
                tmptext = tmptext.replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", "");

                String linkURL = "loca?VID=ldt&EID=nt&DSMK=" + DepKey + "&DK=" + DK;

                FinalDestName = FinalDestName + "\n " + via + tmptext;

                tmptext = poleName2 + "\n " + via + tmptext;
                ItemLink item = new ItemLink(tmptext, linkURL);
                mAdapter.add(item);
                RouteCount ++;

                DKs = DKs + "&DK=" + DK;
            }
            if(RouteCount > 1 ){
                String linkURL = "loca?VID=ldt&EID=nt&DSMK=" + DepKey + DKs;
                FinalDestName = poleName2 + "(まとめて表示)" + FinalDestName;
                ItemLink item = new ItemLink(FinalDestName, linkURL);
                mAdapter.add(item);

            }

        }

        // エラーの場合
        if(mAdapter.isEmpty()){
            // The check runs on the shared adapter, so items that were already present suppress
            // this message.
            mEmptyText = "データを取得できませんでした。";
            return mAdapter;
        }

        return mAdapter;
    }

    /**
     * Same lookup as getSeibuDestID: script assignment first, then option text up to the line
     * break.
     */
    private String getNISHITOKYODestID(String res, String pole_dest_name) {
        // 停留所IDを取り出し
        // document.SubmitForm.DSMK.value =
        String DepKey_start = "document.SubmitForm.DSMK.value = \"";
        int posDepKey = res.indexOf(DepKey_start);
        String DepKey = "";

        // 停留所IDはJavaScript中に存在
        if(posDepKey > -1){
            int s=0;
            int e=0;
            s = res.indexOf("\"", posDepKey);
            s++;
            e = res.indexOf("\"", s);
            if((s>0) && (e>1) && ((e-s)>0)){
                DepKey = res.substring(s, e);
            }
            return DepKey;
        }

        // 停留所IDはOPTION中に存在
        String Option =  "<option value=\"";
        Pattern pat1 = Pattern.compile(Option + "(.+?)\".*?>(.+?)\n", Pattern.CASE_INSENSITIVE + Pattern.DOTALL);
        Matcher mather1 = pat1.matcher(res);
        while (mather1.find()) {
            String line = mather1.group();
            String val = mather1.group(1);
            String opName = mather1.group(2);
            if(line.contains("selected")){
                DepKey = val;
            }
            if(opName.equals(pole_dest_name)){
                DepKey = val;
                break;
            }
        }
        return DepKey;
    }

    /**
     * Resolves the stop ID, requests the list page with the URL-encoded stop name and the ID, and
     * adds one item per pole link with its route lines beneath.
     */
    private LinkListAdapter parseHTML_TOYO(String res, String pole_Dest_Name) throws Exception {

        // エラーの場合
        if(res.length() == 0){
            mEmptyText = "データを取得できませんでした。\nしばらくしてからもう一度やり直してください。";
            return mAdapter;
        }

        String DestID = getSeibuDestID(res, pole_Dest_Name);

                // The name is encoded with PAGE_ENCODING, so the encoding chosen in doInBackground
                // must match the site.
                String subURL = "navi?VID=lsp&EID=nt&PRM=&DSN=" + URLEncoder.encode(pole_Dest_Name, PAGE_ENCODING) + "&DSMK=" + DestID;
        String html = MyUtil.getURL(mBaseURL + subURL, PAGE_ENCODING);

        Pattern pat1;
        Matcher mather1;
        Pattern pat2;
        Matcher mather2;
        String tmphtml = "";

        // 改名判定は停留所到着後に表示された停留所名をベースにする
        Pattern pat_name = Pattern.compile("<div class=\"caption_name\">(.+?)</div>", Pattern.CASE_INSENSITIVE + Pattern.DOTALL);
        Matcher mather_name = pat_name.matcher(html);
        // The displayed name replaces the requested one for the renaming check below.
        if(mather_name.find()){
            pole_Dest_Name = mather_name.group(1);
        }

        // Group 1 is the key passed to linkProc, group 2 the link text, and group 3 everything up
        // to the next void(0) link or the end of the table, which holds that pole's route cells.
        pat1 = Pattern.compile("onclick=\"return linkProc\\('nt','(.+?)'\\);\">(.+?)</a>.*?</td>(.+?)(<a href=\"javascript:void\\(0\\)\"|</table>)", Pattern.CASE_INSENSITIVE + Pattern.DOTALL);
        mather1 = pat1.matcher(html);
        while (mather1.find()) {
            String EID = mather1.group(1);
            String DepStrName = mather1.group(2);
            tmphtml = mather1.group(3);
            // After trimming, a name that does not start with the stop name gets it as a prefix:
            // stop A with link text B1 becomes A:B1.
            DepStrName = DepStrName.replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", "");

            // 改名判定　頭に駅名が含まれなかったら改名と判断して、停留所名を付加
            if(!DepStrName.startsWith(pole_Dest_Name)) DepStrName = pole_Dest_Name + ":" + DepStrName;

            pat2 = Pattern.compile("<td>(.+?)</td>", Pattern.CASE_INSENSITIVE + Pattern.DOTALL);
            mather2 = pat2.matcher(tmphtml);
            String tmptext = "";
            while (mather2.find()) {
                String routeText = mather2.group(1);
                // 路線名の前後に空白や改行を削除
                routeText = routeText.replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", "");

                tmptext = tmptext +"\n" + routeText;
            }
            // 路線名を半角にする
            tmptext = MyUtil.ZenkakuToHankaku(tmptext);
            // Full-width brackets and parentheses become ASCII after the half-width pass.
            tmptext = tmptext.replaceAll("【","[").replaceAll("】","]").replaceAll("（", "(").replaceAll("）", ")");

            String subURL_2 = "navi?VID=ldt&EID=nt&DSMK=" + DestID + "&DPMK=" + EID + "&PRM=&CTYP=0";
            // The key from linkProc is sent as DPMK, and the item text is the pole name followed
            // by one line per route cell.
            ItemLink item = new ItemLink(DepStrName + tmptext, subURL_2);
            mAdapter.add(item);
        }

        // エラーの場合
        if(mAdapter.isEmpty()){
            mEmptyText = "データを取得できませんでした。";
            return mAdapter;
        }

        return mAdapter;
    }

    /**
     * Resolves the stop ID, requests the list page with the encoded stop name, and adds one item
     * per poleLinkProc link, with the link text on the first line and the route cells below.
     */
    private LinkListAdapter parseHTML_TOKYU(String res, String pole_Dest_Name) throws Exception {

        // エラーの場合
        if(res.length() == 0){
            mEmptyText = "データを取得できませんでした。\nしばらくしてからもう一度やり直してください。";
            return mAdapter;
        }

        String DestID = getTokyuDestID(res, pole_Dest_Name);

        String subURL = "navi?VID=lsp&EID=nt&PRM=&SCT=2&DSN=" + URLEncoder.encode(pole_Dest_Name, PAGE_ENCODING) + "&FDSN=0&DSMK=" + DestID;
        String html = MyUtil.getURL(mBaseURL + subURL, PAGE_ENCODING);

        Pattern pat1;
        Matcher mather1;
        Pattern pat2;
        Matcher mather2;

        // Compiled once and reused for every block through a new matcher.
        pat2 = Pattern.compile("<td>(.+?)</td>", Pattern.CASE_INSENSITIVE + Pattern.DOTALL);

        // poleLinkProc('EID','DPMK') のリンクと、それに続く路線名のセル
        pat1 = Pattern.compile("<a href=\"javascript:void\\(0\\)\" onclick=\"return poleLinkProc\\('(.+?)','(.+?)'\\);\">(.+?)</a>.*?</td>(.+?)(<td rowspan=|</table>)", Pattern.CASE_INSENSITIVE + Pattern.DOTALL);
        // Blocks end at the next cell with rowspan or at the end of the table; group 4 holds that
        // block's route cells.
        mather1 = pat1.matcher(html);
        while (mather1.find()) {
            String EID = mather1.group(1);
            String DPMK = mather1.group(2);
            String tmphtml = mather1.group(4);
            String DepStrName = mather1.group(3);

            mather2 = pat2.matcher(tmphtml);
            // The link text is used as it is, without trimming, as the first line.
            String tmptext = DepStrName;
            while (mather2.find()) {
                String routeText = mather2.group(1);
                // 路線名の前後に空白や改行を削除
                routeText = routeText.replaceAll("\n","").replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", "");
                // Here brackets are replaced before the half-width pass, the reverse of the order
                // in parseHTML_TOYO.
                routeText = routeText.replaceAll("【","[").replaceAll("】","]").replaceAll("（","(").replaceAll("）",")");
                // 路線名を半角にする
                routeText = MyUtil.ZenkakuToHankaku(routeText);

                tmptext = tmptext +"\n" + routeText;
            }

            String subURL_2 = "navi?VID=ldt&EID=" + EID + "&FID=&DSMK=" + DestID + "&DPMK=" + DPMK + "&PRM=&SCT=2";
            // The link carries both values from poleLinkProc, EID and DPMK, plus the stop ID.
            ItemLink item = new ItemLink(tmptext, subURL_2);
            mAdapter.add(item);
        }

        // エラーの場合
        if(mAdapter.isEmpty()){
            mEmptyText = "データを取得できませんでした。";
            return mAdapter;
        }

        return mAdapter;
    }

    /**
     * Script assignment first. Otherwise DestID takes each option's value before the name check,
     * so a match keeps that value and no match leaves the last option's value. With no options at
     * all the result is null, which the caller's string concatenation puts into the URL as the
     * text null.
     */
    private String getTokyuDestID(String res, String pole_dest_name) {
        // 停留所IDを取り出し
        // document.SubmitForm.DSMK.value =
        String DepKey_start = "document.SubmitForm.DSMK.value = \"";
        int posDepKey = res.indexOf(DepKey_start);
        String DepKey = "";

        // 停留所IDはJavaScript中に存在
        if(posDepKey > -1){
            int s=0;
            int e=0;
            s = res.indexOf("\"", posDepKey);
            s++;
            e = res.indexOf("\"", s);
            if((s>0) && (e>1) && ((e-s)>0)){
                DepKey = res.substring(s, e);
            }
            return DepKey;
        }

        String DestIDstart = "option value=\"";
        String DestID = null;

        // 一致する停留所名がなければ最後のOPTIONの値を返す
        Pattern ptn = Pattern.compile(DestIDstart+"(.+?)\".+?>(.+?)<", Pattern.CASE_INSENSITIVE + Pattern.DOTALL);
        // Option text is read up to the next < and trimmed at both ends, full-width spaces
        // included, before the comparison.
        Matcher mth = ptn.matcher(res);
        while(mth.find()) {
            DestID = mth.group(1);
            String stopName = mth.group(2);
            stopName = stopName.replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", "");
            if(pole_dest_name.equals(stopName)){
                break;
            }

        }

        return DestID;
    }

    /**
     * Parses the signpole list in the first response without a second fetch. Each pole block gives
     * one item whose text is the cleaned pole heading followed by its distinct route lines, linked
     * to a bus.htm query with the block's singpoleClick argument as fromSignpoleKey.
     */
    private LinkListAdapter parseHTML_SOTETSU(String html, String dest_name) throws Exception {

        // エラーの場合
        if(html.length() == 0){
            mEmptyText = "データを取得できませんでした。\nしばらくしてからもう一度やり直してください。";
            return mAdapter;
        }

        // URLパラメータに停留所名があればそちらを使う
        String from_stop_name = MyUtil.getValueFromURL(mURLPramas1, "from");
        // A non-empty from value in the extra URL part overrides the passed name, and either one
        // goes into the link unencoded.
        if ((from_stop_name!=null) && (!"".equals(from_stop_name))) {
            dest_name = from_stop_name;
        }

        Pattern pat1;
        Matcher mather1;
        Pattern pat_tr;
        Matcher mather_tr;
        // 系統と行き先の行
        pat1 = Pattern.compile("<td class=\"col1 route_class_\">(.+?)</td>.+?<td class=\"col2\">(.+?)</td>.+?<td class=\"col.\">(.+?)</td>", Pattern.CASE_INSENSITIVE + Pattern.DOTALL);

        // のりばごとのブロック
        pat_tr = Pattern.compile("class=\"itemDiv\">.+?<a onclick=\"singpoleClick\\((.+?)\\).+?>(.+?)</a>(.+?)(<tbody|</tbody>)", Pattern.CASE_INSENSITIVE + Pattern.DOTALL);

        // Route rows need a col1 cell, a col2 cell and one more col cell, and only the first two
        // are read. Each block runs from an itemDiv class through the singpoleClick link to the
        // next <tbody or </tbody>.
        String DestName = "";

        mather_tr = pat_tr.matcher(html);
        while (mather_tr.find()) {
            String singpoleClickInside = mather_tr.group(1);
            String SignpoleText  = mather_tr.group(2);
            String tmptext  = mather_tr.group(3);

            DestName = Pattern.compile("<.+?>", Pattern.DOTALL).matcher(SignpoleText).replaceAll("");
            DestName = DestName.replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", "");

            // A heading that ends in the full-width bar loses every bar; otherwise each bar starts
            // a new line.
            if(DestName.endsWith("｜")){
                DestName = DestName.replace("｜","");
            }else{
                // ２つ目以降の見出しは改行して表示
                DestName = DestName.replace("｜","\n");
            }
            DestName = DestName.replaceAll("（", "(").replaceAll("）", ")");

            // 「名称:名称」のように重複する場合は一方だけにする
            String ForeName = DestName.replaceAll(":.+?$","");
            // ForeName is the text before a colon that has text after it, and LastName the text
            // after the first colon. X:X gives X, X:XY gives XY and XY:X gives XY. X: gives
            // ForeName X: and an empty LastName, so X: is kept and its trailing colon removed
            // below; without a colon nothing changes.
            String LastName = DestName.replaceAll("^.+?:","");
            if(ForeName.equals(LastName)) {
                DestName = ForeName;
            } else if(LastName.startsWith(ForeName)) {
                DestName = LastName;
            } else if(ForeName.startsWith(LastName)) {
                DestName = ForeName;
            }
            DestName = DestName.replaceAll(":$","");

            String DepStr = "";
            mather1 = pat1.matcher(tmptext);
            while (mather1.find()) {
                String routeNo  = mather1.group(1);
                String destText  = mather1.group(2);

                // 「1」 becomes 1 and then [1], while a lone - means the row has no route number.
                routeNo = MyUtil.ZenkakuToHankaku(routeNo).replaceAll("^「", "").replaceAll("」$", "");

                if(routeNo.equals("-")){
                    routeNo = "";
                }

                if(!"".equals(routeNo)) {
                    routeNo = "[" + routeNo + "]";
                }

                String newStr = "\n" + routeNo + destText;

                // 同じ行は重複して表示しない
                if(!DepStr.contains(newStr)){
                    // The test is a substring check, so a line that already appears inside an
                    // earlier, longer line is also skipped.
                    DepStr = DepStr + newStr;
                }
            }

            String subURL = "bus.htm?tabName=signpoleTab&selectedLandmarkCatCd=&selectfiftySoundCharacter=&from=" + dest_name + "&fromType=1&to=&toType=&locale=ja&fromlat=&fromlng=&tolat=&tolng=&fromSignpoleKey=" + singpoleClickInside + "&routeLayoutCd=&bsid=2&fromBusStopCd=&toBusStopCd=&mapFlag=false&existYn=N";

            // Route lines follow the heading, and a block with no rows gives just the heading.
            DestName += DepStr;

            ItemLink item = new ItemLink(DestName, subURL);
            mAdapter.add(item);
        }

        // エラーの場合
        if(mAdapter.isEmpty()){
            // Set only when the shared adapter is still empty, which also covers a page where no
            // block matched.
            mEmptyText = "データを取得できませんでした。";
            return mAdapter;
        }


        return mAdapter;
    }

    /**
     * Same cleanup and link as parseHTML_SOTETSU, but a block must start at a tbody with class
     * itemDiv and ends at the next </tr> or </tbody>, and the third route cell must be exactly
     * col3.
     */
    private LinkListAdapter parseHTML_KANTO2018(String html, String dest_name) throws Exception {

        // エラーの場合
        if(html.length() == 0){
            mEmptyText = "データを取得できませんでした。\nしばらくしてからもう一度やり直してください。";
            return mAdapter;
        }

        // URLパラメータに停留所名があればそちらを使う
        String from_stop_name = MyUtil.getValueFromURL(mURLPramas1, "from");
        if ((from_stop_name!=null) && (!"".equals(from_stop_name))) {
            dest_name = from_stop_name;
        }

        Pattern pat1;
        Matcher mather1;
        Pattern pat_tr;
        Matcher mather_tr;
        // 系統と行き先の行
        pat1 = Pattern.compile("<td class=\"col1 route_class_\">(.+?)</td>.+?<td class=\"col2\">(.+?)</td>.+?<td class=\"col3\">(.+?)</td>", Pattern.CASE_INSENSITIVE + Pattern.DOTALL);

        // のりばごとのブロック
        pat_tr = Pattern.compile("<tbody class=\"itemDiv\">.+?<a onclick=\"singpoleClick\\((.+?)\\).+?>(.+?)</a>(.+?)(</tr>|</tbody>)", Pattern.CASE_INSENSITIVE + Pattern.DOTALL);

        String DestName = "";

        mather_tr = pat_tr.matcher(html);
        while (mather_tr.find()) {
            String singpoleClickInside = mather_tr.group(1);
            String SignpoleText  = mather_tr.group(2);
            String tmptext  = mather_tr.group(3);

            DestName = Pattern.compile("<.+?>", Pattern.DOTALL).matcher(SignpoleText).replaceAll("");
            DestName = DestName.replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", "");

            if(DestName.endsWith("｜")){
                DestName = DestName.replace("｜","");
            }else{
                // ２つ目以降の見出しは改行して表示
                DestName = DestName.replace("｜","\n");
            }
            DestName = DestName.replaceAll("（", "(").replaceAll("）", ")");

            // 「名称:名称」のように重複する場合は一方だけにする
            String ForeName = DestName.replaceAll(":.+?$","");
            String LastName = DestName.replaceAll("^.+?:","");
            if(ForeName.equals(LastName)) {
                DestName = ForeName;
            } else if(LastName.startsWith(ForeName)) {
                DestName = LastName;
            } else if(ForeName.startsWith(LastName)) {
                DestName = ForeName;
            }
            DestName = DestName.replaceAll(":$","");

            String DepStr = "";
            mather1 = pat1.matcher(tmptext);
            while (mather1.find()) {
                String routeNo  = mather1.group(1);
                String destText  = mather1.group(2);

                routeNo = MyUtil.ZenkakuToHankaku(routeNo).replaceAll("^「", "").replaceAll("」$", "");

                if(routeNo.equals("-")){
                    routeNo = "";
                }

                if(!"".equals(routeNo)) {
                    routeNo = "[" + routeNo + "]";
                }

                String newStr = "\n" + routeNo + destText;

                // 同じ行は重複して表示しない
                if(!DepStr.contains(newStr)){
                    DepStr = DepStr + newStr;
                }
            }

            String subURL = "bus.htm?tabName=signpoleTab&selectedLandmarkCatCd=&selectfiftySoundCharacter=&from=" + dest_name + "&fromType=1&to=&toType=&locale=ja&fromlat=&fromlng=&tolat=&tolng=&fromSignpoleKey=" + singpoleClickInside + "&routeLayoutCd=&bsid=2&fromBusStopCd=&toBusStopCd=&mapFlag=false&existYn=N";

            DestName += DepStr;

            ItemLink item = new ItemLink(DestName, subURL);
            mAdapter.add(item);
        }

        // エラーの場合
        if(mAdapter.isEmpty()){
            mEmptyText = "データを取得できませんでした。";
            return mAdapter;
        }


        return mAdapter;
    }

    /**
     * Reads the stop-to list embedded in the first response. Each {value:…,label:"…"} entry
     * becomes an item labelled with the destination stop and linked to an approach page, one level
     * up, for the origin and that stop.
     */
    private LinkListAdapter parseHTML_BusVision(String res, String pole_Dest_Name) throws Exception {

        // エラーの場合
        if(res.length() == 0){
            mEmptyText = "データを取得できませんでした。\nしばらくしてからもう一度やり直してください。";
            return mAdapter;
        }

        Pattern pat1;
        Matcher mather1;
        Pattern pat2;
        Matcher mather2;

        // "stopToList":[{value:…,label:"…"}, …]
        pat1 = Pattern.compile("\"stopToList\":\\[(.+?)\\]", Pattern.CASE_INSENSITIVE + Pattern.DOTALL);
        mather1 = pat1.matcher(res);
        if (mather1.find()) {
            String line2 = mather1.group(1);

            // A list starting with null means there are no destinations.
            if(line2.startsWith("null")){
                mEmptyText = "データを取得できませんでした。";
                return mAdapter;
            }

            // Keys are unquoted and value must be digits, so entries written any other way are
            // skipped.
            pat2 = Pattern.compile("\\{value:(\\d+?),label:\"(.+?)\"\\}", Pattern.CASE_INSENSITIVE + Pattern.DOTALL);
            mather2 = pat2.matcher(line2);
            while (mather2.find()) {
                String stopToVal = mather2.group(1);
                String stopToText = mather2.group(2);

                // 出発停留所コードは AjaxParam4 の "%2F" より前の部分
                String AjaxParam4 = MyUtil.getValueFromURL(mURLPramas1, "AjaxParam4");
                // The origin code is AjaxParam4 up to its first %2F, so 123%2F456 gives 123; it is
                // the same for every entry.
                String stopCdFrom =  Pattern.compile("%2F.+?$", Pattern.DOTALL).matcher(AjaxParam4).replaceAll("");

                String sURL = "approach.html?stopCdFrom=" + stopCdFrom + "&stopCdTo=" + stopToVal + "&specified=false&searchHour=&searchMinute=&searchAD=0&searchLowFloorFlg=" ;

                ItemLink item = new ItemLink(stopToText, "../sp/" + sURL);
                mAdapter.add(item);

            }

            // エラーの場合
            if(mAdapter.isEmpty()){
                mEmptyText = "データを取得できませんでした。";
                return mAdapter;
            }

            return mAdapter;
        }

        // エラーの場合
        mEmptyText = "データを取得できませんでした。";
        // Reached when the response holds no stop-to list at all.
        return mAdapter;
    }



    /**
     * Parses a JSON reply. Each platform gives one item labelled with the stop name, the platform
     * number and its course lines, linked to a location result path with the stop ID and the
     * platform's IDs.
     */
    private LinkListAdapter parseHTML_YOKOHAMA(String res, String pole_Dest_Name) throws Exception {

        // エラーの場合
        if(res.length() == 0){
            mEmptyText = "データを取得できませんでした。\nしばらくしてからもう一度やり直してください。";
            return mAdapter;
        }
        // {"platforms":[{"number":…,"courses":[{"name":…,"destination":…}],"idList":[{"id":…}],"url":…}],
        //  "nodeId":…, "nodeName":…}
        try {

            // getJSONArray and getString throw when a key is missing, so such replies end in the
            // catch below.
            JSONObject jsonObj = new JSONObject(res);
            JSONArray jArray = jsonObj.getJSONArray("platforms");
            String nodeId = jsonObj.getString("nodeId");
            String nodeName = jsonObj.getString("nodeName");

            if (jArray == null || nodeId == null || nodeName == null) {
                mEmptyText = "データ解析エラー\nデータを取得できませんでした。";
                return mAdapter;
            }

            int stopNum = jArray.length();
            for (int stopNo = 0; stopNo < stopNum; stopNo++) {
                JSONObject jPlatform = jArray.getJSONObject(stopNo);

                JSONArray jArray2 = jPlatform.getJSONArray("courses");
                JSONArray jArray3 = jPlatform.getJSONArray("idList");
                String number = jPlatform.getString("number");
                // "url" が無い場合は解析エラーとする
                jPlatform.getString("url");

                if (jArray2 == null || jArray3 == null) {
                    continue;
                }

                String courseIds = "";
                if (number == null) {
                    number = "";
                }
                int stopNum2 = jArray2.length();
                String destination_text = "";
                String br = "";
                for (int stopNo2 = 0; stopNo2 < stopNum2; stopNo2++) {
                    JSONObject jPlatform2 = jArray2.getJSONObject(stopNo2);
                    String coutsename = jPlatform2.getString("name");
                    String destination = jPlatform2.getString("destination");

                    String course = "";
                    if (coutsename == null || coutsename.equals("")) {
                        course = "";
                    } else {
                        course = "[" + coutsename + "]";
                    }

                    if (destination != null) {
                        // br is empty for the first line, so lines are joined by newlines with
                        // none in front; a course with a name shows as [name]destination.
                        destination_text = destination_text + br + course + destination;
                        br = "\n";
                    }
                }
                // courseIds は id を "." で連結したもの
                String br2 = "";
                int stopNum3 = jArray3.length();
                for (int stopNo3 = 0; stopNo3 < stopNum3; stopNo3++) {
                    JSONObject jPlatform3 = jArray3.getJSONObject(stopNo3);
                    String id = jPlatform3.getString("id");

                    if (id != null) {
                        // IDs are joined with dots, so 10 and 11 give 10.11.
                        courseIds = courseIds + br2 + id;
                        br2 = ".";
                    }
                }

                String url2 = "/koutuu/pc/location/BusLocationResult?startId=" + nodeId + "&courseIds=" + courseIds;


                String DesText = nodeName + " のりば:" + number + "\n" + destination_text;
                ItemLink item = new ItemLink(DesText, url2);
                mAdapter.add(item);

            }
        } catch (Exception e) {
            // Any parse failure sets the parse-error message, and items already added for earlier
            // platforms stay in the adapter.
            mEmptyText = "データ解析エラー\nデータを取得できませんでした。";
            return mAdapter;
        }

        // エラーの場合
        if(mAdapter.isEmpty()){
            // Also reached when the reply parses but has no platforms.
            mEmptyText = "データを取得できませんでした。";
            return mAdapter;
        }

        return mAdapter;
    }


}
