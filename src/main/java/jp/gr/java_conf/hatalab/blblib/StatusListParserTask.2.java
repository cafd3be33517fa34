package jp.gr.java_conf.hatalab.blblib;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses a fetched status page into rows of mAdapter. Each parser also sets presentTime and, on an
 * error or empty page, mEmptyText.
 */
public class StatusListParserTask extends AsyncTask<String, Integer, StatusListAdapter> {

    private String KANACHU_NO_ITEM_MESSAGE = "該当する情報は現在ありません。\n\n\n\n";
    private String mBaseURL;
    private String PAGE_ENCODING = "Shift_JIS";

    private StatusListAdapter mAdapter;
    private String presentTime = "";
    private String busStopName = "";
    private String mEmptyText = "";
    private String mEmptyTextHref = "";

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

        // Comments are stripped first so commented-out markup cannot match the time and row
        // patterns below.
        String html2 = Pattern.compile("<!--.+?-->", Pattern.DOTALL).matcher(html).replaceAll("");

        Pattern p = Pattern.compile("<td class=\"fs16 outputTime\"><strong>.+?</strong></td>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(html2);
        //<tr>
        //  <td class="fs16 outputTime"><strong>16:30</strong></td>
        //</tr>
        if ( m.find() ) {
            ItemStatus item = new ItemStatus();

            presentTime = m.group().replaceAll("<.+?>", "") + "現在";

            // The pattern is anchored with ^ and is lazy, so only the text up to the first
            // outputResult div is cut. If there is no such div, html2 is left unchanged.
            Pattern p2 = Pattern.compile("^.+?<div class=\"outputResult\">", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            Matcher m2 = p2.matcher(html2);

            html2 = m2.replaceAll("");

            Pattern p3 = Pattern.compile("<tr>.+?</tr>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            Matcher m3 = p3.matcher(html2);

            while ( m3.find() ) {
                item = new ItemStatus();
                String item_html = m3.group();
                String jikoku;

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
                    // The header time row also matches <tr>, and its time is already in
                    // presentTime, so it is skipped.
                    if (jikoku.contains("outputTime")) {
                        continue;
                    }
                    // 時刻
                    item.setJikoku(jikoku.replaceAll("<.+?>", ""));
                    // のりば
                    if (m4.find()) {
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

            // Sorting runs only on the success path, after all rows are added.
            mAdapter.sort( new compareJoukyou() );
        }
        else {
            presentTime = "検索エラー";
            // On the error path the adapter gets no rows, and the page's errorTxt text becomes
            // mEmptyText.
            KantoError(html2);

        }
        return mAdapter;
    }

    private StatusListAdapter parseHTML_KANTO_OLD(final String html) throws Exception {
        ItemStatus item;

        String html2 = Pattern.compile("<!--.+?-->", Pattern.DOTALL).matcher(html).replaceAll("");

        String presentHeader = "<SPAN COLOR=red><Basefont Size=\"2\">";
        int presentHeaderIndex = html2.indexOf(presentHeader);
        if ( presentHeaderIndex > -1 ) {
            int startNum = presentHeaderIndex + presentHeader.length();
            int endNum = html2.indexOf('<', startNum);
            String header2 = html2.substring(startNum, endNum);
            // The header text is kept only if it contains "現在】". Otherwise presentTime keeps its
            // earlier value.
            if ( header2.contains("現在】") ) {
                presentTime = html2.substring(startNum, endNum);
            }
        }
        // If no time header was accepted, the page is treated as an error page and returned
        // without rows.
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
            // Only rows whose first cell is digits and colons, e.g. "16:46", are kept, which drops
            // the header and time rows.
            if (item.getJikoku().matches("^[0-9:]+$")) {
                mAdapter.add(item);
            }
        }

        return mAdapter;
    }

    void KantoError(String html2) throws Exception {
//      <div class="errorTxt" id="error"> <p> 現在のところ運行情報はありません。<br> </p></div>
        Pattern p = Pattern.compile("<div class=\"errorTxt\">.+?</div>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(html2);
        if ( m.find() ) {
            String emptyText = m.group();
            // Order matters: raw newlines are dropped first, so only <br> and </p> become line
            // breaks, and all other tags go last. For example, "<p> text<br> </p>" becomes "
            // text\n \n".
            emptyText = Pattern.compile("\n", Pattern.DOTALL).matcher(emptyText).replaceAll("");
            emptyText = Pattern.compile("<br>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(emptyText).replaceAll("\n");
            emptyText = Pattern.compile("</p>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(emptyText).replaceAll("\n");
            emptyText = Pattern.compile("<.+?>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(emptyText).replaceAll("");
            mEmptyText = emptyText;
        }
    }

    /**
     * Follows a meta refresh to a page under mBaseURL and uses its body text as mEmptyText.
     */
    void KantoError_OLD(String html) throws Exception {
        Log.d("parseHTML", "KantoError()");

        Pattern p = Pattern.compile("<META HTTP-EQUIV=\"Refresh\".+?>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(html);
        if ( m.find() ) {
            String link = m.group();

            // The link runs from "URL=" up to the closing quote and bracket. Both markers must be
            // found in that order, or nothing is fetched.
            int sIndex = link.indexOf("URL=");
            int eIndex = link.indexOf("\">", sIndex);

            if ( sIndex > -1 && eIndex > sIndex ) {
                link = link.substring(sIndex, eIndex);
                link = link.replace("URL=","");

                URL url = new URL(mBaseURL + link);
                InputStream is = url.openConnection().getInputStream();

                BufferedReader reader = null;
                StringBuffer sb = new StringBuffer();

                String line;
                // The refresh target is read as Shift_JIS, like the other pages.
                reader = new BufferedReader(new InputStreamReader(is, PAGE_ENCODING));
                while ( (line = reader.readLine()) != null ) {
                    sb.append(line);
                    sb.append("\n");
                }
                Pattern p2 = Pattern.compile("<BODY.+?</BODY>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
                Matcher m2 = p2.matcher(sb);
                if ( m2.find() ) {
                    String emptyText = m2.group();
                    // remove the hyperlink tag
                    emptyText = Pattern.compile("<A href=.+?</A>", Pattern.DOTALL).matcher(emptyText).replaceAll("");
                    emptyText = emptyText.replaceAll("<.+?>", "");
                    // The ^ and $ replaces trim U+3000 as well, which String.trim does not remove.
                    emptyText = emptyText.replaceAll("^[\\s\u3000]*", "");
                    emptyText = emptyText.replaceAll("[\\s\u3000]*$", "");
                    mEmptyText = emptyText;
                }
            }
        }

        return;
    }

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

        // The first showTimetable argument on the page becomes the href of every row, e.g.
        // "b_dep_kaikansyuredep".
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
            // 16 is the length of <p class="time">. Text up to the next '<' is taken, e.g. "12時14分
            // 現在".
            int start = presentHeaderIndex + 16;
            int end = html2.indexOf('<', start);
            String line = html2.substring(start, end);
            if ( line.contains("現在") ) {
                presentTime = html2.substring(start, end);
            }
        }
        // If no time header was found, the errorBox text becomes the message and no rows are
        // added.
        if ( presentTime == "" ) {
            // 運行状況取得エラー
            presentTime = "検索エラー";
            presentHeaderIndex = html2.indexOf("<div class=\"errorBox\">");
            if (presentHeaderIndex > -1 ) {
                int start = presentHeaderIndex;
                // Only text up to the first </div> is used. With no closing div, end is -1 and
                // mEmptyText is left as it was.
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
        while ( m3.find() ) {
            item = new ItemStatus();
            item_html = m3.group();
            // hasNoriba stays true for every later row on the page. The header row itself has no
            // <td>, so it adds no item.
            if (item_html.contains("<th scope=\"col\">のりば</th>")) {
                hasNoriba = true;
            }
            Pattern p4 = Pattern.compile("<td.+?</td>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            Matcher m4 = p4.matcher(item_html);

            if (m4.find()) {
                // "12:08"
                String jikoku= m4.group().replaceAll("<.+?>", "");
                // A blank or all-space time cell is shown as "--:--".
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
                    // When a platform column exists, every following cell shifts one place to the
                    // right.
                    if (m4.find()) {
                        item.setNoriba(m4.group().replaceAll("<.+?>", ""));
                    }
                }
                StringBuffer buffer ;

                if ( m4.find() ) {
                    // 停車先：
                    buffer = new StringBuffer(m4.group());
                    buffer = new StringBuffer(MyUtil.ZenkakuToHankaku(buffer.toString()));
                    // Full-width brackets become ASCII, e.g. "【急行】" becomes "[急行]". Tags are
                    // removed only after this.
                    buffer = new StringBuffer(buffer.toString().replaceAll("【", "["));
                    buffer = new StringBuffer(buffer.toString().replaceAll("】", "]"));
                    buffer = new StringBuffer(buffer.toString().replaceAll("（", "("));
                    buffer = new StringBuffer(buffer.toString().replaceAll("）", ")"));
                    buffer = new StringBuffer(buffer.toString().replaceAll("<.+?>", ""));
                    item.setIkisaki(buffer.toString());
                }

                // 種別
                if ( m4.find() ) {
                    item.setSyaryou(m4.group().replaceAll("<.+?>", ""));
                }

                if ( m4.find() ) {
                    item.setJoukyou(m4.group().replaceAll("<.+?>", ""));
                }
                item.setHref(href);
                mAdapter.add(item);
            }

        }
        // Rows are sorted only after the whole page has been read.
        mAdapter.sort(new compareYosoku());
        return mAdapter;
    }

    private StatusListAdapter parseHTML_KANACHU_old(final String html) throws Exception {
        String html2 = Pattern.compile("<!--.+?-->", Pattern.DOTALL).matcher(html).replaceAll("");
        html2 = Pattern.compile("&nbsp;", Pattern.DOTALL).matcher(html2).replaceAll("");

        Date dt = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

        // The time comes from the device clock, not the page, e.g. "09:23 現在".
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
        Matcher m = p.matcher(html2);

        while ( m.find() ) {
            ItemStatus item = new ItemStatus();

            String item_html = m.group();

            // 系統
            Pattern p2 = Pattern.compile("<td class=\"main\".+?</td>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            Matcher m2 = p2.matcher(item_html);

            if ( m2.find() ) {
                // All whitespace, including newlines and U+3000, is removed before tags, so spaces
                // inside the cell are lost too.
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
                // Text before the first <br> goes to ikisaki and the rest to syaryou. Without a
                // <br>, e.g. "市役所前→下長", the whole text goes to ikisaki.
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
                // Whitespace was removed just above, so the two spaces added here are the only
                // separator between the plain text and the colored status text.
                buffer = buffer.replaceAll("<font", "  <font");
                buffer = buffer.replaceAll("<.+?>", "");

                item.setJoukyou(buffer);
            }

            // Rows whose system cell is empty are dropped.
            if ( item.getKeitou().matches(".+" ) ) {
                mAdapter.add(item);
            }
        }
        // Fallback order is a system-stop message, then the body text, then the fixed message.
        if (mAdapter.getCount() == 0) {

            Pattern mEmptyTextPattern = Pattern.compile("<div id=\"contents\">.+?(システム停止中.+?)" +
                    "<!-- /contents --></div>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            Matcher mEmptyMatcher = mEmptyTextPattern.matcher(html2);

            Pattern mStartTextPattern = Pattern.compile("<body.+>(.+?)</body>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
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


    private StatusListAdapter parseHTML_KANACHU(final String html) throws Exception {
        //<a href="http://dia.kanachu.jp/bus/pc/location.html?barId=6320&amp;dw=0&amp;rsl=true&amp;s=30">
        // バスロケ画面へ
        //</a>

        Pattern p2 = Pattern.compile("<a href=\"(http://dia.kanachu.jp/bus/.+?)\">",
                Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        Matcher m2 = p2.matcher(html);
        if ( m2.find() ) {
            // The first bus page link is kept and later set as the href of every item.
            mEmptyTextHref = m2.group(1);
        }

        //<title>橋本駅北口　→　愛川・本厚木・厚木行 | 接近情報検索 | 神奈中バスロケ</title>
        String busName = "";

        Pattern p3 = Pattern.compile("<title>(.+?)→.+?接近情報検索結果 | 接近情報検索 | 神奈中バスロケ</title>",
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

        // Each block runs from the frameArea10 opening to the "<!-- /frameArea10 -->" marker, so
        // comments must not be stripped from html in this method; that marker ends the block.
        Pattern p = Pattern.compile("<div class=\"frameArea10\">.+?<!-- /frameArea10 --></div>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(html);

        while ( m.find() ) {
            ItemStatus item = new ItemStatus();
            String item_html = m.group();

            p2 = Pattern.compile(
                    "<table class=\"table01\">.+?<tbody>.+?" +
                            "<td>(.*?)<span.+?>.+?" +
                            "<td>(.*?)</td>.+?" +
                            "<td>(.*?)</td>.+?" +
                            "<td>(.*?)<span.+?>.+?</td>",
                    Pattern.DOTALL | Pattern.CASE_INSENSITIVE);

            m2 = p2.matcher(item_html);

            // If this matches more than once, the last match overwrites the same item.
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
                    via = "経由:" + via;
                } else {
                    via = "";
                }
                // No separator is added, e.g. "車両番号:主に17376経由:旭町２・県立厚木高校前".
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
            m3 = p3.matcher(item_html);

            while ( m3.find() ) {
                String jikoku = m3.group(1);
                String joukyou = MyUtil.scrapeHTML(m3.group(2));
                if ( !busName.equals("") ) {
                    // join the line broken right after "<stop name>に"
                    String removedWord = busName + "に";
                    joukyou = joukyou.replaceFirst(removedWord + "\n", removedWord);
                }
                // These two phrases are moved onto lines of their own.
                joukyou = joukyou.replace("(発車から", "\n(発車から");
                joukyou = joukyou.replace("この便は、正確な", "\nこの便は、正確な");
                item.setJoukyou(joukyou);

                // presentTime is taken from the first block that has a time, e.g. "09:23現在".
                if (mTime == null) {
                    mTime = jikoku;
                }
            }

            item.setHref(mEmptyTextHref);
            mAdapter.add(item);
        }
        if ( mTime != null ) {
            presentTime = mTime;
        }
        else {
            // If no block had a time, any earlier value is cleared.
            presentTime = "";
        }
        // With no blocks, the fixed no-data message is shown.
        if (mAdapter.getCount() == 0) {
            mEmptyText = KANACHU_NO_ITEM_MESSAGE;
        }
        return mAdapter;
    }
}
