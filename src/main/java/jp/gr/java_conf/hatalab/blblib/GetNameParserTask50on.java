/*
 * Fetches a remote index page for a base URL on a background thread and turns it into a sorted
 * list of 50-sound (syllable) links for GetNameActivity. onPreExecute shows a progress dialog.
 * doInBackground picks the page charset and then one site-specific parser by substring tests on
 * the base URL. onPostExecute hands the result and any empty-list message back to the activity.
 * Every parser appends ItemLink entries to the adapter given to the constructor and returns that
 * same adapter, so results build on whatever it already held; an empty result is reported through
 * mEmptyText, and exceptions set errorOccured and errorMessage for the dialog path.
 */
package jp.gr.java_conf.hatalab.blblib;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * インデックスリスト画面におけるＵＲＬの情報を取得する
 */
public class GetNameParserTask50on extends AsyncTask<String, Integer, LinkListAdapter> {

    // ページのエンコーディング
    private String PAGE_ENCODING = "Shift_JIS";

    // 「読み込み中です」ダイアログ
    private ProgressDialog mProgressDialog;
    // エラー発生フラグ
    private boolean errorOccured = false;
    // エラー発生時のダイアログサマリ
    private String errorMessage;
    // 親画面
    private GetNameActivity mActivity;
    // リストビューアダプタ
    private LinkListAdapter mAdapter;
    // 基準ＵＲＬ
    private String mBaseURL;
    // 中身が0件の場合のテキスト
    private String mEmptyText = "";

    /**
     * コンストラクタ
     *
     * @param mActivity 親画面
     * @param mAdapter  リストビューアダプタ
     */
    public GetNameParserTask50on (GetNameActivity mActivity, LinkListAdapter mAdapter) {
        // The activity is used on the UI thread for the dialog and for delivering results; the
        // adapter is the object that every parser fills and returns, not a copy.
        this.mActivity = mActivity;
        this.mAdapter = mAdapter;
    }

    /**
     * onPreExecute
     */
    protected void onPreExecute() {
        // ダイアログ表示
        mProgressDialog = new ProgressDialog(mActivity);
        // Shown before doInBackground starts; onPostExecute dismisses it on both the success path
        // and the error path.
        mProgressDialog.setMessage("Now Loading...");
        mProgressDialog.show();
        // エラー発生フラグをリセットする
        errorOccured = false;
    }

    /**
     * doInBackground
     *
     * @param params URL
     */
    @Override
    protected LinkListAdapter doInBackground(String... params) {

        // 基準ＵＲＬ
        mBaseURL = params[0] ;
        // HTML
        String html;
        // adapter
        LinkListAdapter adapter = null;

        try {
            // Base URLs containing any host in this chain are decoded as UTF-8, and anything else
            // keeps the Shift_JIS default. This chain and the parser chain below are separate
            // lists, so a host that reaches a parser without appearing here is read as Shift_JIS,
            // and adding a host means touching both.
            if (mBaseURL.contains("https://sotetsu-bus.bus-navigation.jp/wgsys/wgp/")) {
                PAGE_ENCODING = "UTF-8";
            }
            else if (mBaseURL.contains("https://toyo-bus.bus-navigation.jp/wgsys/wgp/")) {
                PAGE_ENCODING = "UTF-8";
            }
            else if (mBaseURL.contains("https://yamakobus.bus-navigation.jp/wgsys/wgp/")) {
                PAGE_ENCODING = "UTF-8";
            }
            // 東急
            else if (mBaseURL.contains("https://tokyu.bus-location.jp/blsys/")) {
                PAGE_ENCODING = "UTF-8";
            }
            // 小湊バス
            else if (mBaseURL.contains("https://kominato-bus.bus-navigation.jp/wgsys/wgp/")) {
                PAGE_ENCODING = "UTF-8";
            }
            // 八戸
            else if (mBaseURL.contains("https://city-hachinohe.bus-navigation.jp/wgsys/wgp/")) {
                PAGE_ENCODING = "UTF-8";
            }
            else if(mBaseURL.contains("https://transitbus.bus-navigation.jp/wgsys/wgp/")) {
                PAGE_ENCODING = "UTF-8";
            }
            // 仙台
            else if(mBaseURL.contains("https://www.dokobasu.kotsu.city.sendai.jp/wgsys/wgp/")) {
                PAGE_ENCODING = "UTF-8";
            }
            // 江ノ電
            else if(mBaseURL.contains("https://enoden-bus.bus-navigation.jp/wgsys/wgp/")) {
                PAGE_ENCODING = "UTF-8";
            }
            // 西武
            else if(mBaseURL.contains("https://seibu.bus-navigation.jp/wgsys/wgp/")) {
                PAGE_ENCODING = "UTF-8";
            }
            // 関東
            else if(mBaseURL.contains("https://kantobus.bus-navigation.jp/wgsys/wgp/")) {
                PAGE_ENCODING = "UTF-8";
            }
            // 横浜市営バス
            else if(mBaseURL.contains("http://navi.hamabus.city.yokohama.lg.jp")) {
                PAGE_ENCODING = "UTF-8";
            }
            // 伊豆箱根
            else if(mBaseURL.contains("https://izuhakone.bus-navigation.jp/wgsys/wgp/")) {
                PAGE_ENCODING = "UTF-8";
            }
            // あいづ
            else if(mBaseURL.contains("https://aizubus.bus-navigation.jp/wgsys/wgp/")) {
                PAGE_ENCODING = "UTF-8";
            }
            else if(mBaseURL.contains("https://hakobus.bus-navigation.jp/wgsys/wgp/")) {
                PAGE_ENCODING = "UTF-8";
            }
            // 関東バス
            else if(mBaseURL.contains("https://kanto-bus.bus-navigation.jp/wgsys/wgp/")) {
                PAGE_ENCODING = "UTF-8";
            }
            else if(mBaseURL.contains("https://rinkobus.bus-navigation.jp/wgsys/wgp/")) {
                PAGE_ENCODING = "UTF-8";
            }
            else if(mBaseURL.contains("https://kcbn.bus-navigation.jp/wgsys/wgp/")) {
                PAGE_ENCODING = "UTF-8";
            }
            // 小田急
            else if(mBaseURL.contains("https://odakyu.bus-navigation.jp/wgsys/wgp/")) {
                PAGE_ENCODING = "UTF-8";
            }

            // HTMLを取得する
            html = MyUtil.getURL(params[0] + params[1], PAGE_ENCODING);
            // HTMLの解析を行う
            // 西武
            if (mBaseURL.contains("https://seibu.bus-navigation.jp/wgsys/wgp/")) {
                // The fetched page is params[0] with params[1] appended, so callers pass two
                // strings; a missing second element throws inside the try and takes the error
                // path. Dispatch stops at the first host the base URL contains, most hosts share
                // the heading-based parser, and a URL matching none falls through to parseHTML.
                adapter = parseHTML_SOTETSU(html);
            }
            else if (mBaseURL.contains("https://sotetsu-bus.bus-navigation.jp/wgsys/wgp/")) {
                adapter = parseHTML_SOTETSU(html);
            }
            else if (mBaseURL.contains("https://toyo-bus.bus-navigation.jp/wgsys/wgp/")) {
                adapter = parseHTML_SOTETSU(html);
            }
            else if (mBaseURL.contains("https://yamakobus.bus-navigation.jp/wgsys/wgp/")) {
                adapter = parseHTML_SOTETSU(html);
            }
            // 八戸
            else if (mBaseURL.contains("https://city-hachinohe.bus-navigation.jp/wgsys/wgp/")) {
                adapter = parseHTML_SOTETSU(html);
            }
            // 小湊バス
            else if (mBaseURL.contains("https://kominato-bus.bus-navigation.jp/wgsys/wgp/")) {
                adapter = parseHTML_SOTETSU(html);
            }
            else if (mBaseURL.contains("https://transitbus.bus-navigation.jp/wgsys/wgp/")) {
                adapter = parseHTML_SOTETSU(html);
            }
            // 仙台
            else if (mBaseURL.contains("https://www.dokobasu.kotsu.city.sendai.jp/wgsys/wgp/")) {
                adapter = parseHTML_SOTETSU(html);
            }
            // 江ノ電
            else if (mBaseURL.contains("https://enoden-bus.bus-navigation.jp/wgsys/wgp/")) {
                adapter = parseHTML_SOTETSU(html);
            }
            // 関東
            else if (mBaseURL.contains("https://kantobus.bus-navigation.jp/wgsys/wgp/")) {
                adapter = parseHTML_SOTETSU(html);
            }
            // 関東バス
            else if (mBaseURL.contains("https://kanto-bus.bus-navigation.jp/wgsys/wgp/")) {
                adapter = parseHTML_SOTETSU(html);
            }
            // 小田急
            else if (mBaseURL.contains("https://odakyu.bus-navigation.jp/wgsys/wgp/")) {
                adapter = parseHTML_SOTETSU(html);
            }
            // 国際興業バス
            else if (mBaseURL.contains("http://www.kokusaibus.com/blsys/")) {
                // This host gets the syllableLinkProc anchor parser; since its URL is not in the
                // charset chain, the page and the encoded keywords use Shift_JIS.
                adapter = parseHTML_RINKO(html);
            }
            else if (mBaseURL.contains("https://kcbn.bus-navigation.jp/wgsys/wgp/")) {
                adapter = parseHTML_SOTETSU(html);
            }
            else if (mBaseURL.contains("https://rinkobus.bus-navigation.jp/wgsys/wgp/")) {
                adapter = parseHTML_SOTETSU(html);
            }
            // 西東京
            else if (mBaseURL.contains("http://www.ntbloc.com/blsys/")) {
                // This host gets the parser that takes the keyword from the syllableLinkProc
                // argument rather than from the visible anchor text.
                adapter = parseHTML_NISHITOKYO(html);
            }
            // 大分
            else if(mBaseURL.contains("http://www.busloca-oita.com/blsys/")) {
                // Here parseHTML_ODAKYU handles the page, selecting anchors that contain
                // syllableLinkProc and building loca? links; the page is read as Shift_JIS.
                adapter = parseHTML_ODAKYU(html);
            }
            // 東急
            else if(mBaseURL.contains("https://tokyu.bus-location.jp/blsys/")) {
                adapter = parseHTML_TOKYU(html);

            }
            // スカイバス
            else if (mBaseURL.contains("http://bus-vision.jp/skbus/view/pc/")) {
                // Both bus-vision hosts share one parser, which builds Ajax request links from
                // span ids instead of page links.
                adapter = parseHTML_BusVision(html);
            }
            // たちかわバス
            else if (mBaseURL.contains("http://bus-vision.jp/tachikawabus/view/pc/")) {
                adapter = parseHTML_BusVision(html);
            }
            // 横浜市
            else if (mBaseURL.contains("http://navi.hamabus.city.yokohama.lg.jp")) {
                adapter = parseHTML_YOKOHAMA(html);
            }
            // 伊豆箱根
            else if (mBaseURL.contains("https://izuhakone.bus-navigation.jp/wgsys/wgp/")) {
                adapter = parseHTML_SOTETSU(html);
            }
            // あいづ
            else if (mBaseURL.contains("https://aizubus.bus-navigation.jp/wgsys/wgp/")) {
                adapter = parseHTML_SOTETSU(html);
            }
            else if (mBaseURL.contains("https://hakobus.bus-navigation.jp/wgsys/wgp/")) {
                adapter = parseHTML_SOTETSU(html);
            }
            // その他
            else {
                // Fallback for any other base URL: only anchors mentioning DspStopList become
                // entries.
                adapter = parseHTML(html);
            }
        } catch (Exception e) {
            // Any exception from fetching or parsing lands here, including one from a null base
            // URL. The result becomes null and onPostExecute shows errorMessage instead of setting
            // the list; items a parser added to mAdapter before the throw stay in it.
            e.printStackTrace();
            errorOccured = true;
            errorMessage = e.toString();
            adapter = null;
        }

        // On success this is the constructor's adapter, already sorted by the parser.
        return adapter;
    }

    /**
     * onPostExecute
     *
     * @param adapter adapter
     */
    protected void onPostExecute(LinkListAdapter adapter) {
        // ダイアログを閉じる
        mProgressDialog.dismiss();
        // エラーが発生していない場合
        if ( ! errorOccured ) {
            // 取得データ数が０の場合、メッセージを表示する
            if (mEmptyText != "") {
                // A message a parser left in mEmptyText is given to the activity before the
                // adapter is set, so the empty list can show it, for example the site's own notice
                // text when no headings were found.
                mActivity.setEmptyText(mEmptyText);
            }
            // 取得データをセットする
            mActivity.setListAdapter(adapter);
            // 種別を設定する
            mActivity.setType(GetNameActivity.TYPE_50ON);
        } else {
            // ダイアログを表示する
            if (! mActivity.isFinishing()) {
                // The dialog is skipped while the activity is finishing, so nothing is attached to
                // a closing window. The text is a fixed prefix followed by the exception's
                // toString, i.e. its class name and message.
                MyUtil.showDialog("情報を取得できませんでした。\n" + errorMessage, mActivity);
            }
        }
    }

    // 50音リンクを取得する
    private LinkListAdapter parseHTML(String html) throws Exception {
        // 正規表現でリンク文字列だけを取得する
        Pattern p = Pattern.compile("<a .*?</a>", Pattern.CASE_INSENSITIVE);
        // Without DOTALL, an anchor whose tag or text spans a line break is not matched; the lazy
        // .*? stops at the first </a>, so each match covers a single anchor.
        Matcher m = p.matcher(html);
        while (m.find()) {
            // リンク文字列を取得
            String link = m.group();
            // DspStopListを含む場合
            if (link.contains("DspStopList")) {
                // 文字列を取得
                String name = link.replaceAll("<.+?>", "");
                // ｈｒｅｆ文字列の取得する
                String href = "DepArr50StopList.asp?KeyWord=" + URLEncoder.encode(name, PAGE_ENCODING) + "&CtrlID=1&styleFlg=stop";
                // The name is the anchor text with every tag stripped, URL-encoded in the page
                // charset for KeyWord; for example, "あ" under Shift_JIS becomes "%82%A0", giving
                // the relative link DepArr50StopList.asp?KeyWord=%82%A0&CtrlID=1&styleFlg=stop.
                ItemLink item = new ItemLink(name, href);
                // アダプタに追加する
                mAdapter.add(item);
            }
        }
        // アダプタのアイテムをソートする
        mAdapter.sort(new Comparator<ItemLink>() {
            // String.compareTo orders by UTF-16 code unit, so hiragana such as あ (U+3042), か
            // (U+304B) and さ (U+3055) come out in table order. The sort covers everything in the
            // adapter, including items that were there before this call.
            public int compare(ItemLink l1, ItemLink l2) {
                return l1.getName().compareTo(l2.getName());
            }
        });
        // 戻り値を返す
        return mAdapter;
    }

    /**
     * Same anchor scan as parseHTML, but anchors containing syllableLinkProc are selected, and the
     * stripped text goes into KWD with SCT=1 and an empty LCK.
     */
    private LinkListAdapter parseHTML_ODAKYU(String html) throws Exception {
        // 正規表現でリンク文字列だけを取得する
        Pattern p = Pattern.compile("<a .*?</a>", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(html);
        while (m.find()) {
            // リンク文字列を取得
            String link = m.group();
            // syllableLinkProcを含む場合
            if (link.contains("syllableLinkProc")) {
                // 文字列を取得
                String name = link.replaceAll("<.+?>", "");
                // ｈｒｅｆ文字列の取得する
                String href = "loca?VID=sss&EID=sl&SCT=1&RID=1&KWD=" + URLEncoder.encode(name, PAGE_ENCODING) + "&LCK=";
                // For example, an anchor showing か under Shift_JIS yields
                // loca?VID=sss&EID=sl&SCT=1&RID=1&KWD=%82%A9&LCK=.
                ItemLink item = new ItemLink(name, href);
                // アダプタに追加する
                mAdapter.add(item);
            }
        }
        // アダプタのアイテムをソートする
        mAdapter.sort(new Comparator<ItemLink>() {
            public int compare(ItemLink l1, ItemLink l2) {
                return l1.getName().compareTo(l2.getName());
            }
        });
        // 戻り値を返す
        return mAdapter;
    }

    // 関東
    private LinkListAdapter parseHTML_KANTO(String html) throws Exception {

        // データが取得できていない場合
        if (html.length() == 0) {
            // An empty page is not parsed: the retry message goes to mEmptyText and the adapter is
            // returned unchanged, which onPostExecute treats as a success with an empty-view
            // message.
            mEmptyText = "データを取得できませんでした。\n"
                    + "しばらくしてからもう一度やり直してください。";
            return mAdapter;
        }

        // <div class="errorTxt">*****<br>*****<br>*****</div>
        // 正規表現
        String errMessage = "";
        // DOTALL lets the error block span lines; only the first errorTxt div is read.
        Pattern p = Pattern.compile("<div class=\"errorTxt\">(.+?)</div>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(html);
        if (m.find()) {
            // <div class="errorTxt">*****<br>*****<br>*****</div>
            errMessage = m.group(1);
            // *****<br>*****<br>*****
            p = Pattern.compile("\n", Pattern.DOTALL);
            m = p.matcher(errMessage);
            // The order matters: raw newlines are dropped first so that only <br> tags become line
            // breaks, and then the remaining tags are removed; for example, "A\n<br><b>B</b>" ends
            // as "A\nB".
            errMessage = m.replaceAll("");
            // *****\n*****\n*****
            p = Pattern.compile("<br>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            m = p.matcher(errMessage);
            errMessage = m.replaceAll("\n");
            // *****\n*****\n*****
            p = Pattern.compile("<.+?>", Pattern.DOTALL);
            m = p.matcher(errMessage);
            // After tag removal, the text is trimmed of leading and trailing whitespace, including
            // the full-width space that \s does not match.
            errMessage = m.replaceAll("");
            // 先頭の空文字列を削除する
            errMessage = errMessage.replaceAll("^[\\s　]*","");
            // 後方の空文字列を削除する
            errMessage = errMessage.replaceAll("[\\s　]*$","");

        }

        // 正規表現でリンク文字列だけを取得する
        p = Pattern.compile("<a .*?</a>", Pattern.CASE_INSENSITIVE);
        // Anchors containing syllableLinkProc become navi? links whose KWD is the visible text
        // encoded in the page charset.
        m = p.matcher(html);
        while (m.find()) {
            // リンク文字列を取得
            String link = m.group();
            // syllableLinkProcを含む場合
            if (link.contains("syllableLinkProc")) {
                // 文字列を取得
                String name = link.replaceAll("<.+?>", "");
                // ｈｒｅｆ文字列の取得する
                String href = "navi?VID=sss&EID=sl&RID=1&KWD=" + URLEncoder.encode(name, PAGE_ENCODING) + "&LCK=";
                ItemLink item = new ItemLink(name, href);
                // アダプタに追加する
                mAdapter.add(item);
            }

        }
        // アダプタのアイテムをソートする
        mAdapter.sort(new Comparator<ItemLink>() {
            public int compare(ItemLink l1, ItemLink l2) {
                return l1.getName().compareTo(l2.getName());
            }
        });

        // 中身が0件の場合
        if (mAdapter.getCount() < 1) {
            // The site's error text is used only when the adapter is still empty after parsing; it
            // stays "" when no errorTxt div was found.
            mEmptyText = errMessage;
        }

        // 戻り値を返す
        return mAdapter;
    }

    // 国際興業バス
    private LinkListAdapter parseHTML_KOKUSAI(String html) throws Exception {
        // 正規表現でリンク文字列だけを取得する
        Pattern p = Pattern.compile("<a .*?</a>", Pattern.CASE_INSENSITIVE);
        // Same selection as parseHTML (DspStopList anchors), but the href ends with &PoleKey=0
        // instead of a styleFlg parameter.
        Matcher m = p.matcher(html);
        while (m.find()) {
            // リンク文字列を取得
            String link = m.group();
            // DspStopListを含む場合
            if (link.contains("DspStopList")) {
                // 文字列を取得
                String name = link.replaceAll("<.+?>", "");
                // ｈｒｅｆ文字列の取得する
                String href = "DepArr50StopList.asp?KeyWord=" + URLEncoder.encode(name, PAGE_ENCODING) + "&CtrlID=1&PoleKey=0";
                ItemLink item = new ItemLink(name, href);
                // アダプタに追加する
                mAdapter.add(item);
            }
        }
        // アダプタのアイテムをソートする
        mAdapter.sort(new Comparator<ItemLink>() {
            public int compare(ItemLink l1, ItemLink l2) {
                return l1.getName().compareTo(l2.getName());
            }
        });
        // 戻り値を返す
        return mAdapter;
    }

    // 川崎市
    private LinkListAdapter parseHTML_KAWASAKI(String html) throws Exception {
        // 正規表現でリンク文字列だけを取得する
        Pattern p = Pattern.compile("<a .*?</a>", Pattern.CASE_INSENSITIVE);
        // Same as parseHTML except for the final styleFlg=pole parameter.
        Matcher m = p.matcher(html);
        while (m.find()) {
            // リンク文字列を取得
            String link = m.group();
            // DspStopListを含む場合
            if (link.contains("DspStopList")) {
                // 文字列を取得
                String name = link.replaceAll("<.+?>", "");
                // ｈｒｅｆ文字列の取得する
                String href = "DepArr50StopList.asp?KeyWord=" + URLEncoder.encode(name, PAGE_ENCODING) + "&CtrlID=1&styleFlg=pole";
                ItemLink item = new ItemLink(name, href);
                // アダプタに追加する
                mAdapter.add(item);
            }
        }
        // アダプタのアイテムをソートする
        mAdapter.sort(new Comparator<ItemLink>() {
            public int compare(ItemLink l1, ItemLink l2) {
                return l1.getName().compareTo(l2.getName());
            }
        });
        // 戻り値を返す
        return mAdapter;
    }

    // 京成
    // <a href="javascript:void(0);" onclick="return syllableLinkProc('知る', 0, 0);" >ちる</a>
    private LinkListAdapter parseHTML_KEISEI(String html) throws Exception {
        // 正規表現でリンク文字列だけを取得する
        Pattern p = Pattern.compile("<a href=\"javascript:void\\(0\\);\" onclick=\"return syllableLinkProc.+?>(.+?)</a>", Pattern.CASE_INSENSITIVE);
        // The pattern requires the exact attribute order and spacing of the sample anchor above.
        // Group 1 is the visible text (ちる in the sample), not the syllableLinkProc argument, and
        // that text becomes both the name and KWD.
        Matcher m = p.matcher(html);
        while (m.find()) {
            // リンク文字列を取得
            String link = m.group();
            // 文字列を取得
            String name = m.group(1);
            // ｈｒｅｆ文字列の取得する
            String href = "loca?VID=sss&EID=sl&RID=1&KWD=" + URLEncoder.encode(name, PAGE_ENCODING) + "&LCK=&SAR=0";
            // The href ends with an empty LCK and SAR=0.
            ItemLink item = new ItemLink(name, href);
            // アダプタに追加する
            mAdapter.add(item);
        }
        // アダプタのアイテムをソートする
        mAdapter.sort(new Comparator<ItemLink>() {
            public int compare(ItemLink l1, ItemLink l2) {
                return l1.getName().compareTo(l2.getName());
            }
        });
        // 戻り値を返す
        return mAdapter;
    }

    // 立交パターン1
    //  <a href=\"javascript:void(0);\" onclick=\"return syllableLinkProc('知る', 0, 0);\" >ちる</a>
    private LinkListAdapter parseHTML_RINKO(String html) throws Exception {

        // データが取得できていない場合
        if (html.length() == 0) {
            // An empty page short-circuits with the retry message, as in the other parsers that
            // check it.
            mEmptyText = "データを取得できませんでした。\n"
                    + "しばらくしてからもう一度やり直してください。";
            return mAdapter;
        }

        // 正規表現でリンク文字列だけを取得する
        Pattern p = Pattern.compile("<a href=\"javascript:void\\(0\\);\" onclick=\"return syllableLinkProc.+?>(.+?)</a>", Pattern.CASE_INSENSITIVE);
        // Same anchor shape as parseHTML_KEISEI; only the visible text is captured, and it is used
        // for the name and KWD.
        Matcher m = p.matcher(html);
        while (m.find()) {
            // リンク文字列を取得
            String link = m.group();
            // 文字列を取得
            String name = m.group(1);
            // ｈｒｅｆ文字列の取得する
            String href;
            // 立交パターン1
            if (mBaseURL.contains("https://rinkobus.bus-navigation.jp/wgsys/wgp/")) {
                // The query tail depends on the base URL: a URL containing the host tested here
                // ends with an empty LCK, and any other ends with SMK=0.
                href = "loca?VID=sss&EID=sl&RID=1&KWD=" + URLEncoder.encode(name, PAGE_ENCODING) + "&LCK=";
            } else {
                href = "loca?VID=sss&EID=sl&RID=1&KWD=" + URLEncoder.encode(name, PAGE_ENCODING) + "&SMK=0";
            }
            ItemLink item = new ItemLink(name, href);
            // アダプタに追加する
            mAdapter.add(item);
        }
        // アダプタのアイテムをソートする
        mAdapter.sort(new Comparator<ItemLink>() {
            public int compare(ItemLink l1, ItemLink l2) {
                return l1.getName().compareTo(l2.getName());
            }
        });
        // 戻り値を返す
        return mAdapter;
    }

    // 西東京
    // パターン2
    private LinkListAdapter parseHTML_NISHITOKYO(String html) throws Exception {

        // データが取得できていない場合
        if (html.length() == 0) {
            mEmptyText = "データを取得できませんでした。\n"
                    + "しばらくしてからもう一度やり直してください。";
            return mAdapter;
        }

        // 正規表現でリンク文字列だけを取得する
        Pattern p = Pattern.compile("<a href=\"javascript:void\\(0\\);\" onclick=\"return syllableLinkProc\\('(.+?)'\\);.+?>(.+?)</a>", Pattern.CASE_INSENSITIVE);
        // The single-quoted syllableLinkProc argument must be followed directly by "');". Group 1
        // goes into KWD, and group 2, the visible text, is what is shown; for example,
        // syllableLinkProc('か');">か</a> gives key か and name か.
        Matcher m = p.matcher(html);
        String key;
        String name;
        while (m.find()) {
            // リンク文字列を取得
            String link = m.group();
            // 文字列を取得
            key = m.group(1);
            name = m.group(2);
            // ｈｒｅｆ文字列の取得する
            String href = "loca?VID=sss&EID=sl&SCT=1&RID=1&KWD=" + URLEncoder.encode(key, PAGE_ENCODING) + "&LCK=";
            // Entries are sorted by the displayed name, not by the key sent in KWD.
            ItemLink item = new ItemLink(name, href);
            // アダプタに追加する
            mAdapter.add(item);
        }
        // アダプタのアイテムをソートする
        mAdapter.sort(new Comparator<ItemLink>() {
            public int compare(ItemLink l1, ItemLink l2) {
                return l1.getName().compareTo(l2.getName());
            }
        });
        // 戻り値を返す
        return mAdapter;
    }

    // 八戸
    // パターン3
    // linkProc('sl', ...) のリンク  -->  "loca?VID=sss&EID=sl&SDK=0&RID=1&KWD=ち"に飛ぶ
    private LinkListAdapter parseHTML_HACHINOHE(String html) throws Exception {
        // 正規表現でリンク文字列だけを取得する
        Pattern p = Pattern.compile("<a .*?</a>", Pattern.CASE_INSENSITIVE);
        // Selects anchors whose text contains linkProc('sl', and uses their tag-stripped text as
        // KWD.
        Matcher m = p.matcher(html);
        while (m.find()) {
            // リンク文字列を取得
            String link = m.group();
            // linkProc('sl',を含む場合
            if (link.contains("linkProc('sl',")) {
                // 文字列を取得
                String name = link.replaceAll("<.+?>", "");
                // ｈｒｅｆ文字列の取得する
                String href = "loca?VID=sss&EID=sl&SDK=0&RID=1&KWD=" + URLEncoder.encode(name, PAGE_ENCODING);
                // Unlike the loca? links in the other parsers, nothing follows KWD in this href.
                ItemLink item = new ItemLink(name, href);
                // アダプタに追加する
                mAdapter.add(item);
            }
        }
        // アダプタのアイテムをソートする
        mAdapter.sort(new Comparator<ItemLink>() {
            public int compare(ItemLink l1, ItemLink l2) {
                return l1.getName().compareTo(l2.getName());
            }
        });
        // 戻り値を返す
        return mAdapter;
    }

    // 東急
    // パターン4
    // <a href="javascript:void(0);" onclick="return syllableLinkProc(this.value,0,'1');">あ</a>
    private LinkListAdapter parseHTML_TOKYU(String html) throws Exception {

        // データが取得できていない場合
        if (html.length() == 0) {
            mEmptyText = "データを取得できませんでした。\n"
                    + "しばらくしてからもう一度やり直してください。";
            return mAdapter;
        }

        // 正規表現でリンク文字列だけを取得する
        Pattern p = Pattern.compile("onclick=\"return syllableLinkProc.+?>(.+?)</a>", Pattern.CASE_INSENSITIVE);
        // Matching starts at the onclick attribute rather than at <a, so attributes before it are
        // not constrained; group 1 is the text between the tag's closing > and </a>.
        Matcher m = p.matcher(html);
        while (m.find()) {
            // リンク文字列を取得
            String link = m.group();
            // 文字列を取得
            String name = m.group(1);
            // ｈｒｅｆ文字列の取得する
            String href = "navi?VID=sss&EID=sl&RID=1&KWD=" + URLEncoder.encode(name, PAGE_ENCODING) + "&PRM=";
            // The visible text becomes KWD in a navi? link with an empty PRM parameter.
            ItemLink item = new ItemLink(name, href);
            // アダプタに追加する
            mAdapter.add(item);
        }
        // アダプタのアイテムをソートする
        mAdapter.sort(new Comparator<ItemLink>() {
            public int compare(ItemLink l1, ItemLink l2) {
                return l1.getName().compareTo(l2.getName());
            }
        });
        // 戻り値を返す
        return mAdapter;
    }

    // bus-navigation 系
    // <div class="heading1 ...">あ<...  の見出し文字を50音のキーとして取得する
    private LinkListAdapter parseHTML_SOTETSU(String html) throws Exception {

        // データが取得できていない場合
        if (html.length() == 0) {
            // An empty page short-circuits with the retry message and no parsing.
            mEmptyText = "データを取得できませんでした。\n"
                    + "しばらくしてからもう一度やり直してください。";
            return mAdapter;
        }

        // <div class="info_message" style="display:block;">*****<br>*****<br>*****</div>
        String errMessage = "";
        // 正規表現
        Pattern p = Pattern.compile("<div class=\"info_message\".*?>(.+?)</div>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        // The .*? skips attributes such as style, and DOTALL lets the message span lines; only the
        // first info_message div is used.
        Matcher m = p.matcher(html);
        if (m.find()) {
            // <div class="info_message" style="display:block;">*****<br>*****<br>*****</div>
            errMessage = m.group(1);
            // *****<br>*****<br>*****
            p = Pattern.compile("\n", Pattern.DOTALL);
            m = p.matcher(errMessage);
            // Cleanup runs in the same order as in parseHTML_KANTO: drop raw newlines, turn <br>
            // into line breaks, strip tags, then trim ASCII and full-width spaces.
            errMessage = m.replaceAll("");
            // *****\n*****\n*****
            p = Pattern.compile("<br>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            m = p.matcher(errMessage);
            errMessage = m.replaceAll("\n");
            // *****\n*****\n*****
            p = Pattern.compile("<.+?>", Pattern.DOTALL);
            m = p.matcher(errMessage);
            errMessage = m.replaceAll("");
            // 先頭の空文字列を削除する
            errMessage = errMessage.replaceAll("^[\\s　]*", "");
            // 後方の空文字列を削除する
            errMessage = errMessage.replaceAll("[\\s　]*$", "");

        }

        // 正規表現でリンク文字列だけを取得する
        p = Pattern.compile("<div class=\"heading1.+?>(.+?)<", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        // Each div whose class starts with heading1 yields one entry. .+? consumes the rest of the
        // tag up to its first >, and group 1 is the text from there to the next <; for example,
        // <div class="heading1 x">  あ <span> trims to "あ".
        m = p.matcher(html);
        while (m.find()) {
            // 文字列を取得
            String key = m.group(1);
            // 先頭の空文字列を削除する
            key = key.replaceAll("^[\\s　]*", "");
            // 後方の空文字列を削除する
            key = key.replaceAll("[\\s　]*$", "");
            // ｈｒｅｆ文字列の取得する
            String href = "fiftySound.htm?tabName=50SoundsTab&selectedLandmarkCatCd=&selectfiftySoundCharacter=" + URLEncoder.encode(key, PAGE_ENCODING) + "&from=&fromType=&to=&toType=&locale=ja&fromlat=&fromlng=&tolat=&tolng=&fromSignpoleKey=&routeLayoutCd=&bsid=&fromBusStopCd=&toBusStopCd=&mapFlag=false&existYn=N";
            // The heading text is both the displayed name and selectfiftySoundCharacter, encoded
            // in the page charset, and every other query field is left empty; in UTF-8, あ becomes
            // %E3%81%82.
            ItemLink item = new ItemLink(key, href);
            // アダプタに追加する
            mAdapter.add(item);
        }
        // アダプタのアイテムをソートする
        mAdapter.sort(new Comparator<ItemLink>() {
            public int compare(ItemLink l1, ItemLink l2) {
                return l1.getName().compareTo(l2.getName());
            }
        });

        // 中身が0件の場合
        if (mAdapter.getCount() < 1) {
            // The site's info message is used only when nothing was added; it stays "" if no
            // info_message div existed.
            mEmptyText = errMessage;
        }

        // 戻り値を返す
        return mAdapter;
    }

    // スカイバス または たちかわバス
    // <td id="onItemCell" rowspan="1" class="buttonAri"><span id="array0_Item0_SPAN1">あ</span></td>
    // --> 上記「ｓｐａｎ」の id と文字を読む。
    private LinkListAdapter parseHTML_BusVision(String html) throws Exception {

        // データが取得できていない場合
        if (html.length() == 0) {
            mEmptyText = "データを取得できませんでした。\n"
                    + "しばらくしてからもう一度やり直してください。";
            return mAdapter;
        }

        // 時間文字列(時分秒を含む)の取得を行う
        String timeText = "";
        // timeText is built once and shared by every link. It is encoded twice: the first pass
        // turns spaces into + (then replaced by %20) and ':' into %3A, and the second turns each %
        // into %25, so a space ends as %2520 and a zone like +0900 as %252B0900. Any failure
        // leaves timeText as "", so the links end with time=.
        try{
            Date date = new Date();
            String datatimeForm = "EEE MMM dd yyyy HH:mm:ss 'GMT'Z";
            // SimpleDateFormat uses the device's default locale here, so weekday and month names
            // follow that locale.
            SimpleDateFormat sdf = new SimpleDateFormat(datatimeForm);
            // 文字列を取得する
            timeText = sdf.format(date);
            // エンコードする
            timeText = URLEncoder.encode(timeText, PAGE_ENCODING);
            // 「+」を「%20」に置き換えます。
            timeText = timeText.replaceAll("\\+", "%20");
            // もう一度エンコードする
            timeText = URLEncoder.encode(timeText, PAGE_ENCODING);
        }catch(Exception e){
            // 何もしない
        }

        // Group 1 is the span id and group 2 its text; the id is put unencoded into both the 0 and
        // AjaxParam0 parameters.
        Pattern p = Pattern.compile("<td id=\"onItemCell\" rowspan=\"1\" class=\"buttonAri\"><span id=\"(.+?)\">(.+?)</span></td>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(html);
        int i = 0;
        while (m.find()) {
            // i0_Item1_SPAN1
            String key = m.group(1);
            // あ
            String name = m.group(2);
            // ｈｒｅｆ文字列の取得する
            String href = "teeda.ajax?0=" + key + "&AjaxParam0=" + key + "&component=pc_searchStopPage&action=ajaxGetOncodeSelectList&time=" + timeText;
            ItemLink item = new ItemLink(name, href);
            // アダプタに追加する
            mAdapter.add(item);
            // i counts matches from this page only, so the empty message depends on this parse and
            // not on items already in the adapter.
            i++;
        }
        // アダプタのアイテムをソートする
        mAdapter.sort(new Comparator<ItemLink>() {
            public int compare(ItemLink l1, ItemLink l2) {
                return l1.getName().compareTo(l2.getName());
            }
        });

        // 中身が0件の場合
        if (i < 1) {
            // Set only when no onItemCell span matched on this page.
            mEmptyText = "情報を取得できませんでした。";
        }

        return mAdapter;
    }

    // 横浜市営バス
    private LinkListAdapter parseHTML_YOKOHAMA(String html) throws Exception {

        // データが取得できていない場合
        if (html.length() == 0) {
            mEmptyText = "データを取得できませんでした。\n"
                    + "しばらくしてからもう一度やり直してください。";
            return mAdapter;
        }

        // ＵＲＬ末尾の「_=」に付ける時刻(秒)
        long time = System.currentTimeMillis() /1000;

        // onclick="modalCtl.searchInitial('6','station.busstop');"
        // ERROR-----------
        // <div class="initial-container"><div class=""></div></div>
        // <p>情報を取得できませんでした。</p>
        // 正常-------------
        // <div class="initial-container"><div class="initial-box">あ行</div></div>
        // <div class="initial-container"><div class="initial-box">が行</div></div>
        // -----------------

        Pattern p = Pattern.compile("onclick=\"modalCtl.searchInitial\\('(.+?)'" + "," + "'.+?'\\);\">.+?<div class=\"initial-container\"><div class=\"initial-box\">(.+?)</div>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        // With DOTALL, the lazy .+? spans from each searchInitial call to the nearest initial-box
        // div. The error layout has an empty-class div, so it produces no match; for example,
        // searchInitial('6','station.busstop') followed by a box reading あ行 gives key 6 and name
        // あ行.
        Matcher m = p.matcher(html);
        int i = 0;
        while (m.find()) {
            // リンク文字列を取得
            // 4
            String key = m.group(1);
            // ア行
            String name = m.group(2);
            // 先頭の空文字列を削除する
            name = name.replaceAll("^[\\s　]*", "");
            // 後方の空文字列を削除する
            name = name.replaceAll("[\\s　]*$", "");
            // ｈｒｅｆ文字列の取得する
            String href = "/koutuu/pc/map/BusStopSearch/searchByInitial?cNo="+ key +"&offset=0&limit=100&nodeType=station.busstop&_=" + time;
            // The href is a host-absolute path with cNo set to the captured code, and every entry
            // shares the same _= value, the current epoch time in seconds.
            ItemLink item = new ItemLink(name, href);
            // アダプタに追加する
            mAdapter.add(item);
            i++;
        }

        // アダプタのアイテムをソートする
        mAdapter.sort(new Comparator<ItemLink>() {
            public int compare(ItemLink l1, ItemLink l2) {
                return l1.getName().compareTo(l2.getName());
            }
        });

        if (i < 1) {
            // Reached when no initial-box matched on this page, such as the error layout.
            mEmptyText = "情報を取得できませんでした。";
        }

        return mAdapter;
    }


}
