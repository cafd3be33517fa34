/*
 * Downloads one bus approach-status page on a worker thread, scrapes it with a regex parser chosen
 * from substrings of its URL, and fills a StatusListAdapter supplied by the caller with ItemStatus
 * rows. onPreExecute shows a cancelable progress dialog. doInBackground fixes the page encoding,
 * times the download through MyUtil.getURL and hands the page to one parseHTML_* method.
 * onPostExecute passes the adapter and the header texts to the StatusListActivity. Parsers report
 * everything except the rows through the shared fields presentTime, busStopName, mEmptyText and
 * mEmptyTextHref; these start as the empty literal and reach the activity only once they hold
 * something else. The nested comparators sort rows by predicted time or waiting minutes, counting
 * hours 00 to 03 as 24 to 27 so buses after midnight sort after late-evening ones.
 */
package jp.gr.java_conf.hatalab.blblib;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.gr.java_conf.hatalab.blb.StatusListActivity;

/**
 * The single execute() argument is the full page URL. The result handed to onPostExecute is the
 * adapter given to the constructor, filled in place, or null when the download or a parser threw.
 */
public class StatusListParserTask extends AsyncTask<String, Integer, StatusListAdapter> {
    /**
     * Receives every result in onPostExecute. It is also the context of the progress dialog and
     * the source of the app name that parseHTML_TOBUS checks before adding link rows.
     */
    private StatusListActivity mActivity = null;
    private ProgressDialog mProgressDialog = null;
    /**
     * Every parser appends to this same instance and returns it. Nothing here clears it first, so
     * rows already in it when the task starts stay in front of the new ones until a parser sorts
     * the whole list.
     */
    private StatusListAdapter mAdapter = null;
    /**
     * Fallback empty-list text for the KANACHU parsers when the page yields no rows and no
     * readable notice; it ends in four newlines.
     */
    private String KANACHU_NO_ITEM_MESSAGE = "該当する情報は現在ありません。\n\n\n\n";
    /**
     * Shift_JIS unless doInBackground recognises the URL as one of the UTF-8 sites. The same value
     * decodes the main download and the extra pages fetched by KantoError_OLD and
     * getTobusTimeFromTimeTable, and parseHTML_KAWASAKI uses it for URL-encoding.
     */
    private String PAGE_ENCODING = "Shift_JIS";
    /**
     * Header text for the list. It starts as the empty literal, and parsers compare it with ==
     * against "" to tell whether their time pattern matched; many then set "検索エラー". onPostExecute
     * forwards it only when it no longer holds that literal.
     */
    private String presentTime = "";
    /**
     * Stop name shown above the list. It is forwarded under the same empty-literal rule as
     * presentTime, so a parser that never sets it leaves the activity's previous value in place.
     */
    private String busStopName = "";
    /**
     * Text the activity shows when the list is empty. Many parsers build it with <br /> markup,
     * because onPostExecute passes it to setEmptyTextforHTML.
     */
    private String mEmptyText = "";
    /**
     * Link attached to the empty-list text. Many parsers also reuse it as the href of every row
     * they add.
     */
    private String mEmptyTextHref = "";
    /**
     * Set only in doInBackground's catch block. It makes onPostExecute show an error dialog
     * instead of handing over the list.
     */
    private boolean errorOccured = false;
    /**
     * Exception text for the error dialog and for reportStat; it stays null after a successful
     * run.
     */
    private String errorMessage;
    private int CONN_TIMEOUT = 29;
    private int READ_TIMEOUT = 29;
    /**
     * Download time in milliseconds, or the time until failure when the download itself threw;
     * sent to reportStat in onPostExecute.
     */
    private long mStatRespTime = 0;
    /**
     * Everything up to and including the last '/' of the URL. Dispatch tests it with contains(),
     * and several parsers prepend it to relative links or script-built page names.
     */
    private String mBaseURL;
    private String mTargetURL;

    /**
     * Only stores the activity and the adapter to fill; no UI or network work happens until
     * execute().
     */
    public StatusListParserTask(StatusListActivity a, StatusListAdapter sa) {
        mActivity = a;
        mAdapter = sa;
    }

    /**
     * Runs on the UI thread before doInBackground. Cancelling the dialog calls stopThisTask, so
     * the user can abort a slow download from the dialog itself.
     */
    @Override
    protected void onPreExecute() {
        // プログレスダイアログの設定
        mProgressDialog = new ProgressDialog(mActivity);
        mProgressDialog.setMessage("Now Loading...");
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                // ダイアログがキャンセルされたときの処理
                stopThisTask();
            }
        });
        // プログレスダイアログを表示
        mProgressDialog.show();
        // Cleared here so that errorOccured reflects only this run's doInBackground.
        errorOccured = false;
    }

    /**
     * cancel(true) also interrupts the worker thread, so a blocked download can stop early.
     * AsyncTask then calls onCancelled instead of onPostExecute.
     */
    void stopThisTask() {
        cancel(true);
    }

    /**
     * Runs instead of onPostExecute after a cancel. It only closes the dialog: setListAdapter,
     * taskFinished and reportStat are not reached on this path.
     */
    @Override
    protected void onCancelled() {
        // The dialog is still null if the task was cancelled before onPreExecute created it.
        if(mProgressDialog != null) mProgressDialog.cancel();
        super.onCancelled();
    }

    @Override
    // タスク本体
    protected StatusListAdapter doInBackground(String... params) {
        // lastIndexOf returns -1 when the URL has no '/', which gives an empty base. For a URL
        // ending in /dir/bus.htm?x=1 the base ends in /dir/; a '/' inside the query string would
        // move the cut to that point.
        int cutEnd = params[0].lastIndexOf('/');
        mBaseURL = params[0].substring(0,cutEnd +1);
        mTargetURL = params[0];

        long startRespTime = 0;
        long stopRespTime = 0;
        // Encoding choice, download and parsing all sit in one try. Any exception, including regex
        // or URL errors inside a parser, therefore ends in the error dialog rather than a crash of
        // the worker.
        try {
            // The charset is chosen before the download because MyUtil.getURL decodes with it.
            // Most tests look at mBaseURL; the last two look at the full URL because their markers
            // can sit in the file name or the query. Every listed branch sets UTF-8; any other URL
            // keeps Shift_JIS.
            if (mBaseURL.contains("https://sotetsu-bus.bus-navigation.jp/wgsys/wgp/")) {
                PAGE_ENCODING = "UTF-8";
            } else if (mBaseURL.contains("https://toyo-bus.bus-navigation.jp/wgsys/wgp/")) {
                PAGE_ENCODING = "UTF-8";
            } else if (mBaseURL.contains("https://yamakobus.bus-navigation.jp/wgsys/wgp/")) {
                PAGE_ENCODING = "UTF-8";
            } else if (mBaseURL.contains("https://tokyu.bus-location.jp/blsys/")) {
                PAGE_ENCODING = "UTF-8";
            } else if (mBaseURL.contains("http://tokyu.bus-location.jp/blsys/")) {
                PAGE_ENCODING = "UTF-8";
            } else if (mBaseURL.contains("https://kominato-bus.bus-navigation.jp/wgsys/wgp/")) {
                PAGE_ENCODING = "UTF-8";
            } else if (mBaseURL.contains("https://city-hachinohe.bus-navigation.jp/wgsys/wgp/")) {
                PAGE_ENCODING = "UTF-8";
            } else if (mBaseURL.contains("https://transfer.navitime.biz/keiseibus")) {
                PAGE_ENCODING = "UTF-8";
            } else if (mBaseURL.contains("https://transitbus.bus-navigation.jp/wgsys/wgp/")) {
                PAGE_ENCODING = "UTF-8";
            } else if (mBaseURL.contains("https://www.dokobasu.kotsu.city.sendai.jp/wgsys/wgp/")) {
                PAGE_ENCODING = "UTF-8";
            } else if (mBaseURL.contains("https://enoden-bus.bus-navigation.jp/wgsys/wgp/")) {
                PAGE_ENCODING = "UTF-8";
            } else if (mBaseURL.contains("https://seibu.bus-navigation.jp/wgsys/wgp/")) {
                PAGE_ENCODING = "UTF-8";
            } else if (mBaseURL.contains("https://kantobus.bus-navigation.jp/wgsys/wgp/")) {
                PAGE_ENCODING = "UTF-8";
            } else if (mBaseURL.contains("https://transfer.navitime.biz/seibubus-dia/smart/location/")) {
                PAGE_ENCODING = "UTF-8";
            } else if (mBaseURL.contains("http://navi.hamabus.city.yokohama.lg.jp")) {
                PAGE_ENCODING = "UTF-8";
            } else if (mBaseURL.contains("https://bus-vision.jp/skbus/view/")) {
                PAGE_ENCODING = "UTF-8";
            } else if (mBaseURL.contains("https://bus-vision.jp/tachikawabus/view/")) {
                PAGE_ENCODING = "UTF-8";
            } else if (mBaseURL.contains("https://izuhakone.bus-navigation.jp/wgsys/wgp/")) {
                PAGE_ENCODING = "UTF-8";
            } else if (mBaseURL.contains("https://aizubus.bus-navigation.jp/wgsys/wgp/")) {
                PAGE_ENCODING = "UTF-8";
            } else if (mBaseURL.contains("https://hakobus.bus-navigation.jp/wgsys/wgp/")) {
                PAGE_ENCODING = "UTF-8";
            } else if (mBaseURL.contains("https://kanto-bus.bus-navigation.jp/wgsys/wgp/")) {
                PAGE_ENCODING = "UTF-8";
            } else if (mBaseURL.contains("https://rinkobus.bus-navigation.jp/wgsys/wgp/")) {
                PAGE_ENCODING = "UTF-8";
            } else if (mBaseURL.contains("https://transfer.navitime.biz/bus-navi")) {
                PAGE_ENCODING = "UTF-8";
            } else if (mBaseURL.contains("https://kcbn.bus-navigation.jp/wgsys/wgp/")) {
                PAGE_ENCODING = "UTF-8";
            } else if (mBaseURL.contains("https://odakyu.bus-navigation.jp/wgsys/wgp/")) {
                PAGE_ENCODING = "UTF-8";
            } else if (mBaseURL.contains("https://www.tobu-bus.com/cmn/")) {
                PAGE_ENCODING = "UTF-8";
            } else if (mTargetURL.contains("https://transfer.navitime.biz/5931bus")) {
                PAGE_ENCODING = "UTF-8";
            } else if (mTargetURL.contains("custom_busloca")) {
                PAGE_ENCODING = "UTF-8";
            }


            // The timing covers only the download; parsing time is not included in mStatRespTime.
            startRespTime = System.currentTimeMillis();
            // Blocking network read on the worker thread. Its result is the whole page as one
            // String, decoded with PAGE_ENCODING, which is the only input every parser below
            // receives.
            String htmlSource = MyUtil.getURL(mTargetURL, PAGE_ENCODING);
            stopRespTime = System.currentTimeMillis();
            mStatRespTime = stopRespTime - startRespTime;

            // Dispatch is an if-else chain on substrings, so the first matching test wins and the
            // order matters whenever one marker could contain another. Hosts with no branch fall
            // through to the generic parseHTML at the end. Each branch returns the parser's
            // adapter directly.
            if (mBaseURL.contains("https://seibu.bus-navigation.jp/wgsys/wgp/")) {
                // This host goes to parseHTML_SOTETSU, while most other bus-navigation hosts go to
                // parseHTML_SOTETSU_202007 further down. The two expect different tables inside
                // each bus block and put the via text on different sides of the destination.
                return parseHTML_SOTETSU(htmlSource);
            } else if (mBaseURL.contains("https://kanto-bus.bus-navigation.jp/wgsys/wgp/")) {
                // parseHTML_KANTO2018 expects four tables per bus block and reads a platform row;
                // it sets no vehicle text.
                return parseHTML_KANTO2018(htmlSource);
            } else if (mBaseURL.contains("https://odakyu.bus-navigation.jp/wgsys/wgp/")) {
                // parseHTML_KAWASAKI2019 serves two hosts in this chain.
                return parseHTML_KAWASAKI2019(htmlSource);
            } else if (mBaseURL.contains("http://real.kanachu.jp/sp")) {
                // 神奈川中央交通の場合 スマフォページへのアクセス
                return parseHTML_KANACHU(htmlSource);
            } else if (mBaseURL.contains("http://real.kanachu.jp/pc/")) {
                // 神奈川中央交通の場合 PCページへのアクセス
                return parseHTML_KANACHU10(htmlSource);
            } else if (mBaseURL.contains("https://transfer.navitime.biz/5931bus")) {
                // parseHTML_KOKUSAI_NAVITIME reads each result item's info area rather than the
                // orvPane used by parseHTML_KEIO_NAVITIME.
                return parseHTML_KOKUSAI_NAVITIME(htmlSource);
            } else if (mBaseURL.contains("https://kcbn.bus-navigation.jp/wgsys/wgp/")) {
                return parseHTML_KAWASAKI2019(htmlSource);
            } else if (mBaseURL.contains("http://www.ntbloc.com/blsys/")) {
                // 西東京バスの場合
                return parseHTML_NISHITOKYO(htmlSource);
            } else if (mBaseURL.contains("http://www.busloca-oita.com/blsys/")) {
                // 大分バスの場合
                return parseHTML_OITA(htmlSource);
            } else if (mBaseURL.contains("https://tobus.jp/blsys/")) {
                // parseHTML_TOBUS can download a second page, the timetable, before it returns.
                return parseHTML_TOBUS(htmlSource);
            } else if (mBaseURL.contains("https://tokyu.bus-location.jp/blsys/") || mBaseURL.contains("http://tokyu.bus-location.jp/blsys/")) {
                // 東急バスの場合
                return parseHTML_TOKYU(htmlSource);
            } else if (mTargetURL.contains("custom_busloca")) {
                // カスタム指定のバス会社
                return parseHTML_CUSTOM(htmlSource);
            } else if (mBaseURL.contains("https://transfer.navitime.biz/keiseibus")) {
                // 京成バスの場合 Navitime
                return parseHTML_KEIO_NAVITIME(htmlSource);
            } else if (mBaseURL.contains("https://sotetsu-bus.bus-navigation.jp/wgsys/wgp/") ||
                       mBaseURL.contains("https://rinkobus.bus-navigation.jp/wgsys/wgp/") ||
                       mBaseURL.contains("https://toyo-bus.bus-navigation.jp/wgsys/wgp/") ||
                       mBaseURL.contains("https://enoden-bus.bus-navigation.jp/wgsys/wgp/") ||
                       mBaseURL.contains("https://izuhakone.bus-navigation.jp/wgsys/wgp/") ||
                       mBaseURL.contains("https://kominato-bus.bus-navigation.jp/wgsys/wgp/") ||
                       mBaseURL.contains("https://transitbus.bus-navigation.jp/wgsys/wgp/") ||
                       mBaseURL.contains("https://hakobus.bus-navigation.jp/wgsys/wgp/") ||
                       mBaseURL.contains("https://yamakobus.bus-navigation.jp/wgsys/wgp/") ||
                       mBaseURL.contains("https://city-hachinohe.bus-navigation.jp/wgsys/wgp/") ||
                       mBaseURL.contains("https://www.dokobasu.kotsu.city.sendai.jp/wgsys/wgp/") ||
                       mBaseURL.contains("https://kantobus.bus-navigation.jp/wgsys/wgp/") ||
                       mBaseURL.contains("https://aizubus.bus-navigation.jp/wgsys/wgp/")) {
                // bus-navigation.jp 系のバス会社
                return parseHTML_SOTETSU_202007(htmlSource);
            } else if (mBaseURL.contains("https://transfer.navitime.biz/seibubus-dia/smart/location/")) {
                // 西武バスの場合 Navitime
                return parseHTML_SEIBU_NAVITIME(htmlSource);
            } else if (mBaseURL.contains("http://bus-vision.jp/")) {
                // Plain-http bus-vision pages share the parser with the two https hosts below.
                // Only the https ones are in the UTF-8 list above, so these are decoded as
                // Shift_JIS.
                return parseHTML_BusVision(htmlSource);
            } else if (mBaseURL.contains("https://bus-vision.jp/skbus/view/")) {
                return parseHTML_BusVision(htmlSource);
            } else if (mBaseURL.contains("https://bus-vision.jp/tachikawabus/view/")) {
                // 立川バス系統の場合
                return parseHTML_BusVision(htmlSource);
            } else if (mBaseURL.contains("http://navi.hamabus.city.yokohama.lg.jp")) {
                // 横浜市営バスの場合
                return parseHTML_YOKOHAMA(htmlSource);
            } else if (mBaseURL.contains("https://transfer.navitime.biz/bus-navi")) {
                // A second NAVITIME path, served by the same parser as the first.
                return parseHTML_KEIO_NAVITIME(htmlSource);
            } else if (mBaseURL.contains("https://www.tobu-bus.com/cmn/") || mBaseURL.contains("http://www.tobu-bus.com/cmn/")) {
                // 東武バスの場合
                return parseHTML_TOBUBUS(htmlSource);
            } else if (mBaseURL.contains("http://www.odakyubus-navi.com/blsys/")) {
                // 小田急バスの場合
                return displayMessage("<br />バスナビがリニューアルしました。<br />再度バス停検索をお願いいたします。");
            } else if (mBaseURL.contains("http://www.kokusaibus.com/blsys/")) {
                // 国際興業バスの場合
                return displayMessage("<br />バスナビがリニューアルしました。<br />再度バス停検索をお願いいたします。");
            } else {
                // 未対応はParserなし
                Log.d("StatusListParserTask","does not have a parser.");
                // Unknownは共通Parser
                return parseHTML(htmlSource);
            }
        } catch(Exception e) {
            // Failures are recorded rather than rethrown. The null returned below is not read,
            // because onPostExecute takes the error branch.
            e.printStackTrace();
            errorOccured = true;
            errorMessage = e.toString();
            // stopRespTime is still 0 only when MyUtil.getURL threw, so the elapsed time until
            // that failure is recorded. When a parser threw, mStatRespTime already holds the
            // download time and stays as it is.
            if (stopRespTime == 0) mStatRespTime = System.currentTimeMillis() - startRespTime;
        }
        return null;
    }

    /**
     * Runs on the UI thread after a run that was not cancelled, whether or not it failed.
     */
    @Override
    protected void onPostExecute(StatusListAdapter sa) {
        // The dialog is dismissed first on both paths, before any activity call.
        mProgressDialog.dismiss();
        if(errorOccured) {
            // isFinishing keeps the code from opening a dialog on an activity that is being
            // closed.
            if (!mActivity.isFinishing()) mActivity.showMessage("情報を取得できませんでした。", errorMessage);
        } else {
            // These compare references with "". A field that still holds the initial literal is
            // skipped, so the activity keeps whatever it showed before for that field.
            if (presentTime != "") mActivity.setPresentTime(presentTime);
            if (busStopName != "") mActivity.setBusStopName(busStopName);
            if (mEmptyText != "") mActivity.setEmptyTextforHTML(mEmptyText);
            if (mEmptyTextHref != "") mActivity.setEmptyHref(mEmptyTextHref);
            // The adapter is the constructor's instance, filled by the parser. The activity
            // receives it after the header fields above have been set.
            mActivity.setListAdapter(sa);
        }
        // Called on both the success and the error path, with errorMessage still null after a
        // success.
        mActivity.taskFinished();
        mActivity.reportStat(mTargetURL, mStatRespTime, errorMessage);
    }

    /**
     * Used for URLs whose pages the dispatch no longer parses. The message becomes the empty-list
     * text and the header reads "検索エラー", while the adapter comes back unchanged.
     */
    private StatusListAdapter displayMessage(String message) throws Exception{
        // バスの情報を読み取ることはせずにメッセージを表示
        mEmptyText = message;
        presentTime = "検索エラー";
        return mAdapter;
    }

    /**
     * Generic parser for pages with a src-time paragraph and a plain table. A found time means
     * success, and every upper-case table row becomes an item; otherwise it looks for an error box
     * or a script msg string to show instead of the list.
     */
    private StatusListAdapter parseHTML(String htmlSource) throws Exception {
        Pattern p;
        Matcher m;

        // コメント部分を削除
        p = Pattern.compile("<!--.+?-->", Pattern.DOTALL);
        m = p.matcher(htmlSource);
        htmlSource = m.replaceAll("");

        // 時刻情報の取得
        String presentTimeStartPattern = "<p class=\"src-time\">";
        // The time is the text between the marker and the next '<'. For <p
        // class="src-time">12:34現在</p> it is "12:34現在".
        int presentTimeStart = htmlSource.indexOf(presentTimeStartPattern);
        if (presentTimeStart > -1) {
            presentTimeStart += presentTimeStartPattern.length();
            int presentTimeEnd = htmlSource.indexOf('<',presentTimeStart);
            presentTime = htmlSource.substring(presentTimeStart,presentTimeEnd);

            // 停留所情報の取得
            String busStopNameStartDef = "<h4 class=\"src-route\"><span>";
            // Read only on the success path. A missing route heading leaves busStopName empty and
            // does not affect the rows.
            int busStopNameStart = htmlSource.indexOf(busStopNameStartDef);
            if (busStopNameStart > -1) {
                busStopNameStart += busStopNameStartDef.length();
                int busStopNameEnd = htmlSource.indexOf('<',busStopNameStart);
                busStopName = htmlSource.substring(busStopNameStart,busStopNameEnd);
            }

            // 発車時刻の取得
            // 1エントリを<TR>・・・</TR>で取り出す（正規表現はあくまで非貪欲で）
            // マッチした各エントリから、さらに正規表現で必要な情報を得る
            p = Pattern.compile("<TR>.+?</TR>", Pattern.DOTALL);
            m = p.matcher(htmlSource);
            while (m.find()) {
                ItemStatus is = new ItemStatus();
                String data = m.group();

                // 各項目を取得
                Pattern p2 = Pattern.compile("<TD.+?</TD>", Pattern.CASE_INSENSITIVE|Pattern.DOTALL);
                Matcher m2 = p2.matcher(data);
                if (m2.find()) {
                    // 時刻
                    String st = m2.group();
                    // Only tags are removed; entities such as &nbsp; stay in the text.
                    st = st.replaceAll("<.+?>", "");
                    is.setJikoku(st);
                }
                if (m2.find()) {
                    // 遅れ具合
                    String st = m2.group();
                    st = st.replaceAll("<.+?>", "");
                    is.setYosoku(st);
                }
                if (m2.find()) {
                    // 状況
                    String st = m2.group();
                    st = st.replaceAll("<.+?>", "");
                    is.setJoukyou(st);
                }
                if (m2.find()) {
                    // 乗り場
                    String st = m2.group();
                    st = st.replaceAll("<.+?>", "");
                    is.setNoriba(st);
                }
                if (m2.find()) {
                    // 系統
                    String st = m2.group();
                    st = st.replaceAll("<.+?>", "");
                    is.setKeitou(st);
                }
                if (m2.find()) {
                    // 行き先
                    String st = m2.group();
                    st = st.replaceAll("<.+?>", "");
                    is.setIkisaki(st);
                }
                if (m2.find()) {
                    // 車両番号
                    String st = m2.group();
                    st = st.replaceAll("<.+?>", "");
                    is.setSyaryou(st);
                }
                mAdapter.add(is);
            }
            // This path returns without sorting, so rows keep page order.
            return mAdapter;
        }

        // バスの情報を読み取ることができなかった場合、
        // メッセージが書いてあるか調べて読み取る（あればそれが表示される）
        presentTime = "検索エラー";

        // まず、<div id="error-box"　の指定で探す
        String errmsg = "";
        // Reached only when the time marker is missing. The header then shows "検索エラー", and the
        // text found below replaces the empty list.
        String errmsgStartDef = "<div id=\"error-box\"";
        int errmsgStart = htmlSource.indexOf(errmsgStartDef);
        if (errmsgStart > -1) {
            // The error text runs from the div's start to the first </div>, so a nested div would
            // cut it short. replaceAll is case-sensitive: upper-case <BR> and </p> become line
            // breaks, while lower-case <br> is simply removed with the other tags.
            int errmsgEnd = htmlSource.indexOf("</div>",errmsgStart);
            // Guards against a missing </div>, where indexOf returns -1.
            if (errmsgEnd > errmsgStart) {
                errmsg = htmlSource.substring(errmsgStart, errmsgEnd);
                errmsg = errmsg.replaceAll("<BR>", "\n");
                errmsg = errmsg.replaceAll("</p>", "\n");
                errmsg = errmsg.replaceAll("<.+?>", "");
                errmsg = errmsg.trim();
                mEmptyText = errmsg;
            }
        }

        // errmsgが取れなければ、JavaScript部から取得
        if (errmsg.equals("")) {
            // JavaScriptの表示を使用
            p = Pattern.compile("var msg = \"<.+?>(.+?)\";", Pattern.DOTALL);
            // Second source for the message: the page script's msg variable. The pattern requires
            // a tag right after the opening quote and captures only the text after that tag.
            m = p.matcher(htmlSource);
            if (m.find()) {
                mEmptyText = m.group(1);
            }
        }
        return mAdapter;
    }

    /**
     * Parser for a src-time page whose rows have seven TD ALIGN cells. It also attaches one
     * timetable link, taken from a showTimetableDep script, to every row and sorts by predicted
     * time.
     */
    private StatusListAdapter parseHTML_SEIBU(String htmlSource) throws Exception {
        Pattern p;
        Matcher m;

        // 時刻表ページのURLを取得
        p = Pattern.compile("function showTimetableDep.+?window.open\\(\"(.+?)\", \"_blank\"\\);", Pattern.CASE_INSENSITIVE|Pattern.DOTALL);
        // Runs before comment removal, so a showTimetableDep inside a comment counts too. The loop
        // keeps the last match.
        m = p.matcher(htmlSource);
        String url = "";
        while (m.find()) {
            url = m.group(1);
        }

        // コメント部分を削除
        p = Pattern.compile("<!--.+?-->", Pattern.DOTALL);
        m = p.matcher(htmlSource);
        htmlSource = m.replaceAll("");

        // スペースをスペース文字列に変換
        p = Pattern.compile("&nbsp;", Pattern.DOTALL);
        // &nbsp; becomes an ordinary space so that cell text keeps its spacing.
        m = p.matcher(htmlSource);
        htmlSource = m.replaceAll(" ");

        // 時刻情報の取得
        p = Pattern.compile("<p class=\"src-time\">(.+?)</p>", Pattern.CASE_INSENSITIVE|Pattern.DOTALL);
        m = p.matcher(htmlSource);
        if (m.find()) {
            presentTime = m.group(1);
        }
        // No time means an error page. The message comes from the error-box div, with <br> and <p>
        // turned into line breaks, the other tags removed, and ASCII or full-width spaces trimmed
        // at both ends.
        if (presentTime=="") { // 時刻情報が取れなかった時
            presentTime = "検索エラー";
            p = Pattern.compile("<div id=\"error-box\" class=.+?>(.+?)</div>", Pattern.CASE_INSENSITIVE|Pattern.DOTALL);
            m = p.matcher(htmlSource);
            if (m.find()) {
                String msg = m.group(1);
                Pattern p2 = Pattern.compile("<br>", Pattern.CASE_INSENSITIVE|Pattern.DOTALL);
                Matcher m2 = p2.matcher(msg);
                msg = m2.replaceAll("\n");
                Pattern p3 = Pattern.compile("<p>", Pattern.CASE_INSENSITIVE|Pattern.DOTALL);
                Matcher m3 = p3.matcher(msg);
                msg = m3.replaceAll("\n");
                Pattern p4 = Pattern.compile("<.+?>", Pattern.DOTALL);
                Matcher m4 = p4.matcher(msg);
                mEmptyText = m4.replaceAll("");
                mEmptyText = mEmptyText.replaceAll("^[\\s\u3000]*","")
                                        .replaceAll("[\\s\u3000]*$","");
            }
            return mAdapter;
        }

        // バスの情報取得
        p = Pattern.compile("<TR>.*?<TD ALIGN=.+?>(.+?)</TD>"+ // 1:Jikoku 出発時刻
                                               ".*?<TD ALIGN=.+?>(.+?)</TD>"+ // 2:Yosoku
                                               ".*?<TD ALIGN=.+?>(.+?)</TD>"+ // 3:Joukyou
                                               ".*?<TD ALIGN=.+?>(.*?)</TD>"+ // 4:Noriba 乗り場
                                               ".*?<TD ALIGN=.+?>(.+?)</TD>"+ // 5:Keitou 系統
                                               ".*?<TD ALIGN=.+?>(.+?)</TD>"+ // 6:Ikisaki 行き先
                                               ".*?<TD ALIGN=.+?>(.+?)</TD>"+ // 7:Syaryou 車両番号
                                               ".*?</TR>",
                            Pattern.CASE_INSENSITIVE|Pattern.DOTALL);
        // One regex per row maps seven TD ALIGN= cells to groups 1 to 7. The platform group is .*?
        // and may be empty; every other group needs at least one character.
        m = p.matcher(htmlSource);

        while (m.find()) {
            ItemStatus is = new ItemStatus();
            m.group();
            String jikoku = m.group(1);
            String yosoku = m.group(2);
            String joukyou = m.group(3);
            String noriba = m.group(4);
            String keitou = m.group(5);
            String ikisaki = m.group(6);
            String syaryo = m.group(7);

            if (jikoku != null) { is.setJikoku(jikoku); };
            // 遅れ具合
            if (yosoku != null) { is.setYosoku(yosoku); };
            if (noriba != null) { is.setNoriba(noriba); };
            // 系統
            if (keitou != null) {
                // Route text passes through MyUtil.ZenkakuToHankaku before display.
                is.setKeitou(MyUtil.ZenkakuToHankaku(keitou));
            };
            // 行き先
            if (ikisaki != null) { is.setIkisaki(ikisaki); };
            // 車両番号
            if (syaryo != null) { is.setSyaryou(syaryo); };
            if (joukyou != null) { is.setJoukyou(joukyou); };
            // Every row links to the same timetable URL found above, which may be empty.
            is.setHref(url);
            mAdapter.add(is);
        }
        // compareYosoku orders rows by the prediction column, treating 00:00 to 03:59 as later
        // than 23:59.
        mAdapter.sort(new compareYosoku());
        return mAdapter;
    }

    /**
     * Parser for a page whose present-time cell is a strong fs16 outputTime td. Rows after the
     * outputResult div become items, a showTimetableDep script supplies the shared link, and the
     * list is sorted by minutes to arrival.
     */
    private StatusListAdapter parseHTML_KANTO(final String html) throws Exception {
        final String BASE_HREF = "navi?EID=tm&GD=0&SC=";
        String href = "";

        // Departure のコードを探す
        //  <a href="#TimetableDep"
        //       onclick="javascript:obj=document.timetableTabForm.stopName;
        //         if(obj!=null){stopcode =
        //           obj[obj.options[obj.options.selectedIndex].value];
        //           location.href='navi?EID=tm&GD=0&SC='+stopcode+'#TimetableDep';
        //           return false ;}else{return true;}"
        //        title="列車時刻表へ戻る" >
        Pattern p0 = Pattern.compile("function showTimetableDep.+?stopcode = (.+?);", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        Matcher m0 = p0.matcher(html);
        if (m0.find()) {
            String code = m0.group(1);
            href = mBaseURL + BASE_HREF + code;
        }

        // The link search above uses the original page; everything below uses this copy without
        // comments.
        String html2 = Pattern.compile("<!--.+?-->", Pattern.DOTALL).matcher(html).replaceAll("");

        Pattern p = Pattern.compile("<td class=\"fs16 outputTime\"><strong>.+?</strong></td>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(html2);
        //<tr>
        //  <td class="fs16 outputTime"><strong>16:30</strong></td>
        //</tr>
        if ( m.find() ) {
            ItemStatus item = new ItemStatus();

            // Tags are dropped and "現在" is appended: <td class="fs16
            // outputTime"><strong>16:30</strong></td> gives "16:30現在".
            presentTime = m.group().replaceAll("<.+?>", "") + "現在";

            Pattern p2 = Pattern.compile("^.+?<div class=\"outputResult\">", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            Matcher m2 = p2.matcher(html2);

            // Removes everything up to the outputResult div so that earlier tables cannot be read
            // as rows. If the div is absent, the text stays whole.
            html2 = m2.replaceAll("");

            Pattern p3 = Pattern.compile("<tr>.+?</tr>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            Matcher m3 = p3.matcher(html2);

            while ( m3.find() ) {
                item = new ItemStatus();
                String item_html = m3.group();
                String jikoku;

                // &nbsp; turns into a space before the cells are read; the route cleanup below
                // then blanks cells made only of spaces.
                item_html = Pattern.compile("&nbsp;", Pattern.DOTALL).matcher(item_html).replaceAll(" ");
//                <tr>
//                    <td>16:46</td>
//                    <td>番線変更</td>
//                    <td>成田空港行　</td>
//                    <td>---</td>
//                    <td>渋谷</td>
//                    <td>走行中</td>
//                </tr>
                Pattern p4 = Pattern.compile("<td.+?</td>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
                Matcher m4 = p4.matcher(item_html);

                if (m4.find()) {
                    jikoku = m4.group();
                    // The row that holds the time cell itself is skipped rather than listed.
                    if (jikoku.contains("outputTime")) {
                        continue;
                    }
                    // 時刻
                    item.setJikoku(jikoku.replaceAll("<.+?>", ""));
                    // のりば
                    if (m4.find()) {
                        // Cells are consumed in the order time, platform, route, destination,
                        // vehicle, status. A missing cell leaves its field and all later ones
                        // unset.
                        item.setNoriba(m4.group().replaceAll("<.+?>", ""));
                    }

                    if (m4.find()) {
                        // The second replaceAll blanks a cell made only of spaces or U+3000.
                        // Because &nbsp; became a space above, a cell holding only "&nbsp;" ends
                        // up as "".
                        item.setKeitou(MyUtil.ZenkakuToHankaku(m4.group().replaceAll("<.+?>", "")
                                .replaceAll("^[\\s\u3000]*$", "")));
                    }
                    if (m4.find()) {
                        item.setIkisaki(m4.group().replaceAll("<.+?>", ""));
                    }
                    if (m4.find()) {
                        item.setSyaryou(m4.group().replaceAll("<.+?>", ""));
                    }
                    if (m4.find()) {
                        item.setJoukyou(m4.group().replaceAll("<.+?>", ""));
                    }
                    item.setHref(href);
                    mAdapter.add(item);
                }
            }

            // compareJoukyou sorts rows with "約N分で到着します" by ascending minutes and puts rows
            // starting with "まもなく" before them.
            mAdapter.sort( new compareJoukyou() );
        }
        else {
            presentTime = "検索エラー";
            // A page without the time cell shows the errorTxt box as the empty-list message.
            KantoError(html2);

        }
        return mAdapter;
    }

    /**
     * Older layout of the same site. The header comes from a red SPAN containing "現在】", rows are
     * upper-case TR tables, and only rows whose first cell is a bare time are listed.
     */
    private StatusListAdapter parseHTML_KANTO_OLD(final String html) throws Exception {
        ItemStatus item;

        String html2 = Pattern.compile("<!--.+?-->", Pattern.DOTALL).matcher(html).replaceAll("");

        String presentHeader = "<SPAN COLOR=red><Basefont Size=\"2\">";
        // The header is the text between the SPAN/Basefont opening and the next '<'. It is
        // accepted only when it contains "現在】".
        int presentHeaderIndex = html2.indexOf(presentHeader);
        if ( presentHeaderIndex > -1 ) {
            int startNum = presentHeaderIndex + presentHeader.length();
            int endNum = html2.indexOf('<', startNum);
            String header2 = html2.substring(startNum, endNum);
            if ( header2.contains("現在】") ) {
                presentTime = html2.substring(startNum, endNum);
            }
        }
        // Checks whether the header was left at its initial literal, which means no accepted
        // header was found.
        if ( presentTime == "" ) {
            // 運行状況取得エラー
            presentTime = "検索エラー";
            KantoError(html2);
            return mAdapter;
        }
        Pattern p = Pattern.compile("<TR>.+?</TR>", Pattern.DOTALL);
        Matcher m = p.matcher(html2);

        String time;

        while (m.find()) {
            item = new ItemStatus();

            String item_html = m.group();

//        <TD WIDTH=130 NOWRAP>
//        <SPAN COLOR=red><Basefont Size="2">現在【11:35】<BR></Basefont></SPAN>    <Basefont Size="2">&nbsp;</Basefont>
//        </TD>    <TD WIDTH=85>    <Basefont Size="2">京成成田空港線（空港第２ビル～印旛日本医大）</Basefont>
//        </TD>    <TD WIDTH=115>    <Basefont Size="2">京成成田 方面</Basefont>    </TD>    </TR>
//
//<TR>    <TD NOWRAP>    <Basefont Size="2">運行に支障があります</Basefont>    </TD>    <TD WIDTH=85>    <Basefont Size="2">JR成田線（千葉～成田）</Basefont>    </TD>    <TD WIDTH=115>    <Basefont Size="2">京成佐倉 方面</Basefont></TD>    </TR>
            Pattern p2 = Pattern.compile("<TD.+?</TD>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            // Cells in order: time, platform, route, destination, vehicle, status. Each find()
            // takes the next cell of the row.
            Matcher m2 = p2.matcher(item_html);

            if ( m2.find() ) {
                time = m2.group();

                // 時刻
                item.setJikoku(time.replaceAll("<.+?>", ""));
            }

            // のりば
            if ( m2.find() ) {
                item.setNoriba(m2.group().replaceAll("<.+?>", ""));
            }

            // 系統
            if ( m2.find() ) {
                item.setKeitou(m2.group().replaceAll("<.+?>", ""));
            }

            // 行先
            if ( m2.find() ) {
                item.setIkisaki(m2.group().replaceAll("<.+?>", ""));
            }

            // 車両
            if ( m2.find() ) {
                item.setSyaryou(m2.group().replaceAll("<.+?>", ""));
            }

            // 状況
            if ( m2.find() ) {
                item.setJoukyou(m2.group().replaceAll("<.+?>", ""));
            }
            // Only rows whose time text is digits and colons are kept: "11:35" passes, while
            // "現在【11:35】" or the route-summary rows do not.
            if (item.getJikoku().matches("^[0-9:]+$")) {
                mAdapter.add(item);
            }
        }

        return mAdapter;
    }

    /**
     * Builds the empty-list text from an errorTxt div whose opening tag is exactly <div
     * class="errorTxt">, ignoring case. Source newlines are removed first so that only <br> and
     * </p> produce line breaks; then the remaining tags go. mEmptyText stays as it was when the
     * div is missing.
     */
    void KantoError(String html2) throws Exception {
//      <div class="errorTxt" id="error"> <p> 現在のところ運行情報はありません。<br> </p></div>
        Pattern p = Pattern.compile("<div class=\"errorTxt\">.+?</div>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(html2);
        if ( m.find() ) {
            String emptyText = m.group();
            emptyText = Pattern.compile("\n", Pattern.DOTALL).matcher(emptyText).replaceAll("");
            emptyText = Pattern.compile("<br>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(emptyText).replaceAll("\n");
            emptyText = Pattern.compile("</p>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(emptyText).replaceAll("\n");
            emptyText = Pattern.compile("<.+?>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(emptyText).replaceAll("");
            mEmptyText = emptyText;
        }
    }

    /**
     * Follows a META refresh to a separate message page. The URL= value is appended to mBaseURL as
     * plain text, and the page is downloaded synchronously with PAGE_ENCODING. Its BODY text,
     * minus links and tags and trimmed, becomes the empty-list message.
     */
    void KantoError_OLD(String html) throws Exception {
        Log.d("parseHTML", "KantoError()");

        Pattern p = Pattern.compile("<META HTTP-EQUIV=\"Refresh\".+?>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(html);
        if ( m.find() ) {
            String link = m.group();

            // For CONTENT="0; URL=err.htm"> the substring runs from "URL=" to the closing quote,
            // giving "URL=err.htm"; removing "URL=" leaves "err.htm".
            int sIndex = link.indexOf("URL=");
            int eIndex = link.indexOf("\">", sIndex);

            // Both markers must be present and in order; otherwise no request is made.
            if ( sIndex > -1 && eIndex > sIndex ) {
                link = link.substring(sIndex, eIndex);
                link = link.replace("URL=","");

                URL url = new URL(mBaseURL + link);
                InputStream is = url.openConnection().getInputStream();

                BufferedReader reader = null;
                StringBuffer sb = new StringBuffer();

                String line;
                // The reader wraps the stream, so closing it in finally also closes the
                // connection's input stream, even when readLine throws.
                reader = new BufferedReader(new InputStreamReader(is, PAGE_ENCODING));
                try {
                    while ( (line = reader.readLine()) != null ) {
                        sb.append(line);
                        sb.append("\n");
                    }
                } finally {
                    reader.close();
                }
                Pattern p2 = Pattern.compile("<BODY.+?</BODY>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
                Matcher m2 = p2.matcher(sb);
                if ( m2.find() ) {
                    String emptyText = m2.group();
                    // remove the hyperlink tag
                    emptyText = Pattern.compile("<A href=.+?</A>", Pattern.DOTALL).matcher(emptyText).replaceAll("");
                    emptyText = emptyText.replaceAll("<.+?>", "");
                    emptyText = emptyText.replaceAll("^[\\s\u3000]*", "");
                    emptyText = emptyText.replaceAll("[\\s\u3000]*$", "");
                    mEmptyText = emptyText;
                }
            }
        }

        return;
    }

    /**
     * Parser for a page whose header is a <p class="time"> containing "現在". Table rows become
     * items with an optional platform column, and the first showTimetable argument becomes every
     * row's link.
     */
    private StatusListAdapter parseHTML_ODAKYU(final String html) throws Exception {
        //  <div class="blockForm01">
        //<p class="txt">
        //  <hidden class="frmHid" value=""/>
        //</p>
        //<p class="bnt">
        //  <a class="stationForm" href="#" onclick="showTimetable('b_dep_kaikansyuredep')" ></a>
        //  <button/>
        //  <a class="stationTime" href="#" onclick="showTimetable('b_dep_kaikansyuredep2')" ></a>
        //</p>
        //</div>
        String href = "";

        // The captured value is the raw script argument. It is used as the href without being
        // resolved against the base URL.
        Pattern p0 = Pattern.compile("onclick=\"showTimetable\\('(.+?)'\\)", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        Matcher m0 = p0.matcher(html);
        if (m0.find()) {
            href = m0.group(1);
        }

        String html2 = Pattern.compile("<!--.+?-->", Pattern.DOTALL).matcher(html).replaceAll("");
        // Here &nbsp; is removed outright rather than turned into a space.
        html2 = Pattern.compile("&nbsp;", Pattern.DOTALL).matcher(html2).replaceAll("");


        //<div class="beginTimetab">
        //
        //<div class="statusBox">
        //  <p class="time">12時14分 現在</p>
        int presentHeaderIndex;

        presentHeaderIndex = html2.indexOf("<p class=\"time\">");
        if ( presentHeaderIndex > -1 ) {
            // 16 is the length of <p class="time">, so start points at the header text. For <p
            // class="time">12時14分 現在</p> the header becomes "12時14分 現在".
            int start = presentHeaderIndex + 16;
            int end = html2.indexOf('<', start);
            String line = html2.substring(start, end);
            if ( line.contains("現在") ) {
                presentTime = html2.substring(start, end);
            }
        }
        if ( presentTime == "" ) {
            // 運行状況取得エラー
            presentTime = "検索エラー";
            // Error page: the text of the errorBox div up to its first </div>, with upper-case
            // <BR> and </p> as line breaks, tags stripped and trimmed.
            presentHeaderIndex = html2.indexOf("<div class=\"errorBox\">");
            if (presentHeaderIndex > -1 ) {
                int start = presentHeaderIndex;
                int end = html2.indexOf("</div>", start);
                if ( end > start) {
                    String errorTxt = html2.substring(start, end);
                    // remove tags
                    errorTxt = errorTxt.replaceAll("<BR>", "\n");
                    errorTxt = errorTxt.replaceAll("</p>", "\n");
                    errorTxt = errorTxt.replaceAll("<.+?>", "");
                    errorTxt = errorTxt.trim();
                    mEmptyText = errorTxt;
                }
            }
            return mAdapter;
        }


        // found row
        Pattern p3 = Pattern.compile("<tr>.+?</tr>", Pattern.DOTALL);
        Matcher m3 = p3.matcher(html2);

        // rows after the header that has a のりば column carry a platform cell
        boolean hasNoriba = false;

        String item_html;
        ItemStatus item;
        // hasNoriba is never reset. Once a header row with a のりば column has been seen, every
        // following row is read with a platform cell.
        while ( m3.find() ) {
            item = new ItemStatus();
            item_html = m3.group();
            // The header row has th cells only, so it sets the flag but adds no item, because the
            // td search below finds nothing.
            if (item_html.contains("<th scope=\"col\">のりば</th>")) {
                hasNoriba = true;
            }
            Pattern p4 = Pattern.compile("<td.+?</td>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            Matcher m4 = p4.matcher(item_html);

            if (m4.find()) {
                // "12:08"
                String jikoku= m4.group().replaceAll("<.+?>", "");
                // A cell of only ASCII or full-width spaces shows "--:--", so the time column is
                // never blank.
                if ( jikoku.matches("^[\\s\u3000]*$") ) {
                    jikoku = "--:--";
                }
                // 時刻
                item.setJikoku(jikoku);

                // 予測
                if ( m4.find() ) {
                    item.setYosoku(m4.group().replaceAll("<.+?>", ""));
                }

                // のりば
                if ( hasNoriba ) {
                    if (m4.find()) {
                        item.setNoriba(m4.group().replaceAll("<.+?>", ""));
                    }
                }
                StringBuffer buffer ;

                // Destination: the raw cell goes through MyUtil.ZenkakuToHankaku first, then
                // full-width 【】 and （） become ASCII brackets, and tags are stripped last.
                if ( m4.find() ) {
                    // 停車先：
                    buffer = new StringBuffer(m4.group());
                    buffer = new StringBuffer(MyUtil.ZenkakuToHankaku(buffer.toString()));
                    buffer = new StringBuffer(buffer.toString().replaceAll("【", "["));
                    buffer = new StringBuffer(buffer.toString().replaceAll("】", "]"));
                    buffer = new StringBuffer(buffer.toString().replaceAll("（", "("));
                    buffer = new StringBuffer(buffer.toString().replaceAll("）", ")"));
                    buffer = new StringBuffer(buffer.toString().replaceAll("<.+?>", ""));
                    item.setIkisaki(buffer.toString());
                }

                // 種別
                if ( m4.find() ) {
                    // The remaining cells are read in order: vehicle type, then status.
                    item.setSyaryou(m4.group().replaceAll("<.+?>", ""));
                }

                if ( m4.find() ) {
                    item.setJoukyou(m4.group().replaceAll("<.+?>", ""));
                }
                // All rows share the link from the first showTimetable call, or "" when there is
                // none.
                item.setHref(href);
                mAdapter.add(item);
            }

        }
        mAdapter.sort(new compareYosoku());
        return mAdapter;
    }

    /**
     * Earlier layout of the KANACHU approach page. The header is the device clock, and each
     * matching row gives route, destination with vehicle, and status. An empty result falls back
     * to a system-stop notice, the whole body, or the fixed message.
     */
    private StatusListAdapter parseHTML_KANACHU_old(final String html) throws Exception {
        String html2 = Pattern.compile("<!--.+?-->", Pattern.DOTALL).matcher(html).replaceAll("");
        html2 = Pattern.compile("&nbsp;", Pattern.DOTALL).matcher(html2).replaceAll("");

        Date dt = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

        // The page supplies no time in this layout. SimpleDateFormat formats the device clock in
        // the default time zone, for example "12:05 現在".
        presentTime = sdf.format(dt) + " 現在";

        //<td class="main" align="center" valign="middle"><a href="/mfw/bus/pc_f_rsl?carid=265617&amp;bid=5802">１２</a><br>●<br><a href="/mfw/bus/pc_sal?rid=5802&amp;cid=0" style="text-decoration: none;">▲</a></td>
        //<td class="main">市役所前→下長</td>
        //<td class="main">牧野</td>
        //<td class="main">...</td>
        //<td class="main"><font color="#FF7800"> 発車したと思われます</font>...</td>
        Pattern p = Pattern.compile(
                "<td class=\"main\" align=\"center\" valign=\"middle\"><a href.+?>.+?</a>.*?</td>.*?" +
                        "<td class=\"main\".+?</td>.*?" +
                        "<td class=\"main\".+?</td>.*?" +
                        "<td class=\"main\".+?</td>.*?" +
                        "<td class=\"main\".+?</td>.*?" +
                        "</tr>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        // A row qualifies only if it starts with a centred main cell that holds a link, followed
        // by four more main cells and </tr>.
        Matcher m = p.matcher(html2);

        while ( m.find() ) {
            ItemStatus item = new ItemStatus();

            String item_html = m.group();

            // 系統
            Pattern p2 = Pattern.compile("<td class=\"main\".+?</td>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            Matcher m2 = p2.matcher(item_html);

            if ( m2.find() ) {
                // All whitespace, including newlines and U+3000, is removed before the tags, so
                // the route text ends up with no spaces at all.
                item.setKeitou(Pattern.compile("[\n\\s\u3000]", Pattern.DOTALL).matcher(m2.group())
                        .replaceAll("")
                        .replaceAll("<[Bb][Rr]>", "")
                        .replaceAll("<.+?>", "")
                        .replaceAll("^[\\s\u3000]*", "")
                        .replaceAll("[\\s\u3000]*$", ""));
            }

            if ( m2.find() ) {
                String link = m2.group();
                link = Pattern.compile("[\n\\s\u3000]", Pattern.DOTALL).matcher(link).replaceAll("");
                // After whitespace removal only <br> can separate the two parts. "A<br>B" gives
                // destination "A" and vehicle "B"; without <br> the whole cell is the destination.
                link = link.replaceAll("<[Bb][Rr]>", "\n");
                link = link.replaceAll("<.+?>", "");
                int i = link.indexOf('\n');
                if ( i > -1 ) {
                    item.setIkisaki(link.substring(0,i));
                    item.setSyaryou(link.substring(i+1));
                }  else {
                    item.setIkisaki(link);
                }
            }

            if ( m2.find() ) {
                String buffer = m2.group();
                buffer = Pattern.compile("[\n\\s\u3000]", Pattern.DOTALL).matcher(buffer).replaceAll("");
                buffer = buffer.replaceAll("<[Bb][Rr]>", "\n");
                // Two spaces go in front of each <font so that the coloured status words stay
                // apart from the preceding text once tags are stripped. This runs after the
                // whitespace removal, so those spaces survive.
                buffer = buffer.replaceAll("<font", "  <font");
                buffer = buffer.replaceAll("<.+?>", "");

                item.setJoukyou(buffer);
            }

            // ".+" needs at least one character, so rows with an empty route are dropped.
            if ( item.getKeitou().matches(".+" ) ) {
                mAdapter.add(item);
            }
        }
        // On an empty list the message comes, in order of preference, from a "システム停止中" section,
        // from the whole body, or from KANACHU_NO_ITEM_MESSAGE.
        if (mAdapter.getCount() == 0) {

            Pattern mEmptyTextPattern = Pattern.compile("<div id=\"contents\">.+?(システム停止中.+?)" +
                    "<!-- /contents --></div>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            Matcher mEmptyMatcher = mEmptyTextPattern.matcher(html2);

            Pattern mStartTextPattern = Pattern.compile("<body[^>]*>(.+?)</body>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            Matcher mStartMatcher = mStartTextPattern.matcher(html2);

            if ( mEmptyMatcher.find() ) {
                mEmptyText = MyUtil.scrapeHTML2(mEmptyMatcher.group(1));
            } else {
                if (mStartMatcher.find()) {
                    mEmptyText = MyUtil.scrapeHTML2(mStartMatcher.group(1));
                } else {
                    mEmptyText = KANACHU_NO_ITEM_MESSAGE;
                }
            }
        }

        return mAdapter;
    }

    /**
     * Parser for the smartphone approach page. Each frameArea10 block is one bus, the title
     * supplies the stop name, and the first block's time01 paragraph becomes the header.
     */
    private StatusListAdapter parseHTML_KANACHU(final String html) throws Exception {
        //<a href="http://dia.kanachu.jp/bus/pc/location.html?barId=6320&amp;dw=0&amp;rsl=true&amp;s=30">
        // バスロケ画面へ
        //</a>

        Pattern p2 = Pattern.compile("<a href=\"(http://dia.kanachu.jp/bus/.+?)\">",
                Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        // The first link into the location page becomes both the empty-list link and every row's
        // link.
        Matcher m2 = p2.matcher(html);
        if ( m2.find() ) {
            mEmptyTextHref = m2.group(1);
        }

        //<title>橋本駅北口　→　愛川・本厚木・厚木行 | 接近情報検索 | 神奈中バスロケ</title>
        String busName = "";

        Pattern p3 = Pattern.compile("<title>(.+?)→.+?接近情報検索結果 \\| 接近情報検索 \\| 神奈中バスロケ</title>",
                Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        Matcher m3 = p3.matcher(html);
        if ( m3.find() ) {
            ItemStatus item = new ItemStatus();
            busName = m3.group(1);
            busStopName = busName;
        }

        //<div class="frameArea10">
        //7
        //<table class="table01">
        //<tbody>
        //<tr>
        //<th>系統</th>
        //<th>行先</th>
        //<th>種別</th>
        //<th>車種</th>
        //</tr>
        //<tr>
        //<td>40<span class="imgType01">▲</span></td>
        //<td>厚木<span class="fineText01">（厚木駅北口）</span></td>
        //<td>快速</td>
        //<td>中型</td>
        //</tr>
        //</tbody>
        //</table>
        //<table class="table01">
        //<tbody>
        //<tr>
        //<th>終点</th>
        //<th>中継</th>
        //<th>経由</th>
        //<th>車両番号</th>
        //</tr>
        //<tr>
        //<td>厚木広域道路</td>
        //<td>相武台・海老名・海老名駅西口<span class="imgType01">▲</span></td>
        //<td>旭町２・県立厚木高校前</td>
        //<td>主に17376</td>
        //</tr>
        //</tbody>
        //</table>
        //<div class="frameArea11">
        //8分
        //<p class="time01">09:23現在</p>
        //</div>
        //<div class="frameArea12">
        //1本先の橋本駅北口行の<a href="http://www.kanachu.jp/mfw/bus/pc_st?stid=9041600" target="_blank">あしがら橋</a>のバスが、到着予定の８分後に発車となっております。
        //</div>
        //<div class="detailBtn01">
        //<a href="http://dia.kanachu.jp/bus/pc/rsl.html?bid=171381&amp;stid=9811600&amp;from=ntMapBus" class="link01"><span>現在位置詳細</span></a>
        //</div>
        //<div class="frameFooter01"></div>
        //</div>
        String mTime = null;

        // Each match runs from the frameArea10 div to its closing comment, so one match is one
        // bus.
        Pattern p = Pattern.compile("<div class=\"frameArea10\">.+?<!-- /frameArea10 --></div>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(html);

        while ( m.find() ) {
            ItemStatus item = new ItemStatus();
            String item_html = m.group();

            // Following the mapping noted below, group 1 is the route text before its mark span, 2
            // the destination, 3 the via stops and 4 the vehicle. A block can match more than
            // once, and each match overwrites the same item, so the last one wins.
            p2 = Pattern.compile(
                    "<table class=\"table01\">.+?<tbody>.+?" +
                            "<td>(.*?)<span.+?>.+?" +
                            "<td>(.*?)</td>.+?" +
                            "<td>(.*?)</td>.+?" +
                            "<td>(.*?)<span.+?>.+?</td>",
                    Pattern.DOTALL | Pattern.CASE_INSENSITIVE);

            m2 = p2.matcher(item_html);

            while ( m2.find() ) {
                // 1:系統 2:行先 3:経由 4:車種
                String keitou = m2.group(1);
                String ikisaki = m2.group(2);
                String via = m2.group(3);
                String syasyu = m2.group(4);
                if ( keitou == null ) {
                    keitou = "";
                }
                if ( ikisaki == null ) {
                    ikisaki = "";
                }
                if ( via == null ) {
                    via = "";
                }
                if ( syasyu == null ) {
                    syasyu = "";
                }
                keitou = MyUtil.scrapeHTML(keitou);
                ikisaki = MyUtil.scrapeHTML(ikisaki);
                via = MyUtil.scrapeHTML(via);
                syasyu = MyUtil.scrapeHTML(syasyu);
                if ( syasyu == null ) {
                    syasyu = "";
                }

                // 車種:
                // キーワードリスト
                // ﾜﾝｽﾃｯﾌﾟ
                // ﾘﾌﾄ付き
                // ﾄﾜｲﾝﾗｲﾅｰ
                if (keitou.contains("★")) {
                    // Only the first marker found in the route is handled: it is removed from the
                    // route and names the vehicle type in front of the vehicle text. Route "40★"
                    // with vehicle "17376" gives route "40" and "ワンステップバス:17376". Without a
                    // marker, a non-empty vehicle gets "車両番号:".
                    syasyu = "ワンステップバス:" + syasyu;
                    keitou = keitou.replace("★", "");
                } else if (keitou.contains("※")) {
                    syasyu = "ノンステップバス:" + syasyu;
                    keitou = keitou.replace("※", "");
                } else if (keitou.contains("Ｌ")) {
                    syasyu = "リフト付きバス:" + syasyu;
                    keitou = keitou.replace("Ｌ", "");
                } else if (keitou.contains("Ｔ")) {
                    syasyu = "TwinLiner:" + syasyu;
                    keitou = keitou.replace("Ｔ", "");
                } else if (!syasyu.equals("")) {
                    syasyu = "車両番号:" + syasyu;
                }

                // 経由
                if ( via != null && !via.equals("") ) {
                    // The via text is appended with no separator: "車両番号:17376" plus via "X" gives
                    // "車両番号:17376経由:X". An empty via adds nothing.
                    via = "経由:" + via;
                } else {
                    via = "";
                }
                String bikou = syasyu + via;

                item.setIkisaki(ikisaki);
                item.setKeitou(keitou);
                item.setSyaryou(bikou);
            }

            // 1:Time, 2: Message about the bus
            p3 = Pattern.compile(
                    "<div class=\"frameArea11\">.+?" +
                            "<p class=\"time01\">(.+?)</p>.+?" +
                            "<div class=\"frameArea12\">(.+?)<a href=.+?>",
                    Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            // Each match gives the time01 paragraph and the frameArea12 text up to its first link,
            // which become the header candidate and the status.
            m3 = p3.matcher(item_html);

            while ( m3.find() ) {
                String jikoku = m3.group(1);
                String joukyou = MyUtil.scrapeHTML(m3.group(2));
                if ( !busName.equals("") ) {
                    // join the line broken right after "<stop name>に"
                    String removedWord = busName + "に";
                    // Only the first occurrence is joined. busName still carries any full-width
                    // space captured from the title, so it must match the status text exactly.
                    joukyou = joukyou.replaceFirst(removedWord + "\n", removedWord);
                }
                // Line breaks go in front of the two follow-up phrases so that each starts its own
                // line in the status.
                joukyou = joukyou.replace("(発車から", "\n(発車から");
                joukyou = joukyou.replace("この便は、正確な", "\nこの便は、正確な");
                item.setJoukyou(joukyou);

                // Only the first block's time is kept for the header.
                if (mTime == null) {
                    mTime = jikoku;
                }
            }

            item.setHref(mEmptyTextHref);
            mAdapter.add(item);
        }
        // With no block the header becomes an empty string, which onPostExecute skips.
        if ( mTime != null ) {
            presentTime = mTime;
        }
        else {
            presentTime = "";
        }
        // An empty result shows the fixed message; this layout does not scan the body for a
        // notice.
        if (mAdapter.getCount() == 0) {
            mEmptyText = KANACHU_NO_ITEM_MESSAGE;
        }
        return mAdapter;
    }

	/**
	 * Parser for the PC approach page. Each hgroup01 block gives route, destination, via and
	 * vehicle from col01, the status and header time from col02, and a boarding time or arrival
	 * estimate from the departure area. Remaining minutes are computed from the header time with
	 * diffTime.
	 */
	private StatusListAdapter parseHTML_KANACHU10(String html) throws Exception {
		String text,regex,keitou,ikisaki,keiyu,joukyouText,syaryou;
		Pattern pat;
		Pattern pattern;
		Matcher mat;
		
		//■リンク先取得
		regex = "<a href=\"(http://www.kanachu.co.jp/dia/diagram/search.+?)\">";
 		// The diagram-search link becomes the empty-list link and, later, every row's link.
 		pat=Pattern.compile(regex, Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		mat = pat.matcher(html);
		if(mat.find()){
			text = mat.group(1);
			mEmptyTextHref = text;
		}

		//■停留所名取得
		String stopName = "";
		ItemStatus dataitem = null;
 		// The stop name is the title text before the first wave dash; the class accepts either of
 		// the two wave-dash characters.
 		regex = "<title>(.+?)[～〜].+?接近情報検索結果 \\| 接近情報検索 \\| 神奈中バスロケ</title>";
 		pat=Pattern.compile(regex, Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		mat = pat.matcher(html);
		if(mat.find()){
			dataitem = new ItemStatus();
			text = mat.group(1);
			stopName = text;
			busStopName = text;
		}
		
		//<div class="hgroup01"(項目全部)>
		regex = "<div class=\"hgroup01\">.+?"+
		//<div class="col01">～</div>。系統と車両
				"<div class=\"col01\">(.+?)"+
		//<div class="col02">～<!--/col02--></div>まで。方向と出発地,ＢＵＳマーク
				"<div class=\"col02\">(.+?)"+
		//<p class="text01">。時刻と状況
				"<div class=\"placeArea01 departure\">(.+?)"+
				"<!-- /placeArea01 --></div>";
		// The three groups are lazy: group 1 runs from col01 to the col02 div, group 2 from col02
		// to the departure area, and group 3 to the placeArea01 closing comment.
		pattern = Pattern.compile(regex, Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		mat = pattern.matcher(html);
		
		String presentHour = null;
		while(mat.find()){
			dataitem = new ItemStatus();

			//<div class="col01">～</div>。系統と車両
			String string11 = mat.group(1);
			//<div class="col02">～<!--/col02--></div>
			String string12 = mat.group(2);
			//<div class="placeArea01 departure">～<!-- /placeArea01 --></div>の分
			String string13 = mat.group(3);
			//<div class="col01">～</div>
			regex = "<tbody>.+?<td>(.+?)</td>.+?<td>(.+?)</td>.+?<td>(.+?)</td>.+?<td>(.+?)</td>.+?</tbody>";
			pattern = Pattern.compile(regex, Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
			Matcher matTd = pattern.matcher(string11);
			while(matTd.find()){
				String string1 = matTd.group(1);
				String string2 = matTd.group(2);
				String string3 = matTd.group(3);
				String string4 = matTd.group(4);
				if(string1==null) string1 = "";
				if(string2==null) string2 = "";
				if(string3==null) string3 = "";
				if(string4==null) string4 = "";
				keitou	= MyUtil.scrapeHTML(string1);
				ikisaki	= MyUtil.scrapeHTML(string2);
				keiyu	= MyUtil.scrapeHTML(string3);
				syaryou	= MyUtil.scrapeHTML(string4);
				if(syaryou==null) syaryou = "";
				//車両区分
				if(keitou.contains("★")){
					//ワンステップバス
					syaryou = "ワンステップバス:" + syaryou;
					// Same marker rule as parseHTML_KANACHU: the first of ★, ※, Ｌ or Ｔ found in
					// the route sets the vehicle-type prefix and is removed from the route.
					// Otherwise a non-empty vehicle gets "車両番号:".
					keitou = keitou.replace("★", "");	//★削除
				}else if(keitou.contains("※")){
					//ノンステップバス
					syaryou = "ノンステップバス:" + syaryou;
					keitou = keitou.replace("※", "");	//※削除
				}else if(keitou.contains("Ｌ")){
					//リフト付きバス
					syaryou = "リフト付きバス:" + syaryou;
					keitou = keitou.replace("Ｌ", "");	//Ｌ削除
				}else if(keitou.contains("Ｔ")){
					//ツインライナー
					syaryou = "TwinLiner:" + syaryou;
					keitou = keitou.replace("Ｔ", "");	//Ｔ削除
				}else if(!syaryou.equals("")){
					//車両番号
					syaryou = "車両番号:" + syaryou;
				}
				dataitem.setIkisaki(ikisaki);	//行き先
				dataitem.setKeitou(keitou);	//系統
				// "経由:" and the via text follow the vehicle text with no separator, and only when
				// via is non-empty.
				dataitem.setSyaryou(syaryou + ((keiyu==null || keiyu.equals(""))?"":"経由:" + keiyu));	//車両
			}
			//<p class="text01">から現在時刻と状況
			regex = "<p class=\"text01\">.+?([0-9:]+).+?</p>.+?<div class=\"frameBox03\">(.+?)<div class=\"wrap\">";
			// Group 1 is the first run of digits and colons in the text01 paragraph, which is the
			// time. Group 2 is the frameBox03 text up to the wrap div, which is the status.
			pattern = Pattern.compile(regex, Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
			Matcher matTime = pattern.matcher(string12);
			while(matTime.find()){
				text = matTime.group(1);
				joukyouText	= MyUtil.scrapeHTML(matTime.group(2));
				//停留所の名前を削除
				if(!stopName.equals("")){
					// Removes the first "<stop>に" from the status so the text starts after the
					// stop name.
					joukyouText = joukyouText.replaceFirst(stopName + "に","");
				}
				dataitem.setJoukyou(
						joukyouText.replace("この便は、正確な","\nこの便は、正確な")
						.replace("運行中","\n運行中"));
				// Only the first block's time becomes the header, with "現在" appended.
				if(presentHour==null){	//現在時刻は最初の１つだけ取得
					presentHour = text + "現在";
				}
			}

			//出発停留所、登場予想時刻
			regex = "<div class=\"inner\">.+?"+
				"<span class=\"place\">(.+?)</span>";
			// The place span in col02 gives the time. When several match, the last one is kept.
			pattern = Pattern.compile(regex, Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
			Matcher matPlace = pattern.matcher(string12);
			while(matPlace.find()){
				dataitem.setJikoku(MyUtil.scrapeHTML(matPlace.group(1)));		//時刻
			}

			//<div class="placeArea01 departure"(出発可・発着予定)  span class="place" or "notes"
			regex = "<div class=\"inner\">.+?"+
				"<span class=\"(.+?)\">(.+?)</span>";
			// Only the first span of the departure area is used. Its class decides whether it is a
			// boarding time ("place") or an arrival estimate ("notes"); with no span, the status
			// alone drives the countdown.
			pattern = Pattern.compile(regex, Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
			Matcher matSpan = pattern.matcher(string13);
			{
				//現在時刻
				String currentTime = (presentHour!=null)?presentHour.replace("現在", ""):"";
				if(matSpan.find()){	//1つだけ
					String spanclass = matSpan.group(1);
					String spantext = MyUtil.scrapeHTML(matSpan.group(2));
					if(spanclass.compareTo("place")==0){
						dataitem.setJikoku(spantext);
						//差分利用
						String joukyou = dataitem.getJoukyou();
						// Cuts the status down to the time between the first "を" and "発予定":
						// "Xを12:30発予定予定通り" gives "12:30".
						String kakuninjikoku = joukyou.replaceFirst("^.+?を","").replaceFirst("(?s)発予定.*?$","");	//停留所以外の組み立て
						// A countdown needs a numeric difference and "発予定" in the status. With
						// header 12:22 and time 12:30 diffTime gives "8", and the status becomes
						// "あと8分です。" followed by the cleaned status on a new line.
						String difftime = diffTime(currentTime,kakuninjikoku);
						if(!difftime.equals("") && joukyou.contains("発予定")){
							//停留所の名前を削除
							if(!stopName.equals("")){
								joukyou = joukyou.replaceFirst(stopName + "を","");	//停留所削除
							}
							//「発予定予定通り」を「発予定\n予定通り」
							joukyou = joukyou.replace("発予定予定通り","発予定\n予定通り");
							String newjyoukyou = "あと" + difftime + "分です。";
							// A difference of 0 or 1 minute reads "まもなくです。". A negative difference
							// keeps the cleaned status without any countdown.
							if(difftime.equals("0")||difftime.equals("1")){
								//まもなく
								newjyoukyou = "まもなくです。";
							}
							if(difftime.startsWith("-")){
								dataitem.setJoukyou(joukyou);
							}else{
								dataitem.setJoukyou(newjyoukyou+"\n"+joukyou);
							}
						}
					}else if(spanclass.compareTo("notes")==0){	//着予定時刻
						// "（12:40着予定）" becomes "12:40". It is stored as the prediction and, with
						// header 12:22, produces "あと18分で到着。" in front of the status; a negative
						// difference leaves the status alone.
						String time = spantext.replace("（", "").replace("着予定）","");
						dataitem.setYosoku(time);
						
						String difftime = diffTime(currentTime,time);
						String joukyou = dataitem.getJoukyou();
						if(!difftime.equals("")  && joukyou.contains("発予定")){
							String newjyoukyou = "あと" + difftime + "分で到着。";
							if(difftime.equals("0")||difftime.equals("1")){
								//まもなく
								newjyoukyou = "まもなくです。";
							}
							if(!difftime.startsWith("-")){
								dataitem.setJoukyou(newjyoukyou+"\n"+joukyou);
							}
						}
					}
				}else{
					//出発可のみの場合
					String joukyou = dataitem.getJoukyou();
					// Without a span the countdown is added only when the status starts with the
					// stop name. On this path a negative difference also reads "まもなくです。".
					if(!stopName.equals("")){
						if(joukyou.startsWith(stopName)){
							String kakuninjikoku = joukyou.replaceFirst(stopName + "を","").replaceFirst("(?s)発予定.*?$","");
							String difftime = diffTime(currentTime,kakuninjikoku);	//停留所以外の組み立て
							//停留所の名前を削除
							joukyou = joukyou.replaceFirst(stopName + "を","").replace("発予定予定通り","発予定\n予定通り");

							if(!difftime.equals("") && joukyou.contains("発予定")){
								String newjyoukyou = "あと" + difftime + "分です。";
								if(difftime.equals("0")||difftime.equals("1")||difftime.startsWith("-")){
									//まもなく
									newjyoukyou = "まもなくです。";
								}
								dataitem.setJoukyou(newjyoukyou+"\n"+joukyou);
							}								
						}
					}
					

				}
			}
			dataitem.setHref(mEmptyTextHref);	//停留所HREF
			mAdapter.add(dataitem);
		}	//while
		// Header from the first block, or an empty string when no block was found.
		presentTime = (presentHour!=null)?presentHour:"";// 現在時刻部分 12:22現在
		// Empty result: prefer a system-stop notice, then the whole body text, then the fixed
		// message.
		if(mAdapter.getCount()==0){	//データが取得できなかった場合、HTMLからメッセージを取得してみる
			Pattern pat1 = Pattern.compile("<div id=\"contents\">.+?(システム停止中.+?)<!-- /contents --></div>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
			Matcher mat1 = pat1.matcher(html);
			Pattern pat2 = Pattern.compile("<body[^>]*>(.+?)</body>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
			Matcher mat2 = pat2.matcher(html);

			if(mat1.find()){
				mEmptyText = MyUtil.scrapeHTML2(mat1.group(1));
			}else if(mat2.find()){
				mEmptyText = MyUtil.scrapeHTML2(mat2.group(1));
			}else{
				mEmptyText = "";
			}
			//文字が取得できなかった場合
			if((mEmptyText).equals("")){
				mEmptyText = KANACHU_NO_ITEM_MESSAGE;	//デフォルトのメッセージ
			}
		}
		return mAdapter;
	}

	//国際興業
	private StatusListAdapter parseHTML_KOKUSAI(String html) throws Exception {
		// Parser for a page with a fontBK_m present-time cell and one tbody of rows. The status
		// gets a minute countdown computed from the header and the predicted time.
		String text,regex,cellText;
		Pattern pat;
		Pattern pattern;
		Matcher mat;
		
		//■リンク先取得
		String link = "";
		// All defolt-linkT links are visited, and the last one becomes every row's link.
		regex = "<span class=\"defolt-linkT\"><A.+?HREF=\"(.+?)\"";
 		pat=Pattern.compile(regex, Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		mat = pat.matcher(html);
		while(mat.find()){
			text = mat.group(1);
			link = text;
		}

		//■現在時刻を取得
		Pattern pat_enc = Pattern.compile("<!--.+?-->", Pattern.DOTALL);
		Matcher mat_enc = pat_enc.matcher(html);
		String html_enc = mat_enc.replaceAll("");
		// The header is read from the copy without comments and accepted only when it contains
		// "現在".
		int start = html_enc.indexOf("<td align=\"left\"><span class=\"fontBK_m\">");
		if(start>-1){
			start += "<td align=\"left\"><span class=\"fontBK_m\">".length();
			int end = html_enc.indexOf('<',start);
			String sub = html_enc.substring(start,end);
			if(sub.contains("現在")){
				presentTime = html_enc.substring(start,end);
			}
		}
		// Error path: the message is the first fontBK_m paragraph of mainContents, with <br> as
		// line breaks and tags removed.
		if(presentTime==""){	//現在時刻が取得できなかった場合
			//現在時刻の代わりに検索エラーを入れる
			presentTime = "検索エラー";
			Pattern pat1 = Pattern.compile("<div id=\"mainContents\">.+?</div>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
			Matcher mat1 = pat1.matcher(html_enc);
			if(mat1.find()){
				String string1 = mat1.group();			//divmain
				Pattern pat2 = Pattern.compile("<p class=\"fontBK_m\">.+?</p>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
				Matcher mat2 = pat2.matcher(string1);	//pmain
				if(mat2.find()){
					String 	nofound = mat2.group();				//pmaintext
					nofound = Pattern.compile("<br>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(nofound).replaceAll("\n");	//改行コード
					nofound = Pattern.compile("<.+?>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(nofound).replaceAll("");		//残りタグ排除
					mEmptyText = nofound;
				}else{
					mEmptyText = "";
				}
			}else{
				mEmptyText = "";
			}
			// A message of only ASCII or full-width spaces counts as missing. The script msg
			// variable from the original page, comments included, is used instead.
			if(mEmptyText.replaceAll("[\\s　]*", "").equals("")){
				//運行終了や未取得は、下記の可能性
				Pattern pat3 = Pattern.compile("var msg = \"(.+?)\";", Pattern.DOTALL);
				Matcher mat3 = pat3.matcher(html);
				if(mat3.find()){
					mEmptyText = mat3.group(1);
				}
				
			}
			return mAdapter;
		}
		// Only the first tbody is read; later tables are ignored.
		regex="<tbody>.+?</tbody>";
		pattern = Pattern.compile(regex, Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		mat = pattern.matcher(html_enc);
		if(mat.find()){
			String string1 = mat.group();
			//tbodyのうち、trのみ取ってくる
			regex="<tr>.+?</tr>";
			pattern = Pattern.compile(regex, Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
			mat = pattern.matcher(string1);
			while(mat.find()){
				ItemStatus item = new ItemStatus();
				String string2 = mat.group();
				//td分だけ取ってくる
				regex="<td.+?</td>";
				pattern = Pattern.compile(regex, Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
				Matcher mat2 = pattern.matcher(string2);
				if(mat2.find()){
					cellText = mat2.group().replaceAll("<.+?>", "");
					item.setJikoku(cellText);
					if(mat2.find()){
						cellText = mat2.group().replaceAll("<.+?>", "");
						item.setYosoku(cellText);
					}
					if(mat2.find()){
						cellText = mat2.group().replaceAll("<.+?>", "");
						// The platform cell is shown with "のりば" in front.
						item.setNoriba("のりば"+cellText);
					}
					if(mat2.find()){
						cellText = mat2.group().replaceAll("<.+?>", "");
						item.setIkisaki(cellText);
					}
					if(mat2.find()){
						cellText = mat2.group().replace("&nbsp;", " ").replaceAll("<.+?>", "");
						item.setSyaryou(cellText);
					}
					if(mat2.find()){
						cellText = mat2.group().replaceAll("<.+?>", "");
						//「まもなく」「＊」以外は残り時間を付ける。
						if(!cellText.contains("まもなく") && !cellText.contains("＊")){
							// Unless the status says "まもなく" or holds "＊", minutes to the predicted
							// time are appended. Header "12:05現在" reduces to "12:05", and
							// prediction "12:20" then adds "(あと15分)".
							String jikokuM = Pattern.compile("[^0-9:]", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(presentTime).replaceAll("");
							cellText = cellText + "(あと" + diffTime(jikokuM,item.getYosoku()) + "分)";
						}
						item.setJoukyou(cellText);
					}
					item.setHref(link);
					mAdapter.add(item);
				}
			}
		}
		mAdapter.sort(new compareYosoku());
		return mAdapter;
	}

	/**
	 * Minutes from one H:MM time to another, returned as a string so callers can test for "" and a
	 * leading "-". Both must be digits and colons split into exactly two parts, else "". 12:30 to
	 * 12:05 gives "-25". An empty part such as ":30" makes Integer.parseInt throw.
	 */
	private String diffTime(String from,String to) {
		if(from.matches("^[0-9:]+$") && to.matches("^[0-9:]+$")){
			String[] from_str = from.split(":");
			String[] to_str   = to.split(":");
			if(from_str.length!=2 || to_str.length!=2){
				return "";
			}
			int from_min = Integer.parseInt(from_str[0])*60 + Integer.parseInt(from_str[1]);
			int to_min   = Integer.parseInt(to_str[0])*60   + Integer.parseInt(to_str[1]);
			//3時前は前日からの続きとして扱う
			if(from_min<180){
				// Times before 03:00 count as the next day, each side on its own: 23:50 to 00:10
				// is 1430 to 1450 minutes, "20", while 03:00 stays at 180.
				from_min+=(24*60);
			}
			if(to_min<180){
				to_min+=(24*60);
			}
			double result_min = to_min - from_min;
			return String.valueOf((int)result_min);
		}
		return "";
		
	}

	/**
	 * Same calculation with imr minutes added to the target. parseHTML_BusVision passes the delay:
	 * 12:00 to 12:10 with 3 gives "13".
	 */
	private String diffTime(String from,String to,int imr) {
		if(from.matches("^[0-9:]+$") && to.matches("^[0-9:]+$")){
			String[] from_str = from.split(":");
			String[] to_str   = to.split(":");
			if(from_str.length!=2 || to_str.length!=2){
				return "";
			}
			int from_min = Integer.parseInt(from_str[0])*60 + Integer.parseInt(from_str[1]);
			int to_min   = Integer.parseInt(to_str[0])*60   + Integer.parseInt(to_str[1]);
			//3時前は前日からの続きとして扱う
			if(from_min<180){
				from_min+=(24*60);
			}
			if(to_min<180){
				to_min+=(24*60);
			}
			double result_min = to_min + imr - from_min;
			return String.valueOf((int)result_min);
		}
		return "";
		
	}

	/**
	 * Parser for a pole page with a b1 paragraph. An error heading leads to a timetable link built
	 * from script arguments. Otherwise nine-cell rows become items, each with a link built from
	 * DspNewTimeTable arguments.
	 */
	private StatusListAdapter parseHTML_KAWASAKI(String html) throws Exception{
		Pattern pattern;
		Matcher mat1;
		//■検索エラー
		if(html.contains("<h3 class=\"pole\">検索エラー</h3>")){
			presentTime = "検索エラー";
			mEmptyText = "";	//データがないときは表示しない
			// Only the end-of-service notice is shown as text; other error pages show no message.
			if(html.contains("本日の運行は全て終了しました。")){
				mEmptyText = "本日の運行は全て終了しました。\n\n\n\n\n";
			}
			//■リンク先取得
			String link = "";
			// DepKey is the script expression between the + signs and RouteKey the quoted literal.
			// For ... + dk + "&RouteKey=" + "R1" + "&styleFlg the link becomes mBaseURL +
			// "StopDetailListForPole.asp?DepKey=dk&RouteKey=R1&styleFlg=pole".
			String regex = "window.open\\(\"\\.\\./depArr/StopDetailListForPole\\.asp\\?DepKey=\" \\+ (.+?) \\+ \"&RouteKey=\" \\+ \"(.+?)\" \\+ \"&styleFlg";
			Pattern pat = Pattern.compile(regex, Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
			Matcher mat = pat.matcher(html);
			if(mat.find()){
				String depkey = mat.group(1);
				String routekey = mat.group(2);
				link = "StopDetailListForPole.asp" +
						"?DepKey=" +depkey+
						"&RouteKey=" + routekey+
						"&styleFlg=pole";
				mEmptyTextHref = mBaseURL + link;
			}
			return mAdapter;
		}

		//唯一のp.b1を取得
		pattern = Pattern.compile("<p class=\"b1\">(.+?)<br>.*?停留所名：(.+?)<br>.+?</table>.*?</p>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		// Group 1 is the header up to the first <br>, group 2 the stop name after "停留所名：". The
		// whole match, through the table, is the only text searched for rows.
		mat1 = pattern.matcher(html);
		if(mat1.find()){
			String allHTML = mat1.group();
			String string1 = mat1.group(1);	//現在時刻
			String stopName = mat1.group(2);	//停留所名
			if(string1!=null){
				//改行及び行頭行末の空白削除、nbsp;を空白に置換
				presentTime = Pattern.compile("\n", Pattern.DOTALL).matcher(string1).replaceAll("")
						.replaceAll("^[\\s　]*", "")
						.replaceAll("[\\s　]*$", "")
						.replaceAll("&nbsp;", " ");
			}
			//各行の列を取得
			pattern = Pattern.compile("<tr bgcolor=.+?<td.*?>(.+?)/td>.*?<td.*?>(.+?)</td>.*?<td>(.*?)</td>.*?<td.*?>(.*?)</td>.*?<td.*?>(.*?)</td>.*?<td.*?>(.*?)</td>.*?<td.*?>(.*?)</td>.*?<td.*?>(.*?)</td>.*?<td.*?>(.*?)</td>.*?</tr>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
			// Nine cells per row: link cell, time, prediction, platform, route, destination, a bus
			// cell that is not shown, vehicle and status.
			Matcher mat2 = pattern.matcher(allHTML);
			while(mat2.find()){
				String one = mat2.group();
				String linkCell = mat2.group(1);
				String jikoku = mat2.group(2);
				String yosoku = mat2.group(3);
				String nori = mat2.group(4);
				String kei = mat2.group(5);
				String ikisaki = mat2.group(6);
				String bus = mat2.group(7);
				String sharyou = mat2.group(8);
				String joukyou = mat2.group(9);
				if(linkCell==null) linkCell="";
				if(jikoku==null) jikoku="";
				if(yosoku==null) yosoku="";
				// Full-width colons become ASCII so that compareYosoku can read the prediction as
				// a time.
				yosoku = yosoku.replaceAll("：", ":");
				if(nori==null) nori="";
				if(kei==null) kei="";
				if(ikisaki==null) ikisaki="";
				if(bus==null) bus="";
				if(sharyou==null) sharyou="";
				if(joukyou==null) joukyou="";

				ItemStatus item = new ItemStatus();
				item.setJikoku(jikoku);
				item.setYosoku(yosoku);
				item.setNoriba(nori);
				item.setKeitou(kei);
				item.setIkisaki(ikisaki);
				item.setSyaryou(sharyou);
				item.setJoukyou(joukyou);
				
				// href String
				String tourl  = "";
				// Builds the detail link from the four script arguments. The stop name and the
				// platform are URL-encoded with the page charset, and pfNo is emptied if encoding
				// fails. When one cell holds several calls, the last one builds the link.
				pattern = Pattern.compile("DspNewTimeTable\\('(.+?)', '(.+?)','(.+?)','(.+?)'\\)", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
				Matcher mat3 = pattern.matcher(linkCell);
				while(mat3.find()){
					String stopCode = mat3.group(1);
					String poleNo = mat3.group(2);
					String spCode = mat3.group(3);
					String pfNo = mat3.group(4);

					String encodedStopName  = "";
					try {
						encodedStopName = URLEncoder.encode(stopName, PAGE_ENCODING);
						pfNo = URLEncoder.encode(pfNo, PAGE_ENCODING);
					} catch (Exception e) {
						pfNo = "";
					}

					tourl  = mBaseURL + "StopDetailList_New_Cur.asp?" +
							"styleFlg=pole"+
							"&StopCode=" +stopCode+
							"&PoleNo=" + poleNo+
							"&StopName=" +encodedStopName+
							"&SPCode=" +spCode+
							"&PFNo=" +pfNo;
				}
				item.setHref(tourl);	//停留所HREF
				mAdapter.add(item);
			}
		}
		
		// Also runs when the b1 paragraph was missing; nothing was added in that case.
		mAdapter.sort(new compareYosoku());
		int count = mAdapter.getCount();
		return mAdapter;
	}

	// 川崎版
	private StatusListAdapter parseHTML_KAWASAKI2019(String html) throws Exception {
		
		// Parser for the bus-navigation layout with pictogram blocks. The page header supplies
		// time and stop, and the info_message and errInfo texts form the fallback message. Each
		// bus block yields route, via category, destination, platform, times, vehicle and status;
		// a block without its own pictogram text inherits the previous one.
		Pattern regex;
		
		// regex: 現在時刻
		regex = Pattern.compile("<li><i class=\"fa fa-clock-o\"></i>(.+?)</li>",	Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		// "現在時刻:" is prefixed to the time. The countdown for one host below strips it again before
		// calling diffTime.
		Matcher m_present = regex.matcher(html);
		if (m_present.find())
		{
			String time = m_present.group(1);
			presentTime = "現在時刻:" + time;
		}
		
		
		// regex: 停留所名
		regex = Pattern.compile("<h3>.+?出発: <span.+?>(.+?)</span>",	Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		Matcher m_busStopName = regex.matcher(html);
		if (m_busStopName.find()) busStopName = m_busStopName.group(1);
		
		// Both notice boxes are converted the same way, and each ends in <br /><br />, so the
		// empty-list text is HTML.
		regex = Pattern.compile("<div class=\"info_message\".*?>(.+?)</div>",	Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		Matcher m_emptyText = regex.matcher(html);
		
		String emptyText = "";
		if (m_emptyText.find()) {
			String matchedText = m_emptyText.group(1);				
			matchedText = Pattern.compile("<br>",	Pattern.DOTALL | Pattern.CASE_INSENSITIVE)
				.matcher(matchedText)
				.replaceAll("\n");
			matchedText = Pattern.compile("<.+?>", Pattern.DOTALL)
					.matcher(matchedText)
					.replaceAll("")
					.replaceAll("^[\\s　]*", "")
					.replaceAll("[\\s　]*$", "");
			emptyText = matchedText + "<br /><br />";
		}
		// div id="errInfo"

		regex = Pattern.compile("<div id=\"errInfo\".*?>(.+?)</div>",	Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		m_emptyText = regex.matcher(html);
		if (m_emptyText.find()) {
			String matchedText = m_emptyText.group(1);				
			matchedText = Pattern.compile("<br>",	Pattern.DOTALL | Pattern.CASE_INSENSITIVE)
				.matcher(matchedText)
				.replaceAll("\n");
			matchedText = Pattern.compile("<.+?>", Pattern.DOTALL)
					.matcher(matchedText)
					.replaceAll("")
					.replaceAll("^[\\s　]*", "")
					.replaceAll("[\\s　]*$", "");
			emptyText += matchedText + "<br /><br />";
		}

		
		// 表示する項目がない場合
		if (presentTime == "") {				
			
			// No clock line means the page is not a result page; only the collected notices are
			// shown.
			presentTime = "検索エラー";
			mEmptyText = emptyText;				
			return mAdapter;
		}
		
		ItemStatus item;

		Pattern nbspRegex = Pattern.compile("&nbsp;", Pattern.DOTALL);
		
		Pattern tagRegex = Pattern.compile("<.+?>", Pattern.DOTALL);
		
		Pattern newlineRegex = Pattern.compile("\n[\\s]*", Pattern.DOTALL);
		
		// The list is cut to the part between the "bus List area" comment and the "busData detail
		// START" comment, so the block pattern cannot reach the detail section. A missing marker
		// leaves that side uncut.
		String beforeListArea = "^.+?<!-- bus List area -->";
		regex = Pattern.compile(beforeListArea, Pattern.DOTALL);
		Matcher m_ListArea = regex.matcher(html);
		html = m_ListArea.replaceFirst("");
		
		String afterDetailStart = "<!-- busData detail START -->.+?$";
		regex = Pattern.compile(afterDetailStart, Pattern.DOTALL);
		Matcher m_DetailStart = regex.matcher(html);
		html = m_DetailStart.replaceFirst("");
		
		// Per bus: group 1 is the pictogram area, 2 the route table, 3 the time and platform table
		// (the fourth table), 4 the fifth table, and 5 the row after the first </tr> that follows
		// it, which holds vehicle and status.
		regex = Pattern.compile("<!-- ---------------- pictogram start -->(.+?)<!-- ---------------- pictogram end -->.+?<table.+?>.+?<table>(.+?)</table>.+?<table>.+?</table>.+?<table>(.+?)</table>.+?<table>(.+?)</table>.+?</tr>.+?<tr>(.+?)</tr>.+?</table>"				
				, Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		
String sPictogram = "";
String sNoricategory = "";
String sKeito = "";	
String sIkisaki = "";	
String sShasyu = "";	
String sJoukyou = "";	

String sNumber = "";	
String sYosoku = "";	
String sNoriba = "";	
				
		
		// Pictogram text of the previous bus, used when a block has none of its own.
		String lastJoukyou = null;

		
		// バスごとのステータスを取得
		Matcher rs = regex.matcher(html);
		
		// Matches either a "…個前の停留所を通過" span or a "…以下の時刻に発車予定" span; group 1 or group 2 holds the
		// text.
		Pattern reg_pictogram1 = Pattern.compile("<span>(.+?個前の停留所を通過)|<span>(.+?以下の時刻に発車予定)",	Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
Pattern reg_keitou = Pattern.compile("<tr>(.+?)</tr>.+?<tr>(.+?)</tr>.+?<tr>(.+?)</tr>.+?<tr>(.+?)</tr>.+?<tr>(.+?)</tr>",  Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
			

Pattern reg_numberyosoku_noriba = Pattern.compile("<tr>(.+?)</tr>.+?<tr>(.+?)</tr>.+?<tr>(.+?)</tr>.+?<tr>(.+?)</tr>",  Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
			

Pattern reg_joukyou = Pattern.compile("<td.*?>(.+?)</td>.+?<td.*?>(.+?)</td>.+?<td.*?>(.+?)</td>"
		,  Pattern.DOTALL | Pattern.CASE_INSENSITIVE);			

		
		while (rs.find())
		{										
			item = new ItemStatus();				
			Matcher m;



String sInfomessage = rs.group(1);  
String sKeitouIkisaki = rs.group(2); 
String sNumber_Yosoku_Noriba = rs.group(3);  
rs.group(4);  
String sJoukyou_sShasyu = rs.group(5);  




m = reg_pictogram1.matcher(sInfomessage);
String tmpPictogram;
if (m.find()) {
	tmpPictogram = m.group(1);
	if (tmpPictogram == null) tmpPictogram = m.group(2);
	tmpPictogram = tagRegex.matcher(tmpPictogram).replaceAll("").replaceAll("&nbsp;", "").replaceAll("\n[\\s　]*", "").replaceAll("[\\s　]*\n", "").replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", "");
	sPictogram = tmpPictogram;
	// The bare legend forms, with "*" or with no time, carry no information. They clear both the
	// current text and the carried one.
	if ( sPictogram.equals("*個前の停留所を通過") || sPictogram.equals("以下の時刻に発車予定") ) {
sPictogram = null;
lastJoukyou =null;
	}		
	
} else {
	// ピクトグラムがない場合は直前の値を引き継ぐ
	sPictogram = lastJoukyou;
}

// Route table rows: 1 route, 2 via category, 3 destination. Rows 4 and 5 must exist for a match.
m = reg_keitou.matcher(sKeitouIkisaki);
if (m.find()) {
	m.group();
	sKeito = m.group(1);
	sNoricategory = m.group(2);
	sIkisaki = m.group(3);
	m.group(4);
	m.group(5);
	
	// The route loses tags, &nbsp; and surrounding spaces, goes through MyUtil.ZenkakuToHankaku,
	// and drops a leading 「 and a trailing 」.
	sKeito = MyUtil.ZenkakuToHankaku(tagRegex.matcher(sKeito).replaceAll("").replaceAll("&nbsp;", "").replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", "")).replaceAll("^「", "").replaceAll("」$", "");
	// Tags are removed before the "&nbsp; 行き" joint is collapsed, so "行き" stays attached to the
	// destination. The remaining &nbsp; are dropped after that.
	sIkisaki = nbspRegex.matcher(tagRegex.matcher(newlineRegex.matcher(sIkisaki).replaceAll("").replaceAll("\n", "")).replaceAll("").replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", "").replaceAll("&nbsp;[\\s　]*行き", "行き")).replaceAll("");
	sNoricategory = nbspRegex.matcher(tagRegex.matcher(newlineRegex.matcher(sNoricategory).replaceAll("").replaceAll("\n", "")).replaceAll("").replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", "").replaceAll("&nbsp;[\\s　]*経由", "経由")).replaceAll("");
	
} else {
	sKeito = null; sIkisaki = null; sNoricategory = null;
}

m = reg_numberyosoku_noriba.matcher(sNumber_Yosoku_Noriba);
if (m.find()) {
	m.group(1);
	sNoriba = m.group(2);
	sNumber = m.group(3);
	sYosoku = m.group(4);
	
	sNoriba = nbspRegex.matcher(tagRegex.matcher(sNoriba.replaceAll("\n[\\s　]*", "").replaceAll("[\\s　]*\n", "")).replaceAll("")).replaceAll("");
	sNoriba = sNoriba.replaceAll("^[\\s　]*","").replaceAll("[\\s　]*$","");
	sNumber = nbspRegex.matcher(tagRegex.matcher(sNumber.replaceAll("\n[\\s　]*", "").replaceAll("[\\s　]*\n", "")).replaceAll("")).replaceAll("");
	sNumber = sNumber.replaceAll("時刻表　","");
	sNumber = sNumber.replaceAll("^[\\s　]*","").replaceAll("[\\s　]*$","");
	sYosoku = nbspRegex.matcher(tagRegex.matcher(sYosoku.replaceAll("\n[\\s　]*", "").replaceAll("[\\s　]*\n", "")).replaceAll("")).replaceAll("");
	sYosoku = sYosoku.replaceAll("発車予測","");
	sYosoku = sYosoku.replaceAll("^[\\s　]*","").replaceAll("[\\s　]*$","");
	
} else {
	sYosoku = null; sNoriba = null; sNumber = null;
}

// Status row: cell 1 gives the vehicle text and cell 3 the status. The status loses tags, &nbsp;
// and all newlines before trimming.
m = reg_joukyou.matcher(sJoukyou_sShasyu);				
if (m.find()) {
	String shasyuText = m.group(1);
	
	m.group(2);
	String joukyouText = m.group(3);
	
	shasyuText = shasyuText.replaceAll("\n[\\s　]*", "").replaceAll("[\\s　]*\n", "");
	shasyuText = shasyuText.replaceAll("&nbsp;","");
	sShasyu = shasyuText;
	
	joukyouText = nbspRegex.matcher(tagRegex.matcher(joukyouText).replaceAll("")).replaceAll("");
	joukyouText = joukyouText.replaceAll("\n[\\s]*", "\n").replaceAll("\n","");
	sJoukyou = joukyouText;
	sJoukyou = sJoukyou.replaceAll("^[\\s　]*","").replaceAll("[\\s　]*$","");
	
} else {
	sJoukyou = null; sShasyu = null;
}
			

// An empty status falls back to this bus's pictogram text, which may have been carried from
// earlier blocks.
if (sJoukyou == null || sJoukyou.equals("")) {
	if (sPictogram != null) {
		sJoukyou = sPictogram;
	}
}
// Carries this bus's pictogram text, own or inherited, to the next block.
lastJoukyou = sPictogram;

// For this one host an empty status becomes a countdown from the header to the scheduled time.
// Header 12:00 and time 12:07 give 7, shown as "あと6分です。" (one less); 0 to 3 read "まもなくです。";
// negative or unreadable differences leave the status empty.
if (mBaseURL.contains("https://www.dokobasu.kotsu.city.sendai.jp/wgsys/wgp/")) {
	
	// あとｘｘ分です。
	// まもなくです。
	if (sJoukyou == null || sJoukyou.equals("")) {
		String distTime = diffTime(presentTime.replace("現在時刻:",""),sNumber);
		if (distTime.equals("1")||distTime.equals("2")||distTime.equals("3")||distTime.equals("0")) {
			sJoukyou = "まもなくです。";
		} else if (!distTime.startsWith("-") && !distTime.equals("")){
			sJoukyou = "あと" + String.valueOf(Integer.valueOf(distTime)-1)  + "分です。";
		} 
	}
	
}
			
			
					

				
			String href;				
			href = mTargetURL;				
			
			// Row links point at the wgs variant of the same page.
			href = href.replace("/wgsys/wgp/bus.htm", "/wgsys/wgs/bus.htm");
			
			
			if (sNumber != null) {
				item.setJikoku(sNumber);
			}
			
			if (sYosoku != null) {
				item.setYosoku(sYosoku);
			}
			
			if (sNoriba != null) {
				item.setNoriba(sNoriba);
			}					
			
			
			if (sKeito != null) {
				sKeito = MyUtil.ZenkakuToHankaku(sKeito);
				item.setKeitou(sKeito);
			}
				
			if (sIkisaki != null) {
				if (sNoricategory !=null) {
					// The via category goes in front: "<category> <destination>".
					sIkisaki = sNoricategory + " " + sIkisaki;
				}
				item.setIkisaki(sIkisaki);
			}
			
			
			// The vehicle is shown with "車両:" only when it is non-empty.
			if (sShasyu != null) {
				if (!sShasyu.equals("")) {
					sShasyu = "車両:" + sShasyu;
					item.setSyaryou(sShasyu);
				}
				
			}
			
			if (sJoukyou != null) {
				item.setJoukyou(sJoukyou);
			}
			
			if (href !=null) {
				item.setHref(href);
			}

			mAdapter.add(item);
			
		}
			
		// Rows are sorted by prediction; rows whose prediction is not a bare time compare equal to
		// every other row.
		mAdapter.sort(new compareYosoku());
			
		// No buses: the empty view links back to the page and shows the notices plus a no-service
		// line.
		if (mAdapter.getCount() == 0) {					
			mEmptyTextHref = mTargetURL;				
			mEmptyText = emptyText + "<br /><br />運行情報はありません。<br />";
		}			

		
		return mAdapter;
	}	

	// 京成タウンバス版
	private StatusListAdapter parseHTML_KEISEI(String html) throws Exception {
		

			// Parser for a layout with a font_resultTime header and one result table; &nbsp; is
			// deleted outright, so cells holding only &nbsp; become empty. The row and empty-list
			// link is the target URL with VID=ldt& replaced by VID=rsp&; other URLs pass through
			// unchanged.
			String href = mTargetURL.replace("?VID=ldt&","?VID=rsp&");
			mEmptyTextHref = href;
			
			
			Pattern regex;
			

			// コメント(<!-- -->)部分の除去
			html = Pattern.compile("<!--.+?-->", Pattern.DOTALL).matcher(html).replaceAll("");
			// nbsp;を空欄にする
			html = Pattern.compile("&nbsp;", Pattern.DOTALL).matcher(html).replaceAll("");
			
			// regex: 現在時刻
			regex = Pattern.compile("<td class=\"font_resultTime\"><img src=.+?>(.+?現在)</td>",	Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
			Matcher m_present = regex.matcher(html);
			if (m_present.find())
			{
				presentTime = m_present.group(1);
			}
			
			
			// 表示する項目がない場合
			if (presentTime == "") {				
				
				presentTime = "検索エラー";
				
				// Error path: the attention table's text with newlines removed, <br> as line
				// breaks, tags stripped and trimmed.
				regex = Pattern.compile("<table.*?summary=\"attention\">(.+?)</table>",	Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
				Matcher m_emptyText = regex.matcher(html);
				
				if (m_emptyText.find()) {
					
					String matchedText = m_emptyText.group(1);
					
					matchedText = Pattern.compile("\n",	Pattern.DOTALL)
							.matcher(matchedText)
							.replaceAll("");
					
					matchedText = Pattern.compile("<br>",	Pattern.DOTALL | Pattern.CASE_INSENSITIVE)
							.matcher(matchedText)
							.replaceAll("\n");
				
					matchedText = Pattern.compile("<.+?>", Pattern.DOTALL)
												.matcher(matchedText)
												.replaceAll("")
												.replaceAll("^[\\s　]*", "")
												.replaceAll("[\\s　]*$", "");
					mEmptyText = matchedText;
				}
				
				return mAdapter;
			}
			
			ItemStatus item;
			

			// The greedy .+ removes everything up to the last layout-table marker, and the next
			// step cuts at the first </table> after it, leaving only that table's rows.
			String beforeListArea = "^.+class=\"font_resultTable\" summary=\"layout\">";
			regex = Pattern.compile(beforeListArea, Pattern.DOTALL);
			Matcher m_ListArea = regex.matcher(html);
			html = m_ListArea.replaceAll("");

			String afterDetailStart = "</table>.*?$";
			regex = Pattern.compile(afterDetailStart, Pattern.DOTALL);
			Matcher m_DetailStart = regex.matcher(html);
			html = m_DetailStart.replaceAll("");
			
			
			regex = Pattern.compile("<tr>.+?</tr>",	
					Pattern.DOTALL);

			Matcher rs = regex.matcher(html);
			
			String sNumber; 
			String sYosoku; 
			String sNoriba; 
			String sKeito; 
			String sIkisaki;
			String sShasyu; 
			String sJoukyou;
			
			// Becomes true at the header row with a のりば column and stays true for every later row.
			boolean useNoriba = false;
			while (rs.find())
			{										
				item = new ItemStatus();				

				String row = rs.group();
				// のりば列を含む表かどうか
				if (row.contains("<th>のりば</th>")) {
					useNoriba = true;
				}
				row = row.replaceAll("&nbsp;", " ");
				Pattern detailRegex = Pattern.compile("<td.+?</td>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
				m_DetailStart = detailRegex.matcher(row);
				
							
				if (m_DetailStart.find()) {
					
					// An empty time cell shows "--:--"; "^$" matches only an empty string.
					sNumber = m_DetailStart.group().replaceAll("<.+?>", "").replaceAll("^$", "--:--");
					sYosoku = null;
					if (m_DetailStart.find()) {
						sYosoku = m_DetailStart.group().replaceAll("<.+?>", "");						
					}
					sNoriba = null;
					if (useNoriba) {
						if (m_DetailStart.find()) {
							sNoriba = m_DetailStart.group().replaceAll("<.+?>", "");						
						}
					}
					sKeito = null;
					if (m_DetailStart.find()) {
						sKeito = m_DetailStart.group().replaceAll("<.+?>", "");						
					}
					sIkisaki = null;
					if (m_DetailStart.find()) {
						sIkisaki = m_DetailStart.group().replaceAll("<.+?>", "");						
					}
					// The cell after the destination is read and then discarded. The cell after it
					// becomes the vehicle, and the next one the status.
					sShasyu = null;
					if (m_DetailStart.find()) {
						sShasyu = m_DetailStart.group();						
					}
					sShasyu = null;
					if (m_DetailStart.find()) {
						sShasyu = m_DetailStart.group().replaceAll("<.+?>", "");						
					}
					sJoukyou = null;
					if (m_DetailStart.find()) {
						sJoukyou = m_DetailStart.group().replaceAll("<.+?>", "");						
					}



				} else {
					// Rows without td cells, such as the header, are skipped rather than added
					// empty.
					continue;
				}
				
				if (sNumber != null) {
					item.setJikoku(sNumber);
				}
				
				if (sYosoku != null) {
					item.setYosoku(sYosoku);
				}
				
				if (sNoriba != null) {
					item.setNoriba(sNoriba);
				}
				
					
				if (sKeito != null) {
					item.setKeitou(sKeito);
				}
					
				if (sIkisaki != null) {
					
					item.setIkisaki(sIkisaki);
				}
				
				
				if (sShasyu != null) {
					item.setSyaryou(sShasyu);
				}
				
				if (sJoukyou != null) {
					item.setJoukyou(sJoukyou);
				}
				
				if (href !=null) {
					item.setHref(href);
				}

				mAdapter.add(item);
				
			}			

			mAdapter.sort(new compareYosoku());
			
			return mAdapter;
					
	}

	// りんこうバス版
	// 「PC」用のリンクにマッチするように実装している
	private StatusListAdapter parseHTML_RINKO(String html) throws Exception {
		

			// Parser for a PC page: a timetable link from the page, a header image followed by
			// "…現在", and eight-cell rows with a class attribute. Rows keep page order.
			Pattern regex;
			
			Matcher m_present;
			Matcher rs;
			
			// The first link to the link_time pages becomes both the empty-list link and every
			// row's link.
			regex = Pattern.compile("<a href=\"(http://rinkobus\\.ekiworld\\.net/link_time/.+?)\">",	Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
			m_present = regex.matcher(html);
			String href = "";
			if (m_present.find())
			{
				href = m_present.group(1);
				mEmptyTextHref = href;
			}
			
			
			// コメント(<!-- -->)部分の除去
			html = Pattern.compile("<!--.+?-->", Pattern.DOTALL).matcher(html).replaceAll("");
			// nbsp;を空欄にする
			html = Pattern.compile("&nbsp;", Pattern.DOTALL).matcher(html).replaceAll(" ");
			
			// regex: 現在時刻
			regex = Pattern.compile("<img src=\"buslocation/pc/images/serch/mark_time.gif\".*?>(.+?現在)",	Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
			m_present = regex.matcher(html);
			if (m_present.find())
			{
				presentTime = m_present.group(1);
			}
			
			// 表示する項目がない場合
			if (presentTime == "") {				
				
				presentTime = "検索エラー";
				
				// Error path: the inner HTML of the first 750-pixel-wide table becomes the message
				// as it is, tags included, for the HTML empty view.
				regex = Pattern.compile("<table width=\"750\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">(.+?)</table>",	Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
				Matcher m_emptyText = regex.matcher(html);
				
				if (m_emptyText.find()) {
					
					mEmptyText = m_emptyText.group(1);
					
				}
				
				return mAdapter;
			}
			
			ItemStatus item;

			
			// Eight cells: time, prediction, status, platform, route, destination, a cell that is
			// not shown, vehicle. Time, prediction and the seventh cell may be empty; the others
			// need at least one character.
			regex = Pattern.compile("<tr class=.+?>.*?<td.*?>(.*?)</td>.*?<td.*?>(.*?)</td>.*?<td.*?>(.+?)</td>.*?<td.*?>(.+?)</td>.*?<td.*?>(.+?)</td>.*?<td.*?>(.+?)</td>.*?<td.*?>(.*?)</td>.*?<td.*?>(.+?)</td>.*?</tr>",	
					Pattern.DOTALL);

			rs = regex.matcher(html);
				
			String sNumber; 
			String sYosoku; 
			String sNoriba; 
			String sKeito; 
			String sIkisaki;
			String sShasyu; 
			String sJoukyou;
				
			while (rs.find())
			{										
				item = new ItemStatus();				
				
				rs.group();
				
				sNumber = rs.group(1);					
				sYosoku = rs.group(2);
				sJoukyou = rs.group(3);
				sNoriba = rs.group(4);
				sKeito = rs.group(5); 
				sIkisaki = rs.group(6);
				rs.group(7);
				sShasyu = rs.group(8);
								
				if (sNumber != null) {
					// A blank or whitespace-only time shows "--:--".
					sNumber = sNumber.replaceAll("^[\\s　]*$", "");
				}
				if (sNumber == null || sNumber.equals("")) {
					
					sNumber = "--:--";
				}

				item.setJikoku(sNumber);
				
				if (sYosoku != null) {
					item.setYosoku(sYosoku);
				}
				
				if (sNoriba != null) {
					item.setNoriba(sNoriba);
				}
				
					
				if (sKeito != null) {
					// A route made only of spaces becomes empty.
					sKeito = sKeito.replaceAll("^[\\s　]*$", "");
					item.setKeitou(sKeito);
				}
					
				if (sIkisaki != null) {
					item.setIkisaki(sIkisaki);
				}
				
				
				if (sShasyu != null) {
					item.setSyaryou(sShasyu);
				}
				
				if (sJoukyou != null) {
					item.setJoukyou(sJoukyou);
				}

				item.setHref(href);
				
				mAdapter.add(item);	
					
			}
			
			return mAdapter;
					
	}	

	// 西東京バス版
	private StatusListAdapter parseHTML_NISHITOKYO(String html) throws Exception {
		

			// Parser for a page with a 【…現在】 header and seven-cell rows, sorted by prediction.
			Pattern regex;
			
			Matcher m_present;
			Matcher rs;
			
			// The first location-page link becomes every row's link.
			regex = Pattern.compile("<a href=\"(http://www\\.ntbloc\\.com/cvsys/loca.+?)\"",	Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
			m_present = regex.matcher(html);
			
			String href = "";
			if (m_present.find())
			{
				href = m_present.group(1);
			}			
			
			// コメント(<!-- -->)部分の除去
			html = Pattern.compile("<!--.+?-->", Pattern.DOTALL).matcher(html).replaceAll("");
			// nbsp;を空欄にする
			html = Pattern.compile("&nbsp;", Pattern.DOTALL).matcher(html).replaceAll(" ");
			
			// regex: 現在時刻
			regex = Pattern.compile("<dt class=\"time\">(【.+?現在】)</dt>",	Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
			m_present = regex.matcher(html);
			if (m_present.find())
			{
				presentTime = m_present.group(1);
			}
			
			// 表示する項目がない場合
			if (presentTime == "") {				
				
				presentTime = "検索エラー";				
				// Error path: the leadText paragraph after the error heading image, used raw.
				regex = Pattern.compile("<h1><img src=\"buslocation/pc/images/search/h1_error.gif\".*?></h1>.*?<p class=\"leadText\">(.+?)</p>",	Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
				Matcher m_emptyText = regex.matcher(html);				
				if (m_emptyText.find()) {					
					mEmptyText = m_emptyText.group(1);					
				}
				
				return mAdapter;
			}
			
			regex = Pattern.compile("<tr>(.+?)</tr>",
					Pattern.DOTALL);
			rs = regex.matcher(html);
			
			
			while (rs.find())
			{				
				String row = rs.group(1);
				
				regex = Pattern.compile(
						"<td.*?>(.*?)</td>.*?<td.*?>(.*?)</td>.*?<td.*?>(.*?)</td>.*?<td.*?>(.*?)</td>.*?<td.*?>(.*?)</td>.*?<td.*?>(.*?)</td>.*?<td.*?>(.*?)</td>"
					,Pattern.DOTALL);
			// Cell order here: time, prediction, route, destination, vehicle, platform, status.
			// Rows with fewer than seven cells add nothing.
			Matcher rs2 = regex.matcher(row);
				
				String sNumber;
				String sYosoku; 
				String sNoriba; 
				String sKeito; 
				String sIkisaki;
				String sShasyu; 
				String sJoukyou;
				
				while (rs2.find())
				{		

					ItemStatus item = new ItemStatus();
					rs2.group();
					sNumber = rs2.group(1);
					sYosoku = rs2.group(2);
					sKeito = rs2.group(3);
					sIkisaki = rs2.group(4);
					sShasyu = rs2.group(5);
					sNoriba = rs2.group(6);
					sJoukyou = rs2.group(7);
					
				
				
				// Only the status is cleaned: tags removed, indentation after newlines dropped,
				// and trimmed. The other cells are used raw.
				sJoukyou = Pattern.compile("<.+?>", Pattern.DOTALL).matcher(sJoukyou).replaceAll("");
				sJoukyou = sJoukyou.replaceAll("\n[\\s]*","\n");
				sJoukyou = sJoukyou.replaceAll("^[\\s　]*", "");
				sJoukyou = sJoukyou.replaceAll("[\\s　]*$", "");
								

				if (sNumber != null) {
					item.setJikoku(sNumber);
				}
				
				if (sYosoku != null) {
					item.setYosoku(sYosoku);
				}
				
				if (sNoriba != null) {
					item.setNoriba(sNoriba);
				}
				
					
				if (sKeito != null) {
					item.setKeitou(sKeito);
				}
					
				if (sIkisaki != null) {
					item.setIkisaki(sIkisaki);
				}
				
				
				if (sShasyu != null) {
					item.setSyaryou(sShasyu);
				}
				
				if (sJoukyou != null) {
					item.setJoukyou(sJoukyou);
				}

				item.setHref(href);
				
				mAdapter.add(item);				
				
			}
			
			}
			
			mAdapter.sort(new compareYosoku());
						
			return mAdapter;
					
	}	

  private StatusListAdapter parseHTML_TOYO(String html)
    throws Exception
  {
    // DOTALL plus CASE_INSENSITIVE, so captions and other matches may span lines. Only
    // the first caption/name pair is read, and the present time is set only when that pair is the
    // present-time caption.
    Pattern pattern = Pattern.compile("<div class=\"caption_title\">(.+?)</div>.*?<div class=\"caption_name\">(.+?)</div>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
    Matcher matcher = pattern.matcher(html);
    if (matcher.find())
    {
      String caption = matcher.group(1);
      String value = matcher.group(2);
      if (caption.equals("現在時刻"))
      {
        this.presentTime = ("現在時刻:" + value);
      }
      else if (caption.equals("停留所名"))
      {
        this.busStopName = value;
      }
    }
    // Notices: the news_seg text and then the contents_errMsg text, each with line indentation
    // collapsed and trimmed. The first ends in <br /><br />.
    pattern = Pattern.compile("<div class=\"news_seg\">(.+?)</div>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
    matcher = pattern.matcher(html);
    String message = "";
    if (matcher.find()) {
      message = matcher.group(1).replaceAll("\n[\\s]*", "\n").replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", "") + "<br /><br />";
    }
    pattern = Pattern.compile("<div class=\"contents_errMsg\">(.+?)</div>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
    matcher = pattern.matcher(html);
    if (matcher.find()) {
      message = message + matcher.group(1).replaceAll("\n[\\s]*", "\n").replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", "");
    }
    // No present-time caption was found first, so only the notices are shown.
    if (this.presentTime == "")
    {
      this.presentTime = "検索エラー";
      this.mEmptyText = message;
      return this.mAdapter;
    }
    pattern = Pattern.compile("<tr>(.+?)</tr>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
    matcher = pattern.matcher(html);
    while (matcher.find())
    {
      Pattern nbspPattern = Pattern.compile("&nbsp;", Pattern.DOTALL);
      // Nine cells: time, prediction, platform, route, destination, vehicle, status, a cell that
      // is not shown, and a cell whose last link becomes the row's href. &nbsp; is deleted from
      // the row before matching.
      Pattern cellPattern = Pattern.compile("<td.*?>(.*?)</td>.*?<td.*?>(.*?)</td>.*?<td.*?>(.*?)</td>.*?<td.*?>(.*?)</td>.*?<td.*?>(.*?)</td>.*?<td.*?>(.*?)</td>.*?<td.*?>(.*?)</td>.*?<td.*?>(.*?)</td>.*?<td.*?>(.*?)</td>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
      Matcher nbspMatcher = nbspPattern.matcher(matcher.group(1));
      Matcher cellMatcher = cellPattern.matcher(nbspMatcher.replaceAll(""));
      while (cellMatcher.find())
      {
        ItemStatus status = new ItemStatus();
        String jikoku = cellMatcher.group(1);
        String yosoku = cellMatcher.group(2);
        String noriba = cellMatcher.group(3);
        String keitou = cellMatcher.group(4);
        String ikisaki = cellMatcher.group(5);
        String syaryou = cellMatcher.group(6);
        String joukyou = cellMatcher.group(7);
        String linkCell = cellMatcher.group(9);
        Pattern linkPattern = Pattern.compile("<a href=\"(.+?)\".*?>.*?</a>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        Matcher linkMatcher = linkPattern.matcher(linkCell);
        String href = "";
        while (linkMatcher.find()) {
          href = linkMatcher.group(1);
        }
        if (jikoku != null) {
          status.setJikoku(jikoku);
        }
        if (yosoku != null) {
          status.setYosoku(yosoku);
        }
        if (noriba != null) {
          status.setNoriba(noriba);
        }
        if (keitou != null) {
          status.setKeitou(MyUtil.ZenkakuToHankaku(keitou));
        }
        if (ikisaki != null) {
          status.setIkisaki(ikisaki);
        }
        // The vehicle shows with "車両:" only when its cell is not empty.
        if ((syaryou != null) && (!syaryou.equals(""))) {
          status.setSyaryou("車両:" + syaryou);
        }
        if (joukyou != null) {
          status.setJoukyou(joukyou);
        }
        if (href != null) {
          status.setHref(href);
        }
        this.mAdapter.add(status);
      }
    }
    this.mAdapter.sort(new compareYosoku());
    // An empty result keeps the notices and links back to the page.
    if (this.mAdapter.getCount() == 0)
    {
      this.mEmptyTextHref = this.mTargetURL;
      this.mEmptyText = message;
    }
    return this.mAdapter;
  }

  /**
   * Parser for the bus-navigation layout with five tables per bus. It follows the same header,
   * notice and countdown rules as parseHTML_SOTETSU_202007 but reads its route rows in a different
   * order and puts the via text after the destination.
   */
  private StatusListAdapter parseHTML_SOTETSU(String html)
    throws Exception
  {
    Pattern pattern = Pattern.compile("<li><i class=\"fa fa-clock-o\"></i>(.+?)</li>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
    Matcher matcher = pattern.matcher(html);
    if (matcher.find()) {
      this.presentTime = ("現在時刻:" + matcher.group(1));
    }
    pattern = Pattern.compile("<h3>.+?出発: <span.+?>(.+?)</span>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
    matcher = pattern.matcher(html);
    if (matcher.find()) {
      this.busStopName = matcher.group(1);
    }
    pattern = Pattern.compile("<div class=\"info_message\".*?>(.+?)</div>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
    matcher = pattern.matcher(html);
    String message = "";
    if (matcher.find())
    {
      String info = matcher.group(1);
      Pattern infoBrPattern = Pattern.compile("<br>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
      Matcher infoBrMatcher = infoBrPattern.matcher(info);
      String infoText = infoBrMatcher.replaceAll("\n");
      // DOTALL only. Tags may span lines, and every remaining tag is dropped after line
      // breaks become newlines.
      Pattern infoTagPattern = Pattern.compile("<.+?>", Pattern.DOTALL);
      Matcher infoTagMatcher = infoTagPattern.matcher(infoText);
      message = infoTagMatcher.replaceAll("").replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", "") + "<br /><br />";
    }
    pattern = Pattern.compile("<div id=\"errInfo\".*?>(.+?)</div>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
    matcher = pattern.matcher(html);
    if (matcher.find())
    {
      String errInfo = matcher.group(1);
      Pattern errBrPattern = Pattern.compile("<br>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
      Matcher errBrMatcher = errBrPattern.matcher(errInfo);
      String errText = errBrMatcher.replaceAll("\n");
      Pattern errTagPattern = Pattern.compile("<.+?>", Pattern.DOTALL);
      Matcher errTagMatcher = errTagPattern.matcher(errText);
      message = message + errTagMatcher.replaceAll("").replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", "") + "<br /><br />";
    }
    if (this.presentTime == "")
    {
      this.presentTime = "検索エラー";
      this.mEmptyText = message;
      return this.mAdapter;
    }
    Pattern nbspPattern = Pattern.compile("&nbsp;", Pattern.DOTALL);
    Pattern tagPattern = Pattern.compile("<.+?>", Pattern.DOTALL);
    Pattern newlinePattern = Pattern.compile("\n[\\s]*", Pattern.DOTALL);
    Pattern trimPattern = Pattern.compile("^.+?<!-- bus List area -->", Pattern.DOTALL);
    Matcher trimMatcher = trimPattern.matcher(html);
    String busList = trimMatcher.replaceFirst("");
    trimPattern = Pattern.compile("<!-- busData detail START -->.+?$", Pattern.DOTALL);
    trimMatcher = trimPattern.matcher(busList);
    busList = trimMatcher.replaceFirst("");
    // Per bus: 1 pictogram area, 2 route table, 3 time table, 4 stop table, 5 vehicle table, 6
    // status row. The table between the route and time tables is passed over.
    Pattern busPattern = Pattern.compile("<!-- ---------------- pictogram start -->(.+?)<!-- ---------------- pictogram end -->.+?<table.+?>.+?<table>(.+?)</table>.+?<table>.+?</table>.+?<table>(.+?)</table>.+?<table>(.+?)</table>.+?<table>(.+?)</table>.+?</td>.+?<td.+?>.+?</td>.+?</tr>.+?<tr>(.+?)</tr>.+?</table>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
    Matcher busMatcher = busPattern.matcher(busList);
    // Position message carried over to following buses that have no pictogram of their own
    String carriedMessage = null;
    while (busMatcher.find())
    {
      String pictogram = busMatcher.group(1);
      String routeTable = busMatcher.group(2);
      String timeTable = busMatcher.group(3);
      String stopTable = busMatcher.group(4);
      String carTable = busMatcher.group(5);
      String statusRow = busMatcher.group(6);
      
      ItemStatus status = new ItemStatus();
      
      String currentMessage = null;
      Pattern pictogramPattern = Pattern.compile("<span>(.+?個前の停留所を通過)|<span>(.+?以下の時刻に発車予定)", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
      Matcher pictogramMatcher = pictogramPattern.matcher(pictogram);
      // A real pictogram text becomes both this bus's message and the carried one, and a bare
      // legend clears both. With no pictogram the carried text is reused; the middle branch keeps
      // both null when nothing is carried.
      if (pictogramMatcher.find())
      {
        currentMessage = pictogramMatcher.group(1);
        if (currentMessage == null) {
          currentMessage = pictogramMatcher.group(2);
        }
        currentMessage = tagPattern.matcher(currentMessage).replaceAll("").replaceAll("&nbsp;", "").replaceAll("\n[\\s　]*", "").replaceAll("[\\s　]*\n", "").replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", "");
        if ((currentMessage.equals("*個前の停留所を通過")) || (currentMessage.equals("以下の時刻に発車予定")))
        {
          carriedMessage = null;
          currentMessage = null;
        }
        else
        {
          carriedMessage = currentMessage;
        }
      }
      else if (carriedMessage == null)
      {
        currentMessage = carriedMessage;
        carriedMessage = null;
      }
      else
      {
        currentMessage = carriedMessage;
      }
      String ikisaki = null;
      String keiyu = null;
      String keitou = null;
      // Route table rows: 1 route, 2 destination, 3 via; a fourth row must exist.
      Pattern routePattern = Pattern.compile("<tr>(.+?)</tr>.+?<tr>(.+?)</tr>.+?<tr>(.+?)</tr>.+?<tr>(.+?)</tr>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
      Matcher routeMatcher = routePattern.matcher(routeTable);
      if (routeMatcher.find())
      {
        routeMatcher.group();
        String keitouCell = routeMatcher.group(1);
        String ikisakiCell = routeMatcher.group(2);
        String keiyuCell = routeMatcher.group(3);
        routeMatcher.group(4);
        keitou = tagPattern.matcher(keitouCell).replaceAll("").replaceAll("&nbsp;", "").replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", "");
        keitou = MyUtil.ZenkakuToHankaku(keitou).replaceAll("^「", "").replaceAll("」$", "");
        String ikisakiText = tagPattern.matcher(newlinePattern.matcher(ikisakiCell).replaceAll("").replaceAll("\n", "")).replaceAll("").replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", "");
        // "&nbsp; 行き" is joined into "行き" before the other &nbsp; are removed, so the suffix stays
        // attached to the destination.
        ikisaki = nbspPattern.matcher(ikisakiText.replaceAll("&nbsp;[\\s　]*行き", "行き")).replaceAll("");
        String keiyuText = tagPattern.matcher(newlinePattern.matcher(keiyuCell).replaceAll("").replaceAll("\n", "")).replaceAll("").replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", "");
        keiyu = nbspPattern.matcher(keiyuText.replaceAll("&nbsp;[\\s　]*経由", "経由")).replaceAll("");
      }
      // Rows 2 and 3: the scheduled time without its "予定時刻" label, and the prediction without
      // "発車予測".
      Pattern timePattern = Pattern.compile("<tr>(.+?)</tr>.+?<tr>(.+?)</tr>.+?<tr>(.+?)</tr>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
      Matcher timeMatcher = timePattern.matcher(timeTable);
      String jikoku = null;
      String yosoku = null;
      if (timeMatcher.find())
      {
        timeMatcher.group(1);
        jikoku = timeMatcher.group(2);
        yosoku = timeMatcher.group(3);
        jikoku = nbspPattern.matcher(tagPattern.matcher(jikoku.replaceAll("\n[\\s　]*", "").replaceAll("[\\s　]*\n", "")).replaceAll("")).replaceAll("").replaceAll("予定時刻", "").replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", "");
        yosoku = nbspPattern.matcher(tagPattern.matcher(yosoku.replaceAll("\n[\\s　]*", "").replaceAll("[\\s　]*\n", "")).replaceAll("")).replaceAll("").replaceAll("発車予測", "").replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", "");
      }
      Pattern stopPattern = Pattern.compile("<tr>(.+?)</tr>.+?<tr>(.+?)</tr>.+?<tr>(.+?)</tr>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
      Matcher stopMatcher = stopPattern.matcher(stopTable);
      if (stopMatcher.find())
      {
        stopMatcher.group(1);
        stopMatcher.group(2);
        stopMatcher.group(3);
      }
      String syaryou = null;
      Pattern carPattern = Pattern.compile("<tr>(.+?)</tr>.+?<tr>(.+?)</tr>.+?<tr>(.+?)</tr>.+?<tr>(.+?)</tr>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
      Matcher carMatcher = carPattern.matcher(carTable);
      if (carMatcher.find())
      {
        carMatcher.group(1);
        carMatcher.group(2);
        carMatcher.group(3);
        // The fourth vehicle-table row, minus "車種：", is the vehicle.
        syaryou = carMatcher.group(4);
        syaryou = nbspPattern.matcher(tagPattern.matcher(syaryou).replaceAll("")).replaceAll("").replaceAll("車種：", "").replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", "");
      }
      String joukyou = null;
      // The status is the third cell of the status row, which must carry attributes.
      Pattern statusPattern = Pattern.compile("<td.*?>(.+?)</td>.+?<td>(.+?)</td>.+?<td.+?>(.+?)</td>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
      Matcher statusMatcher = statusPattern.matcher(statusRow);
      if (statusMatcher.find())
      {
        statusMatcher.group(1);
        statusMatcher.group(2);
        joukyou = statusMatcher.group(3);
        joukyou = nbspPattern.matcher(tagPattern.matcher(joukyou).replaceAll("")).replaceAll("").replaceAll("\n[\\s]*", "\n").replaceAll("\n", "").replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", "");
      }
      if (((joukyou == null) || (joukyou.equals(""))) && (currentMessage != null)) {
        joukyou = currentMessage;
      }
      // Without a status, estimate the remaining minutes from the present time and the scheduled time
      if (this.mBaseURL.contains("https://www.dokobasu.kotsu.city.sendai.jp/wgsys/wgp/"))
      {
        if ((joukyou == null) || (joukyou.equals("")))
        {
          // Header 12:00 and scheduled 12:07 give "7", shown as "あと6分です。". Differences of 0 to 3
          // read "まもなくです。"; negative or "" leave the status empty.
          String diff = diffTime(this.presentTime.replace("現在時刻:", ""), jikoku);
          if ((!diff.equals("1")) && (!diff.equals("2")) && (!diff.equals("3")) && (!diff.equals("0")))
          {
            if ((!diff.startsWith("-")) && (!diff.equals(""))) {
              joukyou = "あと" + String.valueOf(Integer.valueOf(diff).intValue() - 1) + "分です。";
            }
          }
          else
          {
            joukyou = "まもなくです。";
          }
        }
      }
      // Links point at the wgs variant of the same page.
      String href = this.mTargetURL.replace("/wgsys/wgp/bus.htm", "/wgsys/wgs/bus.htm");
      if (jikoku != null) {
        status.setJikoku(jikoku);
      }
      if (yosoku != null) {
        status.setYosoku(yosoku);
      }
      if (keitou != null) {
        status.setKeitou(MyUtil.ZenkakuToHankaku(keitou));
      }
      if (ikisaki != null)
      {
        if (keiyu != null) {
          // The destination is followed by the via text here, whereas parseHTML_SOTETSU_202007
          // puts the via text first.
          ikisaki = ikisaki + " " + keiyu;
        }
        status.setIkisaki(ikisaki);
      }
      if ((syaryou != null) && (!syaryou.equals(""))) {
        status.setSyaryou("車両:" + syaryou);
      }
      if (joukyou != null) {
        status.setJoukyou(joukyou);
      }
      if (href != null) {
        status.setHref(href);
      }
      this.mAdapter.add(status);
    }
    this.mAdapter.sort(new compareYosoku());
    if (this.mAdapter.getCount() == 0)
    {
      this.mEmptyTextHref = this.mTargetURL;
      this.mEmptyText = (message + "<br /><br />運行情報はありません。<br />");
    }
    return this.mAdapter;
  }

	/**
	 * SOTETSU_202007形式のHTMLを解析し、接近情報をアダプタに格納します。
	 */
	private StatusListAdapter parseHTML_SOTETSU_202007(String html) throws Exception {
		//検索失敗時判定用
		Matcher mTimeNow = Pattern.compile("<li><i class=\"fa fa-clock-o\"></i>(.+?)</li>",Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(html);
		// Used for most bus-navigation hosts. A clock line marks a result page; without it only
		// the info_message and errInfo notices are shown.
		if(mTimeNow.find())
			presentTime = "現在時刻:" + mTimeNow.group(1);
		//バス停名
		Matcher mBusStopName = Pattern.compile("<h3>.+?出発: <span.+?>(.+?)</span>",Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(html);
		if(mBusStopName.find())
			busStopName = mBusStopName.group(1);
		// 工事情報等を解析
		String mInfoMessageText = "";
		//運行情報
		Matcher mInfoMessage = Pattern.compile("<div class=\"info_message\".*?>(.+?)</div>",Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(html);
		if(mInfoMessage.find()){
			mInfoMessageText = mInfoMessage.group(1);
			mInfoMessageText = Pattern.compile("<br>",Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(mInfoMessageText).replaceAll("\n");
			mInfoMessageText = Pattern.compile("<.+?>",Pattern.DOTALL).matcher(mInfoMessageText).replaceAll("");
			mInfoMessageText = mInfoMessageText.replaceAll("^[\\s　]*", "");
			mInfoMessageText = mInfoMessageText.replaceAll("[\\s　]*$", "");
			mInfoMessageText += "<br /><br />";
		}
		//遅延情報
		String mErrInfoText = "";
		Matcher mErrInfo = Pattern.compile("<div id=\"errInfo\".*?>(.+?)</div>",Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(html);
		if(mErrInfo.find()){
			mErrInfoText = mErrInfo.group(1);
			mErrInfoText = Pattern.compile("<br>",Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(mErrInfoText).replaceAll("\n");
			mErrInfoText = Pattern.compile("<.+?>",Pattern.DOTALL).matcher(mErrInfoText).replaceAll("");
			mErrInfoText = mErrInfoText.replaceAll("^[\\s　]*", "");
			mErrInfoText = mErrInfoText.replaceAll("[\\s　]*$", "");
			mErrInfoText += "<br /><br />";
		}
		//---------------------------------------------

		if (presentTime=="") {
			presentTime = "検索エラー";
			mEmptyText = mInfoMessageText + mErrInfoText;
			return mAdapter;
		}

		Pattern nbspPattern = Pattern.compile("&nbsp;", Pattern.DOTALL);
		Pattern starts_SPTabPattern = Pattern.compile("^[\\s　]*", Pattern.CASE_INSENSITIVE);
		Pattern ends_SPTabPattern = Pattern.compile("[\\s　]*$", Pattern.CASE_INSENSITIVE);
		Pattern tagPattern = Pattern.compile("<.+?>", Pattern.DOTALL);
		Pattern startSpaceTabPattern = Pattern.compile("\n[\\s]*", Pattern.DOTALL);
		//データ部以前の不要部はカットするために
		Matcher BusData = Pattern.compile("^.+?<!-- bus List area -->", Pattern.DOTALL).matcher(html);
		html = BusData.replaceFirst("");
		//データ最後不要部カット
		BusData = Pattern.compile("<!-- busData detail START -->.+?$", Pattern.DOTALL).matcher(html);
		html = BusData.replaceFirst("");

		//一覧部分
		BusData = Pattern.compile("<!-- ---------------- pictogram start -->(.+?)<!-- ---------------- pictogram end -->.+?<table.+?>.+?<table>(.+?)</table>.+?<table>.+?</table>.+?<table>(.+?)</table>.+?<table>(.+?)</table>.+?<table>(.+?)</table>.+?</td>.+?<td.+?>.+?</td>.+?</tr>.+?<tr>(.+?)</tr>.+?</table>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(html);
		// 凡例のない行は直前の行の値を引き継ぐ
		String memoText = null;
		// One iteration per bus block. Groups: 1 pictogram, 2 route, 3 times, 4 the table after
		// the times, 5 vehicle, 6 status row.
		while (BusData.find()) {
			ItemStatus item = new ItemStatus();
			String jikoku = null;
			String yosoku = null;
			String keitou = null;
			String ikisaki = null;
			String joukyou = null;
			String href = null;
			String via = null;
			String syaryou = null;

			String tablePictogram = BusData.group(1);
			String tableRoute = BusData.group(2);
			String tableTimetable = BusData.group(3);
			String tableKahen = BusData.group(4);
			String tableSyaryou = BusData.group(5);
			String tableStatus = BusData.group(6);

			//任意パーツ部
			Matcher Memo = Pattern.compile("<span>(.+?個前の停留所を通過)|<span>(.+?以下の時刻に発車予定)", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(tablePictogram);
			// memoText changes only when this block has a pictogram; otherwise the previous
			// block's text stays and is used below.
			boolean memoFlg = Memo.find();
			if (memoFlg) {
				//2個前の停留所を通過...のような凡例が出てるとき
				memoText = Memo.group(1);
				if (memoText==null) {
					//以下の時刻に発車予定...のような凡例が出てるとき
					memoText = Memo.group(2);
				}
				memoText = tagPattern.matcher(memoText).replaceAll("");
				memoText = memoText.replaceAll("&nbsp;","");
				memoText = memoText.replaceAll("\n[\\s　]*","");// 改行・空白削除
				memoText = memoText.replaceAll("[\\s　]*\n","");// 改行・空白削除
				memoText = memoText.replaceAll("^[\\s　]*", "");// 複数スペース削除
				memoText = memoText.replaceAll("[\\s　]*$", "");// 複数スペース削除
				if (memoText.equals("*個前の停留所を通過") || memoText.equals("以下の時刻に発車予定")) {
					//凡例だけならスキップ
					memoText = null;
				}
			}

			//詳細テーブル１
			Matcher Keitou = Pattern.compile("<tr>(.+?)</tr>.+?<tr>(.+?)</tr>.+?<tr>(.+?)</tr>.+?<tr>(.+?)</tr>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(tableRoute);
			// Route table rows: 1 route, 2 via, 3 destination; a fourth row must exist.
			if(Keitou.find()){
				String keiro = Keitou.group(0);
				String keitouTxt = Keitou.group(1);
				String viaTxt = Keitou.group(2);
				String ikisakiTxt = Keitou.group(3);
				String infoTxt = Keitou.group(4);

				//路線系統変換
				keitouTxt = tagPattern.matcher(keitouTxt).replaceAll("");// タグ削除
				keitouTxt = keitouTxt.replaceAll("&nbsp;", "");// 機械スペース削除
				keitouTxt = keitouTxt.replaceAll("^[\\s　]*", "");// 空白削除
				keitouTxt = keitouTxt.replaceAll("[\\s　]*$", "");// 空白削除
				keitouTxt = MyUtil.ZenkakuToHankaku(keitouTxt);//全角→半角変換
				keitouTxt = keitouTxt.replaceAll("^「", "");//先頭、末尾の「」を削除
				keitou = keitouTxt.replaceAll("」$", "");//先頭、末尾の「」を削除
				//行き先変換
				ikisakiTxt = startSpaceTabPattern.matcher(ikisakiTxt).replaceAll("");
				ikisakiTxt = ikisakiTxt.replaceAll("\n","");// 改行削除
				ikisakiTxt = tagPattern.matcher(ikisakiTxt).replaceAll("");// タグ削除
				ikisakiTxt = starts_SPTabPattern.matcher(ikisakiTxt).replaceAll("");// 空白削除
				ikisakiTxt = ends_SPTabPattern.matcher(ikisakiTxt).replaceAll("");// 空白削除
				// This must run before the &nbsp; removal on the next line. Otherwise the
				// whitespace between the name and 行き would stay, e.g. "X&nbsp; 行き" would become "X
				// 行き" instead of "X行き".
				ikisakiTxt = ikisakiTxt.replaceAll("&nbsp;[\\s　]*行き","行き");// 空白削除・行き修正
				ikisaki = nbspPattern.matcher(ikisakiTxt).replaceAll("");// 機械スペース削除
				//経由変換
				viaTxt = startSpaceTabPattern.matcher(viaTxt).replaceAll("");
				viaTxt = viaTxt.replaceAll("\n","");// 改行削除
				viaTxt = tagPattern.matcher(viaTxt).replaceAll("");// タグ削除
				viaTxt = starts_SPTabPattern.matcher(viaTxt).replaceAll("");// 空白削除
				viaTxt = ends_SPTabPattern.matcher(viaTxt).replaceAll("");// 空白削除
				// Same ordering as the destination: join 経由 to the name before the remaining
				// &nbsp; is removed.
				viaTxt = viaTxt.replaceAll("&nbsp;[\\s　]*経由","経由");// 空白削除・経由修正
				via = nbspPattern.matcher(viaTxt).replaceAll("");// 機械スペース削除
			}

			//詳細テーブル２
			Matcher Jikoku = Pattern.compile("<tr>(.+?)</tr>.+?<tr>(.+?)</tr>.+?<tr>(.+?)</tr>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(tableTimetable);
			if (Jikoku.find()) {
				String headTxt = Jikoku.group(1);
				String jikokuTxt = Jikoku.group(2);
				String yosokuTxt = Jikoku.group(3);

				jikokuTxt = jikokuTxt.replaceAll("\n[\\s　]*","");// 改行・空白削除
				jikokuTxt = jikokuTxt.replaceAll("[\\s　]*\n","");// 改行・空白削除
				jikokuTxt = tagPattern.matcher(jikokuTxt).replaceAll("");// タグ削除
				jikokuTxt = nbspPattern.matcher(jikokuTxt).replaceAll("");// 機械スペース削除
				jikokuTxt = jikokuTxt.replaceAll("予定時刻","");// 見出し削除
				jikokuTxt = jikokuTxt.replaceAll("^[\\s　]*", "");// 空白削除
				jikoku = jikokuTxt.replaceAll("[\\s　]*$", "");// 空白削除

				yosokuTxt = yosokuTxt.replaceAll("\n[\\s　]*","");// 改行・空白削除
				yosokuTxt = yosokuTxt.replaceAll("[\\s　]*\n","");// 改行・空白削除
				yosokuTxt = tagPattern.matcher(yosokuTxt).replaceAll("");// タグ削除
				yosokuTxt = nbspPattern.matcher(yosokuTxt).replaceAll("");// 機械スペース削除
				yosokuTxt = yosokuTxt.replaceAll("発車予測","");// 見出し削除
				yosokuTxt = yosokuTxt.replaceAll("^[\\s　]*", "");// 空白削除
				yosoku = yosokuTxt.replaceAll("[\\s　]*$", "");// 空白削除
			}

			//詳細テーブル３---------------------------------
			Matcher Kahen = Pattern.compile("<tr>(.+?)</tr>.+?<tr>(.+?)</tr>.+?<tr>(.+?)</tr>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(tableKahen);
			if(Kahen.find()){
				String isuuTxt = Kahen.group(1);
				String kahenTxt = Kahen.group(2);
				String sekichuuTxt = Kahen.group(3);
			}

			//詳細テーブル４
			Matcher Syaryou = Pattern.compile("<tr>(.+?)</tr>.+?<tr>(.+?)</tr>.+?<tr>(.+?)</tr>.+?<tr>(.+?)</tr>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(tableSyaryou);
			if(Syaryou.find()){
				String suuryouTxt = Syaryou.group(1);
				String suuryouKariTxt = Syaryou.group(2);
				String pioubanTxt = Syaryou.group(3);
				String syaryouTxt = Syaryou.group(4);

				syaryouTxt = tagPattern.matcher(syaryouTxt).replaceAll("");// タグ削除
				syaryouTxt = nbspPattern.matcher(syaryouTxt).replaceAll("");// 機械スペース削除
				syaryouTxt = syaryouTxt.replaceAll("車種：","");
				syaryouTxt = syaryouTxt.replaceAll("^[\\s　]*", "");// 複数スペース削除
				syaryouTxt = syaryouTxt.replaceAll("[\\s　]*$", "");// 複数スペース削除
				syaryou = syaryouTxt;
			}

			//詳細テーブル５
			Matcher Joukyou = Pattern.compile("<td.*?>(.+?)</td>.+<td.+?>(.+?)</td>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(tableStatus);
			// The greedy .+ skips to the last td with attributes in the status row, so group 2 is
			// the final such cell, which becomes the status.
			if(Joukyou.find()){
				String statusTxt = Joukyou.group(1);
				String seatTxt = Joukyou.group(2);
				seatTxt = tagPattern.matcher(seatTxt).replaceAll("");// タグ削除
				seatTxt = nbspPattern.matcher(seatTxt).replaceAll("");// 機械スペース削除
				seatTxt = seatTxt.replaceAll("\n[\\s]*", "\n");
				seatTxt = seatTxt.replaceAll("\n", "");
				seatTxt = seatTxt.replaceAll("^[\\s　]*", "");// 複数スペース削除
				seatTxt = seatTxt.replaceAll("[\\s　]*$", "");// 複数スペース削除
				joukyou = seatTxt;
			}
			// An empty status takes the pictogram text, whether the block's own or inherited.
			if((joukyou==null || joukyou.equals("")) && memoText!=null){
				joukyou = memoText;
			}
			//--------------------
			// 備考欄が空なら、現在時刻と予定時刻の差から残り時間を表示する。
			if (mBaseURL.contains("https://www.dokobasu.kotsu.city.sendai.jp/wgsys/wgp/") && (joukyou==null || joukyou.equals(""))) {
				String diffTime = diffTime(presentTime.replace("現在時刻:", ""), jikoku);
				if (diffTime.equals("1") || diffTime.equals("2") || diffTime.equals("3") || diffTime.equals("0")) {
					joukyou = "まもなくです。";
				} else if (!diffTime.startsWith("-") && !diffTime.equals("")) {
					diffTime = String.valueOf(Integer.valueOf(diffTime)-1);
					joukyou = "あと" + diffTime + "分です。";
				}
			}
			//--------------------

			href = mTargetURL.replace("/wgsys/wgp/bus.htm", "/wgsys/wgs/bus.htm");// 詳細遷移先はwgs版のページにする

			if(jikoku!=null) item.setJikoku(jikoku);
			if(yosoku!=null) item.setYosoku(yosoku);
			if(keitou!=null) item.setKeitou(MyUtil.ZenkakuToHankaku(keitou));//全角→半角
			if(ikisaki!=null){
				// The via text goes in front: "<via> <destination>".
				if(via!=null) ikisaki = via + " " + ikisaki;
				item.setIkisaki(ikisaki);
			}
			if (syaryou!=null && !syaryou.equals("")) {
				item.setSyaryou("車両:" + syaryou);
			}
			if(joukyou!=null) item.setJoukyou(joukyou);
			if(href!=null) item.setHref(href);

			mAdapter.add(item);
		}
		mAdapter.sort(new compareYosoku());

		//エラー処理
		if (mAdapter.getCount()==0) {
			// No buses: the notices plus a no-service line, linking back to the page.
			mEmptyTextHref = mTargetURL;
			mEmptyText = mInfoMessageText + mErrInfoText + "<br /><br />運行情報はありません。<br />";
		}

		return mAdapter;
	}

	/**
	 * KANTO2018形式のHTMLを解析し、接近情報をアダプタに格納します。
	 */
	private StatusListAdapter parseHTML_KANTO2018(String html) throws Exception {
		//検索失敗時判定用
		Matcher mTimeNow = Pattern.compile("<li><i class=\"fa fa-clock-o\"></i>(.+?)</li>",Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(html);
		// Same flow as parseHTML_SOTETSU_202007, for a layout with four tables per bus and no
		// vehicle table; it adds a platform instead.
		if(mTimeNow.find())
			presentTime = "現在時刻:" + mTimeNow.group(1);
		//バス停名
		Matcher mBusStopName = Pattern.compile("<h3>.+?出発: <span.+?>(.+?)</span>",Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(html);
		if(mBusStopName.find())
			busStopName = mBusStopName.group(1);
		// 工事情報等を解析
		String mInfoMessageText = "";
		//運行情報
		Matcher mInfoMessage = Pattern.compile("<div class=\"info_message\".*?>(.+?)</div>",Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(html);
		if(mInfoMessage.find()){
			mInfoMessageText = mInfoMessage.group(1);
			mInfoMessageText = Pattern.compile("<br>",Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(mInfoMessageText).replaceAll("\n");
			mInfoMessageText = Pattern.compile("<.+?>",Pattern.DOTALL).matcher(mInfoMessageText).replaceAll("");
			mInfoMessageText = mInfoMessageText.replaceAll("^[\\s　]*", "");
			mInfoMessageText = mInfoMessageText.replaceAll("[\\s　]*$", "");
			mInfoMessageText += "<br /><br />";
		}
		//遅延情報
		String mErrInfoText = "";
		Matcher mErrInfo = Pattern.compile("<div id=\"errInfo\".*?>(.+?)</div>",Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(html);
		if(mErrInfo.find()){
			mErrInfoText = mErrInfo.group(1);
			mErrInfoText = Pattern.compile("<br>",Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(mErrInfoText).replaceAll("\n");
			mErrInfoText = Pattern.compile("<.+?>",Pattern.DOTALL).matcher(mErrInfoText).replaceAll("");
			mErrInfoText = mErrInfoText.replaceAll("^[\\s　]*", "");
			mErrInfoText = mErrInfoText.replaceAll("[\\s　]*$", "");
			mErrInfoText += "<br /><br />";
		}
		//---------------------------------------------

		if (presentTime=="") {
			presentTime = "検索エラー";
			mEmptyText = mInfoMessageText + mErrInfoText;
			return mAdapter;
		}

		Pattern nbspPattern = Pattern.compile("&nbsp;", Pattern.DOTALL);
		Pattern starts_SPTabPattern = Pattern.compile("^[\\s　]*", Pattern.CASE_INSENSITIVE);
		Pattern ends_SPTabPattern = Pattern.compile("[\\s　]*$", Pattern.CASE_INSENSITIVE);
		Pattern tagPattern = Pattern.compile("<.+?>", Pattern.DOTALL);
		Pattern startSpaceTabPattern = Pattern.compile("\n[\\s]*", Pattern.DOTALL);
		//データ部以前の不要部はカットするために
		Matcher BusData = Pattern.compile("^.+?<!-- bus List area -->", Pattern.DOTALL).matcher(html);
		html = BusData.replaceFirst("");
		//データ最後不要部カット
		BusData = Pattern.compile("<!-- busData detail START -->.+?$", Pattern.DOTALL).matcher(html);
		html = BusData.replaceFirst("");

		//一覧部分
		BusData = Pattern.compile("<!-- ---------------- pictogram start -->(.+?)<!-- ---------------- pictogram end -->.+?<table.+?>.+?<table>(.+?)</table>.+?<table>.+?</table>.+?<table>(.+?)</table>.+?<table>(.+?)</table>.+?</tr>.+?<tr>(.+?)</tr>.+?</table>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(html);
		// 凡例のない行は直前の行の値を引き継ぐ
		String memoText = null;
		// Groups: 1 pictogram, 2 route table, 3 time table, 4 the table after it, 5 the status
		// row.
		while (BusData.find()) {
			ItemStatus item = new ItemStatus();
			String jikoku = null;
			String yosoku = null;
			String keitou = null;
			String ikisaki = null;
			String joukyou = null;
			String href = null;
			String noriba = null;
			String via = null;

			String tablePictogram = BusData.group(1);
			String tableRoute = BusData.group(2);
			String tableTimetable = BusData.group(3);
			String tableKahen = BusData.group(4);
			String tableStatus = BusData.group(5);

			//任意パーツ部
			Matcher Memo = Pattern.compile("<span>(.+?個前の停留所を通過)|<span>(.+?以下の時刻に発車予定)", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(tablePictogram);
			boolean memoFlg = Memo.find();
			if (memoFlg) {
				//2個前の停留所を通過...のような凡例が出てるとき
				memoText = Memo.group(1);
				if (memoText==null) {
					//以下の時刻に発車予定...のような凡例が出てるとき
					memoText = Memo.group(2);
				}
				memoText = tagPattern.matcher(memoText).replaceAll("");
				memoText = memoText.replaceAll("&nbsp;","");
				memoText = memoText.replaceAll("\n[\\s　]*","");// 改行・空白削除
				memoText = memoText.replaceAll("[\\s　]*\n","");// 改行・空白削除
				memoText = memoText.replaceAll("^[\\s　]*", "");// 複数スペース削除
				memoText = memoText.replaceAll("[\\s　]*$", "");// 複数スペース削除
				if (memoText.equals("*個前の停留所を通過") || memoText.equals("以下の時刻に発車予定")) {
					//凡例だけならスキップ
					memoText = null;
				}
			}
			
			//詳細テーブル１
			Matcher Keitou = Pattern.compile("<tr>(.+?)</tr>.+?<tr>(.+?)</tr>.+?<tr>(.+?)</tr>.+?<tr>(.+?)</tr>.+?<tr>(.+?)</tr>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(tableRoute);
			// Route table rows: 1 route, 2 via, 3 destination; rows 4 and 5 must exist.
			if(Keitou.find()){
				String keiro = Keitou.group(0);
				String keitouTxt = Keitou.group(1);
				String viaTxt = Keitou.group(2);
				String ikisakiTxt = Keitou.group(3);
				String noribaTxt = Keitou.group(4);
				String infoTxt = Keitou.group(5);
				
				//路線系統変換
				keitouTxt = tagPattern.matcher(keitouTxt).replaceAll("");// タグ削除
				keitouTxt = keitouTxt.replaceAll("&nbsp;", "");// 機械スペース削除
				keitouTxt = keitouTxt.replaceAll("^[\\s　]*", "");// 空白削除
				keitouTxt = keitouTxt.replaceAll("[\\s　]*$", "");// 空白削除
				keitouTxt = MyUtil.ZenkakuToHankaku(keitouTxt);//全角→半角変換
				keitouTxt = keitouTxt.replaceAll("^「", "");//先頭、末尾の「」を削除
				keitou = keitouTxt.replaceAll("」$", "");//先頭、末尾の「」を削除
				//行き先変換
				ikisakiTxt = startSpaceTabPattern.matcher(ikisakiTxt).replaceAll("");
				ikisakiTxt = ikisakiTxt.replaceAll("\n","");// 改行削除
				ikisakiTxt = tagPattern.matcher(ikisakiTxt).replaceAll("");// タグ削除
				ikisakiTxt = starts_SPTabPattern.matcher(ikisakiTxt).replaceAll("");// 空白削除
				ikisakiTxt = ends_SPTabPattern.matcher(ikisakiTxt).replaceAll("");// 空白削除
				ikisakiTxt = ikisakiTxt.replaceAll("&nbsp;[\\s　]*行き","行き");// 空白削除・行き修正
				ikisaki = nbspPattern.matcher(ikisakiTxt).replaceAll("");// 機械スペース削除
				//経由変換
				viaTxt = startSpaceTabPattern.matcher(viaTxt).replaceAll("");
				viaTxt = viaTxt.replaceAll("\n","");// 改行削除
				viaTxt = tagPattern.matcher(viaTxt).replaceAll("");// タグ削除
				viaTxt = starts_SPTabPattern.matcher(viaTxt).replaceAll("");// 空白削除
				viaTxt = ends_SPTabPattern.matcher(viaTxt).replaceAll("");// 空白削除
				viaTxt = viaTxt.replaceAll("&nbsp;[\\s　]*経由","経由");// 空白削除・経由修正
				via = nbspPattern.matcher(viaTxt).replaceAll("");// 機械スペース削除
			}

			//詳細テーブル２
			Matcher Jikoku = Pattern.compile("<tr>(.+?)</tr>.+?<tr>(.+?)</tr>.+?<tr>(.+?)</tr>.+?<tr>(.+?)</tr>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(tableTimetable);
			if (Jikoku.find()) {
				String headTxt = Jikoku.group(1);
				String noribaTxt = Jikoku.group(2);
				String jikokuTxt = Jikoku.group(3);
				String yosokuTxt = Jikoku.group(4);
				
				noribaTxt = noribaTxt.replaceAll("\n[\\s　]*","");// 改行・空白削除
				noribaTxt = noribaTxt.replaceAll("[\\s　]*\n","");// 改行・空白削除
				noribaTxt = tagPattern.matcher(noribaTxt).replaceAll("");// タグ削除
				noribaTxt = nbspPattern.matcher(noribaTxt).replaceAll("");// 機械スペース削除
				noribaTxt = noribaTxt.replaceAll("^[\\s　]*", "");// 空白削除
				noriba = noribaTxt.replaceAll("[\\s　]*$", "");// 空白削除
				
				jikokuTxt = jikokuTxt.replaceAll("\n[\\s　]*","");// 改行・空白削除
				jikokuTxt = jikokuTxt.replaceAll("[\\s　]*\n","");// 改行・空白削除
				jikokuTxt = tagPattern.matcher(jikokuTxt).replaceAll("");// タグ削除
				jikokuTxt = nbspPattern.matcher(jikokuTxt).replaceAll("");// 機械スペース削除
				jikokuTxt = jikokuTxt.replaceAll("時刻表　","");// 見出し削除
				jikokuTxt = jikokuTxt.replaceAll("^[\\s　]*", "");// 空白削除
				jikoku = jikokuTxt.replaceAll("[\\s　]*$", "");// 空白削除

				yosokuTxt = yosokuTxt.replaceAll("\n[\\s　]*","");// 改行・空白削除
				yosokuTxt = yosokuTxt.replaceAll("[\\s　]*\n","");// 改行・空白削除
				yosokuTxt = tagPattern.matcher(yosokuTxt).replaceAll("");// タグ削除
				yosokuTxt = nbspPattern.matcher(yosokuTxt).replaceAll("");// 機械スペース削除
				yosokuTxt = yosokuTxt.replaceAll("発車予測","");// 見出し削除
				yosokuTxt = yosokuTxt.replaceAll("^[\\s　]*", "");// 空白削除
				yosoku = yosokuTxt.replaceAll("[\\s　]*$", "");// 空白削除
			}

			//詳細テーブル３
			Matcher Joukyou = Pattern.compile("<td>(.+?)</td>.+?<td>(.+?)</td>.+?<td.+?>(.+?)</td>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(tableStatus);
			// The status is the third cell, the first one with attributes after two plain td
			// cells.
			if(Joukyou.find()){
				String noTxt = Joukyou.group(1);
				String statusTxt = Joukyou.group(2);
				String seatTxt = Joukyou.group(3);
				seatTxt = tagPattern.matcher(seatTxt).replaceAll("");// タグ削除
				seatTxt = nbspPattern.matcher(seatTxt).replaceAll("");// 機械スペース削除
				seatTxt = seatTxt.replaceAll("\n[\\s]*", "\n");
				seatTxt = seatTxt.replaceAll("\n", "");
				seatTxt = seatTxt.replaceAll("^[\\s　]*", "");// 複数スペース削除
				seatTxt = seatTxt.replaceAll("[\\s　]*$", "");// 複数スペース削除
				joukyou = seatTxt;
			}
			if((joukyou==null || joukyou.equals("")) && memoText!=null){
				joukyou = memoText;
			}
			//--------------------
			// 備考欄が空なら、現在時刻と予定時刻の差から残り時間を表示する。
			if (mBaseURL.contains("https://www.dokobasu.kotsu.city.sendai.jp/wgsys/wgp/") && (joukyou==null || joukyou.equals(""))) {
				String diffTime = diffTime(presentTime.replace("現在時刻:", ""), jikoku);
				if (diffTime.equals("1") || diffTime.equals("2") || diffTime.equals("3") || diffTime.equals("0")) {
					joukyou = "まもなくです。";
				} else if (!diffTime.startsWith("-") && !diffTime.equals("")) {
					diffTime = String.valueOf(Integer.valueOf(diffTime)-1);
					joukyou = "あと" + diffTime + "分です。";
				}
			}
			//--------------------

			href = mTargetURL.replace("/wgsys/wgp/bus.htm", "/wgsys/wgs/bus.htm");// 詳細遷移先はwgs版のページにする

			if(jikoku!=null) item.setJikoku(jikoku);
			if(yosoku!=null) item.setYosoku(yosoku);
			if(noriba!=null) item.setNoriba(noriba);
			if(keitou!=null) item.setKeitou(MyUtil.ZenkakuToHankaku(keitou));//全角→半角
			if(ikisaki!=null){
				if(via!=null) ikisaki = via + " " + ikisaki;
				item.setIkisaki(ikisaki);
			}
			if(joukyou!=null) item.setJoukyou(joukyou);
			if(href!=null) item.setHref(href);

			mAdapter.add(item);
		}
		mAdapter.sort(new compareYosoku());

		//エラー処理
		if (mAdapter.getCount()==0) {
			mEmptyTextHref = mTargetURL;
			mEmptyText = mInfoMessageText + mErrInfoText + "<br /><br />運行情報はありません。<br />";
		}

		return mAdapter;
	}

	/*
	 * ここからはマイ俺仕様
	 */
	private StatusListAdapter parseHTML_OITA(String html) throws Exception {
		String regex = "";

		// One match supplies both values: the text before "現在" in the red paragraph and the
		// resultStops div, with only whitespace allowed between them.
		regex = "<p class=\"font_red spacerTop_10\">(.*?)現在</p>\\s*?<div id=\"resultStops\">(.*?)</div>";
		Pattern pattern = Pattern.compile(regex,
				Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(html);

		if (matcher.find()) {
			String _presentTime = matcher.group(1);
			String _busStopname = matcher.group(2);
			presentTime = "現在時刻:" + _presentTime;
			busStopName = _busStopname;
		}

		// Guidance text with tags kept, indentation collapsed and trimmed. It is used both for the
		// error page and for an empty list.
		regex = "<div id=\"guidWrap\">(.+?)</div>";
		pattern = Pattern.compile(regex,Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		matcher = pattern.matcher(html);
		String _emptytext = "";
		if(matcher.find()) {
			_emptytext = matcher.group(1);
			_emptytext = _emptytext.replaceAll("\n[\\s]*", "\n");
			_emptytext = _emptytext.replaceAll("^[\\s　]*", "");
			_emptytext = _emptytext.replaceAll("[\\s　]*$", "");
		}

		if (presentTime == "") {
			presentTime = "検索エラー";
			mEmptyText = _emptytext;
			return mAdapter;
		}

		// The timetable link becomes the empty-list link and every row's link.
		regex = "showTimetable\\('(http://oita.qbus.jp/cgi-bin/time/.*?)'\\)";
		pattern = Pattern.compile(regex,Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		matcher = pattern.matcher(html);
		if (matcher.find()) {
			mEmptyTextHref = matcher.group(1);
		}

		regex = "<tr>(.+?)</tr>";

		pattern = Pattern.compile(regex,Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		matcher = pattern.matcher(html);

		while (matcher.find()) {
			StringBuffer sb = new StringBuffer(matcher.group(1));

			// &nbsp; is removed before cell matching, so cells holding only &nbsp; become empty
			// strings. The via and syaryou empty checks depend on this.
			Pattern pattern2 = Pattern.compile("&nbsp;", Pattern.DOTALL);
			Matcher matcher2 = pattern2.matcher(sb);
			sb = new StringBuffer(matcher2.replaceAll(""));

			// Eight adjacent cells with only whitespace between: time, prediction, platform,
			// route, destination, via, vehicle, status. The platform cell and the last four must
			// be plain <td> with no attributes.
			regex = "<td.*?>(.*?)</td>\\s*?<td.*?>(.*?)</td>\\s*?<td>(.*?)</td>\\s*?<td.*?>(.*?)</td>\\s*?<td>(.*?)</td>\\s*?<td>(.*?)</td>\\s*?<td>(.*?)</td>\\s*?<td>(.*?)</td>";
			Pattern pattern3 = Pattern.compile(regex,Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
			Matcher matcher3 = pattern3.matcher(sb);

			while (matcher3.find()) {

				ItemStatus itemStatus = new ItemStatus();
				matcher3.group();

				String jikoku = matcher3.group(1);
				String yosoku = matcher3.group(2);
				String noriba = matcher3.group(3);
				String keitou = matcher3.group(4);
				String ikisaki = matcher3.group(5);
				String via = matcher3.group(6);
				String syaryou = matcher3.group(7);
				String joukyou = matcher3.group(8);

				ikisaki = ikisaki.replaceAll("（", "(");
				ikisaki = ikisaki.replaceAll("）", ")");

				if(jikoku != null) itemStatus.setJikoku(jikoku);
				if(yosoku != null) itemStatus.setYosoku(yosoku);
				if(noriba != null) itemStatus.setNoriba(noriba);
				if(keitou != null) {
					keitou = keitou.replaceAll("^[\\s　]*", "");
					keitou = keitou.replaceAll("[\\s　]*$", "");
					itemStatus.setKeitou(keitou);
				}
				if(via != null && !via.equals("")) {
					ikisaki += "(" + via.replaceAll("　", " ") + "経由)";
				}
				if(ikisaki != null) itemStatus.setIkisaki(ikisaki);
				if(syaryou != null && !syaryou.equals("")) {
					itemStatus.setSyaryou("車両:" + syaryou);
				}
				if(joukyou != null) itemStatus.setJoukyou(joukyou);
				if(mEmptyTextHref != null) itemStatus.setHref(mEmptyTextHref);

				mAdapter.add(itemStatus);
			}
		}

		mAdapter.sort(new compareYosoku());

		// No rows: the empty view links back to the page and shows the guidance text.
		if (mAdapter.getCount() == 0) {
			mEmptyTextHref = mTargetURL;
			mEmptyText = _emptytext;
		}
		return mAdapter;
	}

	private StatusListAdapter parseHTML_HACHINOHE(String html) throws Exception {
		// Parser for a resultBox page. It reads the same eight cells as parseHTML_OITA, but every
		// cell may carry attributes, and the route also goes through MyUtil.ZenkakuToHankaku.
		String regex = "<div class=\"resultBox\">.+?<h3><span>(.+?)</span></h3>.+?<p class=\"time\">(.+?)現在</p>";
		Pattern pattern = Pattern.compile(regex,Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(html);

		if (matcher.find()) {
			String _busStopname = matcher.group(1);
			String _presentTime = matcher.group(2);
			presentTime = "現在時刻:" + _presentTime;
			busStopName = _busStopname;
		}

		regex = "<div class=\"errorBoxs\">(.+?)</div>";
		pattern = Pattern.compile(regex,Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		matcher = pattern.matcher(html);
		String _emptytext = "";
		if(matcher.find()) {
			_emptytext = matcher.group(1);
			_emptytext = _emptytext.replaceAll("\n[\\s]*", "\n");
			_emptytext = _emptytext.replaceAll("^[\\s　]*", "");
			_emptytext = _emptytext.replaceAll("[\\s　]*$", "");
		}

		// Read before the error check, so an error page can also carry the timetable link.
		regex = "showTimetable\\('(http://www.city.hachinohe.aomori.jp/bus.*?)'\\)";
		pattern = Pattern.compile(regex,Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		matcher = pattern.matcher(html);
		if (matcher.find()) {
			mEmptyTextHref = matcher.group(1);
		}

		if (presentTime == "") {
			presentTime = "検索エラー";
			mEmptyText = _emptytext;
			return mAdapter;
		}

		regex = "<tr>(.+?)</tr>";
		pattern = Pattern.compile(regex,Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		matcher = pattern.matcher(html);

		while (matcher.find()) {
			StringBuffer sb = new StringBuffer(matcher.group(1));

			Pattern pattern2 = Pattern.compile("&nbsp;", Pattern.DOTALL);
			Matcher matcher2 = pattern2.matcher(sb);
			sb = new StringBuffer(matcher2.replaceAll(""));

			regex = "<td.*?>(.*?)</td>\\s*?<td.*?>(.*?)</td>\\s*?<td.*?>(.*?)</td>\\s*?<td.*?>(.*?)</td>\\s*?<td.*?>(.*?)</td>\\s*?<td.*?>(.*?)</td>\\s*?<td.*?>(.*?)</td>\\s*?<td.*?>(.*?)</td>";
			Pattern pattern3 = Pattern.compile(regex,Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
			Matcher matcher3 = pattern3.matcher(sb);

			while (matcher3.find()) {

				ItemStatus itemStatus = new ItemStatus();
				matcher3.group();

				String jikoku = matcher3.group(1);
				String yosoku = matcher3.group(2);
				String noriba = matcher3.group(3);
				String keitou = matcher3.group(4);
				String ikisaki = matcher3.group(5);
				String via = matcher3.group(6);
				String syaryou = matcher3.group(7);
				String joukyou = matcher3.group(8);

				ikisaki = ikisaki.replaceAll("（", "(");
				ikisaki = ikisaki.replaceAll("）", ")");

				if(jikoku != null) itemStatus.setJikoku(jikoku);
				if(yosoku != null) itemStatus.setYosoku(yosoku);
				if(noriba != null) itemStatus.setNoriba(noriba);
				if(keitou != null) {
					keitou = keitou.replaceAll("^[\\s　]*", "");
					keitou = keitou.replaceAll("[\\s　]*$", "");
					keitou = MyUtil.ZenkakuToHankaku(keitou);
					itemStatus.setKeitou(keitou);
				}
				if(via != null && !via.equals("")) {
					ikisaki += "(" + via.replaceAll("　", " ") + "経由)";
				}
				if(ikisaki != null) { itemStatus.setIkisaki(ikisaki); }
				if(syaryou != null && !syaryou.equals("")) { itemStatus.setSyaryou("車両:" + syaryou); }
				if(joukyou != null) { itemStatus.setJoukyou(joukyou); }
				if(mEmptyTextHref != null) { itemStatus.setHref(mEmptyTextHref); }

				mAdapter.add(itemStatus);
			}
		}

		mAdapter.sort(new compareYosoku());

		if (mAdapter.getCount() == 0) {
			mEmptyText = _emptytext;
		}
		return mAdapter;
	}

	private StatusListAdapter parseHTML_TOBUS(String html) throws Exception {
		String regex = "<hr />.+?<span.+?>\\[(.+?)\\]</span>.+?<hr />.+?●(.+?)　時点情報";
		Pattern pattern = Pattern.compile(regex,Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(html);
		String _presentTime = "";
		if (matcher.find()) {
			String _busStopname = matcher.group(1);
			_presentTime = matcher.group(2);
			presentTime = _presentTime + " 時点情報";
			busStopName = _busStopname;
		}

		// Set before the error check, so every outcome links back to the page.
		mEmptyTextHref = mTargetURL;

		if (presentTime == "") {
			presentTime = "検索エラー";
			mEmptyText = "情報を取得できませんでした。";
			return mAdapter;
		}

		// Route details of the first block: the platform text after □, the route in green font,
		// and the destination in blue font.
		regex = "<hr />.+?<span.+?>\\[(.+?)\\]</span>\\s+?<table>.+?<tr><td>□(.+?)<a.+?<font color=\"green\">(.+?)</font>.+?<font color=\"blue\">(.+?)</font>";
		pattern = Pattern.compile(regex,Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		matcher = pattern.matcher(html);
		String ikisaki = "";
		String noriba = "";
		String keitou = "";
		if (matcher.find()) {
			String _noriba = matcher.group(2);
			String _keitou = matcher.group(3);
			ikisaki = matcher.group(4);

			keitou = MyUtil.ZenkakuToHankaku(_keitou);
			noriba = _noriba.replace("&nbsp;", "");
			// A bare "のりば" label means no platform name, which is shown as empty.
			if(noriba.equals("のりば")) {
				noriba = "";
			}

		}

		String timetableURI = null;
		// Relative links, written with two spaces in "<a  href", are resolved by prepending
		// mBaseURL.
		regex = "●時刻表<br />\\s+?<a  href=\"(navim.+?)\"";
		pattern = Pattern.compile(regex,Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		matcher = pattern.matcher(html);
		if (matcher.find()) {
			timetableURI = matcher.group(1);
			timetableURI = mBaseURL + timetableURI;
		}
		String statusURI = null;
		regex = "●系統運行状況<br />\\s+?<a  href=\"(navim.+?)\"";
		pattern = Pattern.compile(regex,Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		matcher = pattern.matcher(html);
		if (matcher.find()) {
			statusURI = matcher.group(1);
			statusURI = mBaseURL + statusURI;
		}

		// The status section is the text between the third and fourth <hr />.
		regex = "<hr />.+?<span.+?>.+?<hr />.+?<hr />(.+?)<hr />";
		pattern = Pattern.compile(regex, Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		matcher = pattern.matcher(html);

		if (matcher.find()) {
			/* URLタグを削除 */
			StringBuffer sb = new StringBuffer(matcher.group(1));
			// Link tags are removed but their text is kept.
			Pattern pattern2 = Pattern.compile("<a.+?>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
			Matcher matcher2 = pattern2.matcher(sb);
			sb = new StringBuffer(matcher2.replaceAll(""));
			pattern2 = Pattern.compile("</a.*?>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
			matcher2 = pattern2.matcher(sb);
			sb = new StringBuffer(matcher2.replaceAll(""));

			String matchSrc = sb.toString();

	        regex = "<tr><td><img.+?>(.+?)　(.+?)</td></tr>";
	        pattern = Pattern.compile(regex, Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
	        matcher = pattern.matcher(matchSrc);

	        while(matcher.find()){
				ItemStatus itemStatus = new ItemStatus();
				matcher.group();

				String joukyou = matcher.group(1);
				String ikisaki_ = matcher.group(2);
				ikisaki_ += "行";

				itemStatus.setNoriba(noriba);  // もしかしたら登録されていないかもしれないのがな
				itemStatus.setKeitou(keitou);
				if (ikisaki_ != null) itemStatus.setIkisaki(ikisaki_);

				if (joukyou != null) {
					// "5分" becomes "あと5分です。" and exactly "まもなく" becomes "まもなくです。"; other statuses
					// stay as they are.
					if(joukyou.matches("\\d+?分")) {
						joukyou = "あと" + joukyou + "です。";
					} else if (joukyou.matches("まもなく")) {
						joukyou += "です。";
					}
					itemStatus.setJoukyou(joukyou);
				}

				mAdapter.add(itemStatus);
	        }

	        /* テーブル形式の場合 */
			if ( matchSrc.contains("<table>")) {

				mAdapter.getCount();

					// A table layout also adds the whole section as one text item, with each row
					// on its own line and the bus icon replaced by a rule.
					ItemStatus detailItemStatus = new ItemStatus();
					String detailText = matchSrc;
					detailText = detailText.replaceAll("<tr>", "<br /><tr>");
					detailText = detailText.replaceAll("<img src=\"mp/img/icon_bus.gif\".+?>", "─────　");
					detailText += "<br />";

					detailItemStatus.setText(detailText);
					detailItemStatus.setHref(mTargetURL);
					detailItemStatus.setType(ItemStatus.TYPE_TEXT);
					mAdapter.add(detailItemStatus);
			} else {
				/* 発車予定の案内のとき */
				if (matchSrc.contains("分以内に発車予定です")){

					// A departure-within notice becomes one item whose status is the section text
					// with tags stripped.
					ItemStatus detailItemStatus = new ItemStatus();
					detailItemStatus.setKeitou(keitou);
					detailItemStatus.setIkisaki(ikisaki);
					detailItemStatus.setNoriba(noriba);
					String detailText = matchSrc;

					/* 整形 */
					regex = "<.+?>";
					pattern = Pattern.compile(regex, Pattern.DOTALL);
					matcher = pattern.matcher(detailText);
					detailText = matcher.replaceAll("");

					detailText = detailText.replaceAll("^[\\s　]*", "");
					detailText = detailText.replaceAll("[\\s　]*$", "");

					detailItemStatus.setJoukyou(detailText);
					detailItemStatus.setHref(mTargetURL);
					mAdapter.add(detailItemStatus);

				} else if (!(matchSrc.contains("ただいま定刻で運行しています。") || matchSrc.contains("ただいまおおむね定刻で運行しています。"))) {
					/*
					通常情報
					*/
					String detailText = "<br /><br />" + matchSrc + "<br /><br />";

					// Any other message, except the two on-schedule wordings, is shown raw as a
					// text item.
					ItemStatus detailItemStatus = new ItemStatus();
					detailItemStatus.setText(detailText);
					detailItemStatus.setHref(mTargetURL);
					detailItemStatus.setType(ItemStatus.TYPE_TEXT);
					mAdapter.add(detailItemStatus);
				} else {

					/* 定刻で運行している場合は時刻表から */
					if (timetableURI != null) {
						// On schedule: the next departure is read from the timetable page. If the
						// adapter is still empty afterwards, the raw section is shown instead.
						getTobusTimeFromTimeTable(timetableURI, _presentTime);
					}

					if (mAdapter.getCount() < 1) {
						/* 生データを表示 */
						ItemStatus detailItemStatus = new ItemStatus();
						String detailText = "<br /><br />" + matchSrc + "<br /><br />";
						detailItemStatus.setText(detailText);
						detailItemStatus.setHref(mTargetURL);
						detailItemStatus.setType(ItemStatus.TYPE_TEXT);
						mAdapter.add(detailItemStatus);
					}
				}
			}

			/* 時刻表 */
			String appName = MyUtil.getAppName(mActivity);
			if (!MyUtil.APP_NAME_BUSLOCA_AU.equalsIgnoreCase(appName)) {
				if (timetableURI != null) {
					ItemStatus itemStatus = new ItemStatus();
					itemStatus.setText("<br />時刻表<br />");
					itemStatus.setHref(timetableURI);
					itemStatus.setType(ItemStatus.TYPE_TEXT);
					itemStatus.setKeitou(keitou);
					itemStatus.setIkisaki(ikisaki);
					mAdapter.add(itemStatus);
				}

				if (statusURI != null) {
					ItemStatus itemStatus = new ItemStatus();
					itemStatus.setText("<br />系統運行状況<br />");
					itemStatus.setHref(statusURI);
					itemStatus.setType(ItemStatus.TYPE_TEXT);
					itemStatus.setKeitou(keitou);
					itemStatus.setIkisaki("系統運行状況");
					mAdapter.add(itemStatus);
				}
			}

		} else {
			// No status section: error header and an empty message.
			presentTime = "検索エラー";
			mEmptyText = "";
		}

		return mAdapter;
	}

	/**
	 * Adds at most one row: the first timetable departure in the current hour or later that is
	 * still ahead, with a countdown. It downloads the timetable page synchronously and returns
	 * without adding anything on a non-numeric time, a failed download or no match.
	 */
	private void getTobusTimeFromTimeTable(String url, String _presentTime) {
		String nowTime = _presentTime;
		if(!nowTime.matches("^[0-9:]+$")) return;

		// "9:05" is padded to "09:05", and hours 00 to 03 become 24 to 27, so that compareTo with
		// the timetable's hour strings treats them as later than 23.
		if(nowTime.matches("^[0-9]:[0-9][0-9]$")) nowTime = "0" + nowTime;
		nowTime = nowTime.replaceAll("^00:", "24:");
		nowTime = nowTime.replaceAll("^01:", "25:");
		nowTime = nowTime.replaceAll("^02:", "26:");
		nowTime = nowTime.replaceAll("^03:", "27:");

		String nowTimeHour = nowTime.substring(0, 2);

		String html = "";
		try {
			// A failed download is only logged; the caller then falls back to the raw section
			// text.
			html = MyUtil.getURL(url, PAGE_ENCODING);
		} catch(Exception e) {
			e.printStackTrace();
			return;
		}

		// 時刻
		String regex = "<!-- のりば名.+?>.+?□(.+?)<a href=\"navim.+?>.+?<!-- 系統名 -->.+?<font.+?>(.+?)</font>.+?<!-- 行き先名 -->\\s+?<font.+?>\\s+?(.+?)<br/>.+?<!-- 時刻表 -->\\s+?<table>(.+?)</table>\\s+?<!-- 凡例 -->(.+?)<!-- 改正日 -->";
		Pattern pattern = Pattern.compile(regex,Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(html);

		if(matcher.find()) {
			String _noriba = matcher.group(1);
			String keitou = matcher.group(2);
			String baseIkisaki = matcher.group(3);
			String timetable = matcher.group(4);
			String info = matcher.group(5);

			keitou = MyUtil.ZenkakuToHankaku(keitou);

			baseIkisaki = baseIkisaki.replaceAll("^[\\s　]*", "");
			baseIkisaki = baseIkisaki.replaceAll("[\\s　]*$", "");

			String noriba = _noriba.replace("&nbsp;", "");
			if(noriba.equals("のりば")) {
				noriba = "";
			}

			// だんごとかの凡例
			regex = ">\\s(.+?):(.+?)<br";
			pattern = Pattern.compile(regex,Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
			matcher = pattern.matcher(info);

			HashMap<String, String> dango = new HashMap<String, String>();

			while(matcher.find()) {
				String dango_mark = matcher.group(1);
				String dango_place = matcher.group(2);
				dango_mark = dango_mark.replaceAll("^[\\s　]*", "");
				dango.put(dango_mark, dango_place);
			}

			// 時刻
			regex = "<tr><td.+?>(\\d+?):</td><td>(.*?)</td></tr>";
			pattern = Pattern.compile(regex,Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
			matcher = pattern.matcher(timetable);

			int allowCount = 0;

			while(matcher.find()) {
				String hour = matcher.group(1);
				String rawMinutes = matcher.group(2);
				if(rawMinutes == null || rawMinutes.equals("")) continue;
				if(hour.compareTo(nowTimeHour) < 0) continue;

				rawMinutes = rawMinutes.replaceAll("<br />", "");
				String[] minutesArray = rawMinutes.split(" ");
				int size = minutesArray.length;
				for(int i = 0; i < size; i++) {
					String minuteWithDango = minutesArray[i];
					if(minuteWithDango == null || minuteWithDango.equals("")) continue;

					String ikisaki = baseIkisaki;

					// 団子判定
					int length = minuteWithDango.length();
					// An entry longer than two characters has a mark before the two minute digits.
					// "ｱ05" gives mark "ｱ", looked up after
					// MyUtil.hankakuKatakanaToZenkakuKatakana, and minute "05"; a known mark
					// replaces the destination.
					if(length > 2) {
						String dangoIndex = minuteWithDango.substring(0, length-2);
						String minute = minuteWithDango.substring(length-2, length);
						String dangoMean = dango.get(MyUtil.hankakuKatakanaToZenkakuKatakana(dangoIndex));
						// 限定の場合は行き先を変える
						if(dangoMean != null) {
							ikisaki = dangoMean;
						}
						minuteWithDango = minute;
					}

					String jikoku = hour+":"+minuteWithDango;
					// With now at 12:05, 12:08 gives 3 and "まもなくです。", and 12:20 gives 15 and
					// "あと14分です。". A difference of 0, a negative one or an unreadable one is
					// skipped as already departed.
					String joukyou = diffTime(nowTime, jikoku);

					if(joukyou.equals("1") || joukyou.equals("2") || joukyou.equals("3")) {
						joukyou = "まもなくです。";
					} else if (joukyou.equals("0") || joukyou.startsWith("-") || joukyou.equals("")) {
						continue; // 発車済みの便は表示しない
					} else {
						joukyou = "あと" + String.valueOf((Integer.valueOf(joukyou)-1)) + "分です。";
					}

					ItemStatus itemStatus = new ItemStatus();
					itemStatus.setNoriba(noriba);
					itemStatus.setJoukyou(joukyou);
					itemStatus.setKeitou(keitou);
					itemStatus.setIkisaki(ikisaki);
					itemStatus.setHref(mTargetURL);
					mAdapter.add(itemStatus);
					allowCount++;
					// The break together with the allowCount check stops the whole scan after the
					// first row is added.
					break;
				}
				if(allowCount >= 1) {
					return;
				}
			}
		}
	}

	/**
	 * 東急からのデータを解析する
	 * @param unparsedHTML 解析対象のHTML
	 * @return 路線ごとの運行情報が入ったstatusListAdapterを返す.
	 */
	private StatusListAdapter parseHTML_TOKYU(String unparsedHTML) throws Exception {

		// Every outcome links back to the page.
		mEmptyTextHref = mTargetURL;
		// バス停名と現在時刻を抽出するパターン
		Pattern p1 = Pattern.compile(
				"<dd class=\"labelJosha\"><.+?>(.+?)</div></dd>.+?" +	// バス停名
				"<div class=\"boxGreen autoUpdate clearfix\">.+?" +	// このタグの直後に時刻が来る
				"<div class=\"rightBox\">(.+?)<.+?>"				// 時刻
				,Pattern.CASE_INSENSITIVE | Pattern.DOTALL) ;

		// Stop name from the labelJosha entry; the time is the first text in the rightBox div
		// after the green auto-update box.
		Matcher m = p1.matcher(unparsedHTML);
				
		// バス停名と時刻を抽出
		if( m.find() ){
			String stopName = m.group(1);
			String time = m.group(2);
			
			//全角の【】と（）を半角に置換し、時刻の前後の空白を除去
			stopName = stopName.replaceAll("【", "[");
			stopName = stopName.replaceAll("】", "]");
			stopName = stopName.replaceAll("（", "(");
			stopName = stopName.replaceAll("）", ")");
			time = time.replaceAll("^[\\s　]*", "");
			time = time.replaceAll("[\\s　]*$", "");
			String strTime  = "現在";
			this.busStopName = stopName;
			this.presentTime = time + strTime;
		}		
		
		// バス停名を抽出できなかった場合
		if( this.presentTime == "" ){
			// The header was left at its initial literal, so the page did not match.
			this.presentTime = "検索エラー";
			mEmptyText = "運行情報を取得できませんでした。";
			mEmptyTextHref = mTargetURL;
			return mAdapter;
		}

		// 運行情報スクレイピングパターン
		// (1)運行情報のセル
		// (2)何停留所前か（全角数字）
		Pattern p = Pattern.compile(
				"<td class=\"businfo\">(.+?)</td>|" +							// (1)運行情報のセル
				">([１２３４５６])つ前の停留所<",				// (2)何停留所前か
				Pattern.CASE_INSENSITIVE | Pattern.DOTALL) ;
		
		// インスタンス取得
		Matcher m2 = p.matcher(unparsedHTML);
		// 直前に見つかった「○つ前の停留所」
		String noribaText = "";

		// パターンマッチ
		while( m2.find() ){
			String url;
			String stopsBefore;
			String businfo;

			// The alternation walks the page in order. A "Nつ前の停留所" marker with a full-width digit
			// 1 to 6 gives group 2 only; a businfo cell gives group 1 only; the other group is
			// null and is replaced by "".
			businfo 	= m2.group(1);
			// businfoがnullの場合がある
			if ( businfo == null ){
				businfo = "";
			}
			stopsBefore 	= m2.group(2);
			if ( stopsBefore == null ){
				stopsBefore = "";
			}
			// Marker matches only update noribaText, for example "３つ前の停留所", which stays in effect
			// for the cells that follow until the next marker.
			if (m2.group(0).contains("つ前の停留所<")) {
				String suffix = "つ前の停留所";
				noribaText = stopsBefore + suffix;
				continue;
			}

			// An empty table cell holds only &nbsp; and produces no item.
			if( businfo.equalsIgnoreCase("&nbsp;")){
				continue;
			}

			// 系統 &nbsp; 行き先【状況】
			Pattern pa = Pattern.compile("^(.+?)&nbsp;(.+?)【(.+?)】",Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
			// Only cell text shaped like "系統&nbsp;行き先【状況】" yields items. Text without 【】 adds
			// nothing.
			Matcher ma = pa.matcher(businfo);

			// パターンマッチ
			while( ma.find() ){
				ItemStatus item = new ItemStatus();
			
				ma.group();

				String keitou 		= ma.group(1);
				String ikisaki 	= ma.group(2);
				String joukyou	= ma.group(3);
				ikisaki 		= ikisaki.replaceAll("（", "(");
				ikisaki 		= ikisaki.replaceAll("）", ")");
				keitou 		= keitou.replaceAll("【", "[");		// まず置換する
				keitou 		= keitou.replaceAll("】", "]");		// まず置換する
				keitou 		= keitou.replaceAll("（", "(");		// まず置換する
				keitou 		= keitou.replaceAll("）", ")");		// まず置換する
				keitou 		= MyUtil.ZenkakuToHankaku(keitou);					// 全角を半角へ
				joukyou 	= joukyou.replaceAll("<.+?>", "");

				// 系統があれば行き先の前に付ける
				if (!keitou.equals("")){
					// A non-empty route goes in front: route "R" and destination "D" give "[R]D".
					ikisaki = "[" + keitou + "]" + ikisaki;
				}		
				
				url 		= mEmptyTextHref;
				// リスト生成
				if (noribaText != null) { item.setNoriba(noribaText);}
				if (ikisaki   	!= null) { item.setIkisaki(ikisaki); }
				if (joukyou!= null) { item.setJoukyou(joukyou); }
				if (url		!= null) { item.setHref(url); }
				
				// アダプタに追加
				mAdapter.add(item);

			}		
		}

		// compareTokyuJoukyou sorts "N分待ち" rows by minutes and puts "到着済" rows first.
		mAdapter.sort(new compareTokyuJoukyou());

		if (mAdapter.getCount() == 0){ 
			mEmptyText = "<br /><br /><br />近接情報を取得できませんでした。<br /><br /><br />";		
		}
		
		return mAdapter;
	}

	/**
	 * 西武(NAVITIME)からバス情報を受け取り解析して返す.
	 * @param unparsedHTML 未解析のHTMLコード
	 * @return 路線ごとの運行情報が入ったstatusListAdapterを返す.
	 */
	private StatusListAdapter parseHTML_SEIBU_NAVITIME(String unparsedHTML) throws Exception {
		// まず<div id="main">より前を削除
		Pattern headerPattern = Pattern.compile(
				"^.+?<div id=\"main\">",
				Pattern.DOTALL);
		// Only the text from the main div to the transfer-sub-page div is searched from here on.
		Matcher headerMatcher = headerPattern.matcher(unparsedHTML);
		unparsedHTML = headerMatcher.replaceAll("");

		// 次に<div id="transfer-sub-page">以降を削除
		Pattern footerPattern = Pattern.compile(
				"<div id=\"transfer-sub-page\".+?$",
				Pattern.DOTALL);
		Matcher footerMatcher = footerPattern.matcher(unparsedHTML);
		unparsedHTML = footerMatcher.replaceAll("");

		Matcher m;
		// 概要（summary）部分を抽出する
		Pattern STATEMENT_PATTERN1 = Pattern.compile(
				"<ul id=\"summary\" class=\"simplicity\">(.+?)</ul>",
				Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		// The summary list supplies stop and time; a summary div ending at sortSelectArea is the
		// alternative layout.
		m = STATEMENT_PATTERN1.matcher(unparsedHTML);
		
		// 見つからなければ別パターンで検出する
		String statement;
		if (m.find()){
			statement = m.group(1);
		}else{
			Pattern STATEMENT_PATTERN2 = Pattern.compile(
					"<div id=\"summary\">(.+?)<div id=\"sortSelectArea\">",
					Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
			m = STATEMENT_PATTERN2.matcher(unparsedHTML);
			if(m.find()){
				statement = m.group(1);
			}else{
				presentTime = "検索エラー";
				mEmptyText = "近接情報を取得できませんでした。";
				mEmptyTextHref = mTargetURL;
				return mAdapter;
			}
		}
		
		String tmpBusStopName, tmpPresentTime;
		// バス停名と現在時刻を取得
		Pattern body1 = Pattern.compile(
				"<span class=\"big-font\">(.+?)</span>.+?" +
				"<div id=\"nowTime\">(.+?)</div>",
				Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		m = body1.matcher(statement);
		// Stop name from the big-font span and time from nowTime. The alternative layout takes the
		// stop from the element after the "発" icon.
		if (m.find()==true) {
			String locationName = m.group(1);				//	バス停名
			String nowTime = m.group(2);					//	現在時刻
			//中のhtmlタグを置換
			locationName = locationName.replaceAll("<.+?>", "");
			// speech-only spans are removed before the other tags so that their text does not join
			// the time.
			nowTime = nowTime.replaceAll("<span class=\"speech-only\">.+?</span>", "");
			nowTime = nowTime.replaceAll("<.+?>", "");
			tmpBusStopName = locationName;
			tmpPresentTime = nowTime;
		}else{
			// 別形式のページ
			Pattern body2 = Pattern.compile(
					"alt='発'.+?>(.+?)</div>.+?" +
					"<div id=\"nowTime\">(.+?)</div>",
					Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
			m = body2.matcher(statement);
			if (m.find()==true) {
				String locationName = m.group(1);				//	バス停名
				String nowTime = m.group(2);					//	現在時刻
				//中のhtmlタグを置換
				locationName = locationName.replaceAll("<.+?>", "");
				nowTime = nowTime.replaceAll("<span class=\"speech-only\">.+?</span>", "");
				nowTime = nowTime.replaceAll("<.+?>", "");
				tmpBusStopName = locationName;
				tmpPresentTime = nowTime;
			}else{
				//パターンマッチングに失敗した
				presentTime = "検索エラー";
				mEmptyText = "近接情報を取得できませんでした。";
				mEmptyTextHref = mTargetURL;
				return mAdapter;
			}
		}
		
		// 前後の空白を除去
		tmpBusStopName = tmpBusStopName.replaceAll("^[\\s　]*", "");
		tmpBusStopName = tmpBusStopName.replaceAll("[\\s　]*$", "");
		this.busStopName = tmpBusStopName;

		tmpPresentTime = tmpPresentTime.replaceAll("^[\\s　]*", "");
		tmpPresentTime = tmpPresentTime.replaceAll("[\\s　]*$", "");
		this.presentTime = tmpPresentTime;
		
		// お知らせ文（<div class="box-center">）の取り出し
		String mEmptyWarningAddedText = "";
		Pattern NOTICE_PATTERN = Pattern.compile(
			"<div class=\"box-center\">(.+?)</div>",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		// The box-center notice becomes the empty-list text when there is no result list.
		m = NOTICE_PATTERN.matcher(unparsedHTML);
		if(m.find()==true) {
			String notice = m.group(1);
			notice = MyUtil.scrapeHTML2(notice);
			mEmptyWarningAddedText = notice;
		}
			
		// 結果一覧（#resultList）を抽出
		Pattern STATEMENT_PATTERN3 = Pattern.compile(
				"<ul id=\"resultList\">(.+?)</ul>",
				Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		m = STATEMENT_PATTERN3.matcher(unparsedHTML);
		if(m.find()){
			statement = m.group(1);
		}else{
			
			// No notice: the page's "バスロケ情報はありません。" wording selects the no-service message;
			// anything else gets the fetch-failure message.
			if (mEmptyWarningAddedText.equals("")) {
				if (unparsedHTML.contains("バスロケ情報はありません。")){
					mEmptyText = "運行情報はありません。";
				
				}else{
					mEmptyText = "情報を取得できませんでした。";
				}
			}else{
				mEmptyText = mEmptyWarningAddedText;
			}
			
			mEmptyTextHref = mTargetURL;

			return mAdapter;
		}
		
		//ここにくるとき#resultListが存在している
		
		Pattern SPLITTER = Pattern.compile(
				"<li.*?>(.+?)</li>",
				Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		// Each li inside resultList is one bus.
		m = SPLITTER.matcher(statement);			//<ul id="resultList">～</ul>の内容
		
		// 項目の取り出し
		// 系統・行き先 <div class="courseName">
		Pattern ItemCourseName = Pattern.compile(
			"<div class=\"courseName\">(.*?)</div>.*?<div.*?>(.*?)</div>",	// group(1)系統, (2)行き先
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		// 情報 <div class="orvPane">
		Pattern ItemOrvPaneName = Pattern.compile(	// group(1)info
			"<div class=\"orvPane\">(.*?)<div class=\"dnvPane\">",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		// 到着予定 OrvPaneを検索
		Pattern ItemTouchaYoteiInsideOrvPane = Pattern.compile(	//group(1) 到着予定の時刻
			"到着予定:(.+?)</div>",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		// 計画時刻 OrvPaneを検索
		Pattern ItemHossyaJikokuInsideOrvPane = Pattern.compile(	//group(1) 計画時刻の時刻
			"計画時刻:(.+?)</div>",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		// 状況 redictionTime以降 OrvPaneを検索
		Pattern ItemNoribaInsideDnvPaneName = Pattern.compile(	// group(1)状況
			"redictionTime\">.*?</div>.*?<div.*?>.*?</div>.*?<div.*?>(.*?)</div>",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		// 情報 <span class="smallText">
		Pattern ItemSmallTextInfoInsideDnvPane = Pattern.compile(	// group(1)info
			"<span class=\"smallText\">(.+?)</span>",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		// ノンステップ
		Pattern ItemNosestepInsideDnvPane = Pattern.compile(
			"location/bus_nonstep.png",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		// 詳細ページへのurl <div class="linkArea ...">
		Pattern ItemTokiaGpsUrlInsideDnvPane = Pattern.compile(
			"<div class=\"linkArea.*?>.*?<a href=\"(.+?)\".*?>",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);		// group(1) href
		// 発車まで時間
		Pattern ItemHossyaMadeTimeInsideSmallText = Pattern.compile(	//group(1) 発車までの分数
			"発車まで:.*?約(.+?)分",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

		Matcher m1;
		Matcher m1ItemOrvPaneName; 		//項目「OrvPane」
		Matcher m1ItemNoribaInsideDnvPane;			
		Matcher m1ItemSmallTextInfoInsideDnvPane; 
		Matcher m1ItemNosestepInsideDnvPane;
		// 項目
		String keitouName; 		//項目「系統」
		String ikisaki; 		//項目「行き先」

		while (m.find()) {
			statement = m.group(1);
			
			// 系統・行き先
			m1 = ItemCourseName.matcher(statement);
			if (m1.find()) {
				keitouName = m1.group(1);
				ikisaki = m1.group(2);
				ikisaki = ikisaki.replaceAll("<.+?>", "");
			}else {
				keitouName = null;
				ikisaki = null;
			}
			
			//nullの場合空文字に置換
			if (keitouName == null) { keitouName = ""; }
			if (ikisaki == null) { ikisaki = ""; }
			//系統の＜＞を除去し、全角スペースと全角文字を半角に
			keitouName 	= keitouName.replaceAll("(＜|＞)","");
			keitouName 	= keitouName.replaceAll("　", " ");
			keitouName 	= MyUtil.ZenkakuToHankaku(keitouName);

			// OrvPane項目情報（そこよりさらにサブマッチャーで拾う）
			String touchakuYotei;	// 到着予定
			String keikakuJikoku;	// 計画時刻
			String joukyou;			// 状況
			m1ItemOrvPaneName = ItemOrvPaneName.matcher(statement);
			if (m1ItemOrvPaneName.find()) {
				String orvPane = m1ItemOrvPaneName.group(1);
				m1 = ItemTouchaYoteiInsideOrvPane.matcher(orvPane);
				if (m1.find()) {
					touchakuYotei = m1.group(1);
					touchakuYotei = touchakuYotei.replaceAll("^[\\s　]*", "");
					touchakuYotei = touchakuYotei.replaceAll("[\\s　]*$", "");
				}else {
					touchakuYotei = null;
				}
				m1 = ItemHossyaJikokuInsideOrvPane.matcher(orvPane);
				if (m1.find()) {
					keikakuJikoku = m1.group(1);
					keikakuJikoku = keikakuJikoku.replaceAll("^[\\s　]*", "");
					keikakuJikoku = keikakuJikoku.replaceAll("[\\s　]*$", "");
				}else {
					keikakuJikoku = null;
				}
				// Group 1 of ItemNoribaInsideDnvPaneName, the third div after the redictionTime
				// marker, becomes the status despite the pattern's name.
				m1ItemNoribaInsideDnvPane = ItemNoribaInsideDnvPaneName.matcher(orvPane);
				if (m1ItemNoribaInsideDnvPane.find()) {
					joukyou = m1ItemNoribaInsideDnvPane.group(1);
					joukyou = joukyou.replaceAll("^[\\s　]*", "");
					joukyou = joukyou.replaceAll("[\\s　]*$", "");
				}else {
					joukyou = null;
				}
			}else{
				touchakuYotei = null;
				keikakuJikoku = null;
				joukyou = null;
			}
			
			if (keikakuJikoku == null) { keikakuJikoku = ""; }
			if (touchakuYotei == null) { touchakuYotei = ""; }
			if (joukyou == null) { joukyou = ""; }

			// 状況が取れない場合は smallText の情報を使う
			m1ItemSmallTextInfoInsideDnvPane = ItemSmallTextInfoInsideDnvPane.matcher(statement);
			// The smallText span fills an empty status.
			if (m1ItemSmallTextInfoInsideDnvPane.find()) {
				String smallText = m1ItemSmallTextInfoInsideDnvPane.group(1);
				smallText = smallText.replaceAll("<.+?>", "");	// <タグ>を除去（中身を残す）
				if (joukyou.equals("")) { joukyou = smallText; }
			}

			// An empty status becomes a single space, so the minutes search below always has some
			// text.
			if (joukyou.equals("")){
				joukyou = " ";
			}
			
			// 発車までの時間
			m1 = ItemHossyaMadeTimeInsideSmallText.matcher(joukyou);
			// "発車まで:…約5分" becomes "あと5分で発車します"; any other status containing "まもなく" becomes
			// "まもなく発車します".
			if(m1.find()) {
				joukyou = "あと" + m1.group(1) + "分で発車します";
			}else {
				if ( joukyou.contains("まもなく") ==true ) {
					joukyou = "まもなく発車します";
				}
			}
			
			String syaryou;
			m1ItemNosestepInsideDnvPane = ItemNosestepInsideDnvPane.matcher(statement);
			//ノンステップ可 <img src="location/bus_nonstep.png">
			if (m1ItemNosestepInsideDnvPane.find()){
				syaryou = "ノンステップバス";
			}else {
				syaryou = "";
			}
			
			//詳細ページのURL
			String detailUrl;
			m1 = ItemTokiaGpsUrlInsideDnvPane.matcher(statement);
			if(m1.find()) {
				// The detail link is resolved against the page URL. A malformed one throws
				// MalformedURLException, which ends the task in the error dialog.
				URL baseurl = new URL(mTargetURL);		// 今見ているページのurl
				URL gpsurl = new URL(baseurl, m1.group(1)); // 相対から絶対urlを取得
				detailUrl = gpsurl.toString();
			}else {
				detailUrl = "";
			}
			
			// 到着予定がない場合は項目の本文をそのまま一行のテキストとして表示する
			if(touchakuYotei.equals("")){
				// Without an arrival prediction the whole item is shown as text: full-width
				// brackets become ASCII, commas get a line break after them, and a break goes
				// before "は30分以内に".
				String row2 = MyUtil.scrapeHTML2(statement);
				row2 = row2.replaceAll("＜", "[");
				row2 = row2.replaceAll("＞", "]");
				row2 = row2.replaceAll("（", "(");
				row2 = row2.replaceAll("）", ")");
				row2 = row2.replaceAll("　", " ");
				row2 = row2.replaceAll(",", ",<br />");
				row2 = row2.replaceAll("は30分以内に", "<br />は30分以内に");
				row2 = "<br /><br />" + row2  + "<br /><br />";

				ItemStatus item = new ItemStatus();
				String torikeshi = "";	// 空としといた

	            item.setText(row2);
				item.setHref(torikeshi);
				item.setType(ItemStatus.TYPE_TEXT);
				mAdapter.add(item);
			}else{
				// A normal row: scheduled time, arrival prediction, route, destination, non-step
				// flag, status and detail link. Rows keep page order because nothing sorts them.
				ItemStatus item = new ItemStatus();
				item.setJikoku(keikakuJikoku);		// 計画時刻
				item.setYosoku(touchakuYotei);		// 到着予定
				item.setNoriba("");
				item.setKeitou(keitouName);			// 系統
				item.setIkisaki(ikisaki);		// 行き先
				item.setSyaryou(syaryou);			// ノンステップ
				item.setJoukyou(joukyou);			// 状況
				item.setHref(detailUrl);					// 詳細ページのURL
				mAdapter.add(item);
			}
		}
		
		if (mAdapter.getCount() == 0){ 
			mEmptyTextHref = mTargetURL;
			mEmptyText = "情報を取得できませんでした。";
		}

		return mAdapter;
	}

    /**
     * Same flow as parseHTML_SEIBU_NAVITIME, with extra trimming to the divSearch-to-map range, a
     * courseInfo and departure-stop fallback layout, converted times, and a sort by prediction.
     */
    private StatusListAdapter parseHTML_KEIO_NAVITIME(String html) throws Exception {
    	
        String replaceRegex ;
        Pattern replacePattern ;
        String replacedHTML = html;
        
        // #main要素まで出来るだけ削除
        replaceRegex = "^.+?<div id=\"main\">";
        replacePattern = Pattern.compile(replaceRegex, Pattern.DOTALL);
        replacedHTML = replacePattern.matcher(replacedHTML).replaceAll("");
        
        // #transfer-sub-page要素から後ろは除去しておく
        replaceRegex = "<div id=\"transfer-sub-page\".+?$";
        replacePattern = Pattern.compile(replaceRegex, Pattern.DOTALL);
        replacedHTML = replacePattern.matcher(replacedHTML).replaceAll("");
        
        // #divSearch要素までは除去しておく
        replaceRegex = "^.+?<div id=\"divSearch\".*?>";
        replacePattern = Pattern.compile(replaceRegex, Pattern.DOTALL);
        // Also removes everything before divSearch and everything from the map div on, narrowing
        // the text further.
        replacedHTML = replacePattern.matcher(replacedHTML).replaceAll("");
        
        // #map要素から後ろは除去しておく
        replaceRegex = "<div id=\"map\".+?$";
        replacePattern = Pattern.compile(replaceRegex, Pattern.DOTALL);
        replacedHTML = replacePattern.matcher(replacedHTML).replaceAll("");
        
        // #summary要素があるかどうかで対応を切り分ける
        String summary = "";
        Pattern summaryPattern = Pattern.compile("<ul id=\"summary\" class=\"simplicity\">(.+?)</ul>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        Matcher summaryMatcher = summaryPattern.matcher(replacedHTML);
        if(summaryMatcher.find()) {
        	summary = summaryMatcher.group(1);
        } else {
        	// Fallback layout: the courseInfo block up to the attention div.
        	Pattern error2Pattern = Pattern.compile("<div class=\"courseInfo\">(.+?)<div class=\"attention\">", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        	Matcher error2Matcher = error2Pattern.matcher(replacedHTML);
        	if(error2Matcher.find()) {
        		summary = error2Matcher.group(1);
        	} else {
        		presentTime = "検索エラー";
        		mEmptyText  = "近接情報を取得できませんでした。";
        		mEmptyTextHref	= mTargetURL;
        		return mAdapter;
        	}
        }
        
        // This local shadows the busStopName field, which receives the cleaned value after
        // trimming.
        String busStopName = "";
        Pattern summaryPattern2 = Pattern.compile("<span class=\"big-font\">(.+?)</span>.+?<div id=\"nowTime\">(.+?)</div>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        Matcher summaryMatcher2 = summaryPattern2.matcher(summary);
        if(summaryMatcher2.find()) {
        	busStopName  = summaryMatcher2.group(1);
        	// presentTime here is the field itself, so it is already set if a later step fails.
        	presentTime  = summaryMatcher2.group(2);
        	
        	busStopName  = busStopName.replaceAll("<span class=\"speech-only\">.+?</span>", "");
        	presentTime  = presentTime.replaceAll("<span class=\"speech-only\">.+?</span>", "");
        	
        	busStopName  = busStopName.replaceAll("<.+?>", "");
        	presentTime  = presentTime.replaceAll("<.+?>", "");       	
        } else {
        	Pattern error2Pattern2 = Pattern.compile("<div class=\"departure-stop\">(.+?)</div>.+?<div id=\"nowTime\">(.+?)</div>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        	Matcher error2Matcher2 = error2Pattern2.matcher(summary);        	
        	if(error2Matcher2.find()) {
        		busStopName  = error2Matcher2.group(1);
            	presentTime  = error2Matcher2.group(2);
            	
            	busStopName  = busStopName.replaceAll("<.+?>", "");
            	busStopName  = busStopName.replaceAll("^[\\s　]*", "");
            	busStopName  = busStopName.replaceAll("[\\s　]*$", "");
            	
            	presentTime  = presentTime.replaceAll("<span class=\"speech-only\">.+?</span>", "");
            	
            	presentTime  = presentTime.replaceAll("<.+?>", "");
        	} else {
        		presentTime = "検索エラー";
        		mEmptyText  = "近接情報を取得できませんでした。";
        		mEmptyTextHref	= mTargetURL;
        		return mAdapter;
        	}
        }
    	busStopName  = busStopName.replaceAll("^[\\s　]*", "");
    	busStopName  = busStopName.replaceAll("[\\s　]*$", "");
    	
    	presentTime  = presentTime.replaceAll("^[\\s　]*", "");
    	presentTime  = presentTime.replaceAll("[\\s　]*$", "");
    	this.busStopName = busStopName;
        
        String rMessage = "";
        Pattern rMessagePattern = Pattern.compile("<div class=\"box-center\">(.+?)</div>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        Matcher rMessageMatcher = rMessagePattern.matcher(replacedHTML);
        if(rMessageMatcher.find()) {
        	rMessage = rMessageMatcher.group(1);
        	rMessage = MyUtil.scrapeHTML2(rMessage);
        }
        
        // #resultList要素を取得
        Pattern resultListPattern = Pattern.compile("<ul id=\"resultList\">(.+?)</ul>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        Matcher resultListMatcher = resultListPattern.matcher(replacedHTML);        
        if(resultListMatcher.find()) {
        	String resultList = resultListMatcher.group(1);
            // #resultList要素からバス毎のデータを取得
            Pattern liPattern = Pattern.compile("<li.*?>(.+?)</li>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            Matcher liMatcher = liPattern.matcher(resultList);		// 個別の乗車便
            
            Pattern dcPattern = Pattern.compile("<div class=\"courseName\".*?>(.*?)</div>.*?<div.*?>(.*?)</div>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            
            Pattern orvPaPattern = Pattern.compile("<div class=\"orvPane\">(.*?)<div class=\"dnvPane\">", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            Pattern ktimePattern = Pattern.compile("到着予定:(.+?)</div>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            Pattern ptimePattern = Pattern.compile("計画時刻:(.+?)</div>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            Pattern rtimePattern = Pattern.compile("redictionTime\">.*?</div>.*?<div.*?>.*?</div>.*?<div.*?>(.*?)</div>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            Pattern syosaiPattern = Pattern.compile("<span class=\"smallText\">(.+?)</span>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            Pattern nonStepBusPattern = Pattern.compile("<img src=\".+?/bus_nonstep.png\"", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            
            Pattern linkAreaPattern = Pattern.compile("<div class=\"linkArea.*?>.*?<a href=\"(http.+?|/bus-navi/.+?|/5931bus/.+?|/keiseibus/.+?)\".*?>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            Pattern machiAreaPattern = Pattern.compile("発車まで:.*?約(.+?)分", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);

        	Pattern iPanePattern = Pattern.compile("<div class=\"info\">(.+?)</div>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        	        	
        	while(liMatcher.find()) {
        		String item = liMatcher.group(1);
        		
        		// 行き先等
        		Matcher dcMatcher = dcPattern.matcher(item);
            	String keitou  = null;
            	String ikisaki = null;            	
            	if(dcMatcher.find()) {
            		keitou  = dcMatcher.group(1);
            		ikisaki = dcMatcher.group(2);
            	}
            	keitou = keitou == null ? "" : keitou;
            	ikisaki = ikisaki == null ? "" : ikisaki;
            	
            	keitou	= keitou.replaceAll("(＜|＞)", "");
            	keitou			= keitou.replaceAll("　", " ");
            	keitou = MyUtil.ZenkakuToHankaku(keitou);
    			ikisaki = MyUtil.scrapeHTML(ikisaki);
    			
            	// 予測時刻・計画時刻・状況を抽出
            	String ktime	= null;
            	String ptime	= null;
            	String joukyou	= null;
            	Matcher orvPaMatcher = orvPaPattern.matcher(item);
                if(orvPaMatcher.find()) {
                	String orvPane = orvPaMatcher.group(1);
                	Matcher ktimeMatcher = ktimePattern.matcher(orvPane);
                	if(ktimeMatcher.find()) {
                		ktime = ktimeMatcher.group(1);
                		// Arrival and plan times are trimmed and passed through
                		// MyUtil.convertTimeFormat.
                		ktime = MyUtil.convertTimeFormat(ktime.replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", ""));
                	}
                	Matcher ptimeMatcher = ptimePattern.matcher(orvPane);
                	if(ptimeMatcher.find()) {
                		ptime = ptimeMatcher.group(1);
                		ptime = MyUtil.convertTimeFormat(ptime.replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", ""));
                	}
                	Matcher rtimeMatcher = rtimePattern.matcher(orvPane);
                	if(rtimeMatcher.find()) {
                		joukyou = rtimeMatcher.group(1);
                		joukyou = joukyou.replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", "");                       		
                	}
                } else {
                	// Without an orvPane the info div supplies the status, and ktime is set to a
                	// space so the item is still shown as a normal row.
                	Matcher iPaMatcher = iPanePattern.matcher(item);
                    if(iPaMatcher.find()) {
                    	String infoText = iPaMatcher.group(1);
                    	infoText = infoText.replaceAll("<span class=\"speech-only\">.+?</span>", "");
                    	infoText = infoText.replaceAll("<.+?>", "");
                    	infoText = infoText.replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", "");
                    	joukyou = infoText;
                    	ktime = " ";
                    }            	
                }

            	ktime 			= (ktime == null	) ? "" : ktime;
            	ptime 			= (ptime == null	) ? "" : ptime;
            	joukyou			= (joukyou == null	) ? "" : joukyou;            	
            	
            	// joukyouが空ならsyousai部分を使う
            	Matcher syosaiMatcher = syosaiPattern.matcher(item);
            	if(syosaiMatcher.find()) {
            		String syosaiText = syosaiMatcher.group(1);
            		syosaiText = syosaiText.replaceAll("<.+?>", "");
            		if(joukyou.equals("")) {
            			joukyou = syosaiText;
            		}
            	}
            	joukyou = joukyou.equals("") ? " " : joukyou;
            	
            	//joukyou部分の状況予測
            	Matcher machiMatcher = machiAreaPattern.matcher(joukyou);
            	String machi = "";
            	if(machiMatcher.find()) {
            		machi = machiMatcher.group(1);
            		joukyou = "あと" + machi + "分で発車します";
            	} else if(joukyou.contains("まもなく")) {
            		joukyou = "まもなく発車します";
            	}
            	
            	String syaryou = "";
            	Matcher nonStepBusMatcher = nonStepBusPattern.matcher(item);  
            	if(nonStepBusMatcher.find()) {
            		syaryou = "ノンステップバス";
            	}
            	
            	//リンク先URL
            	String href = "";
            	Matcher linkAreaMatcher = linkAreaPattern.matcher(item);  
            	if(linkAreaMatcher.find()) {
                	href = linkAreaMatcher.group(1);
                	// &amp; is unescaped before the link is built.
                	href = href.replaceAll("&amp;", "&");
                	
                	// Absolute links pass through URL, and relative ones are resolved against the
                	// page URL. A malformed link throws and ends the task in the error dialog.
                	if(href.startsWith("http")) {
                		href = new URL(href).toString();
                	} else {
                		URL url = new URL(mTargetURL);
    					URL relativeURL = new URL(url, href);
    					href = relativeURL.toString();
                	}
            	}

	            // 予測時刻が無い場合はテキストとして表示
	            if(ktime.equals("")) {
	            	// An item with no arrival prediction is shown as text, in the same way as in
	            	// parseHTML_SEIBU_NAVITIME.
	            	String message = "<br /><br />";
	            	message += MyUtil.scrapeHTML2(item)
	            			.replaceAll("＜", "[")
	            			.replaceAll("＞", "]")
	            			.replaceAll("（", "(")
	            			.replaceAll("）", ")")
	            			.replaceAll("　", " ")
	            			.replaceAll(",", ",<br />")
	            			.replaceAll("は30分以内に", "<br />は30分以内に");
	            	message += "<br /><br />";
	            	ItemStatus item2 = new ItemStatus(); 
	            	item2.setText(message);
	            	item2.setHref("");
	            	item2.setType(ItemStatus.TYPE_TEXT);
	            	mAdapter.add(item2);
	            } else{
	                ItemStatus item2 = new ItemStatus();
	                item2.setJikoku(ptime);
	                item2.setYosoku(ktime);
	                item2.setNoriba("");
	                item2.setKeitou(keitou);
	                item2.setIkisaki(ikisaki);
	                item2.setSyaryou(syaryou);
	                item2.setJoukyou(joukyou);
	                item2.setHref(href);
	                mAdapter.add(item2);
	            }
        	}
        	// compareKeioJoukyo sorts by prediction, or by the time in a "HH:MMに当該バス停を発車予定"
        	// status.
        	mAdapter.sort(new compareKeioJoukyo());
        	if (mAdapter.getCount() == 0) {
        		mEmptyTextHref	= mTargetURL;
        		mEmptyText		= "情報を取得できませんでした。";
        	} 
        } else {
        	String message = rMessage;
        	if(message.equals("")) {
        		if(replacedHTML.contains("バスロケ情報はありません。")) {
        			message = "運行情報はありません。";
        		} else {
        			message = "情報を取得できませんでした。";
        		}
        	}
        	mEmptyText = message;
        	mEmptyTextHref	= mTargetURL;
        }	                	
		return mAdapter;
    }

    /**
     * Same page framing as parseHTML_KEIO_NAVITIME, but each bus's time and status come from its
     * info area: the on-time span, and the minutes-to-arrival plus delay texts.
     */
    private StatusListAdapter parseHTML_KOKUSAI_NAVITIME(String html) throws Exception {
    	
        String replaceRegex ;
        Pattern replacePattern ;
        String replacedHTML = html;
        
        // #main要素まで出来るだけ削除
        replaceRegex = "^.+?<div id=\"main\">";
        replacePattern = Pattern.compile(replaceRegex, Pattern.DOTALL);
        replacedHTML = replacePattern.matcher(replacedHTML).replaceAll("");
        
        // #transfer-sub-page要素から後ろは除去しておく
        replaceRegex = "<div id=\"transfer-sub-page\".+?$";
        replacePattern = Pattern.compile(replaceRegex, Pattern.DOTALL);
        replacedHTML = replacePattern.matcher(replacedHTML).replaceAll("");
        
        // #divSearch要素までは除去しておく
        replaceRegex = "^.+?<div id=\"divSearch\".*?>";
        replacePattern = Pattern.compile(replaceRegex, Pattern.DOTALL);
        replacedHTML = replacePattern.matcher(replacedHTML).replaceAll("");
        
        // #map要素から後ろは除去しておく
        replaceRegex = "<div id=\"map\".+?$";
        replacePattern = Pattern.compile(replaceRegex, Pattern.DOTALL);
        replacedHTML = replacePattern.matcher(replacedHTML).replaceAll("");
        
        // #summary要素があるかどうかで対応を切り分ける
        String summary = "";
        Pattern summaryPattern = Pattern.compile("<ul id=\"summary\" class=\"simplicity\">(.+?)</ul>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        Matcher summaryMatcher = summaryPattern.matcher(replacedHTML);
        if(summaryMatcher.find()) {
        	summary = summaryMatcher.group(1);
        } else {
        	Pattern error2Pattern = Pattern.compile("<div class=\"courseInfo\">(.+?)<div class=\"attention\">", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        	Matcher error2Matcher = error2Pattern.matcher(replacedHTML);
        	if(error2Matcher.find()) {
        		summary = error2Matcher.group(1);
        	} else {
        		presentTime = "検索エラー";
        		mEmptyText  = "近接情報を取得できませんでした。";
        		mEmptyTextHref	= mTargetURL;
        		return mAdapter;
        	}
        }
        
        String busStopName = "";
        Pattern summaryPattern2 = Pattern.compile("<span class=\"big-font\">(.+?)</span>.+?<div id=\"nowTime\">(.+?)</div>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        Matcher summaryMatcher2 = summaryPattern2.matcher(summary);
        if(summaryMatcher2.find()) {
        	busStopName  = summaryMatcher2.group(1);
        	presentTime  = summaryMatcher2.group(2);
        	
        	busStopName  = busStopName.replaceAll("<span class=\"speech-only\">.+?</span>", "");
        	presentTime  = presentTime.replaceAll("<span class=\"speech-only\">.+?</span>", "");
        	
        	busStopName  = busStopName.replaceAll("<.+?>", "");
        	presentTime  = presentTime.replaceAll("<.+?>", "");       	
        } else {
        	Pattern error2Pattern2 = Pattern.compile("<div class=\"departure-stop\">(.+?)</div>.+?<div id=\"nowTime\">(.+?)</div>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        	Matcher error2Matcher2 = error2Pattern2.matcher(summary);        	
        	if(error2Matcher2.find()) {
        		busStopName  = error2Matcher2.group(1);
            	presentTime  = error2Matcher2.group(2);
            	
            	busStopName  = busStopName.replaceAll("<.+?>", "");
            	busStopName  = busStopName.replaceAll("^[\\s　]*", "");
            	busStopName  = busStopName.replaceAll("[\\s　]*$", "");
            	
            	presentTime  = presentTime.replaceAll("<span class=\"speech-only\">.+?</span>", "");
            	
            	presentTime  = presentTime.replaceAll("<.+?>", "");
        	} else {
        		presentTime = "検索エラー";
        		mEmptyText  = "近接情報を取得できませんでした。";
        		mEmptyTextHref	= mTargetURL;
        		return mAdapter;
        	}
        }
    	busStopName  = busStopName.replaceAll("^[\\s　]*", "");
    	busStopName  = busStopName.replaceAll("[\\s　]*$", "");
    	
    	presentTime  = presentTime.replaceAll("^[\\s　]*", "");
    	presentTime  = presentTime.replaceAll("[\\s　]*$", "");
    	this.busStopName = busStopName;
        
        String rMessage = "";
        Pattern rMessagePattern = Pattern.compile("<div class=\"box-center\">(.+?)</div>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        Matcher rMessageMatcher = rMessagePattern.matcher(replacedHTML);
        if(rMessageMatcher.find()) {
        	rMessage = rMessageMatcher.group(1);
        	rMessage = MyUtil.scrapeHTML2(rMessage);
        }
        
        // #resultList要素を取得
        Pattern resultListPattern = Pattern.compile("<ul id=\"resultList\">(.+?)</ul>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        Matcher resultListMatcher = resultListPattern.matcher(replacedHTML);        
        if(resultListMatcher.find()) {
        	String resultList = resultListMatcher.group(1);
            // #resultList要素からバス毎のデータを取得
            Pattern liPattern = Pattern.compile("<li.*?>(.+?)</li>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            Matcher liMatcher = liPattern.matcher(resultList);		// 個別の乗車便
            
            Pattern courseNamePattern = Pattern.compile("<div class=\"courseName\".*?>(.*?)</div>.*?<div.*?>(.*?)</div>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            // The info area runs up to the locationDataArea div.
            Pattern iPanePattern = Pattern.compile("<div class=\"info\">(.+?)<div class=\"locationDataArea\">", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            Pattern ktimePattern = Pattern.compile("<span class=\"on-time\">(.+?)</span>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            Pattern fromPattern = Pattern.compile("<div class=\"minutes-to-arrival\">(.+?)</div>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            Pattern delayPattern = Pattern.compile("<div class=\"delay-minutes-area\">(.+?)</div>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            Pattern syosaiPattern = Pattern.compile("<span class=\"smallText\">(.+?)</span>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            Pattern nonStepBusPattern = Pattern.compile("<img src=\".+?/bus_nonstep.png\"", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            
            Pattern linkAreaPattern = Pattern.compile("<div class=\"linkArea.*?>.*?<a href=\"(http.+?|/bus-navi/.+?|/5931bus/.+?|/keiseibus/.+?)\".*?>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            Pattern machiAreaPattern = Pattern.compile("発車まで:.*?約(.+?)分", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        	
        	Pattern.compile("<div class=\"info\">(.+?)</div>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        	        	
        	while(liMatcher.find()) {
        		String item = liMatcher.group(1);
        		
        		// 行き先等
        		Matcher courseNameMatcher = courseNamePattern.matcher(item);
            	String keitou  = null;
            	String ikisaki = null;            	
            	if(courseNameMatcher.find()) {
            		keitou  = courseNameMatcher.group(1);
            		ikisaki = courseNameMatcher.group(2);
            	}
            	keitou = keitou == null ? "" : keitou;
            	ikisaki = ikisaki == null ? "" : ikisaki;
            	
            	keitou	= keitou.replaceAll("(＜|＞)", "");
            	keitou			= keitou.replaceAll("　", " ");
            	keitou = MyUtil.ZenkakuToHankaku(keitou);
    			ikisaki = MyUtil.scrapeHTML(ikisaki);
    			
            	// 定刻と到着までの時間・遅延を抽出
            	String ktime	= "";
            	String joukyou	= "";
            	Matcher iPaMatcher = iPanePattern.matcher(item);
                if(iPaMatcher.find()) {
                	String infoArea = iPaMatcher.group(1);
                	Matcher infoMatcher = ktimePattern.matcher(infoArea);
                	if(infoMatcher.find()) {
                		ktime = infoMatcher.group(1);
                		ktime = MyUtil.convertTimeFormat(ktime.replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", ""));
                	}
                	Matcher infoMatcher2 = fromPattern.matcher(infoArea);
                	// The status is the minutes-to-arrival text followed directly by the delay
                	// text, both cleaned by MyUtil.scrapeHTMLtype3.
                	joukyou = infoMatcher2.find() ? MyUtil.scrapeHTMLtype3(infoMatcher2.group(1)) : "";
                	
                	Matcher infoMatcher3 = delayPattern.matcher(infoArea);
                	joukyou += infoMatcher3.find() ? MyUtil.scrapeHTMLtype3(infoMatcher3.group(1)) : "";
                }
            	
            	ktime 			= (ktime == null	) ? "" : ktime;
            	joukyou 			= (joukyou == null	) ? "" : joukyou;
            	
            	// joukyouが空ならsyousai部分を使う
            	Matcher syosaiMatcher = syosaiPattern.matcher(item);
            	if(syosaiMatcher.find()) {
            		String syosaiText = syosaiMatcher.group(1);
            		syosaiText = syosaiText.replaceAll("<.+?>", "");
            		if(joukyou.equals("")) {
            			joukyou = syosaiText;
            		}
            	}
            	joukyou = joukyou.equals("") ? " " : joukyou;
            	
            	//joukyou部分の状況予測
            	Matcher machiMatcher = machiAreaPattern.matcher(joukyou);
            	String machi = "";
            	if(machiMatcher.find()) {
            		machi = machiMatcher.group(1);
            		joukyou = "あと" + machi + "分で発車します";
            	} else if(joukyou.contains("まもなく")) {
            		joukyou = "まもなく発車します";
            	}
            	
            	String syaryou = "";
            	Matcher nonStepBusMatcher = nonStepBusPattern.matcher(item);  
            	if(nonStepBusMatcher.find()) {
            		syaryou = "ノンステップバス";
            	}
            	
            	//リンク先URL
            	String href = "";
            	Matcher linkAreaMatcher = linkAreaPattern.matcher(item);  
            	if(linkAreaMatcher.find()) {
                	href = linkAreaMatcher.group(1);
                	href = href.replaceAll("&amp;", "&");
                	
                	if(href.startsWith("http")) {
                		href = new URL(href).toString();
                	} else {
                		URL url = new URL(mTargetURL);
    					URL relativeURL = new URL(url, href);
    					href = relativeURL.toString();
                	}
            	}

	            // 状況が無い場合はテキストとして表示
	            if(joukyou.equals(" ")) {
	            	// Items whose status is still the single-space placeholder are shown as text.
	            	String message = "<br /><br />";
	            	message += MyUtil.scrapeHTML2(item)
	            			.replaceAll("＜", "[")
	            			.replaceAll("＞", "]")
	            			.replaceAll("（", "(")
	            			.replaceAll("）", ")")
	            			.replaceAll("　", " ")
	            			.replaceAll(",", ",<br />")
	            			.replaceAll("は30分以内に", "<br />は30分以内に");
	            	message += "<br /><br />";
	            	ItemStatus item2 = new ItemStatus(); 
	            	item2.setText(message);
	            	item2.setHref("");
	            	item2.setType(ItemStatus.TYPE_TEXT);
	            	mAdapter.add(item2);
	            } else{
	                ItemStatus item2 = new ItemStatus();
	                // Only the on-time value is shown, as the time; the prediction column stays
	                // empty.
	                item2.setJikoku(ktime);
	                item2.setYosoku("");
	                item2.setNoriba("");
	                item2.setKeitou(keitou);
	                item2.setIkisaki(ikisaki);
	                item2.setSyaryou(syaryou);
	                item2.setJoukyou(joukyou);
	                item2.setHref(href);
	                mAdapter.add(item2);
	            }
        	}
        	mAdapter.sort(new compareKeioJoukyo());
        	if (mAdapter.getCount() == 0) {
        		mEmptyTextHref	= mTargetURL;
        		mEmptyText		= "情報を取得できませんでした。";
        	} 
        } else {
        	String message = rMessage;
        	if(message.equals("")) {
        		if(replacedHTML.contains("バスロケ情報はありません。")) {
        			message = "運行情報はありません。";
        		} else {
        			message = "情報を取得できませんでした。";
        		}
        	}
        	mEmptyText = message;
        	mEmptyTextHref	= mTargetURL;
        }	                	
		return mAdapter;
    }

	/** こんなパーサどうよ(バスビジョン) */
	private StatusListAdapter parseHTML_BusVision(String data) throws Exception {
		// Parser for the bus-vision pages. Each approachSummary block gives status, destination,
		// times, an optional route name and a delay; blocks with no status text are skipped.
		Log.d("parseHTML_BusVision", "parseHTML_BusVision");

		// The update time follows a ten-character date and a space, as in "yyyy/MM/dd 12:34".
		// Without it the page counts as failed.
		Matcher updateTimeMatcher = Pattern.compile("<span id=\"updateTime\">[0-9/]{10} (.+?)</span>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(data);
		if (!updateTimeMatcher.find()) {
			presentTime = "検索エラー";
			mEmptyText = "近接情報を取得できませんでした。";
			mEmptyTextHref = mTargetURL;
			return mAdapter;
		}
		String presentTimeResult = updateTimeMatcher.group(1);
		presentTime = presentTimeResult + "現在";

		Matcher stopNameMatcher = Pattern.compile("<span id=\"stopNmFromTitle\">(.+?)</span>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(data);
		if (stopNameMatcher.find()) {
			busStopName = stopNameMatcher.group(1);
		}

		// Only the text between the start and end comments of the approach section is scanned.
		String dataBlock = Pattern.compile("^.+?<!-- start バス接近情報 -->", Pattern.DOTALL).matcher(data).replaceAll("");
		dataBlock = Pattern.compile("<!-- end バス接近情報 -->.+?$", Pattern.DOTALL).matcher(dataBlock).replaceAll("");

		// Each block runs from an approachSummary div to the next approachData div or to the end
		// of the text.
		Matcher asMatcher = Pattern.compile("<div class=\"approachSummary\">(.+?)(<div class=\"approachData\">|$)", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(dataBlock);
		Pattern joukyouPattern = Pattern.compile("<div id=\"approachInfo\" class=\"approachCaption\".*?>(.+?)</div>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		Pattern ikisakiPattern = Pattern.compile("<span id=\"destNm\">(.+?)</span>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		Pattern dataJResPattern = Pattern.compile("<span class=\"setStop\">乗</span><span id=\"passTimeFromText\" class=\"detailPassTime\">(.+?)（予測(.+?)）</span>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		Pattern dataJSchPattern = Pattern.compile("<span id=\"passTimeInfo\" class=\"passTimeInfo\">(.+?)発.+?（予定）", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		Pattern dataJEstPattern = Pattern.compile("<span id=\"passTimeInfo\" class=\"passTimeInfo\">(.+?)発.+?（予測）", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		Pattern dataJNonPattern = Pattern.compile("<span class=\"setStop\">乗</span><span id=\"passTimeFromText\" class=\"detailPassTime\">(.+?)</span>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		Pattern syaryouPattern = Pattern.compile("<span id=\"routeNm\">(.+?)</span>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		Pattern delayPattern = Pattern.compile("<div id=\"nextTimespanInfo\" class=\"approachNextTimespan\">※約(\\d+?)分遅れです。</div>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);

		while (asMatcher.find()) {
			String adata = asMatcher.group(0);
			String joukyou;
			String ikisaki;
			String jikoku;
			String yosoku;
			String syaryou;
			String noriba;
			String keitou;
			String href;
			int delay;

			Matcher joukyouMatcher = joukyouPattern.matcher(adata);
			if (joukyouMatcher.find()) {
				joukyou = joukyouMatcher.group(1);
			} else {
				joukyou = "";
			}

			Matcher ikisakiMatcher = ikisakiPattern.matcher(adata);
			if (ikisakiMatcher.find()) {
				ikisaki = ikisakiMatcher.group(1);
			} else {
				ikisaki = "";
			}

			Matcher dataJResMatcher = dataJResPattern.matcher(adata);
			Matcher dataJSchMatcher = dataJSchPattern.matcher(adata);
			Matcher dataJEstMatcher = dataJEstPattern.matcher(adata);
			Matcher dataJNonMatcher = dataJNonPattern.matcher(adata);
			// A boarding-stop line "12:30（予測12:33）" gives both times. Otherwise the scheduled and
			// predicted times come from separate passTimeInfo lines, and a plain boarding-stop
			// time serves as the prediction.
			if (dataJResMatcher.find()) {
				jikoku = dataJResMatcher.group(1);
				yosoku = dataJResMatcher.group(2);
			} else {
				jikoku = dataJSchMatcher.find() ? dataJSchMatcher.group(1) : "";
				if (dataJEstMatcher.find()) {
					yosoku = dataJEstMatcher.group(1);
				} else if (dataJNonMatcher.find()) {
					yosoku = dataJNonMatcher.group(1);
				} else {
					yosoku = "";
				}
			}

			// 系統名がある場合は行先を車両欄に回し、系統名を行先欄に出す
			Matcher syaryouMatcher = syaryouPattern.matcher(adata);
			if (syaryouMatcher.find()) {
				syaryou = ikisaki;
				ikisaki = syaryouMatcher.group(1);
			} else {
				syaryou = "";
			}

			Matcher delayMatcher = delayPattern.matcher(adata);
			// "※約3分遅れです。" gives a delay of 3.
			if (delayMatcher.find()) {
				delay = Integer.parseInt(delayMatcher.group(1));
			} else {
				delay = 0;
			}

			noriba = "";
			keitou = "";
			href = mTargetURL;

			// A countdown is added only when both times are exactly HH:MM and the status ends with
			// "を発車予定". Now 12:00, time 12:10 and delay 3 give "あと13分です。(約3分遅れ)"; with no delay, an
			// empty prediction shows "--:--".
			Boolean b1 = jikoku.matches("\\d\\d:\\d\\d");
			Boolean b2 = presentTimeResult.matches("\\d\\d:\\d\\d");
			Boolean b3 = joukyou.matches(".*を発車予定");
			if (b1 && b2 && b3) {
				String diff = diffTime(presentTimeResult, jikoku, delay);
				if (!diff.startsWith("-") && !diff.equals("")) {
					joukyou = "あと" + diff + "分です。";
					if (delay > 0) {
						joukyou += "(約" + delay + "分遅れ)";
					} else if (yosoku.equals("")) {
						yosoku = "--:--";
					}
				}
			}

			// Blocks without status text add nothing.
			if (!joukyou.equals("")) {
				ItemStatus item = new ItemStatus();
				item.setJikoku(jikoku);
				item.setYosoku(yosoku);
				item.setNoriba(noriba);
				item.setKeitou(keitou);
				item.setIkisaki(ikisaki);
				item.setSyaryou(syaryou);
				item.setJoukyou(joukyou);
				item.setHref(href);
				mAdapter.add(item);
			}
		}

		if (mAdapter.getCount() == 0) {
			mEmptyTextHref = mTargetURL;
			mEmptyText = "情報を取得できませんでした。";
		}
		return mAdapter;
	}

	/** 横浜 */
	private StatusListAdapter parseHTML_YOKOHAMA(String data) throws Exception {
		// Parser for a NAVITIME-style page. Stop and time come from the summary, a countdown is
		// computed from "HH:MMに当該バス停を" texts, and each link is chosen by the status.
		String tmpBlock;

		// メインブロック抽出
		Pattern pattern = Pattern.compile("^.+?<div id=\"main\">", Pattern.DOTALL);
		Matcher matcher = pattern.matcher(data);
		tmpBlock = matcher.replaceAll("");
		pattern = Pattern.compile("<div id=\"transfer-sub-page\".+?$", Pattern.DOTALL);
		matcher = pattern.matcher(tmpBlock);
		tmpBlock = matcher.replaceAll("");
		String mainBlock = tmpBlock;

		// 現在時刻・バス停名抽出

		pattern = Pattern.compile("<ul id=\"summary\" class=\"simplicity\">(.+?)</ul>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		matcher = pattern.matcher(mainBlock);

		if (matcher.find()) {
			tmpBlock = matcher.group(1);
		} else {
			// Alternative summary: the summary div up to sortSelectArea or resultList, whichever
			// comes first.
			pattern = Pattern.compile("<div id=\"summary\">(.+?)(<div id=\"sortSelectArea\">|<ul id=\"resultList\">)", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
			matcher = pattern.matcher(mainBlock);

			if (!matcher.find()) {
				presentTime = "検索エラー";
				mEmptyText = "近接情報を取得できませんでした。";
				mEmptyTextHref = mTargetURL;
				return mAdapter;
			}
			tmpBlock = matcher.group(1);
		}

		String busStopDirty;
		String presentTimeDirty;

		pattern = Pattern.compile("<span class=\"big-font\">(.+?)</span>.+?<div id=\"nowTime\">(.+?)</div>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		matcher = pattern.matcher(tmpBlock);

		if (matcher.find()) {
			busStopDirty = matcher.group(1);
			presentTimeDirty = matcher.group(2);
			busStopDirty = busStopDirty.replaceAll("<span class=\"speech-only\">.+?</span>", "").replaceAll("<.+?>", "");
			presentTimeDirty = presentTimeDirty.replaceAll("<span class=\"speech-only\">.+?</span>", "").replaceAll("<.+?>", "");

		} else {
			pattern = Pattern.compile("alt='発'.+?>(.+?)</div>.+?<div id=\"nowTime\">(.+?)</div>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
			matcher = pattern.matcher(tmpBlock);

			if (!matcher.find()) {
				presentTime = "検索エラー";
				mEmptyText = "近接情報を取得できませんでした。";
				mEmptyTextHref = mTargetURL;
				return mAdapter;
			}

			busStopDirty = matcher.group(1);
			presentTimeDirty = matcher.group(2);
			busStopDirty = busStopDirty.replaceAll("<span class=\"speech-only\">.+?</span>", "").replaceAll("<.+?>", "");
			presentTimeDirty = presentTimeDirty.replaceAll("<span class=\"speech-only\">.+?</span>", "").replaceAll("<.+?>", "");
		}

		busStopDirty = busStopDirty.replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", "");
		presentTimeDirty = presentTimeDirty.replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", "");

		busStopName = busStopDirty;
		presentTime = presentTimeDirty;


		// その他抽出
		String otaData = "";

		// The notice comes from box-center, or else from noBusLocations.
		pattern = Pattern.compile("<div class=\"box-center\">(.+?)</div>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		matcher = pattern.matcher(mainBlock);

		if (matcher.find()) {
			tmpBlock = matcher.group(1);
			otaData = MyUtil.scrapeHTML2(tmpBlock);

		} else {
			pattern = Pattern.compile("<div class=\"noBusLocations\">(.+?)</div>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
			matcher = pattern.matcher(mainBlock);

			if (matcher.find()) {
				tmpBlock = matcher.group(1);
				otaData = MyUtil.scrapeHTML2(tmpBlock);
			}
		}

		pattern = Pattern.compile("<ul id=\"resultList\">(.+?)</ul>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		matcher = pattern.matcher(mainBlock);

		if (!matcher.find()) {
			// 検索結果表示されない場合

			if (otaData.equals("")) {

				mEmptyText = mainBlock.contains("バスロケ情報はありません。") ? "運行情報はありません。" : "情報を取得できませんでした。";

			} else {

				mEmptyText = otaData;
			}

			mEmptyTextHref = mTargetURL;
			return mAdapter;
		}


		tmpBlock = matcher.group(1);
		pattern = Pattern.compile("<li.*?>(.+?)</li>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		matcher = pattern.matcher(tmpBlock);

		Pattern pattern2 = Pattern.compile("<div class=\"courseName\">(.*?)</div>.*?<div.*?>(.*?)</div>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		Pattern pattern3 = Pattern.compile("<div class=\"info\">(.*?)</div>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		// pattern4 takes the time before "に当該バス停を" in a status; pattern5 takes the HH:MM before
		// "現在" in the header.
		Pattern pattern4 = Pattern.compile("([0-9:]{5})に当該バス停を", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		Pattern pattern5 = Pattern.compile("([0-9:]{5})現在", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		Pattern pattern6 = Pattern.compile("<div class=\"deparraOrv\">(.*?)</div>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		Pattern pattern7 = Pattern.compile("location/bus_nonstep.png", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		Pattern pattern8 = Pattern.compile("<div class=\"linkArea.*?\">.*?<a href=\"(/koutuu/smart/location/BusOperationResult\\?courseId=.+?)\".*?>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		Pattern pattern9 = Pattern.compile("<div class=\"linkArea.*?\">.*?<a href=\"(.+?)\".*?>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);

		while (matcher.find()) {
			tmpBlock = matcher.group(1);

			Matcher matcher2 = pattern2.matcher(tmpBlock);
			Matcher matcher3 = pattern3.matcher(tmpBlock);

			String keitouDirty = null;
			String ikisakiDirty = null;
			if (matcher2.find()) {
				keitouDirty = matcher2.group(1);
				ikisakiDirty = matcher2.group(2);
			}

			String keitou = MyUtil.ZenkakuToHankaku((keitouDirty == null ? "" : keitouDirty).replaceAll("(＜|＞)", "").replaceAll("　", " "));
			String ikisaki = (ikisakiDirty == null ? "" : ikisakiDirty).replaceAll("（", "(").replaceAll("）", ")");

			ikisaki = MyUtil.scrapeHTML2(ikisaki);

			String joukyou;
			if (matcher3.find()) {
				joukyou = matcher3.group(1);
				joukyou = joukyou.replaceAll("<span class=\"speech-only\">.+?</span>", "").replaceAll("<.+?>", "").replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", "");
				Matcher m = pattern4.matcher(joukyou);
				Matcher m2 = pattern5.matcher(presentTimeDirty);
				// With header 12:22 and status time 12:30, "あと8分です。" goes on its own line above
				// the status. Negative or unreadable differences add nothing.
				if (m.find() && m2.find()) {
					String tmptmp = m.group(1);
					tmptmp = diffTime(m2.group(1), tmptmp);
					if (!tmptmp.equals("") && !tmptmp.startsWith("-")) {
						joukyou = "あと" + tmptmp + "分です。" + "\n" + joukyou;
					}
				}

			} else {
				joukyou = "";
			}

			String noribaDirty = "";
			Matcher m6 = pattern6.matcher(tmpBlock);
			if (m6.find()) {
				noribaDirty = m6.group(1);
				noribaDirty = noribaDirty.replaceAll("<.+?>", "").replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", "");
			}

			Matcher m7 = pattern7.matcher(tmpBlock);
			String nonStep = "";
			if (m7.find()) {
				nonStep = "ノンステップバス";
			}
			// The vehicle column shows the non-step flag and the deparraOrv text separated by a
			// space; without the flag it starts with a space.
			String syaryou = nonStep + " " + noribaDirty;

			Matcher m9 = pattern9.matcher(tmpBlock);
			Matcher m8 = pattern8.matcher(tmpBlock);
			String href;
			// Buses still due to depart link to this page. Others prefer the BusOperationResult
			// link, then any link-area link, each resolved against the page URL.
			if (joukyou.contains("バス停を発車予定")) {
				href = mTargetURL;

			} else if (m8.find()) {
				href = m8.group(1);
				URL baseUrl = new URL(mTargetURL);
				URL absoluteUrl = new URL(baseUrl, href);
				href = absoluteUrl.toString();

			} else if (m9.find()) {
				href = m9.group(1);
				URL baseUrl = new URL(mTargetURL);
				URL absoluteUrl = new URL(baseUrl, href);
				href = absoluteUrl.toString();

			} else {
				href = "";
			}

			// No status: the whole item is shown as text, as in the other NAVITIME parsers.
			if (joukyou.equals("")) {
				String message = "<br /><br />" + MyUtil.scrapeHTML2(tmpBlock).replaceAll("＜", "[").replaceAll("＞", "]").replaceAll("（", "(").replaceAll("）", ")").replaceAll("　", " ").replaceAll(",", ",<br />").replaceAll("は30分以内に", "<br />は30分以内に");
				message += "<br /><br />";
				ItemStatus item = new ItemStatus();
				item.setText(message);
				item.setHref("");
				item.setType(ItemStatus.TYPE_TEXT);
				mAdapter.add(item);

			} else {
				ItemStatus item = new ItemStatus();
				item.setJikoku("");
				item.setYosoku("");
				item.setNoriba("");
				item.setKeitou(keitou);
				item.setIkisaki(ikisaki);
				item.setSyaryou(syaryou);
				item.setJoukyou(joukyou);
				item.setHref(href);
				mAdapter.add(item);
			}
		}

		if (mAdapter.getCount() == 0) {
			mEmptyTextHref = mTargetURL;
			mEmptyText = "情報を取得できませんでした。";
			if (otaData.equals(""))
				mEmptyText = mainBlock.contains("バスロケ情報はありません。") ? "運行情報はありません。" : "情報を取得できませんでした。";
			else
				mEmptyText = otaData;
		}
		return mAdapter;
	}

	/** 東武バス 接近情報 */
	private StatusListAdapter parseHTML_TOBUBUS(String data) throws Exception {
		// Parser for an article-based result page. Each li in result01 is one bus, with remaining
		// minutes, a detail paragraph and an arrival time.
		Log.d("parseHTML_TOBUBUS", "parseHTML_TOBUBUS");

		// A missing "HH:MM現在" paragraph means failure.
		Pattern pattern = Pattern.compile("<p class=\"preTime\">([0-9:]+?)現在</p>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(data);
		if (!matcher.find()) {
			presentTime = "検索エラー";
			mEmptyText = "近接情報を取得できませんでした。";
			mEmptyTextHref = mTargetURL;
			return mAdapter;
		}
		presentTime = matcher.group(1) + "現在";
		// The stop name is the first dd after the dest dl.
		pattern = Pattern.compile("<dl class=\"dest\">.+?<dd>(.+?)</dd>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		matcher = pattern.matcher(data);
		if (matcher.find())
			busStopName = matcher.group(1);
		Pattern p = Pattern.compile("^.+?<article id=\"result01\">", Pattern.DOTALL);
		Matcher m = p.matcher(data);
		data = m.replaceAll("");
		p = Pattern.compile("</article>.+?$", Pattern.DOTALL);
		m = p.matcher(data);
		data = m.replaceAll("");

		p = Pattern.compile("<li>(.+?)</li>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		m = p.matcher(data);

		Pattern remainMinPattern = Pattern.compile("<p class=\"remainMin\">(.+?)</p>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		Pattern detailPattern = Pattern.compile("<p>(.+?)</p>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		// Requires two arrival paragraphs in the item and keeps the first time; with only one, the
		// arrival stays empty.
		Pattern arrivalPattern = Pattern.compile("<p class=\"arrival\">.+?到着予定 : <span>([0-9:]+?)</span></p>.+?<p class=\"arrival\">.+?到着予定 : <span>([0-9:]+?)</span></p>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);

		while (m.find()) {
			String data2 = m.group(0);

			// Shown when the item has no remainMin paragraph.
			String remainMin = "(予測情報なし)";
			String detail = "";
			String arrivalTime = "";

			Matcher m2 = remainMinPattern.matcher(data2);
			if (m2.find()) {
				remainMin = MyUtil.scrapeHTML2(m2.group(1));
			}
			m2 = detailPattern.matcher(data2);
			if (m2.find()) {
				detail = MyUtil.scrapeHTML2(m2.group(1));
			}
			m2 = arrivalPattern.matcher(data2);
			if (m2.find()) {
				arrivalTime = m2.group(1);
			}

			ItemStatus item = new ItemStatus();
			item.setJikoku("");
			item.setYosoku(arrivalTime);
			item.setNoriba("");
			item.setKeitou("");
			// The detail paragraph goes into the destination column; route and platform stay
			// empty.
			item.setIkisaki(detail);
			item.setSyaryou("");
			item.setJoukyou(remainMin);
			item.setHref(mTargetURL);
			mAdapter.add(item);
		}

		if (mAdapter.getCount() == 0) {
			mEmptyTextHref = mTargetURL;
			mEmptyText = "情報を取得できませんでした。";
		}
		return mAdapter;
	}

	// カスタム形式のパーサ
	private StatusListAdapter parseHTML_CUSTOM(String doc) throws Exception {

		// コメント除去
		Pattern pat = Pattern.compile("<!--.+?-->", Pattern.DOTALL);
		// Parser for custom-format pages: seven-cell rows, the device clock as header, and
		// statuses computed from predictions when the status cell is empty.
		Matcher mat = pat.matcher(doc);
		doc = mat.replaceAll("");

		// &nbsp;をスペースに置換
		pat = Pattern.compile("&nbsp;", Pattern.DOTALL);
		mat = pat.matcher(doc);
		doc = mat.replaceAll(" ");

		// エラー時のリンク先
		pat = Pattern.compile("<a href=\"(.+?)\">", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		// The first link in the page becomes the empty-list link.
		mat = pat.matcher(doc);
		if (mat.find()) {
			mEmptyTextHref = mat.group(1);
		}

		// 現在時刻
		Date date = new Date();
		SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm");
		// Today's date in two forms, the full "yyyy/MM/dd" and the year prefix "yyyy/", used to
		// strip date prefixes from cell times.
		SimpleDateFormat format2 = new SimpleDateFormat("yyyy/MM/dd");
		String todayDate = format2.format(date);
		format2 = new SimpleDateFormat("yyyy/");
		String todayDate2 = format2.format(date);
		presentTime = "現在時刻:" + formatTime.format(date);
		long unixTime = date.getTime() / 1000;

		// バス停名
		pat = Pattern.compile("停留所名：(.+?)<", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		// The stop name is the text after "停留所名：" up to the next tag.
		mat = pat.matcher(doc);
		if (mat.find()) {
			busStopName = MyUtil.scrapeHTML(mat.group(1));
		}

		// 表中の行のチェック
		pat = Pattern.compile("<TR>.+?</TR>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		Matcher rowMat = pat.matcher(doc);
		while (rowMat.find()) {

			String tmp2 = rowMat.group();

			// Seven cells: time, prediction, status, platform, route, destination, vehicle. Only
			// the first match in each row is used.
			pat = Pattern.compile("<TD.*?>(.*?)</TD>.*?<TD.*?>(.*?)</TD>.*?<TD.*?>(.*?)</TD>.*?<TD.*?>(.*?)</TD>.*?<TD.*?>(.*?)</TD>.*?<TD.*?>(.*?)</TD>.*?<TD.*?>(.*?)</TD>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
			mat = pat.matcher(tmp2);

			// 一致する行を抽出
			if (mat.find()) {

				ItemStatus shinki = new ItemStatus();
				// 行全体を取得
				String aa = mat.group();

				tmp2 = mat.group(1);	// 時刻
				String tmp0 = mat.group(2); // 予測
				String tmp3 = mat.group(3); // 状況
				String tmp4 = mat.group(4); // 乗場
				String tmp5 = mat.group(5); // 系統
				String tmp6 = mat.group(6); // 行先
				String tmp7 = mat.group(7); // 車両
				// 時刻
				if (tmp2 != null) {
					tmp2 = MyUtil.scrapeHTML2(tmp2);
					// Strips a leading full date of today, or just the current year prefix, plus
					// any spaces: "yyyy/MM/dd 12:30" for today becomes "12:30".
					tmp2 = tmp2.replaceAll("^" + todayDate + "[\\s　]*", "");
					tmp2 = tmp2.replaceAll("^" + todayDate2 + "[\\s　]*", "");
					shinki.setJikoku(tmp2);
				}
				// 予測時刻
				if (tmp0 != null) {
					String yosoku = MyUtil.scrapeHTML2(tmp0);
					yosoku = yosoku.replaceAll("^" + todayDate + "[\\s　]*", "");
					yosoku = yosoku.replaceAll("^" + todayDate2 + "[\\s　]*", "");
					shinki.setYosoku(yosoku);
				}
				// 運行状態
				if (tmp3 != null) {
					tmp3 = MyUtil.scrapeHTML2(tmp3);
					// 運行状態の表記が付与されていない場合はここで取得し直す
					if (tmp3.equals("")) {
						// An empty status is computed from the prediction by getCustomJoukyou.
						tmp3 = getCustomJoukyou(MyUtil.scrapeHTML2(tmp0));
					}
					shinki.setJoukyou(tmp3);
				}
				// 乗り場
				if (tmp4 != null) {
					tmp4 = MyUtil.scrapeHTML2(tmp4);
					shinki.setNoriba(tmp4);
				}
				// 系統
				if (tmp5 != null) {
					tmp5 = MyUtil.scrapeHTML2(tmp5);
					shinki.setKeitou(tmp5);
				}
				// 行先
				if (tmp6 != null) {
					tmp6 = MyUtil.scrapeHTML2(tmp6);
					shinki.setIkisaki(tmp6);
				}
				// 車両
				if (tmp7 != null) {
					tmp7 = MyUtil.scrapeHTML2(tmp7);
					shinki.setSyaryou(tmp7);
				}
				// 遷移先
				pat = Pattern.compile("<a href=\"(.+?)\">", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
				// The first link in the row becomes its href, or "" when the row has none.
				mat = pat.matcher(aa);
				if (mat.find()) {
					shinki.setHref(mat.group(1));
				} else {
					shinki.setHref("");
				}

				// 該当データをアダプタへ追加
				mAdapter.add(shinki);

			}
		}

		// 空チェック
		if (mAdapter.getCount() < 1) {
			// No rows: header "検索エラー" and the error-box text, with <br> and <p> as line breaks.
			presentTime = "検索エラー";
			pat = Pattern.compile("<div id=\"error-box\">(.+?)</div>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
			mat = pat.matcher(doc);
			if (mat.find()) {
				String tmp = mat.group(1);
				pat = Pattern.compile("<br>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
				mat = pat.matcher(tmp);
				tmp = mat.replaceAll("\n");
				pat = Pattern.compile("<p>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
				mat = pat.matcher(tmp);
				tmp = mat.replaceAll("\n");
				pat = Pattern.compile("<.+?>", Pattern.DOTALL);
				mat = pat.matcher(tmp);
				tmp = mat.replaceAll("").replaceAll("^[\\s　]*","").replaceAll("[\\s　]*$", "");
				mEmptyText = tmp;
			}
		}

		return mAdapter;
	}

	// 運行情報変換処理
	private String getCustomJoukyou(String tmp) {

		// 現在時刻を取得
		Date dataObj = new Date();
		// Turns a predicted time into a status relative to the device clock. Anything not in one
		// of the two accepted formats gets the fixed notice at the end.
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		String strTime = format.format(dataObj);
		long unixTime = dataObj.getTime() / 1000;

		// For HH:MM, 0 or 1 minute reads "まもなくです。", a negative difference "通過しました。", and anything
		// else "あとN分です。"; now 12:00 with "12:05" gives "あと5分です。".
		if (tmp.matches("^[0-9][0-9]:[0-9][0-9]$") || tmp.matches("^[0-9][0-9]:[0-9][0-9]$")) {

			String tmp3 = diffTime(strTime, tmp);

			if (tmp3.equals("1") || tmp3.equals("0")) {
				return "まもなくです。";
			} else if (tmp3.startsWith("-")) {
				return "通過しました。";
			} else {
				return "あと" + tmp3 + "分です。";
			}
		} else if (tmp.matches("^([0-9][0-9][0-9][0-9])/([0-9][0-9])/([0-9][0-9])[\\s　]+?([0-9]{1,2}):([0-9][0-9]{1,2})$")) {

			Pattern pat = Pattern.compile("^([0-9][0-9][0-9][0-9])/([0-9][0-9])/([0-9][0-9])[\\s　]+?([0-9]{1,2}):([0-9][0-9]{1,2})$", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
			Matcher mat = pat.matcher(tmp);
			if (mat.find()) {
				String strYear = mat.group(1);
				String strMonth = mat.group(2);
				String strDate = mat.group(3);
				String strHour = mat.group(4);
				String strMinute = mat.group(5);

				// The date-time is read in the default time zone with seconds set to 0 and
				// compared in seconds with now.
				Calendar calendar = Calendar.getInstance();
				calendar.set(Integer.valueOf(strYear), Integer.valueOf(strMonth) - 1
						, Integer.valueOf(strDate), Integer.valueOf(strHour),
						Integer.valueOf(strMinute), 0);
				Date d = calendar.getTime();

				long queryUnixTime = d.getTime() / 1000;
				long diffUnixTime = queryUnixTime - unixTime;
				// 時間と現在時刻の差分を取得
				if (60 > diffUnixTime && diffUnixTime >= -60) {
					// Within [-60, 60) seconds reads "まもなくです。", and below -60 "通過しました。". Otherwise
					// the minutes are (seconds + 60) / 60 rounded down, so 125 s gives 3.
					return "まもなくです。";
				} else if (diffUnixTime < -60) {
					return "通過しました。";
				} else {
					diffUnixTime = diffUnixTime + 60;
					diffUnixTime = diffUnixTime / 60;
					return "あと" + diffUnixTime + "分です。";
				}
			}

		}
		return "バスロケ発信機未取付車両です。";

	}

	// 時刻比較
	public class compareJoukyou implements Comparator<ItemStatus>{
		/**
		 * Orders rows by the N in "約N分で到着します", padding N to three digits so that string order
		 * equals numeric order: "5" becomes "005" and sorts before "012". If only one side has a
		 * number, a status starting with "まもなく" sorts first; otherwise the pair compares equal.
		 */
		public int compare(ItemStatus obj1, ItemStatus obj2){
			int ret = 0;
			String aa = obj1.getJoukyou();
			String bb = obj2.getJoukyou();
			if (aa != null && bb != null) {
				String regex = "約(\\d{1,3}?)分で到着します";
				Pattern pat = Pattern.compile(regex);
				Matcher mat1 = pat.matcher(aa);
				Matcher mat2 = pat.matcher(bb);
				String tmp1 = null;
				String tmp2 = null;
				if (mat1.find()) {
					tmp1 = mat1.group(1);
				}
				if (mat2.find()) {
					tmp2 = mat2.group(1);
				}

				// 比較
				if (tmp1 != null && tmp2 != null) {
					// Two-digit values are checked first; a one-digit value skips that check and
					// gets "00" in front.
					if (tmp1.matches("^\\d\\d$")) {
						tmp1 = "0" + tmp1;
					}
					if (tmp1.matches("^\\d$")) {
						tmp1 = "00" + tmp1;
					}
					if (tmp2.matches("^\\d\\d$")) {
						tmp2 = "0" + tmp2;
					}
					if (tmp2.matches("^\\d$")) {
						tmp2 = "00" + tmp2;
					}
					ret = tmp1.compareTo(tmp2);
				} else if (aa.startsWith("まもなく")) {
					ret = -1;
				} else if (bb.startsWith("まもなく")) {
					ret = 1;
				}
			}
			return ret;
		}

	}

	// 時刻比較(京王)
	public class compareKeioJoukyo implements Comparator<ItemStatus>{
		/**
		 * Compares predicted times, or the time in a "HH:MMに当該バス停を発車予定" status when one is
		 * present. Non-numeric values compare equal. H:MM is padded and hours 00 to 03 become 24
		 * to 27, so "0:15" becomes "24:15" and sorts after "23:50".
		 */
		public int compare(ItemStatus obj1, ItemStatus obj2){
			int ret = 0;
			String aa = obj1.getYosoku();
			String bb = obj2.getYosoku();

			Pattern pat = Pattern.compile("^([0-9:]+?)に当該バス停を発車予定");
			Matcher mat = pat.matcher(obj1.getJoukyou());
			if (mat.find()) {
				aa = mat.group(1);
			}
			mat = pat.matcher(obj2.getJoukyou());
			if (mat.find()) {
				bb = mat.group(1);
			}

			// 比較
			if (aa != null && bb != null) {
				if (! aa.matches("^[0-9:]+$")) {
					return 0;
				}
				if (! bb.matches("^[0-9:]+$")) {
					return 0;
				}
				if (aa.matches("^[0-9]:[0-9][0-9]$")) {
					aa = "0" + aa;
				}
				if (bb.matches("^[0-9]:[0-9][0-9]$")) {
					bb = "0" + bb;
				}
				aa = aa.replaceAll("^00:", "24:");
				aa = aa.replaceAll("^01:", "25:");
				aa = aa.replaceAll("^02:", "26:");
				aa = aa.replaceAll("^03:", "27:");
				bb = bb.replaceAll("^00:", "24:");
				bb = bb.replaceAll("^01:", "25:");
				bb = bb.replaceAll("^02:", "26:");
				bb = bb.replaceAll("^03:", "27:");
				ret = aa.compareTo(bb);
			}
			return ret;
		}

	}

	// 時刻比較(東急)
	public class compareTokyuJoukyou implements Comparator<ItemStatus>{
		/**
		 * Sorts "N分待ち" statuses by N, padded to three digits. If only one side has N, a status
		 * that is exactly "到着済" comes first.
		 */
		public int compare(ItemStatus obj1, ItemStatus obj2){
			int ret = 0;
			String aa = obj1.getJoukyou();
			String bb = obj2.getJoukyou();
			if (aa != null && bb != null) {
				String regex = "^(\\d{1,3}?)分待ち";
				Pattern pat = Pattern.compile(regex);
				Matcher mat1 = pat.matcher(aa);
				Matcher mat2 = pat.matcher(bb);
				String tmp1 = null;
				String tmp2 = null;
				if (mat1.find()) {
					tmp1 = mat1.group(1);
				}
				if (mat2.find()) {
					tmp2 = mat2.group(1);
				}

				// 比較
				if (tmp1 != null && tmp2 != null) {
					if (tmp1.matches("^\\d\\d$")) {
						tmp1 = "0" + tmp1;
					}
					if (tmp1.matches("^\\d$")) {
						tmp1 = "00" + tmp1;
					}
					if (tmp2.matches("^\\d\\d$")) {
						tmp2 = "0" + tmp2;
					}
					if (tmp2.matches("^\\d$")) {
						tmp2 = "00" + tmp2;
					}
					ret = tmp1.compareTo(tmp2);
				} else if (aa.matches("到着済")) {
					ret = -1;
				} else if (bb.matches("到着済")) {
					ret = 1;
				}
			}
			return ret;
		}

	}

	// 予測時刻比較
	public class compareYosoku implements Comparator<ItemStatus>{
		/**
		 * Sorts by predicted time: H:MM is padded, hours 00 to 03 are mapped to 24 to 27, then
		 * strings are compared. If either value is not digits and colons, such as "" or "--:--",
		 * the pair compares equal.
		 */
		public int compare(ItemStatus obj1, ItemStatus obj2){
			int ret = 0;
			String aa = obj1.getYosoku();
			String bb = obj2.getYosoku();
			if (aa != null && bb != null) {
				if (! aa.matches("^[0-9:]+$")) {
					return ret;
				}
				if (! bb.matches("^[0-9:]+$")) {
					return ret;
				}
				if (aa.matches("^[0-9]:[0-9][0-9]$")) {
					aa = "0" + aa;
				}
				if (bb.matches("^[0-9]:[0-9][0-9]$")) {
					bb = "0" + bb;
				}
				aa = aa.replaceAll("^00:", "24:");
				aa = aa.replaceAll("^01:", "25:");
				aa = aa.replaceAll("^02:", "26:");
				aa = aa.replaceAll("^03:", "27:");
				bb = bb.replaceAll("^00:", "24:");
				bb = bb.replaceAll("^01:", "25:");
				bb = bb.replaceAll("^02:", "26:");
				bb = bb.replaceAll("^03:", "27:");
				ret = aa.compareTo(bb);
			}
			return ret;
		}

	}
}
