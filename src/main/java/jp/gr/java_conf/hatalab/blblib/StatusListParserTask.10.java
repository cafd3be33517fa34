package jp.gr.java_conf.hatalab.blblib;

import android.os.AsyncTask;
import android.util.Log;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses one fetched page into rows appended to mAdapter and, as side effects, sets presentTime,
 * busStopName, mEmptyText and mEmptyTextHref. Every parser returns mAdapter, including on failure.
 */
public class StatusListParserTask extends AsyncTask<String, Integer, StatusListAdapter> {

	private String presentTime = "";
	private String busStopName = "";
	private String mEmptyText = "";
	private String mEmptyTextHref = "";
	private String mTargetURL;
	private StatusListAdapter mAdapter;


	/** こんなパーサどうよ(バスビジョン) */
	private StatusListAdapter parseHTML_BusVision(String data) throws Exception {
		Log.d("parseHTML_BusVision", "parseHTML_BusVision");

		// Skips a ten-character prefix of digits and slashes plus a space. Group 1 is the time
		// that follows, later reused raw for the HH:MM check.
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

		// Without MULTILINE, ^ and $ anchor to the whole text. If a marker is missing, its pattern
		// finds no match and the text is left as is.
		String dataBlock = Pattern.compile("^.+?<!-- start バス接近情報 -->", Pattern.DOTALL).matcher(data).replaceAll("");
		dataBlock = Pattern.compile("<!-- end バス接近情報 -->.+?$", Pattern.DOTALL).matcher(dataBlock).replaceAll("");

		// Each summary runs to the next approachData div or to the end of the block. group(0)
		// keeps the opening div, so the item patterns search the whole chunk.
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
			// The combined "乗 ... （予測 ...）" span supplies both times at once. Otherwise the
			// scheduled and predicted times come from separate spans, with the plain
			// detailPassTime text as the last fallback for the prediction.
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
			if (delayMatcher.find()) {
				// The group is digits only, so parseInt can fail only on an overflowing digit run.
				// That NumberFormatException propagates out of the method.
				delay = Integer.parseInt(delayMatcher.group(1));
			} else {
				delay = 0;
			}

			noriba = "";
			keitou = "";
			href = mTargetURL;

			// The countdown is computed only when both times are exactly HH:MM and the status says
			// departure is scheduled. For example, "12:30" and "12:45" pass, but "9:05" does not.
			Boolean b1 = jikoku.matches("\\d\\d:\\d\\d");
			Boolean b2 = presentTimeResult.matches("\\d\\d:\\d\\d");
			Boolean b3 = joukyou.matches(".*を発車予定");
			if (b1 && b2 && b3) {
				String diff = diffTime(presentTimeResult, jikoku, delay);
				// A result that is empty or starts with "-" leaves the site's own status text in
				// place.
				if (!diff.startsWith("-") && !diff.equals("")) {
					joukyou = "あと" + diff + "分です。";
					if (delay > 0) {
						joukyou += "(約" + delay + "分遅れ)";
					} else if (yosoku.equals("")) {
						yosoku = "--:--";
					}
				}
			}

			// Rows whose status ends up empty are dropped, even if times were found.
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

		// getCount includes anything mAdapter already held, so the fallback message appears only
		// when no rows exist at all.
		if (mAdapter.getCount() == 0) {
			mEmptyTextHref = mTargetURL;
			mEmptyText = "情報を取得できませんでした。";
		}
		return mAdapter;
	}


	/** 横浜 */
	private StatusListAdapter parseHTML_YOKOHAMA(String data) throws Exception {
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
			// This is the second summary layout. It ends at whichever of the two following blocks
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

		// The speech-only spans are removed before the generic tag strip, so their hidden text
		// does not end up in the stop name or the time.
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

		// Trims both ASCII whitespace and the full-width space.
		busStopDirty = busStopDirty.replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", "");
		presentTimeDirty = presentTimeDirty.replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", "");

		busStopName = busStopDirty;
		presentTime = presentTimeDirty;


		// その他抽出
		String otaData = "";

		// The notice text collected here becomes the empty message when no result list or no rows
		// are found.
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
		// Both patterns expect a five-character time such as "12:34". The current time is taken
		// from presentTimeDirty.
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
				if (m.find() && m2.find()) {
					String tmptmp = m.group(1);
					tmptmp = diffTime(m2.group(1), tmptmp);
					if (!tmptmp.equals("") && !tmptmp.startsWith("-")) {
						// The countdown goes on its own line above the original status text.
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
			// Always contains the space, so with neither part present the value is " ".
			String syaryou = nonStep + " " + noribaDirty;

			Matcher m9 = pattern9.matcher(tmpBlock);
			// The operation-result link takes priority over any link. Either one is resolved
			// against mTargetURL, and a malformed base throws MalformedURLException out of the
			// method.
			Matcher m8 = pattern8.matcher(tmpBlock);
			String href;
			// Buses that have not yet departed link back to the search page.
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

			// An entry without an info block becomes a type-1 HTML text row. Commas and the
			// "within 30 minutes" phrase get line breaks.
			if (joukyou.equals("")) {
				String neo = "<br /><br />" + MyUtil.scrapeHTML2(tmpBlock).replaceAll("＜", "[").replaceAll("＞", "]").replaceAll("（", "(").replaceAll("）", ")").replaceAll("　", " ").replaceAll(",", ",<br />").replaceAll("は30分以内に", "<br />は30分以内に");
				neo += "<br /><br />";
				ItemStatus item = new ItemStatus();
				item.setText(neo);
				item.setHref("");
				item.setType(1);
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
		Log.d("parseHTML_TOBUBUS", "parseHTML_TOBUBUS");

		Pattern pattern = Pattern.compile("<p class=\"preTime\">([0-9:]+?)現在</p>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(data);
		if (!matcher.find()) {
			presentTime = "検索エラー";
			mEmptyText = "近接情報を取得できませんでした。";
			mEmptyTextHref = mTargetURL;
			return mAdapter;
		}
		presentTime = matcher.group(1) + "現在";
		pattern = Pattern.compile("<dl class=\"dest\">.+?<dd>(.+?)</dd>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		matcher = pattern.matcher(data);
		if (matcher.find())
			busStopName = matcher.group(1);
		Pattern p = Pattern.compile("^.+?<article id=\"result01\">", Pattern.DOTALL);
		Matcher m = p.matcher(data);
		// The stop name is read from the full page before data is cut down to the result01
		// article.
		data = m.replaceAll("");
		p = Pattern.compile("</article>.+?$", Pattern.DOTALL);
		m = p.matcher(data);
		data = m.replaceAll("");

		// Every <li> yields a row, even one with no fields matched. The status then shows the
		// "(予測情報なし)" default.
		p = Pattern.compile("<li>(.+?)</li>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		m = p.matcher(data);

		Pattern remainMinPattern = Pattern.compile("<p class=\"remainMin\">(.+?)</p>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		Pattern detailPattern = Pattern.compile("<p>(.+?)</p>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		// Matches only when an entry has two arrival paragraphs, and only the first time is kept.
		// An entry with a single arrival line leaves yosoku empty.
		Pattern arrivalPattern = Pattern.compile("<p class=\"arrival\">.+?到着予定 : <span>([0-9:]+?)</span></p>.+?<p class=\"arrival\">.+?到着予定 : <span>([0-9:]+?)</span></p>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);

		while (m.find()) {
			String data2 = m.group(0);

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

}
