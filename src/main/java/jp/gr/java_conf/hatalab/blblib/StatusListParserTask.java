package jp.gr.java_conf.hatalab.blblib;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.gr.java_conf.hatalab.blb.StatusListActivity;

/**
 * Background task that downloads one status page, picks its text encoding and parser from the URL,
 * and fills the adapter given to the constructor. Fields written in doInBackground are read in
 * onPostExecute, after the background work has finished.
 */
public class StatusListParserTask extends AsyncTask<String, Integer, StatusListAdapter> {
    private StatusListActivity mActivity = null;
    private ProgressDialog mProgressDialog = null;
    private StatusListAdapter mAdapter = null;
    private String KANACHU_NO_ITEM_MESSAGE = "該当する情報は現在ありません。\n\n\n\n";
    private String PAGE_ENCODING = "Shift_JIS";
    private String presentTime = "";
    private String busStopName = "";
    private String mEmptyText = "";
    private String mEmptyTextHref = "";
    private boolean errorOccured = false;
    private String errorMessage;
    private int CONN_TIMEOUT = 29;
    private int READ_TIMEOUT = 29;
    private long mStatRespTime = 0;
    private String mBaseURL;
    private String mTargetURL;

    /**
     * Items are appended to sa; nothing in this class clears it first.
     */
    public StatusListParserTask(StatusListActivity a, StatusListAdapter sa) {
        mActivity = a;
        mAdapter = sa;
    }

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
        errorOccured = false;
    }

    void stopThisTask() {
        // Passing true also interrupts the background thread. After cancellation AsyncTask calls
        // onCancelled instead of onPostExecute, so taskFinished and reportStat are not reached.
        cancel(true);
    }

    @Override
    protected void onCancelled() {
        // When cancellation started from the dialog, the dialog is already cancelled and this call
        // has no further effect.
        if(mProgressDialog != null) mProgressDialog.cancel();
        super.onCancelled();
    }

    @Override
    // タスク本体
    protected StatusListAdapter doInBackground(String... params) {
        // The base URL is everything up to and including the last '/', so "a/b/c.html" gives
        // "a/b/". With no '/' the base is empty and no host check below matches. These lines sit
        // outside the try, so params must hold at least one non-null URL.
        int cutEnd = params[0].lastIndexOf('/');
        mBaseURL = params[0].substring(0,cutEnd +1);
        mTargetURL = params[0];

        long startRespTime = 0;
        long stopRespTime = 0;
        try {
            // The encoding has to be known before the fetch, because getURL decodes with it. Any
            // URL not listed here is read as Shift_JIS. When adding a host, add it both here and
            // in the parser dispatch below.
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


            // Response time covers only the fetch, not parsing. It is reported even when the task
            // fails.
            startRespTime = System.currentTimeMillis();
            String htmlSource = MyUtil.getURL(mTargetURL, PAGE_ENCODING);
            stopRespTime = System.currentTimeMillis();
            mStatRespTime = stopRespTime - startRespTime;

            String buf = htmlSource;

            // The first matching branch wins, so order matters. A custom_busloca URL on a host
            // matched earlier goes to that host's parser, not parseHTML_CUSTOM.
            if (mBaseURL.contains("https://seibu.bus-navigation.jp/wgsys/wgp/")) {
                return parseHTML_SOTETSU(buf.toString());
            } else if (mBaseURL.contains("https://kanto-bus.bus-navigation.jp/wgsys/wgp/")) {
                return parseHTML_KANTO2018(buf.toString());
            } else if (mBaseURL.contains("https://odakyu.bus-navigation.jp/wgsys/wgp/")) {
                return parseHTML_KAWASAKI2019(buf.toString());
            } else if (mBaseURL.contains("http://real.kanachu.jp/sp")) {
                // 神奈川中央交通の場合 スマフォページへのアクセス
                return parseHTML_KANACHU(buf.toString());
            } else if (mBaseURL.contains("http://real.kanachu.jp/pc/")) {
                // 神奈川中央交通の場合 PCページへのアクセス
                return parseHTML_KANACHU10(buf.toString());
            } else if (mBaseURL.contains("https://transfer.navitime.biz/5931bus")) {
                return parseHTML_KOKUSAI_NAVITIME(buf.toString());
            } else if (mBaseURL.contains("https://kcbn.bus-navigation.jp/wgsys/wgp/")) {
                return parseHTML_KAWASAKI2019(buf.toString());
            } else if (mBaseURL.contains("http://www.ntbloc.com/blsys/")) {
                // 西東京バスの場合
                return parseHTML_NISHITOKYO(buf.toString());
            } else if (mBaseURL.contains("http://www.busloca-oita.com/blsys/")) {
                // 大分バスの場合
                return parseHTML_OITA(buf.toString());
            } else if (mBaseURL.contains("https://tobus.jp/blsys/")) {
                return parseHTML_TOBUS(buf.toString());
            } else if (mBaseURL.contains("https://tokyu.bus-location.jp/blsys/") || mBaseURL.contains("http://tokyu.bus-location.jp/blsys/")) {
                // 東急バスの場合
                return parseHTML_TOKYU(buf.toString());
            } else if (mTargetURL.contains("custom_busloca")) {
                // カスタム指定のバス会社
                return parseHTML_CUSTOM(buf.toString());
            } else if (mBaseURL.contains("https://transfer.navitime.biz/keiseibus")) {
                // 京成バスの場合 Navitime
                return parseHTML_KEIO_NAVITIME(buf.toString());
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
                return parseHTML_SOTETSU_202007(buf.toString());
            } else if (mBaseURL.contains("https://transfer.navitime.biz/seibubus-dia/smart/location/")) {
                // 西武バスの場合 Navitime
                return parseHTML_SEIBU_NAVITIME(buf.toString());
            } else if (mBaseURL.contains("http://bus-vision.jp/")) {
                return parseHTML_BusVision(buf.toString());
            } else if (mBaseURL.contains("https://bus-vision.jp/skbus/view/")) {
                return parseHTML_BusVision(buf.toString());
            } else if (mBaseURL.contains("https://bus-vision.jp/tachikawabus/view/")) {
                // 立川バス系統の場合
                return parseHTML_BusVision(buf.toString());
            } else if (mBaseURL.contains("http://navi.hamabus.city.yokohama.lg.jp")) {
                // 横浜市営バスの場合
                return parseHTML_YOKOHAMA(buf.toString());
            } else if (mBaseURL.contains("https://transfer.navitime.biz/bus-navi")) {
                return parseHTML_KEIO_NAVITIME(buf.toString());
            } else if (mBaseURL.contains("https://www.tobu-bus.com/cmn/") || mBaseURL.contains("http://www.tobu-bus.com/cmn/")) {
                // 東武バスの場合
                return parseHTML_TOBUBUS(buf.toString());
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
                return parseHTML(buf.toString());
            }
        } catch(Exception e) {
            e.printStackTrace();
            errorOccured = true;
            errorMessage = e.toString();
            // If the fetch itself threw, no stop time was taken, so the elapsed time runs until
            // the failure. A parser exception keeps the time already measured.
            if (stopRespTime == 0) mStatRespTime = System.currentTimeMillis() - startRespTime;
        }
        // Null is returned only on error. onPostExecute checks errorOccured, so setListAdapter
        // never receives this null.
        return null;
    }

    @Override
    protected void onPostExecute(StatusListAdapter sa) {
        mProgressDialog.dismiss();
        if(errorOccured) {
            // Skips the message dialog while the activity is closing, since a window cannot be
            // shown for it then.
            if (!mActivity.isFinishing()) mActivity.showMessage("情報を取得できませんでした。", errorMessage);
        } else {
            if (presentTime != "") mActivity.setPresentTime(presentTime);
            if (busStopName != "") mActivity.setBusStopName(busStopName);
            if (mEmptyText != "") mActivity.setEmptyTextforHTML(mEmptyText);
            if (mEmptyTextHref != "") mActivity.setEmptyHref(mEmptyTextHref);
            mActivity.setListAdapter(sa);
        }
        mActivity.taskFinished();
        // errorMessage is null on success, so a null error here means the fetch and parse
        // completed.
        mActivity.reportStat(mTargetURL, mStatRespTime, errorMessage);
    }

    /**
     * Shows the message in the empty view and leaves the adapter as it was. The fetched page is
     * ignored.
     */
    private StatusListAdapter displayMessage(String message) throws Exception{
        // バスの情報を読み取ることはせずにメッセージを表示
        mEmptyText = message;
        presentTime = "検索エラー";
        return mAdapter;
    }

    private StatusListAdapter parseHTML(String htmlSource) throws Exception {
        Pattern p;
        Matcher m;

        // コメント部分を削除
        p = Pattern.compile("<!--.+?-->", Pattern.DOTALL);
        m = p.matcher(htmlSource);
        htmlSource = m.replaceAll("");

        // 時刻情報の取得
        String presentTimeStartPattern = "<p class=\"src-time\">";
        int presentTimeStart = htmlSource.indexOf(presentTimeStartPattern);
        if (presentTimeStart > -1) {
            presentTimeStart += presentTimeStartPattern.length();
            int presentTimeEnd = htmlSource.indexOf('<',presentTimeStart);
            // If no '<' follows the marker, the end index is -1 and substring throws.
            // doInBackground then reports this as a failed fetch.
            presentTime = htmlSource.substring(presentTimeStart,presentTimeEnd);

            // 停留所情報の取得
            String busStopNameStartDef = "<h4 class=\"src-route\"><span>";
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
                // Cells are assigned by position: time, delay, status, platform, route,
                // destination, vehicle. Fields for missing trailing cells stay unset.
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
            return mAdapter;
        }

        // バスの情報を読み取ることができなかった場合、
        // メッセージが書いてあるか調べて読み取る（あればそれが表示される）
        presentTime = "検索エラー";

        // まず、<div id="error-box"　の指定で探す
        String errmsg = "";
        String errmsgStartDef = "<div id=\"error-box\"";
        int errmsgStart = htmlSource.indexOf(errmsgStartDef);
        if (errmsgStart > -1) {
            int errmsgEnd = htmlSource.indexOf("</div>",errmsgStart);
            // Only take the box when a closing </div> follows it.
            if (errmsgEnd > errmsgStart) {
                errmsg = htmlSource.substring(errmsgStart, errmsgEnd);
                // Line-break tags become newlines before all tags are stripped, so the message
                // keeps its lines. "<BR>" matches only in uppercase.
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
            m = p.matcher(htmlSource);
            if (m.find()) {
                mEmptyText = m.group(1);
            }
        }
        return mAdapter;
    }

    private StatusListAdapter parseHTML_SEIBU(String htmlSource) throws Exception {
        Pattern p;
        Matcher m;

        // 時刻表ページのURLを取得
        p = Pattern.compile("function showTimetableDep.+?window.open\\(\"(.+?)\", \"_blank\"\\);", Pattern.CASE_INSENSITIVE|Pattern.DOTALL);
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
        m = p.matcher(htmlSource);
        htmlSource = m.replaceAll(" ");

        // 時刻情報の取得
        p = Pattern.compile("<p class=\"src-time\">(.+?)</p>", Pattern.CASE_INSENSITIVE|Pattern.DOTALL);
        m = p.matcher(htmlSource);
        if (m.find()) {
            presentTime = m.group(1);
        }
        // No time element means an error page; only its message is taken, and no rows are read.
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
                // Trims ASCII whitespace and the full-width space U+3000, which \s alone does not
                // cover.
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
                is.setKeitou(MyUtil.ZenkakuToHankaku(keitou));
            };
            // 行き先
            if (ikisaki != null) { is.setIkisaki(ikisaki); };
            // 車両番号
            if (syaryo != null) { is.setSyaryou(syaryo); };
            if (joukyou != null) { is.setJoukyou(joukyou); };
            is.setHref(url);
            mAdapter.add(is);
        }
        // Sorting happens after every row is added, so the list follows compareYosoku rather than
        // page order.
        mAdapter.sort(new compareYosoku());
        return mAdapter;
    }
}
