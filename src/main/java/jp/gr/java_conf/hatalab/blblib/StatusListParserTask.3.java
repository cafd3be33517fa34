package jp.gr.java_conf.hatalab.blblib;

import android.os.AsyncTask;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The parse methods fill mAdapter. They also leave presentTime, busStopName, mEmptyText and
 * mEmptyTextHref for the caller to show.
 */
public class  StatusListParserTask extends AsyncTask<String, Integer, StatusListAdapter>{

	private StatusListAdapter mAdapter;
	private String KANACHU_NO_ITEM_MESSAGE="該当する情報は現在ありません。\n\n\n\n";
	private String PAGE_ENCODING="Shift_JIS";

	private String presentTime="";
	private String busStopName = "";
	private String mEmptyText="";
	private String mEmptyTextHref="";
	private String mBaseURL;
	
	
	/**
	 * Appends one item to mAdapter for each hgroup01 block. As side outputs it sets busStopName,
	 * presentTime, mEmptyTextHref and, when nothing was found, mEmptyText.
	 */
	private StatusListAdapter parseHTML_KANACHU10(String html) throws Exception {
		String text,regex,keitou,navi,keiyu,hoshok,kudrive;
		Pattern pat;
		Pattern pattern;
		Matcher mat;
		
		//■リンク先取得
		regex = "<a href=\"(http://www.kanachu.co.jp/dia/diagram/search.+?)\">";
 		pat=Pattern.compile(regex, Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		mat = pat.matcher(html);
		if(mat.find()){
			text = mat.group(1);
			mEmptyTextHref = text;
		}

		//■停留所名取得
		String stopName = "";
		ItemStatus dataitem = null;
 		regex = "<title>(.+?)～.+?接近情報検索結果 | 接近情報検索 | 神奈中バスロケ</title>";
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
			// All rows found in col01 write into the same item, so the last row's values win.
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
				navi	= MyUtil.scrapeHTML(string2);
				keiyu	= MyUtil.scrapeHTML(string3);
				kudrive	= MyUtil.scrapeHTML(string4);
				if(kudrive==null) kudrive = "";
				//車両区分
				if(keitou.contains("★")){
					//ワンステップバス
					kudrive = "ワンステップバス:" + kudrive;
					keitou = keitou.replace("★", "");	//★削除
				}else if(keitou.contains("※")){
					//ノンステップバス
					kudrive = "ノンステップバス:" + kudrive;
					keitou = keitou.replace("※", "");	//※削除
				}else if(keitou.contains("Ｌ")){
					//リフト付きバス
					kudrive = "リフト付きバス:" + kudrive;
					keitou = keitou.replace("Ｌ", "");	//Ｌ削除
				}else if(keitou.contains("Ｔ")){
					//ツインライナー
					kudrive = "TwinLiner:" + kudrive;
					keitou = keitou.replace("Ｔ", "");	//Ｔ削除
				}else if(!kudrive.equals("")){
					//車両番号
					kudrive = "車両番号:" + kudrive;
				}
				dataitem.setIkisaki(navi);	//行き先
				dataitem.setKeitou(keitou);	//系統
				// The via text is appended only when it is not empty.
				dataitem.setSyaryou(kudrive + ((keiyu==null || keiyu.equals(""))?"":"経由:" + keiyu));	//車両
			}
			//<p class="text01">から現在時刻と状況
			regex = "<p class=\"text01\">.+?([0-9:]+).+?</p>.+?<div class=\"frameBox03\">(.+?)<div class=\"wrap\">";
			pattern = Pattern.compile(regex, Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
			Matcher matTime = pattern.matcher(string12);
			while(matTime.find()){
				text = matTime.group(1);
				hoshok	= MyUtil.scrapeHTML(matTime.group(2));
				//停留所の名前を削除
				if(!stopName.equals("")){
					// Removes only the first "<stop name>に" from the status.
					hoshok = hoshok.replaceFirst(stopName + "に","");
				}
				dataitem.setJoukyou(
						hoshok.replace("この便は、正確な","\nこの便は、正確な")
						.replace("運行中","\n運行中"));
				// Only the first block's time is kept. Every later block computes its countdown
				// against it.
				if(presentHour==null){	//現在時刻は最初の１つだけ取得
					presentHour = text + "現在";
				}
			}

			//出発停留所、登場予想時刻
			regex = "<div class=\"inner\">.+?"+
				"<span class=\"place\">(.+?)</span>";
			pattern = Pattern.compile(regex, Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
			Matcher matPlace = pattern.matcher(string12);
			while(matPlace.find()){
				dataitem.setJikoku(MyUtil.scrapeHTML(matPlace.group(1)));		//時刻
			}

			//<div class="placeArea01 departure"(出発可・発着予定)  span class="place" or "notes"
			regex = "<div class=\"inner\">.+?"+
				"<span class=\"(.+?)\">(.+?)</span>";
			pattern = Pattern.compile(regex, Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
			Matcher matSpan = pattern.matcher(string13);
			{
				//現在時刻
				String currentTime = (presentHour!=null)?presentHour.replace("現在", ""):"";
				// Only the first span of the departure area is read. A "place" span replaces the
				// time set from col02 above.
				if(matSpan.find()){	//1つだけ
					String spanclass = matSpan.group(1);
					String spantext = MyUtil.scrapeHTML(matSpan.group(2));
					if(spanclass.compareTo("place")==0){
						String iki = spantext;
						dataitem.setJikoku(iki);
						//差分利用
						String joukyou = dataitem.getJoukyou();
						// Keeps the text between the first "を" and "発予定". For example,
						// "…を12:30発予定…" leaves "12:30". Any other shape makes diffTime return "",
						// and the status is left as it was.
						String kakuninjikoku = joukyou.replaceFirst("^.+?を","").replaceFirst("発予定.*?$","");	//停留所以外の組み立て
						String difftime = diffTime(currentTime,kakuninjikoku);
						if(!difftime.equals("") && joukyou.contains("発予定")){
							//停留所の名前を削除
							if(!stopName.equals("")){
								joukyou = joukyou.replaceFirst(stopName + "を","");	//停留所削除
							}
							//「発予定予定通り」を「発予定\n予定通り」
							joukyou = joukyou.replace("発予定予定通り","発予定\n予定通り");
							String newjyoukyou = "あと" + difftime + "分です。";
							// A difference of 0 or 1 minute is shown as "まもなくです。". A negative one
							// leaves the status without a countdown.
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
					if(!stopName.equals("")){
						if(joukyou.startsWith(stopName)){
							String kakuninjikoku = joukyou.replaceFirst(stopName + "を","").replaceFirst("発予定.*?$","");
							String difftime = diffTime(currentTime,kakuninjikoku);	//停留所以外の組み立て
							//停留所の名前を削除
							joukyou = joukyou.replaceFirst(stopName + "を","").replace("発予定予定通り","発予定\n予定通り");

							if(!difftime.equals("") && joukyou.contains("発予定")){
								String newjyoukyou = "あと" + difftime + "分です。";
								// Unlike the other branches, a negative difference here is also
								// shown as "まもなくです。".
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
			// Every item gets the same stop link, taken from the first search link on the page, or
			// "" if there was none.
			dataitem.setHref(mEmptyTextHref);	//停留所HREF
			mAdapter.add(dataitem);
		}	//while
		presentTime = (presentHour!=null)?presentHour:"";// 現在時刻部分 12:22現在
		// With no rows, the empty-list text comes from the system-stop notice first, then the
		// whole body text, then the default message.
		if(mAdapter.getCount()==0){	//データが取得できなかった場合、HTMLからメッセージを取得してみる
			Pattern pat1 = Pattern.compile("<div id=\"contents\">.+?(システム停止中.+?)<!-- /contents --></div>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
			Matcher mat1 = pat1.matcher(html);
			Pattern pat2 = Pattern.compile("<body.+>(.+?)</body>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
			Matcher mat2 = pat2.matcher(html);

			if(mat1.find()){
				String nofound = MyUtil.scrapeHTML2(mat1.group(1));
				mEmptyText = nofound;
			}else if(mat2.find()){
				String nofound = MyUtil.scrapeHTML2(mat2.group(1));
				mEmptyText = nofound;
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
		String text,regex,hoshok;
		Pattern pat;
		Pattern pattern;
		Matcher mat;
		
		//■リンク先取得
		String link = "";
		regex = "<span class=\"defolt-linkT\"><A.+?HREF=\"(.+?)\"";
 		pat=Pattern.compile(regex, Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		mat = pat.matcher(html);
		// The last matching link on the page is the one kept.
		while(mat.find()){
			text = mat.group(1);
			link = text;
		}

		//■現在時刻を取得
		Pattern pat_enc = Pattern.compile("<!--.+?-->", Pattern.DOTALL);
		Matcher mat_enc = pat_enc.matcher(html);
		String html_enc = mat_enc.replaceAll("");
		int start = html_enc.indexOf("<td align=\"left\"><span class=\"fontBK_m\">");
		if(start>-1){
			start += "<td align=\"left\"><span class=\"fontBK_m\">".length();
			int end = html_enc.indexOf('<',start);
			String sub = html_enc.substring(start,end);
			if(sub.contains("現在")){
				presentTime = html_enc.substring(start,end);
			}
		}
		// Reference comparison: true only while presentTime still holds its initial literal, that
		// is, when no "現在" cell was found.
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
			// Text made only of whitespace, including full-width spaces, counts as empty. The
			// message is then taken from the page script's msg variable.
			if(mEmptyText.replaceAll("[\\s　]*", "").equals("")){
				//運行終了や未取得は、下記の可能性
				Pattern pat3 = Pattern.compile("var msg = \"(.+?)\";", Pattern.DOTALL);
				Matcher mat3 = pat3.matcher(html);
				if(mat3.find()){
					mEmptyText = mat3.group(1);
				}
				
			}
			// On an error page the adapter is returned with no rows. presentTime then carries
			// "検索エラー" and mEmptyText the page's message.
			return mAdapter;
		}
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
				// Cells are read in a fixed order: time, predicted time, boarding place,
				// destination, vehicle, status. When trailing cells are missing, their fields stay
				// unset.
				if(mat2.find()){
					hoshok = mat2.group().replaceAll("<.+?>", "");
					item.setJikoku(hoshok);
					if(mat2.find()){
						hoshok = mat2.group().replaceAll("<.+?>", "");
						item.setYosoku(hoshok);
					}
					if(mat2.find()){
						hoshok = mat2.group().replaceAll("<.+?>", "");
						item.setNoriba("のりば"+hoshok);
					}
					if(mat2.find()){
						hoshok = mat2.group().replaceAll("<.+?>", "");
						item.setIkisaki(hoshok);
					}
					if(mat2.find()){
						hoshok = mat2.group().replace("&nbsp;", " ").replaceAll("<.+?>", "");
						item.setSyaryou(hoshok);
					}
					if(mat2.find()){
						hoshok = mat2.group().replaceAll("<.+?>", "");
						//「まもなく」「＊」以外は残り時間を付ける。
						if(!hoshok.contains("まもなく") && !hoshok.contains("＊")){
							// Reduces presentTime to digits and colons, e.g. "12:22現在" to "12:22",
							// before taking the difference to the predicted time.
							String jikokuM = Pattern.compile("[^0-9:]", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(presentTime).replaceAll("");
							hoshok = hoshok + "(あと" + diffTime(jikokuM,item.getYosoku()) + "分)";
						}
						item.setJoukyou(hoshok);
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
	 * Returns the minutes from "from" to "to" as text, or "" unless both hold only digits and
	 * colons with exactly one colon. Times before 3:00 count as the next day, so from 23:50 to
	 * 0:10 gives 1450 - 1430 = "20". The result is negative when "to" is earlier.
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
	 * Same as the two-argument form, but adds imr minutes to "to": from 12:00 to 12:10 with imr 5
	 * gives "15".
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
	 * Parses the table rows inside the single p.b1 block into mAdapter and sorts them. An error
	 * page only sets presentTime, mEmptyText and mEmptyTextHref.
	 */
	private StatusListAdapter parseHTML_KAWASAKI(String html) throws Exception{
		Pattern pattern;
		Matcher mat1;
		//■検索エラー
		if(html.contains("<h3 class=\"pole\">検索エラー</h3>")){
			presentTime = "検索エラー";
			mEmptyText = "";	//データがないときは表示しない
			// mEmptyText stays "" unless the page says all of today's runs have ended.
			if(html.contains("本日の運行は全て終了しました。")){
				mEmptyText = "本日の運行は全て終了しました。\n\n\n\n\n";
			}
			//■リンク先取得
			String link = "";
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
		mat1 = pattern.matcher(html);
		if(mat1.find()){
			String allHTML = mat1.group();
			String string1 = mat1.group(1);	//現在時刻
			String string2 = mat1.group(2);	//停留所名
			if(string1!=null){
				//改行及び行頭行末の空白削除、nbsp;を空白に置換
				presentTime = Pattern.compile("\n", Pattern.DOTALL).matcher(string1).replaceAll("")
						.replaceAll("^[\\s　]*", "")
						.replaceAll("[\\s　]*$", "")
						.replaceAll("&nbsp;", " ");
			}
			//各行の列を取得
			pattern = Pattern.compile("<tr bgcolor=.+?<td.*?>(.+?)/td>.*?<td.*?>(.+?)</td>.*?<td>(.*?)</td>.*?<td.*?>(.*?)</td>.*?<td.*?>(.*?)</td>.*?<td.*?>(.*?)</td>.*?<td.*?>(.*?)</td>.*?<td.*?>(.*?)</td>.*?<td.*?>(.*?)</td>.*?</tr>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
			Matcher mat2 = pattern.matcher(allHTML);
			while(mat2.find()){
				String one = mat2.group();
				String to_ = mat2.group(1);
				String todosa = mat2.group(2);
				String yosoku = mat2.group(3);
				String nori = mat2.group(4);
				String kei = mat2.group(5);
				String west = mat2.group(6);
				String bus = mat2.group(7);
				String sharyou = mat2.group(8);
				String joukyou = mat2.group(9);
				if(to_==null) to_="";
				if(todosa==null) todosa="";
				if(yosoku==null) yosoku="";
				// Full-width colons are turned into ASCII ones so the time reads like the other
				// sources.
				yosoku = yosoku.replaceAll("：", ":");
				if(nori==null) nori="";
				if(kei==null) kei="";
				if(west==null) west="";
				if(bus==null) bus="";
				if(sharyou==null) sharyou="";
				if(joukyou==null) joukyou="";

				ItemStatus item = new ItemStatus();
				item.setJikoku(todosa);
				item.setYosoku(yosoku);
				item.setNoriba(nori);
				item.setKeitou(kei);
				item.setIkisaki(west);
				item.setSyaryou(sharyou);
				item.setJoukyou(joukyou);
				
				// href String
				String tourl  = "";
				pattern = Pattern.compile("DspNewTimeTable\\('(.+?)', '(.+?)','(.+?)','(.+?)'\\)", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
				Matcher mat3 = pattern.matcher(to_);
				// The last call found in the cell gives the link, which stays "" when there is
				// none.
				while(mat3.find()){
					String temparr1 = mat3.group(1);
					String temparr2 = mat3.group(2);
					String temparr3 = mat3.group(3);
					String temparr4 = mat3.group(4);

					String Urltime  = "";
					// The stop name and platform are encoded in the page's Shift_JIS. If encoding
					// fails, the platform becomes "". The stop name also stays "" if its own
					// encoding was the step that failed.
					try {
						Urltime = URLEncoder.encode(string2, PAGE_ENCODING);
						temparr4 = URLEncoder.encode(temparr4, PAGE_ENCODING);
					} catch (Exception e) {
						temparr4 = "";
					}

					tourl  = mBaseURL + "StopDetailList_New_Cur.asp?" +
							"styleFlg=pole"+
							"&StopCode=" +temparr1+
							"&PoleNo=" + temparr2+
							"&StopName=" +Urltime+
							"&SPCode=" +temparr3+
							"&PFNo=" +temparr4;
				}
				item.setHref(tourl);	//停留所HREF
				mAdapter.add(item);
			}
		}
		
		mAdapter.sort(new compareYosoku());
		int count = mAdapter.getCount();
		return mAdapter;
	}
}
