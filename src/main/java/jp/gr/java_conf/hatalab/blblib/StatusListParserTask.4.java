package jp.gr.java_conf.hatalab.blblib;

import android.os.AsyncTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 現在の状況を取得するタスク
 *
 */
public class StatusListParserTask extends AsyncTask<String, Integer,  StatusListAdapter> {

	private String mBaseURL;
	private String mTargetURL;
	
	/**
	 * An empty value means the current time was not found. The parsers use this to detect a failed
	 * search.
	 */
	private String presentTime = "";
	private String busStopName = "";
	private String mEmptyText = "";
	private String mEmptyTextHref = "";

	private StatusListAdapter mAdapter;

	
	// 川崎版
	private StatusListAdapter parseHTML_KAWASAKI2019(String html) throws Exception {
		
		Pattern regex;
		
		// regex: 現在時刻
		regex = Pattern.compile("<li><i class=\"fa fa-clock-o\"></i>(.+?)</li>",	Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		Matcher m_present = regex.matcher(html);
		if (m_present.find())
		{
			String name = m_present.group(1);
			presentTime = "現在時刻:" + name;
		}
		
		
		// regex: 停留所名
		regex = Pattern.compile("<h3>.+?出発: <span.+?>(.+?)</span>",	Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		Matcher m_busStopName = regex.matcher(html);
		if (m_busStopName.find()) busStopName = m_busStopName.group(1);
		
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
			// The errInfo text is appended after the info_message text, and each is followed by
			// two breaks.
			emptyText += matchedText + "<br /><br />";
		}

		
		// 表示する項目がない場合
		if (presentTime == "") {				
			
			presentTime = "検索エラー";
			mEmptyText = emptyText;				
			return mAdapter;
		}
		
		ItemStatus item;

		Pattern nbspRegex = Pattern.compile("&nbsp;", Pattern.DOTALL);
		
		Pattern tagRegex = Pattern.compile("<.+?>", Pattern.DOTALL);
		
		Pattern newlineRegex = Pattern.compile("\n[\\s]*", Pattern.DOTALL);
		
		// Only the part between the list-area marker and the detail-start marker is kept, so the
		// bus regex cannot match inside the detail section. If a marker is missing, html is left
		// unchanged at that step.
		String beforeListArea = "^.+?<!-- bus List area -->";
		regex = Pattern.compile(beforeListArea, Pattern.DOTALL);
		Matcher m_ListArea = regex.matcher(html);
		html = m_ListArea.replaceFirst("");
		
		String afterDetailStart = "<!-- busData detail START -->.+?$";
		regex = Pattern.compile(afterDetailStart, Pattern.DOTALL);
		Matcher m_DetailStart = regex.matcher(html);
		html = m_DetailStart.replaceFirst("");
		
		// Each match is one bus. Group 1 is the pictogram block, 2 the route/destination table, 3
		// the time/prediction/stop table, 4 is unused, and 5 the row holding vehicle and status.
		// The tables must appear in this order.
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
				
		
		String lastJoukyou = null;

		
		// バスごとのステータスを取得
		Matcher rs = regex.matcher(html);
		
		// Only one alternative matches, so exactly one of group 1 and group 2 is non-null.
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




// When a row has no pictogram span, the else branch reuses the previous row's pictogram
// (lastJoukyou), so the result depends on the order of the rows.
m = reg_pictogram1.matcher(sInfomessage);
String tmpPictogram;
if (m.find()) {
	tmpPictogram = m.group(1);
	if (tmpPictogram == null) tmpPictogram = m.group(2);
	tmpPictogram = tagRegex.matcher(tmpPictogram).replaceAll("").replaceAll("&nbsp;", "").replaceAll("\n[\\s　]*", "").replaceAll("[\\s　]*\n", "").replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", "");
	sPictogram = tmpPictogram;
	// These texts are the bare labels with no actual count or time, so the row gets no pictogram.
	// Clearing lastJoukyou also stops the next row from inheriting one.
	if ( sPictogram.equals("*個前の停留所を通過") || sPictogram.equals("以下の時刻に発車予定") ) {
sPictogram = null;
lastJoukyou =null;
	}		
	
} else {
	// ピクトグラムがない場合は直前の値を引き継ぐ
	sPictogram = lastJoukyou;
}

m = reg_keitou.matcher(sKeitouIkisaki);
if (m.find()) {
	m.group();
	sKeito = m.group(1);
	sNoricategory = m.group(2);
	sIkisaki = m.group(3);
	m.group(4);
	m.group(5);
	
	// The width conversion is applied before the 「」 brackets are stripped from the route name.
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
			

// An empty or missing status falls back to the pictogram text.
if (sJoukyou == null || sJoukyou.equals("")) {
	if (sPictogram != null) {
		sJoukyou = sPictogram;
	}
}
// lastJoukyou holds this row's pictogram, not its status, and is read by the next row only.
lastJoukyou = sPictogram;

if (mBaseURL.contains("https://www.dokobasu.kotsu.city.sendai.jp/wgsys/wgp/")) {
	
	// あとｘｘ分です。
	// まもなくです。
	if (sJoukyou == null || sJoukyou.equals("")) {
		// distTime is compared as text. "0" to "3" become "まもなくです。". Any other non-empty value not
		// starting with "-" is shown one less, e.g. "7" gives "あと6分です。". A negative value leaves
		// the status empty. Text that is not an integer makes Integer.valueOf throw out of this
		// method.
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
			
			// The item link points at the wgs page instead of the wgp page.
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
					// The via-category text is prefixed to the destination, separated by a space.
					sIkisaki = sNoricategory + " " + sIkisaki;
				}
				item.setIkisaki(sIkisaki);
			}
			
			
			if (sShasyu != null) {
				// An empty vehicle cell sets no vehicle on the item.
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
			
		mAdapter.sort(new compareYosoku());
			
		// Having no items links the empty view to the target page and appends the no-service
		// notice to any collected message.
		if (mAdapter.getCount() == 0) {					
			mEmptyTextHref = mTargetURL;				
			mEmptyText = emptyText + "<br /><br />運行情報はありません。<br />";
		}			

		
		return mAdapter;
	}	
		
	// 京成タウンバス版
	private StatusListAdapter parseHTML_KEISEI(String html) throws Exception {
		

			// This rewritten link is used both for the empty view and for every item.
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
				
				regex = Pattern.compile("<table.*?summary=\"attention\">(.+?)</table>",	Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
				Matcher m_emptyText = regex.matcher(html);
				
				if (m_emptyText.find()) {
					
					String matchedText = m_emptyText.group(1);
					
					// Raw newlines are dropped before <br> becomes "\n", so only <br> produces
					// line breaks.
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
			

			// The greedy ^.+ removes everything up to the last table with this class.
			String beforeListArea = "^.+class=\"font_resultTable\" summary=\"layout\">";
			regex = Pattern.compile(beforeListArea, Pattern.DOTALL);
			Matcher m_ListArea = regex.matcher(html);
			html = m_ListArea.replaceAll("");

			// Everything from the first </table> onward is removed, leaving only the rows of that
			// table.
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
			
			boolean useNoriba = false;
			while (rs.find())
			{										
				item = new ItemStatus();				

				String Group1 = rs.group();
				// のりば列を含む表かどうか
				if (Group1.contains("<th>のりば</th>")) {
					useNoriba = true;
				}
				Group1 = Group1.replaceAll("&nbsp;", " ");
				Pattern detailRegex = Pattern.compile("<td.+?</td>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
				m_DetailStart = detailRegex.matcher(Group1);
				
							
				// Cells are read in order: time, prediction, stop (only when useNoriba), route,
				// destination, one cell that is not kept, vehicle, status. A missing cell leaves
				// its field null.
				if (m_DetailStart.find()) {
					
					// An empty time cell becomes "--:--".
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
		

			Pattern regex;
			
			Matcher m_present;
			Matcher rs;
			
			// If no link is found, href stays "" and is still set on every item.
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
				
				regex = Pattern.compile("<table width=\"750\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">(.+?)</table>",	Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
				Matcher m_emptyText = regex.matcher(html);
				
				if (m_emptyText.find()) {
					
					// The table's inner HTML is stored as is, without removing tags.
					mEmptyText = m_emptyText.group(1);
					
				}
				
				return mAdapter;
			}
			
			ItemStatus item;

			
			// Eight cells per row: time, prediction, status, stop, route, destination, an unused
			// cell, vehicle. Cells 3 to 6 and 8 need at least one character.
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
					// A time cell holding only whitespace becomes "--:--" below.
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
					// A route cell holding only whitespace becomes empty.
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
		

			Pattern regex;
			
			Matcher m_present;
			Matcher rs;
			
			// If this link is missing, href stays "" for all items.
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
				String Group1 = rs.group(1);
				
				// Cells in order: time, prediction, route, destination, vehicle, stop, status.
				// Every cell may be empty.
				regex = Pattern.compile(
						"<td.*?>(.*?)</td>.*?<td.*?>(.*?)</td>.*?<td.*?>(.*?)</td>.*?<td.*?>(.*?)</td>.*?<td.*?>(.*?)</td>.*?<td.*?>(.*?)</td>.*?<td.*?>(.*?)</td>"
					,Pattern.DOTALL);
			Matcher rs2 = regex.matcher(Group1);
				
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
					
				
				
				sJoukyou = Pattern.compile("<.+?>", Pattern.DOTALL).matcher(sJoukyou).replaceAll("");
				// Line breaks inside the status are kept, but the indentation after each one is
				// removed.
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

}
