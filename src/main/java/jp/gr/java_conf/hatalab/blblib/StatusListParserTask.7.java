package jp.gr.java_conf.hatalab.blblib;

import android.os.AsyncTask;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.gr.java_conf.hatalab.blb.StatusListActivity;

/**
 * Parses bus status pages into the shared adapter. As side effects it sets presentTime,
 * busStopName, mEmptyText and mEmptyTextHref. Each parse method adds to mAdapter and returns that
 * same instance.
 */
public class StatusListParserTask extends AsyncTask<String, Integer, StatusListAdapter> {

	private StatusListActivity mActivity;
	private StatusListAdapter mAdapter;

	private String mTargetURL;
	private String mBaseURL;

	/**
	 * Used only for the extra timetable fetch in getTobusTimeFromTimeTable.
	 */
	private String PAGE_ENCODING = "Shift_JIS";
	private String presentTime = "";
	private String busStopName = "";
	private String mEmptyText = "";
	private String mEmptyTextHref = "";

	/*
	 * ここからはマイ俺仕様
	 */
	private StatusListAdapter parseHTML_OITA(String html) throws Exception {
		// OITA layout. The header gives the time and stop name. The guide box supplies the
		// empty-list text. Each eight-cell table row becomes one item.
		String regex = "";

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

		regex = "<div id=\"guidWrap\">(.+?)</div>";
		pattern = Pattern.compile(regex,Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		matcher = pattern.matcher(html);
		String _emptytext = "";
		if(matcher.find()) {
			_emptytext = matcher.group(1);
			// Drops indentation after each newline, then trims ASCII and full-width spaces from
			// both ends.
			_emptytext = _emptytext.replaceAll("\n[\\s]*", "\n");
			_emptytext = _emptytext.replaceAll("^[\\s　]*", "");
			_emptytext = _emptytext.replaceAll("[\\s　]*$", "");
		}

		// presentTime keeps its initial empty value only when the header pattern did not match.
		// The method then returns with no rows and the guide text as the message.
		if (presentTime == "") {
			presentTime = "検索エラー";
			mEmptyText = _emptytext;
			return mAdapter;
		}

		// The timetable link is searched after the error return, so an error page leaves
		// mEmptyTextHref unset here.
		regex = "showTimetable\\('(http://oita.qbus.jp/cgi-bin/time/.*?)'\\)";
		pattern = Pattern.compile(regex,Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		matcher = pattern.matcher(html);
		if (matcher.find()) {
			mEmptyTextHref = matcher.group(1);
		}

		regex = "<tr>(.+?)</tr>";

		pattern = Pattern.compile(regex,Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		matcher = pattern.matcher(html);

		// Every <tr> in the page is tried. Rows without eight matching cells produce no item.
		while (matcher.find()) {
			StringBuffer sb = new StringBuffer(matcher.group(1));

			// &nbsp; is removed before cell matching, so cells holding only &nbsp; become empty
			// strings. The via and syaryou empty checks depend on this.
			Pattern pattern2 = Pattern.compile("&nbsp;", Pattern.DOTALL);
			Matcher matcher2 = pattern2.matcher(sb);
			sb = new StringBuffer(matcher2.replaceAll(""));

			// Only cells 1, 2 and 4 may carry attributes. Cells 3 and 5 to 8 must be a bare <td>.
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

				// Full-width parentheses become half-width to match the "(...経由)" suffix added
				// below.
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
				// Every row links to the single timetable URL found before the loop.
				if(mEmptyTextHref != null) itemStatus.setHref(mEmptyTextHref);

				mAdapter.add(itemStatus);
			}
		}

		mAdapter.sort(new compareYosoku());

		// With no rows, the link falls back to the requested page and the guide text is shown.
		if (mAdapter.getCount() == 0) {
			mEmptyTextHref = mTargetURL;
			mEmptyText = _emptytext;
		}
		return mAdapter;
	}

	private StatusListAdapter parseHTML_HACHINOHE(String html) throws Exception {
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

		// Here the timetable link is searched before the error check, so it survives an error
		// page.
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

			// Unlike the OITA pattern, all eight cells may carry attributes.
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
					// Hachinohe route names are converted from full-width to half-width. OITA
					// names are only trimmed.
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
		// The stop name is inside [ ] after the first <hr />, and the time precedes "時点情報".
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

		// Set before the error check, so every outcome links back to the requested page.
		mEmptyTextHref = mTargetURL;

		if (presentTime == "") {
			presentTime = "検索エラー";
			mEmptyText = "情報を取得できませんでした。";
			return mAdapter;
		}

		// Takes platform, route and destination from the first route block. They stay empty when
		// it is absent.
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
			// The bare label "のりば" means no platform number, so it is cleared.
			if(noriba.equals("のりば")) {
				noriba = "";
			}

		}

		String timetableURI = null;
		// These links are relative and are joined to mBaseURL.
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

		// The status body is the text between the third and fourth <hr />.
		regex = "<hr />.+?<span.+?>.+?<hr />.+?<hr />(.+?)<hr />";
		pattern = Pattern.compile(regex, Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		matcher = pattern.matcher(html);

		if (matcher.find()) {
			/* URLタグを削除 */
			StringBuffer sb = new StringBuffer(matcher.group(1));
			// Anchor tags are removed but their text is kept.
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
					// For example, "5分" becomes "あと5分です。" and "まもなく" becomes "まもなくです。". Other text
					// is kept as-is.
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

					ItemStatus detailItemStatus = new ItemStatus();
					String detailText = matchSrc;
					// Table layout is shown as one type-1 text item, with each row on a new line
					// and the bus icon replaced by a rule.
					detailText = detailText.replaceAll("<tr>", "<br /><tr>");
					detailText = detailText.replaceAll("<img src=\"mp/img/icon_bus.gif\".+?>", "─────　");
					detailText += "<br />";

					detailItemStatus.setText(detailText);
					detailItemStatus.setHref(mTargetURL);
					detailItemStatus.setType(1);
					mAdapter.add(detailItemStatus);
			} else {
				/* 発車予定の案内のとき */
				if (matchSrc.contains("分以内に発車予定です")){

					ItemStatus detailItemStatus = new ItemStatus();
					detailItemStatus.setKeitou(keitou);
					detailItemStatus.setIkisaki(ikisaki);
					detailItemStatus.setNoriba(noriba);
					String detailText = matchSrc;

					/* 整形 */
					regex = "<.+?>";
					pattern = Pattern.compile(regex, Pattern.DOTALL);
					matcher = pattern.matcher(detailText);
					// Departure notice: all tags are stripped and the plain sentence becomes the
					// status.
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

					ItemStatus detailItemStatus = new ItemStatus();
					detailItemStatus.setText(detailText);
					detailItemStatus.setHref(mTargetURL);
					detailItemStatus.setType(1);
					mAdapter.add(detailItemStatus);
				} else {

					/* 定刻で運行している場合は時刻表から */
					if (timetableURI != null) {
						// Only in the on-time case are departures computed from the timetable
						// page.
						getTobusTimeFromTimeTable(timetableURI, _presentTime);
					}

					// Counts every item already added, including rows from the loop above. The raw
					// text is shown only when nothing was added.
					if (mAdapter.getCount() < 1) {
						/* 生データを表示 */
						ItemStatus detailItemStatus = new ItemStatus();
						String detailText = "<br /><br />" + matchSrc + "<br /><br />";
						detailItemStatus.setText(detailText);
						detailItemStatus.setHref(mTargetURL);
						detailItemStatus.setType(1);
						mAdapter.add(detailItemStatus);
					}
				}
			}

			/* 時刻表 */
			String appName = MyUtil.getAppName(mActivity);
			// The timetable and route status links are appended for every app name except the au
			// one.
			if (!MyUtil.APP_NAME_BUSLOCA_AU.equalsIgnoreCase(appName)) {
				if (timetableURI != null) {
					ItemStatus itemStatus = new ItemStatus();
					itemStatus.setText("<br />時刻表<br />");
					itemStatus.setHref(timetableURI);
					itemStatus.setType(1);
					itemStatus.setKeitou(keitou);
					itemStatus.setIkisaki(ikisaki);
					mAdapter.add(itemStatus);
				}

				if (statusURI != null) {
					ItemStatus itemStatus = new ItemStatus();
					itemStatus.setText("<br />系統運行状況<br />");
					itemStatus.setHref(statusURI);
					itemStatus.setType(1);
					itemStatus.setKeitou(keitou);
					itemStatus.setIkisaki("系統運行状況");
					mAdapter.add(itemStatus);
				}
			}

		} else {
			// No status section was found, so an error is shown with an empty message.
			presentTime = "検索エラー";
			mEmptyText = "";
		}

		return mAdapter;
	}

	/**
	 * Adds at most one item, the next departure at or after the page time. It fetches the
	 * timetable page, so it blocks for the network round trip.
	 */
	private void getTobusTimeFromTimeTable(String url, String _presentTime) {
		String nowTime = _presentTime;
		// Only "H:MM" or "HH:MM" style times are usable. Anything else adds nothing.
		if(!nowTime.matches("^[0-9:]+$")) return;

		// For example, "9:05" becomes "09:05", so the hour is always the first two characters.
		if(nowTime.matches("^[0-9]:[0-9][0-9]$")) nowTime = "0" + nowTime;
		// Hours 00 to 03 become 24 to 27, so "01:15" becomes "25:15". Past-midnight times then
		// compare after evening hours in the string comparison below.
		nowTime = nowTime.replaceAll("^00:", "24:");
		nowTime = nowTime.replaceAll("^01:", "25:");
		nowTime = nowTime.replaceAll("^02:", "26:");
		nowTime = nowTime.replaceAll("^03:", "27:");

		String nowTimeHour = nowTime.substring(0, 2);

		String html = "";
		try {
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
				// Hours are compared as strings. Whole hours before now are skipped, and earlier
				// minutes in the current hour are filtered by diffTime.
				if(hour.compareTo(nowTimeHour) < 0) continue;

				// Minutes in an hour cell are separated by spaces.
				rawMinutes = rawMinutes.replaceAll("<br />", "");
				String[] minutesArray = rawMinutes.split(" ");
				int size = minutesArray.length;
				for(int i = 0; i < size; i++) {
					String minuteWithDango = minutesArray[i];
					if(minuteWithDango == null || minuteWithDango.equals("")) continue;

					String ikisaki = baseIkisaki;

					// 団子判定
					int length = minuteWithDango.length();
					// Entries longer than two characters carry a leading mark. The last two
					// characters are the minute, and the mark is converted to full-width katakana
					// before the legend lookup.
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
					String joukyou = diffTime(nowTime, jikoku);

					// A difference of 1 to 3 shows as "まもなく". A difference of 0, a negative one or
					// an empty one is skipped. Otherwise one is subtracted, so "10" becomes
					// "あと9分です。".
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
					// Stops at the first upcoming departure. The return below then ends the scan
					// of later hours.
					break;
				}
				if(allowCount >= 1) {
					return;
				}
			}
		}
	}
}
