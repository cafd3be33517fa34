/*
 * Downloads a bus-location web page for a chosen stop in the background and turns its HTML into
 * ItemLink rows in a list adapter for GetNameActivitySelectable. doInBackground reads
 * params[0]+params[1] as Shift_JIS text and picks a parser by which known base URL params[0]
 * contains. Most parsers first pull a stop or pole ID from that page, fetch a second "lsp" page on
 * the same base URL, and scan its tables with regular expressions. Every parser appends to the
 * shared mAdapter and may set mEmptyText; onPostExecute then reads errorOccured, mEmptyText and
 * mBaseURL on the UI thread to show an error dialog or install the list and set the activity's
 * type.
 */
package jp.gr.java_conf.hatalab.blblib;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//**********************************************************
//時刻表取得画面のコンテンツ選択ステップ用
//**********************************************************
public class GetNameParserTaskDestSelectable extends AsyncTask<String, Integer, LinkListAdapter> {
    /**
     * Adapter supplied by the caller. Each parser appends to it and returns it, so new entries are
     * added after whatever it already holds.
     */
    private LinkListAdapter mAdapter;
    private GetNameActivitySelectable mActivity;
    /**
     * Set from params[0] in doInBackground. It selects the parser, prefixes every second-stage
     * request, and is read again in onPostExecute to choose the activity type.
     */
    private String mBaseURL;

    /**
     * Marker that identifies link-bearing rows in parseHTML and parseHTML_KANTO_OLD. With ".asp"
     * appended it also marks where the relative link starts inside a row.
     */
    private String SEARCHATTERN = "DepArrDspStatusByPole";
    /**
     * Used both to decode every downloaded page and to percent-encode the StopName and RouteKey
     * values placed in URLs.
     */
    private String PAGE_ENCODING = "Shift_JIS";
    /**
     * Filled only in doInBackground's catch block, together with errorOccured, and shown in the
     * error dialog.
     */
    private String errorMessage;
    private boolean errorOccured = false;
    private ProgressDialog mProgressDialog;

    /**
     * Text for the list's empty view. The RINKO, NISHITOKYO, OITA and HACHINOHE parsers set it
     * when the first page is empty or nothing was added, and onPostExecute forwards it only when
     * it has changed from this initial value.
     */
    private String mEmptyText = "";

    /**
     * Keeps the activity that hosts the progress dialog and receives the result, and the adapter
     * that the parsers fill.
     */
    public GetNameParserTaskDestSelectable(GetNameActivitySelectable activity, LinkListAdapter adapter) {
        mActivity = activity;
        mAdapter = adapter;
    }

    /**
     * Runs on the UI thread before doInBackground, showing a loading dialog that onPostExecute
     * dismisses on both the success and the error path.
     */
    protected void onPreExecute() {
        mProgressDialog = new ProgressDialog(mActivity);
        mProgressDialog.setMessage("Now Loading...");
        mProgressDialog.show();
        errorOccured = false;
    }

    /**
     * params[0] is the base URL, params[1] is the path and query appended to it, and the optional
     * params[2] is a stop name that some parsers use to pick one option from a list. The base URLs
     * are tested with contains in a fixed order, and the first match wins. Two of the
     * bus-navigation bases share parseHTML_KANTO, and any unmatched base falls through to the
     * generic parseHTML.
     */
    protected LinkListAdapter doInBackground(String... params) {
        InputStream is;
        StringBuffer sb;
        String line;
        String stopName = "";

        mBaseURL = params[0];
        // With only two parameters stopName stays empty. The name-matching ID lookups then fall
        // back on whichever option is marked selected.
        if(params.length > 2){stopName = params[2];}

        try {
            //HTTPを取得
            Log.d("DestListParserTask", params[0] + params[1]);
            // A missing params[1] throws here inside the try block, so it ends as an error dialog
            // instead of a crash.
            URL url = new URL(params[0] + params[1]);
            is = url.openConnection().getInputStream();
            // The page is decoded as Shift_JIS. Each line gets its "\n" back because readLine
            // strips line terminators, and several patterns depend on it, such as the option
            // patterns that end at "\n" and the "\n\n$" cleanup in parseHTML.
            BufferedReader br = new BufferedReader(new InputStreamReader(is, PAGE_ENCODING));
            sb = new StringBuffer();
            try {
                while ((line = br.readLine()) != null) {
                    sb.append(line).append("\n");
                }
            } finally {
                // Closing in finally releases the connection stream even when reading fails
                // partway through.
                br.close();
            }

            //取得したデータをパースするメソッドを分岐
            if(mBaseURL.contains("https://seibu.bus-navigation.jp/wgsys/wgp/")){return parseHTML_KANTO(sb.toString());}
            else if(mBaseURL.contains("https://kanto-bus.bus-navigation.jp/wgsys/wgp/")){return parseHTML_KANTO(sb.toString());} 
            else if(mBaseURL.contains("https://odakyu.bus-navigation.jp/wgsys/wgp/")){return parseHTML_ODAKYU(sb.toString(), stopName);}
            else if(mBaseURL.contains("http://www.kokusaibus.com/blsys/")){return parseHTML_KOKUSAI(sb.toString());}
            else if(mBaseURL.contains("https://kcbn.bus-navigation.jp/wgsys/wgp/")){return parseHTML_KAWASAKI(sb.toString());}
            else if(mBaseURL.contains("https://rinkobus.bus-navigation.jp/wgsys/wgp/")){return parseHTML_RINKO(sb.toString(), stopName);}
            else if(mBaseURL.contains("http://www.ntbloc.com/blsys/")){return parseHTML_NISHITOKYO(sb.toString(), stopName);}
            else if(mBaseURL.contains("http://www.busloca-oita.com/blsys/")){return parseHTML_OITA(sb.toString(), stopName);}
            else if(mBaseURL.contains("https://city-hachinohe.bus-navigation.jp/wgsys/wgp/")){return parseHTML_HACHINOHE(sb.toString(), stopName);}
            else{return parseHTML(sb.toString());}
        } catch(Exception e) {
            // Every failure lands here: network errors, malformed URLs, and parser exceptions such
            // as a StringIndexOutOfBoundsException or a NumberFormatException from OITA's rowspan
            // parsing. Returning null is harmless because onPostExecute checks errorOccured before
            // it uses the adapter.
            e.printStackTrace();
            errorOccured = true;
            errorMessage = e.toString();
            return null;
        }
    }

    protected void onPostExecute(LinkListAdapter adapter) {
        // The dialog is dismissed first so it is gone on both the error path and the success path.
        mProgressDialog.dismiss();

        if( errorOccured){
            // The dialog is skipped when the activity is already finishing, because a dialog
            // cannot be attached to an activity that is being torn down.
            if (! mActivity.isFinishing()){MyUtil.showDialog("情報を取得できませんでした。\n" + errorMessage, mActivity);}
        } else{
            // Only parsers that found nothing change mEmptyText, so for the other sites the
            // activity's own empty text stays as it is.
            if(mEmptyText != ""){mActivity.setEmptyText(mEmptyText);}
            mActivity.setListAdapter(adapter);

            // These four bases are the ones whose parsers usually pass the DK part to ItemLink as
            // a separate third argument, so the activity is switched to its selectable-destination
            // mode. The ODAKYU redirect entry is the one exception, since it puts DK into the URL.
            // Every other base gets GetNameActivity.TYPE_DEST.
            if(mBaseURL.contains("https://odakyu.bus-navigation.jp/wgsys/wgp/") || mBaseURL.contains("http://www.ntbloc.com/blsys/") || mBaseURL.contains("http://www.busloca-oita.com/blsys/") || mBaseURL.contains("https://city-hachinohe.bus-navigation.jp/wgsys/wgp/")){
                mActivity.setType(GetNameActivitySelectable.TYPE_DEST_SELECTABLE);
            }else {
                mActivity.setType(GetNameActivity.TYPE_DEST);
            }
        }
    }

    //METHODS

    //html内を<TR></TR>で区切り、各データを取得
    private LinkListAdapter parseHTML(String html) throws Exception {

        // Without CASE_INSENSITIVE only uppercase TR tags match. The non-greedy DOTALL pattern
        // takes each row as its own block even when the row spans several lines, and rows that
        // lack SEARCHATTERN are skipped.
        Pattern pt = Pattern.compile("<TR>.+?</TR>", Pattern.DOTALL);
        Matcher mc = pt.matcher(html);

        while (mc.find()) {
            String targetStr1 = mc.group();
            if( !targetStr1.contains( SEARCHATTERN ) ){
                continue;
            }
            String url = "";
            //TRタグ内の最初のSEARCHATTERNからURLを取得。
            int start = targetStr1.indexOf( SEARCHATTERN + ".asp");
            // The link ends at the next single quote after its start. start <= 0 rejects a missing
            // link (-1), and the end checks reject a missing or empty quote span. For example, the
            // text "href='DepArrDspStatusByPole.asp?A=1&StopName=X'" yields url
            // "DepArrDspStatusByPole.asp?A=1&StopName=X".
            int end = targetStr1.indexOf( "'", start);
            if( start <= 0 || end <= 1 || end - start <= 0){
                continue;
            }
            url = targetStr1.substring(start, end);

            //パーセントエンコード
            String stopName = url.substring(url.indexOf("StopName=")+9);
            url = url.substring(0, url.indexOf("StopName=")) + "StopName="+ URLEncoder.encode(stopName, PAGE_ENCODING);

            //TR内のTDタグの内容を取得
            Pattern pt1 = Pattern.compile("<td.+?</td>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            Matcher mc1 = pt1.matcher(targetStr1);
            String targetStr = "";
            while (mc1.find()) {
                targetStr += mc1.group().replaceAll("<BR>", "\n").replaceAll("<.+?>", "").replaceAll("[\\s　]*$", "") + "\n";
            }

            // Removes one trailing "\n\n", which appears only when the last cell came out empty.
            // Cells "A" and "" give "A\n\n" and then "A", while cells "A" and "B" leave "A\nB\n"
            // unchanged.
            pt1 = Pattern.compile("\n\n$", Pattern.DOTALL);
            mc1 = pt1.matcher(targetStr);
            targetStr =mc1.replaceAll("");

            // The two-argument ItemLink carries the label and the complete relative URL, with
            // StopName already encoded.
            ItemLink newItem = new ItemLink(targetStr, url);
            mAdapter.add(newItem);
        }

        return mAdapter;

    }

    /**
     * Variant of parseHTML. The link ends at a double quote instead of a single quote, StopName is
     * not re-encoded, cells that contain the link itself are left out, and each cell is trimmed at
     * both ends and joined with "\n  ".
     */
    private LinkListAdapter parseHTML_KANTO_OLD(String html) throws Exception {

        Pattern pt = Pattern.compile("<TR>.+?</TR>", Pattern.DOTALL);
        Matcher mc = pt.matcher(html);

        while (mc.find()) {
            String targetStr1 = mc.group();
            if( !targetStr1.contains( SEARCHATTERN ) ){
                continue;
            }
            String url = "";
            //TRタグ内の最初のSEARCHATTERNからURLを取得。
            int start = targetStr1.indexOf( SEARCHATTERN + ".asp");
            int end = targetStr1.indexOf( "\"", start);
            if( start <= 0 || end <= 1 || end - start <= 0){
                continue;
            }
            url = targetStr1.substring(start, end);

            //TR内のTDタグの内容を取得
            Pattern pt1 = Pattern.compile("<td.+?</td>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            Matcher mc1 = pt1.matcher(targetStr1);
            String targetStr = "";
            while (mc1.find()) {
                //リンクの列は除く
                if(!mc1.group().contains( SEARCHATTERN + ".asp" ) ){
                    targetStr += mc1.group().replaceAll("<BR>", "\n").replaceAll("<.+?>", "").replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", "") + "\n  ";
                }
            }
            // Drops only the final separator. Cells "A" and "B" become "A\n  B\n  " and then "A\n
            // B".
            pt1 = Pattern.compile("\n  $", Pattern.DOTALL);
            mc1 = pt1.matcher(targetStr);
            targetStr =mc1.replaceAll("");

            ItemLink newItem = new ItemLink(targetStr, url);
            mAdapter.add(newItem);
        }

        return mAdapter;

    }

    //取得したデータをパースするメソッド odakyuは詳細ステップのジャンプもするので専用で
    private LinkListAdapter parseHTML_ODAKYU(String html, String stopName) throws Exception {

        //stopNameがある場合は探す
        String poleID = getODAKYUDestID(html, stopName);
        // Builds the "lsp" page for the chosen pole. If no ID was found, poleID is "" and the
        // request still goes out with an empty DSMK.
        String url = "loca?VID=lsp&EID=nt&DSMK="+ poleID;
        Log.d("parseHTML_ODAKYU", "desturl=" + mBaseURL + url);
        // The second page is read with the same Shift_JIS line loop as doInBackground, so its
        // lines also end in "\n".
        InputStream is = new URL(mBaseURL + url).openConnection().getInputStream();
        BufferedReader br = new BufferedReader(new InputStreamReader(is, PAGE_ENCODING));
        StringBuffer sb = new StringBuffer();
        String line;
        try {
            while ((line = br.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } finally {
            br.close();
        }

        //html内のタグを見て分岐
        if(sb.toString().contains("<h4>のりば名称：")){return parseHTML_ODAKYU_multiPole(sb.toString(), poleID);}
        else if(sb.toString().contains("<h3 class=\"pole\">停留所名：")){return parseHTML_ODAKYU_singlePole(sb.toString(), poleID);}
        else { return parseHTML_ODAKYU_redirect(sb.toString(), poleID, stopName);}

    }

    //getODAKYUDestID 小田急独自のdestIDの取得
    private String getODAKYUDestID(String sb, String stopName) {
        int start;
        int end ;

        // Returned whenever neither the script assignment nor any matching option yields a value.
        String destID = "";     //なにも情報を取れなかった時用

        //document.SubmitForm.DSMK.value = "60062";return true;
        start = sb.indexOf("document.SubmitForm.DSMK.value = \"");
        // If the page has a script that assigns DSMK, indexOf finds the quote that ends the
        // searched phrase, and +1 moves to the first character of the value. end is the following
        // quote. For the text in the comment above, the result is "60062".
        if(start > -1) {
            start = sb.indexOf("\"", start)+1;
            end = sb.indexOf("\"", start);
            // Rejects an unterminated or empty value (end equal to start), which returns "".
            if (start > 0 && end > 1 && end - start > 0) {
                return sb.substring(start, end);
            } else {
                return destID;
            }
        }else {
            // Without the script, options are scanned in order. A selected option sets destID but
            // scanning continues, and an option whose text exactly equals stopName takes priority
            // and ends the loop. With A (selected) and B, and stopName "B", the result is B's
            // value; with stopName "" it is A's.
            Pattern p = Pattern.compile("<option value=\"(.+?)\".*?>(.+?)</option>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(sb);

            while (m.find()) {
                String targetStr = m.group();
                String destName = m.group(2);
                String poleNo = m.group(1);

                //選択してある項目を取得
                if (targetStr.contains("selected")) {
                    destID = poleNo;
                }
                if (destName.equals(stopName)) {
                    destID = poleNo;
                    break;
                }
            }

            return destID;
        }
    }

    //parseHTML_ODAKYU_singlePole 取得したデータをパースするメソッド odakyu単一のりば用
    private LinkListAdapter parseHTML_ODAKYU_singlePole(String html, String poleID) throws Exception {

        int start;
        int end ;

        String tr;
        String url;
        String lineName;
        String dk;
        String poleName;
        String poleAllName = "";
        String allLink = "";

        //停留所名を取得
        Pattern pt2 = Pattern.compile("<h3 class=\"pole\">停留所名：.+?</h3>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        Matcher mc2 = pt2.matcher(html);
        // The pole name comes from the h3 stop heading with tags and its "停留所名：" label removed. If
        // there are several headings the last one wins, and if there is none the name is "".
        poleName = "";
        while (mc2.find()) {
            poleName = mc2.group().replaceAll("<.+?>", "").replaceAll("停留所名：", "");
        }

        //TRタグの取得
        pt2 = Pattern.compile("<tr>.+?</tr>", Pattern.DOTALL);
        mc2 = pt2.matcher(html);
        while (mc2.find()) {
            tr = mc2.group();
            //系統名とDKを含む行のみ対象
            if (!tr.contains("<td class=\"alignL\">") || !tr.contains("name=\"DK\" value=\"")) {
                continue;
            }

            //clsName
            Matcher mc3 = Pattern.compile("<td class=\"alignL\">.+?</td>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(tr);
            // The last alignL cell in the row is used. It is converted with
            // MyUtil.ZenkakuToHankaku, and its full-width brackets and parentheses become ASCII
            // ones so labels read the same across sites.
            lineName = "";
            while (mc3.find()) {
                lineName = MyUtil.ZenkakuToHankaku(mc3.group().replaceAll("<.+?>", "")).replaceAll("【", "[").replaceAll("】", "]").replaceAll("（","(").replaceAll("）",")");
            }

            // 17 is the length of name="DK" value=", so start lands on the first character of the
            // value. When the input is missing, start stays -1, the range check fails, and dk
            // becomes "".
            start = tr.indexOf("name=\"DK\" value=\"");
            if(start > -1){start += 17;}
            end = tr.indexOf("\"", start);
            if (start > 0 && end > 1 && end - start > 0) {
                dk = tr.substring(start, end);
            }else{dk = "";}

            //リンクを作成
            url = "loca?VID=ldt&EID=nt&DSMK=" + poleID;
            // The URL omits DK, which is passed as ItemLink's third argument, while allLink
            // gathers every row's "&DK=" part for the summary entry.
            String dkName = "&DK=" + dk;
            ItemLink newItem = new ItemLink(poleName + "\n " + lineName, url, dkName);
            mAdapter.add(newItem);

            //まとめ用
            allLink += "&DK=" + dk;
            poleAllName += "\n " + lineName;
        }

        //まとめのリンク作成
        if (mAdapter.getCount()>1) {
            // The summary entry is added when the adapter holds more than one item, and that count
            // includes any items the adapter held before this call. Rows with DK 1 and 2 give
            // allLink "&DK=1&DK=2", so the summary requests both together.
            url = "loca?VID=ldt&EID=nt&DSMK=" + poleID;
            poleName += "\n(まとめて表示)";
            ItemLink newItem = new ItemLink(poleName, url, allLink);
            mAdapter.add(newItem);
        }

        return mAdapter;

    }

    //parseHTML_ODAKYU_multiPole 取得したデータをパースするメソッド odakyu複数のりば用
    private LinkListAdapter parseHTML_ODAKYU_multiPole(String html, String poleID) throws Exception {

        int start;
        int end ;

        String tr;
        String url;
        String lineName;
        String dk;
        String poleName;
        String tabelStr = "";

        //停留所を取得
        Pattern pt = Pattern.compile("<h3 class=\"pole\">停留所名：.+?</h3>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        Matcher mc = pt.matcher(html);
        while (mc.find()) {
            poleName = mc.group().replaceAll("<.+?>", "").replaceAll("停留所名：", "");
        }

        //のりばを取得
        pt = Pattern.compile("<h4>のりば名称：.+?</table>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        // Each match runs from a "のりば名称：" heading to the next closing table tag and is handled as
        // one pole. Its rows get their own linkCount and allLink, so each pole gets its own
        // summary entry.
        mc = pt.matcher(html);
        while (mc.find()) {

            //のりばでさらに表をループ
            int linkCount = 0;
            tabelStr = mc.group();
            String allLink = "";
            String poleAllName = "";

            //のりば名称
            Pattern pt2 = Pattern.compile("<h4>のりば名称：.+?</h4>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            Matcher mc2 = pt2.matcher(tabelStr);
            String poleName2 = "";

            while (mc2.find()) {
                // The pole's display name is the h4 heading text without its label. It prefixes
                // every row label, and the summary entry uses it too.
                poleName2 = mc2.group().replaceAll("<.+?>", "").replaceAll("のりば名称：", "");
            }

            //TRタグの取得
            pt2 = Pattern.compile("<tr>.+?</tr>", Pattern.DOTALL);
            mc2 = pt2.matcher(tabelStr);
            while (mc2.find()) {
                tr = mc2.group();
                //系統名とDKを含む行のみ対象
                if(!tr.contains("<td class=\"alignL\">") || !tr.contains("name=\"DK\" value=\"")){
                    continue;
                }

                //clsName
                Matcher mc3 = Pattern.compile("<td class=\"alignL\">.+?</td>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(tr);
                lineName = "";
                while (mc3.find()) {
                    lineName = MyUtil.ZenkakuToHankaku(mc3.group().replaceAll("<.+?>", "")).replaceAll("【", "[").replaceAll("】", "]").replaceAll("（","(").replaceAll("）",")");
                }

                start = tr.indexOf("name=\"DK\" value=\"");
                if(start > -1){start += 17;}
                end = tr.indexOf("\"", start);
                if (start > 0 && end > 1 && end - start > 0) {
                    dk = tr.substring(start, end);
                }else{dk = "";}

                //リンクを作成
                url = "loca?VID=ldt&EID=nt&DSMK=" + poleID;
                String dkName = "&DK=" + dk;
                ItemLink newItem = new ItemLink(poleName2 + "\n " + lineName, url, dkName);
                mAdapter.add(newItem);

                //まとめ用
                allLink += "&DK=" + dk;
                poleAllName += "\n " + lineName;
                // The count is kept per pole, unlike the single-pole parser, which tests the
                // adapter's total size.
                linkCount ++;

            }

            //まとめのリンク作成
            if (linkCount>1) {
                // The summary entry is added only for a pole with at least two rows. Its third
                // argument joins all of that pole's DK parts.
                url = "loca?VID=ldt&EID=nt&DSMK=" + poleID;
                poleName2 += "\n (まとめて表示)";
                ItemLink newItem = new ItemLink(poleName2, url, allLink);
                mAdapter.add(newItem);
            }
        }

        return mAdapter;

    }

    //parseHTML_ODAKYU_redirect 取得したデータをパースするメソッド odakyu 指定停留所の選択の結果リダイレクトしてくる用
    private LinkListAdapter parseHTML_ODAKYU_redirect(String html, String poleID, String stopName) throws Exception {

        String url;
        String dk;

        // A redirect page sets DK in a script instead of listing rows. If the assignment is found,
        // one entry labelled with stopName and "行き先情報なし" is added, with DK placed directly in the
        // URL. Otherwise the adapter is returned unchanged.
        Matcher matcher = Pattern.compile("document\\.SubmitForm\\.DK\\.value = \"(.+?)\";", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(html);
        if (matcher.find()) {
            dk = matcher.group(1);
            url = "loca?VID=ldt&EID=nt&DSMK=" + poleID + "&DK=" + dk;
            ItemLink newItem = new ItemLink(stopName + "\n 行き先情報なし", url);
            mAdapter.add(newItem);
        }

        return mAdapter;

    }

    //取得したデータをパースするメソッド KANTO
    private LinkListAdapter parseHTML_KANTO(String html) throws Exception {
        String stopNo;
        InputStream is;
        BufferedReader br;
        StringBuffer sb;
        String line;

        // The stop ID comes from the first KStopInfo call on the first page, or "" if none
        // qualifies. It is then used both to fetch the "lsp" page and to build every row link.
        stopNo = getKANTODestID(html);

        // This site uses a "navi?" path where the other bus-navigation parsers use "loca?".
        String url = "navi?VID=lsp&EID=nt&DSMK=" + stopNo;

        is = new URL(mBaseURL + url).openConnection().getInputStream();
        br = new BufferedReader(new InputStreamReader(is, PAGE_ENCODING));
        sb = new StringBuffer();
        try {
            while ((line = br.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } finally {
            br.close();
        }

        return parseHTML_KANTO_singlePole(sb.toString(), stopNo);

    }

    //getKANTODestID KStopInfo(...)の最初の引数を停留所IDとして取得
    private String getKANTODestID(String sb){

        // Without DOTALL the greedy ".*" stays on one line and runs to its last semicolon. The
        // argument text between the first '(' and the last ')' must split into exactly three
        // comma-separated parts, and the first part, without its surrounding quotes, is returned.
        // For example, KStopInfo("123","a","b"); gives "123". A match with no ')' makes substring
        // throw.
        Pattern p = Pattern.compile("KStopInfo(.*);", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(sb);
        while (m.find()) {
            String tmpLine = m.group();
            String str = tmpLine.substring( tmpLine.indexOf('(')+1 , tmpLine.lastIndexOf(')'));
            String aryStr[] = str.split(",");
            if(aryStr.length != 3) {continue;}
            String id = aryStr[0].trim().replaceAll("^\"", "").replaceAll("\"$", "");
            String time = aryStr[1].trim().replaceAll("^\"", "").replaceAll("\"$", "");

            return id;
        }
        return "";

    }

    //取得したデータをパースするメソッド KANTO
    private LinkListAdapter parseHTML_KANTO_singlePole(String html, String poleID) throws Exception {

        int start;
        int end ;

        String tr;
        String td;
        String url;
        String dk;
        String poleName;
        String eid;
        String text1;
        String type;

        //停留所名を取得
        Pattern pt2 = Pattern.compile("<dl class=\"poleName\">.+?</dl>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        Matcher mc2 = pt2.matcher(html);
        // The pole name is the dl.poleName block with its newlines removed and then its tags
        // stripped. The last such block wins, and if there is none the name is "".
        poleName = "";
        while (mc2.find()) {
            tr = mc2.group();
            poleName = Pattern.compile("\n", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(tr).replaceAll("");
            poleName = poleName.replaceAll("<.+?>", "");
        }

        //のりばごとの行を取得
        pt2 = Pattern.compile("<td class=\"alignC\">.+?tr>", Pattern.DOTALL);
        // Each match starts at an alignC cell and ends at the next "tr>", normally the row's
        // closing tag, so one match covers the rest of one row.
        mc2 = pt2.matcher(html);
        while (mc2.find()) {
            tr = mc2.group();

            // These are reset for each row so that a row without an image or a linkDkProc call
            // does not inherit the previous row's values.
            type = "";
            eid = "";
            dk = "";

            Matcher mc3 = Pattern.compile("<td class=\"alignC\">.+?</td>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(tr);
            while (mc3.find()) {
                td = mc3.group();

                //バスタイプと思しきタグを取り出し(alt属性)
                start = td.indexOf(" alt=\"");
                // 6 is the length of ' alt="'. The alt text of an image in an alignC cell is
                // wrapped in parentheses as the bus type. If several cells carry alt text, the
                // last one wins.
                if(start > -1){
                    start += 6;
                    end = td.indexOf("\"", start);
                    if (end > 5) {
                        type = "(" + td.substring(start, end) + ")";
                    }
                }

                //onClick="return linkDkProc('LDT','88');
                if (td.contains("return linkDkProc(") && td.contains(")")) {
                    String[] array = td.substring(td.indexOf("return linkDkProc(") + 18, td.lastIndexOf(")")).split(",");
                    if (array.length == 2){

                        eid = array[0].trim();
                        eid = eid.replaceAll("^'", "");       //文字列'を削除
                        eid = eid.replaceAll("'$", "");

                        dk = array[1].trim();
                        dk = dk.replaceAll("^'", "");       //文字列'を削除
                        dk = dk.replaceAll("'$", "");
                    }
                }
            }

            //行き先
            Matcher mc4 = Pattern.compile("<li>.+?</li>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(tr);
            // Each list item becomes its own line with a leading space. Only a comma at the very
            // end of the combined text is removed.
            text1 = "";
            while (mc4.find()) {
                text1 = text1 + "\n " + mc4.group().replaceAll("<.+?>", "");
            }
            text1 = text1.replaceAll(",$", "");

            //リンクを作成
            url = "navi?VID=ldt&EID=" + eid + "&DSMK=" + poleID + "&DK=" + dk;
            // The label is the pole name, the optional type in parentheses, and then the
            // destination lines. The URL carries eid, the pole ID and DK together.
            String text = poleName + type + text1;
            ItemLink newItem = new ItemLink(text, url);
            mAdapter.add(newItem);
        }

        return mAdapter;

    }

    //取得したデータをパースするメソッド 国際興業バス
    private LinkListAdapter parseHTML_KOKUSAI(String html) throws Exception {

        // One match is a complete row: two left-aligned R_Table_td cells, then a centered cell
        // that links to DepArrDspStatusByPole.asp, up to the row's end. Rows without that link
        // cell are never matched.
        Pattern pt = Pattern.compile("<td align=\"left\" class=\"R_Table_td\">.+?</td>.+?<td align=\"left\" class=\"R_Table_td\">.+?</td>.+?<td align=\"center\"><a href=\"DepArrDspStatusByPole.asp.+?</td>.+?</tr>"
                , Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        Matcher mc = pt.matcher(html);

        Matcher mc2;

        while (mc.find()) {
            String targetStr = mc.group();
            String poleName = "";
            String destText = "";
            String url = "";


            //1,2列
            Pattern pt1 = Pattern.compile("<td align=\"left\" class=\"R_Table_td\">.+?</td>"
                    , Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            mc2 = pt1.matcher(targetStr);
            // The first of the two cells gives the pole name, trimmed of ASCII and full-width
            // whitespace at both ends.
            if(mc2.find()){
                poleName = mc2.group().replaceAll("<.+?>", "").replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", "");
            }

            // The second find on the same matcher moves to the second cell. Its br tags become
            // newlines and all other tags are removed, giving the destination text.
            if(mc2.find()){
                destText = mc2.group();
                pt1 = Pattern.compile("<br>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
                mc2 = pt1.matcher(destText);
                destText = mc2.replaceAll("\n");

                pt1 = Pattern.compile("<.+?>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
                mc2 = pt1.matcher(destText);
                destText = mc2.replaceAll("");
            }

            //link
            pt1 = Pattern.compile("<a href=.+?</a>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            mc2 = pt1.matcher(targetStr);
            if(mc2.find()){
                // The href comes from MyUtil.getValueFromTag. An entry is added only when an
                // anchor is present.
                url = MyUtil.getValueFromTag(mc2.group(), "href");

                ItemLink newItem = new ItemLink( poleName + "\n " + destText, url);
                mAdapter.add(newItem);
            }

        }

        return mAdapter;

    }

    //取得したデータをパースするメソッド 川崎市営バス
    private LinkListAdapter parseHTML_KAWASAKI(String html) throws Exception {

        //フォーム単位で取得
        Pattern pt = Pattern.compile("<form name=\"SelViaBusStop\".+?</form>"
                , Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        // Each SelViaBusStop form is one stop. Reassigning pt inside the loop does not affect mc,
        // which keeps the form pattern it was created with.
        Matcher mc = pt.matcher(html);

        while (mc.find()) {
            String targetStr = mc.group();
            String staName = "";
            String id = "";
            String depKey = "";
            String depStr = "";
            String text = "";
            String url = "";
            String title = "";

            //hidden項目
            pt = Pattern.compile(" <input type=\"hidden\" name=\"(.+?)\" value=\"(.+?)\">", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            Matcher mcInput = pt.matcher(targetStr);
            // Only hidden inputs written with a leading space and a non-empty value match. ID,
            // DepKey and DepStr are kept for every URL built from this form and stay "" if absent.
            while(mcInput.find()){
                String name = mcInput.group(1);
                String value = mcInput.group(2);
                if(name == null || name == null){continue;}
                if(name.equalsIgnoreCase("ID")){
                    id = value;
                }else if(name.equalsIgnoreCase("DepKey")){
                    depKey = value;
                } else if(name.equalsIgnoreCase("DepStr")){
                    depStr = value;
                }
            }

            //のりばごとの表
            pt = Pattern.compile("<p class=\"b1\">(.+?)<table class=\"pole_dark\".+?</table>.*?</p>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            // Each "b1" paragraph that contains a pole_dark table is one pole. Group 1 is the text
            // before the table, which holds the pole's heading.
            Matcher mcPole = pt.matcher(targetStr);
            while(mcPole.find()){
                text = mcPole.group();
                String staName2 = mcPole.group(1);
                // Newlines and br tags are removed, and then everything up to and including
                // "のりば名称：" is removed, leaving only the pole name.
                staName2 = Pattern.compile("\n", Pattern.DOTALL).matcher(staName2).replaceAll("");

                staName2 = Pattern.compile("<br>", Pattern.CASE_INSENSITIVE).matcher(staName2).replaceAll("");
                Pattern pv = Pattern.compile("^.*?のりば名称：", Pattern.CASE_INSENSITIVE);
                Matcher mx = pv.matcher(staName2);
                staName2 = mx.replaceAll("");
                if(staName2 == null){staName2 = "";}


                int linkCount = 0;
                String allPath = "";
                // A row must start with a bgcolor tr and have six cells. The second cell may be
                // empty, the third is the text shown, and the sixth must hold the RouteKey input.
                Pattern p = Pattern.compile("<tr bgcolor=.+?<td.*?>(.+?)</td>.*?<td.*?>(.*?)</td>.*?<td.*?>(.+?)</td>.*?<td.*?>(.+?)</td>.*?<td.*?>(.*?)</td>.*?<td.*?>(.+?)</td>.*?</tr>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
                String path = "";
                Matcher m = p.matcher(text);

                while (m.find()) {
                    staName = m.group(2);
                    String myText = m.group(3);
                    String data = m.group(6);

                    if(staName == null && myText == null){continue;}
                    if(staName == null){staName = "";}
                    else if(!staName.equals("")){
                        staName = "[" + staName + "]";
                        staName = Pattern.compile("<br>", Pattern.CASE_INSENSITIVE).matcher(staName).replaceAll("][");
                    }
                    if(myText == null){myText = "";}

                    if(data != null){
                        // A path is taken only from a cell that mentions RouteKey. Rows without
                        // one produce no entry and are not counted.
                        if(data.contains("RouteKey") == true){
                            path = MyUtil.getValueFromTag(data, "value");
                        }else{path = "";}

                        if(!path.equals("")){
                            // The RouteKey value is percent-encoded in Shift_JIS before it goes
                            // into the query string.
                            path = URLEncoder.encode(path, PAGE_ENCODING);
                            title = staName2 + "\n " + staName + myText;
                            url = "DepArrDspStatusByPole.asp?RouteKey=" + path + "&ID=" + id + "&DepKey=" + depKey + "&DepStr=" + depStr;
                            ItemLink newItem = new ItemLink(title, url);
                            mAdapter.add(newItem);
                            linkCount ++;
                            // allPath ends with "&", so the summary URL can append "ID=" directly.
                            // Two routes give "RouteKey=a&RouteKey=b&ID=...".
                            allPath += "RouteKey=" + path + "&";
                        }
                    }
                }

                //一括取得リンク
                if(linkCount>1){
                    // The summary entry is added only for a pole with at least two linked routes.
                    // It requests all of that pole's routes in one URL.
                    title = staName2 + "\n (まとめて表示)";
                    url = "DepArrDspStatusByPole.asp?" + allPath + "ID=" + id + "&DepKey=" + depKey + "&DepStr=" + depStr;
                    ItemLink newItem = new ItemLink(title, url);
                    mAdapter.add(newItem);
                }
            }
        }

        return mAdapter;

    }


    //取得したデータをパースするメソッド KEISEI
    private LinkListAdapter parseHTML_KEISEI(String html, String stopName) throws Exception {
        String poleID;
        String url;
        InputStream is;
        BufferedReader br;
        StringBuffer sb;
        String line;

        // Same flow as parseHTML_ODAKYU: look up the pole ID on the first page, fetch its "lsp"
        // page, then read the tables.
        poleID = getKEISEIDestID(html, stopName);

        url = "loca?VID=lsp&EID=nt&DSMK=" + poleID;

        is = new URL(mBaseURL + url).openConnection().getInputStream();
        br = new BufferedReader(new InputStreamReader(is, PAGE_ENCODING));
        sb = new StringBuffer();
        try {
            while ((line = br.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } finally {
            br.close();
        }

        // Group 1 is the pole name from the list-item heading, and group 2 is the body of the
        // first table after the table that follows the heading.
        Pattern pt = Pattern.compile("<li>のりば名称：(.+?)</li>.+?</table>.*?<table.*?>(.+?)</table>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        Matcher mc = pt.matcher(sb.toString());

        while (mc.find()) {
            int linkCount = 0;
            String poleName = mc.group(1);
            // &nbsp; becomes a plain space and HTML comments are removed before rows are matched.
            String tabelStr = mc.group(2).replaceAll("&nbsp;", " ").replaceAll("<!--.+?-->", "");
            String allLink = "";
            String poleAllName = "";

            // The pattern requires exactly two spaces between name="DK" and value. The first cell
            // is the type, the second the destination, and the fourth the DK value.
            Pattern p = Pattern.compile("<tr>.*?<td.*?>(.+?)</td>.*?<td>(.+?)</td>.*?<td>(.+?)</td>.*?<td.*?><input type=\"checkbox\" name=\"DK\"  value=\"(.+?)\"></td>.*?</tr>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(tabelStr);

            while (m.find()) {

                String typeStr = m.group(1);
                // A type cell holding only a space (originally &nbsp;) shows no type; any other
                // text is put in brackets.
                typeStr = (typeStr.equals(" ")) ? "" : "[" + typeStr + "]";
                String destName = m.group(2);
                String DK = m.group(4);

                destName = destName.replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", "");

                url = "loca?VID=ldt&EID=nt&DSMK=" + poleID + "&DK=" + DK;
                ItemLink newItem = new ItemLink(poleName + "\n " + typeStr + destName, url);
                mAdapter.add(newItem);

                allLink += "&DK=" + DK;
                poleAllName += "\n " + typeStr + destName;
                linkCount++;
            }

            if(linkCount > 1){
                // Here the summary puts every DK directly into the URL, and its label appends each
                // row's type and destination on new lines.
                url = "loca?VID=ldt&EID=nt&DSMK=" + poleID + allLink;
                String title = poleName + "(まとめて表示)";
                ItemLink newItem = new ItemLink(title + poleAllName, url);
                mAdapter.add(newItem);
            }
        }

        return mAdapter;

    }

    //getKEISEIDestID 停留所IDを取得
    private String getKEISEIDestID(String sb, String stopName){

        int start;
        int end ;

        String destID = "";     //なにも情報を取れなかった時用

        //document.SubmitForm.DSMK.value = "60062";return true;
        start = sb.indexOf("document.SubmitForm.DSMK.value = \"");
        // Same lookup as getODAKYUDestID: a script DSMK assignment first, then options, where an
        // exact match on stopName beats a selected option.
        if(start > -1) {
            start = sb.indexOf("\"", start)+1;
            end = sb.indexOf("\"", start);
            if (start > 0 && end > 1 && end - start > 0) {
                return sb.substring(start, end);
            } else {
                return destID;
            }
        }else {
            Pattern p = Pattern.compile("<option value=\"(.+?)\".*?>(.+?)</option>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(sb);

            while (m.find()) {
                String targetStr = m.group();
                String destName = m.group(2);
                String poleNo = m.group(1);

                //選択してある項目を取得
                if (targetStr.contains("selected")) {
                    destID = poleNo;
                }
                //停留所名が一致する項目を取得
                if (destName.equals(stopName)) {
                    destID = poleNo;
                    break;
                }
            }

            return destID;
        }
    }

    //取得したデータをパースするメソッド RINKO
    private LinkListAdapter parseHTML_RINKO(String html, String stopName) throws Exception {
        String poleID = "";
        String url;
        String str = "";

        // An empty first page stops here without a second request, leaves the adapter unchanged,
        // and sets a retry message for the empty list.
        if(html.length() == 0){
            mEmptyText = "データを取得できませんでした。\nしばらくしてからもう一度やり直してください。";
            return mAdapter;
        }

        //参照ソース取得
        poleID = getRINKOIDestID(html, stopName);
        // The "lsp" page for the chosen pole is fetched through MyUtil.getHTTP, not with the
        // inline reader loop.
        url = "loca?VID=lsp&EID=nt&DSMK=" + poleID;
        html = MyUtil.getHTTP(mBaseURL + url);

        //複数のりば
        Pattern pt = Pattern.compile("のりば名称：(.+?)\n.*?</table>.*?<table.*?>(.+?)</table>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        // The pole name runs to the end of its line, and the rows come from the second table after
        // that heading.
        Matcher mc = pt.matcher(html);

        while (mc.find()) {
            int linkCount = 0;
            String poleName = mc.group(1);
            String tabelStr = mc.group(2);
            String allLink = "";
            String poleAllName = "";


            // Comments are dropped before row matching so commented-out rows are not listed. A
            // type cell holding only &nbsp; becomes a single space.
            tabelStr = tabelStr.replaceAll("&nbsp;", " ");
            tabelStr = tabelStr.replaceAll("<!--.+?-->", "");

            // Rows have five cells: the type first, the destination third, and the DK checkbox in
            // the fifth, with two spaces before value.
            Pattern p = Pattern.compile("<tr.*?>.*?<td.*?>(.+?)</td>.*?<td.*?>(.+?)</td>.*?<td.*?>(.+?)</td>.*?<td.*?>(.+?)</td>.*?<td.*?><input type=\"checkbox\" name=\"DK\"  value=\"(.+?)\"></td>.*?</tr>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(tabelStr);

            while (m.find()) {

                String typeStr = m.group(1);
                String destName = m.group(3);
                String DK = m.group(5);

                typeStr = (typeStr.equals(" ")) ? "" : "[" + typeStr + "]";
                destName = destName.replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", "");
                url = "loca?VID=ldt&EID=nt&DSMK=" + poleID + "&DK=" + DK;
                str = poleName + "\n " + typeStr + destName;
                ItemLink newItem = new ItemLink(str, url);
                mAdapter.add(newItem);

                allLink += "&DK=" + DK;
                poleAllName += "\n " + typeStr + destName;
                linkCount++;
            }

            // The summary is added only for poles with at least two rows. It carries every DK in
            // the URL and lists the rows under the title.
            if(linkCount>1){
                url = "loca?VID=ldt&EID=nt&DSMK=" + poleID + allLink;
                String title = poleName + "(まとめて表示)";
                str = title + poleAllName;
                ItemLink newItem = new ItemLink(str, url);
                mAdapter.add(newItem);
            }
        }

        return mAdapter;

    }

    //getRINKOIDestID 停留所IDを取得
    private String getRINKOIDestID(String sb, String stopName){

        // Option text is taken up to the end of its line, not up to a closing option tag. stopName
        // must therefore equal the whole rest of that line, which relies on the "\n" restored by
        // the page reader.
        Pattern p = Pattern.compile("<option value=\"(.+?)\".*?>(.+?)\n", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(sb);
        String destID = "";
        while (m.find()) {
            String targetStr = m.group();
            String destName = m.group(2);
            String poleId = m.group(1);

            if(targetStr.indexOf("selected") > -1){destID = poleId;}
            if( destName.equals(stopName) ){
                destID = poleId;
                break;
            }
        }

        return destID;
    }

    //取得したデータをパースするメソッド NISHITOKYO
    private LinkListAdapter parseHTML_NISHITOKYO(String html, String stopName) throws Exception {
        String poleID = "";
        String url;
        String str = "";

        // An empty first page stops here without a second request and sets a retry message.
        if(html.length() == 0){
            mEmptyText = "データを取得できませんでした。\nしばらくしてからもう一度やり直してください。";
            return mAdapter;
        }

        //参照ソース取得
        poleID = getNISHITOKYODestID(html, stopName);
        // The chosen pole's "lsp" page replaces html; all parsing below works on that second page.
        url = "loca?VID=lsp&EID=nt&DSMK=" + poleID;
        html = MyUtil.getHTTP(mBaseURL + url);

        //停留所名
        Pattern pt = Pattern.compile("<dd class=\"name\" class=\"font_mBKbold\">(.+?)</dd>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        // The stop name comes from the page's name field, or from stopName when the field is
        // absent.
        Matcher mc = pt.matcher(html);
        String poleName = "";
        if(mc.find()){
            poleName = mc.group(1);
        } else{poleName = stopName;}


        //複数のりば
        String poleName2;
        // Each routeTtl heading that begins with "のりば", followed by a table, is one pole. Group 1
        // is the rest of the heading and group 2 is the table body.
        pt = Pattern.compile("<h2 class=\"routeTtl\">のりば(.+?)</h2>.*?<table.*?>(.+?)</table>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        mc = pt.matcher(html);

        while (mc.find()) {
            int linkCount = 0;
            poleName2 = mc.group(1);
            String tabelStr = mc.group(2);

            // The full-width colon is removed. An empty remainder uses the stop name alone;
            // otherwise the pole is shown as "Stop(1)" for the heading "のりば：1".
            poleName2 = poleName2.replace("：", "");
            if(poleName2.equals("")){poleName2 = poleName;}else {poleName2 = poleName+ "(" + poleName2 + ")";}
            String allLink = "";
            String poleAllName = "";

            tabelStr = tabelStr.replaceAll("<!--.+?-->", "");
            tabelStr = tabelStr.replaceAll("&nbsp;", " ");

            // Only rows with the fstDia class match. The type is the first cell, the destination
            // the second, and DK is taken from the checkbox in the fourth.
            Pattern p = Pattern.compile("<tr class=\"fstDia\">.*?<td class=\"ta-c\">(.+?)</td>.*?<td>(.+?)</td>.*?<td>(.+?)</td>.*?<td class=\"ta-c\"><input type=\"checkbox\" name=\"DK\"  value=\"(.+?)\"></td>.*?</tr>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(tabelStr);

            while (m.find()) {

                String typeStr = m.group(1);
                String destName = m.group(2);
                String DK = m.group(4);

                typeStr = (typeStr.equals(" ")) ? "" : "[" + typeStr + "]";
                destName = destName.replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", "");
                // DK goes into the separate third ItemLink argument, and the URL carries only the
                // pole ID.
                url = "loca?VID=ldt&EID=nt&DSMK=" + poleID;
                String dkURL = "&DK=" + DK;
                str = poleName2 + "\n " + typeStr + destName;
                ItemLink newItem = new ItemLink(str, url, dkURL);
                mAdapter.add(newItem);

                allLink += "&DK=" + DK;
                poleAllName += "\n " + typeStr + destName;
                linkCount++;
            }

            if(linkCount>1){
                url = "loca?VID=ldt&EID=nt&DSMK=" + poleID;
                String title = poleName2 + "\n (まとめて表示)";
                str = title;
                ItemLink newItem = new ItemLink(str, url, allLink);
                mAdapter.add(newItem);
            }
        }
        // The check covers the whole adapter. The message is set only when nothing at all was
        // listed, including items the adapter held before this call.
        if(mAdapter.isEmpty()){mEmptyText = "データを取得できませんでした。";}
        return mAdapter;

    }

    //getNISHITOKYODestID 停留所IDを取得
    private String getNISHITOKYODestID(String sb, String stopName){

        int start;
        int end ;

        String destID = "";     //なにも情報を取れなかった時用

        //document.SubmitForm.DSMK.value = "60062";return true;
        start = sb.indexOf("document.SubmitForm.DSMK.value = \"");
        // A script DSMK assignment wins. Otherwise option lines are matched to the end of the
        // line, with stopName beating a selected option. OITA also uses this lookup.
        if(start > -1) {
            start = sb.indexOf("\"", start)+1;
            end = sb.indexOf("\"", start);
            if (start > 0 && end > 1 && end - start > 0) {
                return sb.substring(start, end);
            } else {
                return destID;
            }
        }else {
            Pattern p = Pattern.compile("<option value=\"(.+?)\".*?>(.+?)\n", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(sb);

            while (m.find()) {
                String targetStr = m.group();
                String destName = m.group(2);
                String poleId = m.group(1);

                if(targetStr.indexOf("selected") > -1){destID = poleId;}
                if( destName.equals(stopName) ){
                    destID = poleId;
                    break;
                }
            }

            return destID;
        }
    }

    //取得したデータをパースするメソッド OITA
    private LinkListAdapter parseHTML_OITA(String html, String stopName) throws Exception {
        String poleID = "";
        String url;
        String str = "";

        if(html.length() == 0){
            mEmptyText = "データを取得できませんでした。\nしばらくしてからもう一度やり直してください。";
            return mAdapter;
        }

        //参照ソース取得
        poleID = getNISHITOKYODestID(html, stopName);
        // The pole ID comes from getNISHITOKYODestID, and the "lsp" page is fetched with the same
        // query shape.
        url = "loca?VID=lsp&EID=nt&DSMK=" + poleID;
        html = MyUtil.getHTTP(mBaseURL + url);

        //停留所名
        Pattern pt = Pattern.compile("<div id=\"resultStops\">(.+?)</div>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        // The stop name is the raw inner HTML of the resultStops div, with tags not stripped, or
        // stopName if the div is absent.
        Matcher mc = pt.matcher(html);
        String poleName = "";
        if(mc.find()){
            poleName = mc.group(1);
        } else{poleName = stopName;}


        //複数のりば
        String poleName2;
        // Each stopIconTT heading followed by a table is one pole. Unlike NISHITOKYO, a non-empty
        // heading is shown as it is, without the stop name.
        pt = Pattern.compile("<h2 id=\"stopIconTT\">(.+?)</h2>.*?<table.*?>(.+?)</table>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        mc = pt.matcher(html);

        while (mc.find()) {
            int linkCount = 0;
            poleName2 = mc.group(1);
            String tabelStr = mc.group(2);

            poleName2 = poleName2.replace("：", "");
            if(poleName2.equals("")){poleName2 = poleName;}
            String allLink = "";
            String poleAllName = "";

            tabelStr = tabelStr.replaceAll("<!--.+?-->", "");
            tabelStr = tabelStr.replaceAll("&nbsp;", " ");

            // m walks over every table row. Reassigning p inside the loop does not change m, which
            // keeps this row pattern.
            Pattern p = Pattern.compile("<tr>(.+?)</tr>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(tabelStr);

            while (m.find()) {

                String tmpLine = m.group();
                tmpLine = tmpLine.replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", "");

                // Group 2 captures the second cell's attributes so that a rowspan can be detected.
                // The DK input needs exactly one space before value.
                p = Pattern.compile("<td>(.*?)</td>\\s*?<td(.*?)>(.*?)</td>\\s*?<td.*?>(.*?)</td>\\s*?<td.*?><input type=\"checkbox\" name=\"DK\" value=\"(.*?)\"></td>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
                Matcher v = p.matcher(tmpLine);

                // Rows that do not fit the cell layout, such as header rows or rows consumed by a
                // rowspan, are skipped.
                if (!v.find()) {continue;}

                String typeStr = v.group(1);
                String rowSpan = v.group(2);
                String destName = v.group(3);
                String timeStr = v.group(4);
                String DK = v.group(5);

                if(typeStr == null){typeStr = "";}
                if(destName == null){destName = "";}
                if(timeStr == null){timeStr = "";}
                if(DK == null){DK = "";}

                typeStr = typeStr.replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", "");
                // A trimmed, non-empty type is shown in brackets; an empty one adds nothing to the
                // label.
                if(!typeStr.equals("")) {
                    typeStr = "[" + typeStr + "]";
                }else{typeStr = "";}

                destName = destName.replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", "").replaceAll("（","(").replaceAll("）",")");
                timeStr = timeStr.replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", "");
                if(!timeStr.equals("")){timeStr = timeStr.replaceAll("　"," ");}

                //rowspanで結合された行の種別も取り込む
                if(rowSpan != null){
                    // With rowspan="3" the value becomes "3", and the next two rows are taken from
                    // m. Each of their text, tags stripped and trimmed, is appended as another
                    // bracketed type, so those rows never get entries of their own. A rowspan that
                    // does not parse as a number throws and ends the task with an error.
                    if(rowSpan.contains("rowspan")){
                        rowSpan = rowSpan.replaceAll("^\\s*rowspan=\"", "");
                        rowSpan = rowSpan.replaceAll("\"$", "");
                        int rowSpanInt = Integer.parseInt(rowSpan);

                        for(int i=1;i < rowSpanInt;i++){
                            // If the table has fewer rows than the span claims, the extra
                            // iterations do nothing.
                            if (!m.find()){continue;}
                            tmpLine = m.group(1);
                            tmpLine = tmpLine.replaceAll("<.+?>", "");
                            tmpLine = tmpLine.replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", "");
                            tmpLine = tmpLine.equals("") ? "" : "[" + tmpLine + "]";
                            typeStr += tmpLine;
                        }
                    }
                }

                // DepKey is left empty in the URL, and DK goes in the third ItemLink argument.
                url = "loca?VID=ldt&EID=nt&DSMK=" + poleID + "&DepKey=";
                String dkURL = "&DK=" + DK;
                str = poleName2 + "\n " + typeStr + destName;
                ItemLink newItem = new ItemLink(str, url, dkURL);
                mAdapter.add(newItem);

                allLink += "&DK=" + DK;
                poleAllName += "\n " + typeStr + destName;
                linkCount++;
            }

            // The summary is added only for a pole with at least two rows. Its DK parts are passed
            // separately, like the single rows.
            if(linkCount>1){
                url = "loca?VID=ldt&EID=nt&DSMK=" + poleID;
                String title = poleName2 + "\n (まとめて表示)";
                str = title;
                ItemLink newItem = new ItemLink(str, url, allLink);
                mAdapter.add(newItem);
            }
        }
        if(mAdapter.isEmpty()){mEmptyText = "データを取得できませんでした。";}
        return mAdapter;

    }

    //取得したデータをパースするメソッド HACHINOHE
    private LinkListAdapter parseHTML_HACHINOHE(String html, String stopName) throws Exception {
        String poleID = "";
        String url;
        String str = "";

        // An empty first page stops here without a second request and sets a retry message.
        if(html.length() == 0){
            mEmptyText = "データを取得できませんでした。\nしばらくしてからもう一度やり直してください。";
            return mAdapter;
        }

        //参照ソース取得
        poleID = getHACHINOHEDestID(html, stopName);
        // This site's "lsp" page is addressed with DSK plus fixed SDK and RD values, not with
        // DSMK.
        url = "loca?VID=lsp&EID=nt&SDK=0&RD=0&DSK=" + poleID;
        html = MyUtil.getHTTP(mBaseURL + url);

        //スクリプトの指定ID取得
        Pattern pt = Pattern.compile("document\\.SubmitForm\\.DSMK\\.value = \"(.+?)\"", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        // A DSMK value assigned in the second page's script replaces poleID for all the row links.
        // If none is found, the DSK-based ID is kept.
        Matcher mc = pt.matcher(html);
        if(mc.find()){
            poleID = mc.group(1);
        }

        //停留所名
        pt = Pattern.compile("<div class=\"resultBox\">.+?<h3><span>(.+?)</span></h3>.+?</div>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        mc = pt.matcher(html);
        // The stop name comes from the resultBox heading span, or from stopName when it is absent.
        // The summary entry below uses it.
        String poleName = "";
        if(mc.find()){
            poleName = mc.group(1);
        } else{poleName = stopName;}


        //複数のりば
        int linkCount = 0;
        // linkCount and allLink sit outside the pole loop, so rows from all poles are counted
        // together and share one summary entry.
        String poleName2;
        String allLink = "";
        // Each "のりば名称：" heading followed by a table is one pole. An empty heading falls back to
        // the stop name.
        pt = Pattern.compile("<h4>のりば名称：(.+?)</h4>.+?<table.*?>(.+?)</table>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        mc = pt.matcher(html);

        while (mc.find()) {

            poleName2 = mc.group(1);
            String tabelStr = mc.group(2);

            if(poleName2.equals("")){poleName2 = poleName;}
            String poleAllName = "";

            tabelStr = tabelStr.replaceAll("<!--.+?-->", "");
            tabelStr = tabelStr.replaceAll("&nbsp;", " ");


            Pattern p = Pattern.compile("<tr>(.+?)</tr>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(tabelStr);

            while (m.find()) {

                String tmpLine = m.group();
                tmpLine = tmpLine.replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", "");

                // The type is the first cell and the destination the second. The DK input may
                // carry extra attributes, but its value must be non-empty.
                p = Pattern.compile("<td.*?>(.*?)</td>\\s*?<td.*?>(.*?)</td>\\s*?<td.*?>(.*?)</td>\\s*?<td.*?><input type=\"checkbox\" name=\"DK\" value=\"(.+?)\".*?></td>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
                Matcher v = p.matcher(tmpLine);

                if (!v.find()) {continue;}

                String typeStr = v.group(1);
                String destName = v.group(2);
                String DK = v.group(4);

                if(typeStr == null){typeStr = "";}
                if(destName == null){destName = "";}
                if(DK == null){DK = "";}

                typeStr = typeStr.replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", "");
                if(typeStr.equals("")) {
                    typeStr = "";
                }else{
                    // A non-empty type is converted with MyUtil.ZenkakuToHankaku and then put in
                    // brackets.
                    typeStr = MyUtil.ZenkakuToHankaku(typeStr);
                    typeStr = "[" + typeStr + "]";
                }
                destName = destName.replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", "").replaceAll("（","(").replaceAll("）",")");

                // Row URLs carry the fixed SDK and DCSK values together with the final poleID; DK
                // is passed separately.
                url = "loca?VID=ldt&EID=nt&SDK=0&DSMK=" + poleID + "&DCSK=0";
                String dkURL = "&DK=" + DK;
                str = poleName2 + "\n " + typeStr + destName;
                ItemLink newItem = new ItemLink(str, url, dkURL);
                mAdapter.add(newItem);

                allLink += "&DK=" + DK;
                poleAllName += "\n " + typeStr + destName;
                linkCount++;
            }
        }

        // Two poles with one row each give linkCount 2, so a single summary labelled with the stop
        // name requests both DKs.
        if(linkCount>1){
                url = "loca?VID=ldt&EID=nt&SDK=0&DSMK=" + poleID + "&DCSK=0";
                String title = poleName + "\n (まとめて表示)";
                str = title;
                ItemLink newItem = new ItemLink(str, url, allLink);
                mAdapter.add(newItem);
        }

        // The message is set only when the adapter is completely empty after parsing.
        if(mAdapter.isEmpty()){mEmptyText = "データを取得できませんでした。";}
        return mAdapter;

    }

    //getHACHINOHEDestID 停留所IDを取得
    private String getHACHINOHEDestID(String sb, String stopName){

        int start;
        int end ;

        String destID = "";     //なにも情報を取れなかった時用

        //document.SubmitForm.DSK.value = "60062";return true;
        start = sb.indexOf("document.SubmitForm.DSK.value = \"");
        // Same as getNISHITOKYODestID except that the script lookup searches for a DSK assignment.
        // The value runs from the quote after the phrase to the next quote, and an empty value
        // returns "".
        if(start > -1) {
            start = sb.indexOf("\"", start)+1;
            end = sb.indexOf("\"", start);
            if (start > 0 && end > 1 && end - start > 0) {
                return sb.substring(start, end);
            } else {
                return destID;
            }
        }else {
            Pattern p = Pattern.compile("<option value=\"(.+?)\".*?>(.+?)\n", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(sb);

            while (m.find()) {
                String targetStr = m.group();
                String destName = m.group(2);
                String poleId = m.group(1);

                if(targetStr.indexOf("selected") > -1){destID = poleId;}
                if( destName.equals(stopName) ){
                    destID = poleId;
                    break;
                }
            }

            return destID;
        }
    }

}
