package jp.gr.java_conf.hatalab.blblib;

import android.os.AsyncTask;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StatusListParserTask extends AsyncTask<String, Integer, StatusListAdapter> {

	/**
	 * Must be non-null before parsing; rows are appended to what it already holds.
	 */
	private StatusListAdapter mAdapter;

	// 現在時刻の文字列
	private String presentTime = "";

	// バス停名の文字列
	private String busStopName = "";

	// エラー時の文字列
	private String mEmptyText = "";

	// エラー時のリンク先の文字列
	private String mEmptyTextHref = "";

	// カスタム形式のパーサ
	private StatusListAdapter parseHTML_CUSTOM(String doc) throws Exception {

		// コメント除去
		Pattern pat = Pattern.compile("<!--.+?-->", Pattern.DOTALL);
		Matcher mat = pat.matcher(doc);
		doc = mat.replaceAll("");

		// &nbsp;をスペースに置換
		pat = Pattern.compile("&nbsp;", Pattern.DOTALL);
		mat = pat.matcher(doc);
		doc = mat.replaceAll(" ");

		// エラー時のリンク先
		pat = Pattern.compile("<a href=\"(.+?)\">", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		mat = pat.matcher(doc);
		if (mat.find()) {
			mEmptyTextHref = mat.group(1);
		}

		// 現在時刻
		Date date = new Date();
		SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm");
		SimpleDateFormat format2 = new SimpleDateFormat("yyyy/MM/dd");
		String todayDate = format2.format(date);
		format2 = new SimpleDateFormat("yyyy/");
		String todayDate2 = format2.format(date);
		presentTime = "現在時刻:" + formatTime.format(date);
		long unixTime = date.getTime() / 1000;

		// バス停名
		pat = Pattern.compile("停留所名：(.+?)<", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		mat = pat.matcher(doc);
		if (mat.find()) {
			busStopName = MyUtil.scrapeHTML(mat.group(1));
		}

		// 表中の行のチェック
		pat = Pattern.compile("<TR>.+?</TR>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		Matcher rowMat = pat.matcher(doc);
		while (rowMat.find()) {

			// Also reused below to hold the time cell.
			String tmp2 = rowMat.group();

			// Only rows with at least seven cells match; shorter rows are skipped.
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
					// Strips today's full date first and then the bare year, so a time from
					// another day in the same year keeps its month and day.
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
						// With no status text in the cell, the status is derived from the
						// predicted time instead.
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
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		String strTime = format.format(dataObj);
		long unixTime = dataObj.getTime() / 1000;

		if (tmp.matches("^[0-9][0-9]:[0-9][0-9]$") || tmp.matches("^[0-9][0-9]:[0-9][0-9]$")) {

			String tmp3 = diffTime(strTime, tmp);

			// The difference is handled as text: "0" or "1" means soon, and a leading minus sign
			// means the bus has passed.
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

				Calendar calendar = Calendar.getInstance();
				// Calendar months are zero-based, so the parsed month is reduced by one.
				calendar.set(Integer.valueOf(strYear), Integer.valueOf(strMonth) - 1
						, Integer.valueOf(strDate), Integer.valueOf(strHour),
						Integer.valueOf(strMinute), 0);
				Date d = calendar.getTime();

				long queryUnixTime = d.getTime() / 1000;
				long diffUnixTime = queryUnixTime - unixTime;
				// 時間と現在時刻の差分を取得
				if (60 > diffUnixTime && diffUnixTime >= -60) {
					return "まもなくです。";
				} else if (diffUnixTime < -60) {
					return "通過しました。";
				} else {
					// Rounds up by a whole extra minute, so 90 seconds ahead gives (90 + 60) / 60
					// = 2 and shows "あと2分です。".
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
					// Pads minutes to three digits before the string compare, so "5" becomes "005"
					// and sorts before "012". The two-digit check runs first, so its result no
					// longer matches the one-digit pattern.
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
				} else if (aa.matches("まもなく")) {
					ret = -1;
				} else if (bb.matches("まもなく")) {
					ret = 1;
				}
			}
			return ret;
		}

	}

	// 時刻比較(京王)
	public class compareKeioJoukyo implements Comparator<ItemStatus>{
		public int compare(ItemStatus obj1, ItemStatus obj2){
			int ret = 0;
			String aa = obj1.getYosoku();
			String bb = obj2.getYosoku();

			Pattern pat = Pattern.compile("^([0-9:]+?)に当該バス停を発車予定");
			// A departure time at the start of the status text takes the place of the predicted
			// time.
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
				// Values that are not purely digits and colons compare as equal to everything.
				if (! aa.matches("^[0-9:]+$")) {
					return 0;
				}
				if (! bb.matches("^[0-9:]+$")) {
					return 0;
				}
				// Pads a one-digit hour, so "9:05" becomes "09:05" and compares correctly against
				// two-digit hours.
				if (aa.matches("^[0-9]:[0-9][0-9]$")) {
					aa = "0" + aa;
				}
				if (bb.matches("^[0-9]:[0-9][0-9]$")) {
					bb = "0" + bb;
				}
				// Maps 00 to 03 o'clock onto 24 to 27, so "00:10" sorts after "23:50" in a plain
				// string compare.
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
