package jp.gr.java_conf.hatalab.blblib;

import android.os.AsyncTask;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses a bus-information page into mAdapter and keeps the stop name, present time, empty-list
 * text and its link in fields. The parse methods assume mAdapter and mTargetURL are already set.
 * Every exit returns mAdapter, even after a failed match.
 */
public class StatusListParserTask extends AsyncTask<String, Integer, StatusListAdapter> {
    private StatusListAdapter mAdapter;
    private String mEmptyText = "";
    private String busStopName = "";
    private String presentTime = "";
    private String mTargetURL;
    private String mEmptyTextHref = "";
	
	/**
	 * 東急からのデータを解析する
	 * @param unparsedHTML 解析対象のHTML
	 * @return 路線ごとの運行情報が入ったstatusListAdapterを返す.
	 */
	private StatusListAdapter parseHTML_TOKYU(String unparsedHTML) throws Exception {

		// Set before any return so the empty-list link always points at the parsed page.
		mEmptyTextHref = mTargetURL;
		// バス停名と現在時刻を抽出するパターン
		Pattern p1 = Pattern.compile(
				"<dd class=\"labelJosha\"><.+?>(.+?)</div></dd>.+?" +	// バス停名
				"<div class=\"boxGreen autoUpdate clearfix\">.+?" +	// このタグの直後に時刻が来る
				"<div class=\"rightBox\">(.+?)<.+?>"				// 時刻
				,Pattern.CASE_INSENSITIVE | Pattern.DOTALL) ;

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
			// For example, a time of "12:34" is shown as "12:34現在".
			this.presentTime = time + strTime;
		}		
		
		// バス停名を抽出できなかった場合
		if( this.presentTime == "" ){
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
			String keitou;
			String noriba;

			noriba 	= m2.group(1);
			// noribaがnullの場合がある
			if ( noriba == null ){
				noriba = "";
			}
			keitou 	= m2.group(2);
			if ( keitou == null ){
				keitou = "";
			}
			// The pattern has two alternatives, so one of group(1) and group(2) is always null. A
			// "○つ前の停留所" heading only sets noribaText, and that text then applies to every later
			// businfo cell until the next heading.
			if (m2.group(0).contains("つ前の停留所<")) {
				String strTime = "つ前の停留所";
				noribaText = keitou + strTime;
				continue;
			}

			// An empty table cell holds only &nbsp; and produces no item.
			if( noriba.equalsIgnoreCase("&nbsp;")){
				continue;
			}

			// 系統 &nbsp; 行き先【状況】
			Pattern pa = Pattern.compile("^(.+?)&nbsp;(.+?)【(.+?)】",Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
			// Only cell text shaped like "系統&nbsp;行き先【状況】" yields items. Text without 【】 adds
			// nothing.
			Matcher ma = pa.matcher(noriba);

			// パターンマッチ
			while( ma.find() ){
				ItemStatus item = new ItemStatus();
			
				ma.group();

				String zk7 		= ma.group(1);
				String car7 	= ma.group(2);
				String ikisaki7	= ma.group(3);
				car7 		= car7.replaceAll("（", "(");
				car7 		= car7.replaceAll("）", ")");
				zk7 		= zk7.replaceAll("【", "[");		// まず置換する
				zk7 		= zk7.replaceAll("】", "]");		// まず置換する
				zk7 		= zk7.replaceAll("（", "(");		// まず置換する
				zk7 		= zk7.replaceAll("）", ")");		// まず置換する
				zk7 		= MyUtil.ZenkakuToHankaku(zk7);					// 全角を半角へ
				ikisaki7 	= ikisaki7.replaceAll("<.+?>", "");

				// 系統があれば行き先の前に付ける
				if (!zk7.equals("")){
					// For example, 系統 "12" and 行き先 "渋谷駅" give "[12]渋谷駅". With no 系統 the 行き先 is
					// left unprefixed.
					car7 = "[" + zk7 + "]" + car7;
				}		
				
				// Every item links back to the page that was parsed.
				url 		= mEmptyTextHref;
				// リスト生成
				if (noribaText != null) { item.setNoriba(noribaText);}
				if (car7   	!= null) { item.setIkisaki(car7); }
				if (ikisaki7!= null) { item.setJoukyou(ikisaki7); }
				if (url		!= null) { item.setHref(url); }
				
				// アダプタに追加
				mAdapter.add(item);

			}		
		}

		mAdapter.sort(new compareTokyuJoukyou());

		if (mAdapter.getCount() == 0){ 
			// The <br /> padding shows that mEmptyText is rendered as HTML.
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
		Matcher headerMatcher = headerPattern.matcher(unparsedHTML);
		// Without MULTILINE the ^ anchors only at the start of the input. DOTALL lets the lazy
		// match run across lines up to the first <div id="main">. If that tag is missing, nothing
		// is removed.
		unparsedHTML = headerMatcher.replaceAll("");

		// 次に<div id="transfer-sub-page">以降を削除
		Pattern footerPattern = Pattern.compile(
				"<div id=\"transfer-sub-page\".+?$",
				Pattern.DOTALL);
		Matcher footerMatcher = footerPattern.matcher(unparsedHTML);
		// The match runs from the first transfer-sub-page div to the end of the input.
		unparsedHTML = footerMatcher.replaceAll("");

		Matcher m;
		// 概要（summary）部分を抽出する
		Pattern STATEMENT_PATTERN1 = Pattern.compile(
				"<ul id=\"summary\" class=\"simplicity\">(.+?)</ul>",
				Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		m = STATEMENT_PATTERN1.matcher(unparsedHTML);
		
		// 見つからなければ別パターンで検出する
		String statement;
		// Two page layouts are handled: the summary list first, then the summary div.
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
		if (m.find()==true) {
			String locationName = m.group(1);				//	バス停名
			String nowTime = m.group(2);					//	現在時刻
			//中のhtmlタグを置換
			locationName = locationName.replaceAll("<.+?>", "");
			// The speech-only span is removed together with its content before the general tag
			// strip. Otherwise its text would stay in the time.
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
		Pattern BUS_STOP_NAME = Pattern.compile(
			"<div class=\"box-center\">(.+?)</div>",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		m = BUS_STOP_NAME.matcher(unparsedHTML);
		if(m.find()==true) {
			String work0 = m.group(1);
			work0 = MyUtil.scrapeHTML2(work0);
			mEmptyWarningAddedText = work0;
		}
			
		// 結果一覧（#resultList）を抽出
		Pattern STATEMENT_PATTERN3 = Pattern.compile(
				"<ul id=\"resultList\">(.+?)</ul>",
				Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		m = STATEMENT_PATTERN3.matcher(unparsedHTML);
		if(m.find()){
			statement = m.group(1);
		}else{
			
			// Order of preference: the page's own notice text, then the "no bus location" message,
			// then a generic failure message.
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
		// Each <li> in the result list becomes one row.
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
		String keitouCode; 		//項目「行き先」

		while (m.find()) {
			statement = m.group(1);
			
			// 系統・行き先
			m1 = ItemCourseName.matcher(statement);
			if (m1.find()) {
				keitouName = m1.group(1);
				keitouCode = m1.group(2);
				keitouCode = keitouCode.replaceAll("<.+?>", "");
			}else {
				keitouName = null;
				keitouCode = null;
			}
			
			//nullの場合空文字に置換
			if (keitouName == null) { keitouName = ""; }
			if (keitouCode == null) { keitouCode = ""; }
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
				// This pattern is searched inside the orvPane content, which ends at the dnvPane
				// div.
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
			if (m1ItemSmallTextInfoInsideDnvPane.find()) {
				String smallText = m1ItemSmallTextInfoInsideDnvPane.group(1);
				smallText = smallText.replaceAll("<.+?>", "");	// <タグ>を除去（中身を残す）
				// smallText only fills 状況 when the orvPane gave none.
				if (joukyou.equals("")) { joukyou = smallText; }
			}

			if (joukyou.equals("")){
				// 状況 is never stored empty. A blank one becomes a single space.
				joukyou = " ";
			}
			
			// 発車までの時間
			m1 = ItemHossyaMadeTimeInsideSmallText.matcher(joukyou);
			if(m1.find()) {
				// For example, "発車まで: 約5分" becomes "あと5分で発車します". A "まもなく" text without a minute
				// count is normalised instead.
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
			String work;
			m1 = ItemTokiaGpsUrlInsideDnvPane.matcher(statement);
			if(m1.find()) {
				// A relative href is resolved against the parsed page's URL. A malformed
				// mTargetURL throws out of this method.
				URL baseurl = new URL(mTargetURL);		// 今見ているページのurl
				URL gpsurl = new URL(baseurl, m1.group(1)); // 相対から絶対urlを取得
				work = gpsurl.toString();
			}else {
				work = "";
			}
			
			// 到着予定がない場合は項目の本文をそのまま一行のテキストとして表示する
			if(touchakuYotei.equals("")){
				String row2 = MyUtil.scrapeHTML2(statement);
				row2 = row2.replaceAll("＜", "[");
				row2 = row2.replaceAll("＞", "]");
				row2 = row2.replaceAll("（", "(");
				row2 = row2.replaceAll("）", ")");
				row2 = row2.replaceAll("　", " ");
				// A line break is placed after every comma in the row text.
				row2 = row2.replaceAll(",", ",<br />");
				row2 = row2.replaceAll("は30分以内に", "<br />は30分以内に");
				row2 = "<br /><br />" + row2  + "<br /><br />";

				ItemStatus item = new ItemStatus();
				String torikeshi = "";	// 空としといた

	            item.setText(row2);
				item.setHref(torikeshi);
				item.setType(1);
				mAdapter.add(item);
			}else{
				ItemStatus item = new ItemStatus();
				item.setJikoku(keikakuJikoku);		// 計画時刻
				item.setYosoku(touchakuYotei);		// 到着予定
				item.setNoriba("");
				item.setKeitou(keitouName);			// 系統
				item.setIkisaki(keitouCode);		// 行き先
				item.setSyaryou(syaryou);			// ノンステップ
				item.setJoukyou(joukyou);			// 状況
				item.setHref(work);					// 詳細ページのURL
				mAdapter.add(item);
			}
		}
		
		// Reached only when the result list exists but contains no <li> rows.
		if (mAdapter.getCount() == 0){ 
			mEmptyTextHref = mTargetURL;
			mEmptyText = "情報を取得できませんでした。";
		}

		return mAdapter;
	}

}
