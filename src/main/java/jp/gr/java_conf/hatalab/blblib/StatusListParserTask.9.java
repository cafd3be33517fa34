package jp.gr.java_conf.hatalab.blblib;

import android.os.AsyncTask;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns a bus-location result page into rows of a StatusListAdapter. Besides the rows, the parse
 * methods leave the current time, the stop name, and an empty-list message with its link in
 * fields.
 */
public class StatusListParserTask extends AsyncTask<String, Integer, StatusListAdapter>{
	
    private StatusListAdapter mAdapter;

	private String mTargetURL;
	private String presentTime = "";
	private String busStopName = "";
	private String mEmptyText = "";
	private String mEmptyTextHref = "";
	
	
    /**
     * Parses one result page into mAdapter and leaves presentTime, busStopName, mEmptyText and
     * mEmptyTextHref as side results. Every path returns mAdapter, and a malformed link makes it
     * throw.
     */
    private StatusListAdapter parseHTML_KEIO_NAVITIME(String html) throws Exception {
    	
        String replaceRegex ;
        Pattern replacePattern ;
        String replacedHTML = html;
        
        // #main要素まで出来るだけ削除
        replaceRegex = "^.+?<div id=\"main\">";
        // Strip order matters. Each ^-anchored pattern removes text up to the first occurrence in
        // what is left, so divSearch is searched only after main. Without DOTALL the lazy gap
        // could not cross line breaks and nothing would be removed.
        replacePattern = Pattern.compile(replaceRegex, Pattern.DOTALL);
        replacedHTML = replacePattern.matcher(replacedHTML).replaceAll("");
        
        // #transfer-sub-page要素から後ろは除去しておく
        replaceRegex = "<div id=\"transfer-sub-page\".+?$";
        // With DOTALL and no MULTILINE, $ is the end of input, so this drops everything from the
        // first such div onward. If the div is absent, the text is unchanged.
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
        // Two page layouts are accepted: the summary list, or the courseInfo block up to the
        // attention div. If neither is present, the method returns the adapter unchanged with the
        // error texts set.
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
        	
        	// Speech-only spans are removed first because the generic tag strip that follows would
        	// drop their tags but keep their text in the name and time.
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
    	// In Java, \s does not match the full-width space U+3000 by default, so every trim here
    	// lists it explicitly.
    	busStopName  = busStopName.replaceAll("^[\\s　]*", "");
    	busStopName  = busStopName.replaceAll("[\\s　]*$", "");
    	
    	presentTime  = presentTime.replaceAll("^[\\s　]*", "");
    	presentTime  = presentTime.replaceAll("[\\s　]*$", "");
    	// The field is written only after both the stop name and the time were found. The early
    	// error returns overwrite presentTime but leave the field's previous stop name in place.
    	this.busStopName = busStopName;
        
        String rMessage = "";
        // This message is used only when the page has no resultList.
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
            
            // Group 1 is the courseName div's content (the route) and group 2 is the next div's
            // content (the destination). Without a courseName div both stay empty.
            Pattern dcPattern = Pattern.compile("<div class=\"courseName\".*?>(.*?)</div>.*?<div.*?>(.*?)</div>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            
            Pattern orvPaPattern = Pattern.compile("<div class=\"orvPane\">(.*?)<div class=\"dnvPane\">", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            Pattern ktimePattern = Pattern.compile("到着予定:(.+?)</div>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            Pattern ptimePattern = Pattern.compile("計画時刻:(.+?)</div>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            // Skips the element whose class ends in "redictionTime" and the div after it, then
            // captures the contents of the next div as the status text.
            Pattern rtimePattern = Pattern.compile("redictionTime\">.*?</div>.*?<div.*?>.*?</div>.*?<div.*?>(.*?)</div>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            Pattern syosaiPattern = Pattern.compile("<span class=\"smallText\">(.+?)</span>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            Pattern nonStepBusPattern = Pattern.compile("<img src=\".+?/bus_nonstep.png\"", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            
            // The lazy gap can run past earlier anchors, so the first link whose href is absolute
            // http or starts with one of these three paths is taken. Other relative links are
            // never used.
            Pattern linkAreaPattern = Pattern.compile("<div class=\"linkArea.*?>.*?<a href=\"(http.+?|/bus-navi/.+?|/5931bus/.+?|/keiseibus/.+?)\".*?>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            // Example: "発車まで: 約5分" gives machi "5" and the status "あと5分で発車します". The colon here is
            // ASCII, so a full-width colon does not match.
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
                	Matcher iPaMatcher = iPanePattern.matcher(item);
                    if(iPaMatcher.find()) {
                    	String infoText = iPaMatcher.group(1);
                    	infoText = infoText.replaceAll("<span class=\"speech-only\">.+?</span>", "");
                    	infoText = infoText.replaceAll("<.+?>", "");
                    	infoText = infoText.replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", "");
                    	joukyou = infoText;
                    	// A single space, not an empty string, keeps this item out of the
                    	// plain-text branch below, which fires only when ktime is empty. Info-only
                    	// items therefore still become normal rows, with the info text as their
                    	// status.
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
            		// The smallText span is only a fallback and never overrides a status found
            		// earlier.
            		if(joukyou.equals("")) {
            			joukyou = syosaiText;
            		}
            	}
            	// An empty status becomes one space so later code never sees "". In the second
            	// parser this exact " " is what selects the plain-text row.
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
                	// Attribute values arrive HTML-escaped. They must be unescaped before URL
                	// parsing so that query separators come out as "&".
                	href = href.replaceAll("&amp;", "&");
                	
                	if(href.startsWith("http")) {
                		// A malformed absolute href throws here, which aborts the whole parse, not
                		// just this item.
                		href = new URL(href).toString();
                	} else {
                		URL url = new URL(mTargetURL);
    					URL relativeURL = new URL(url, href);
    					href = relativeURL.toString();
                	}
            	}

	            // 予測時刻が無い場合はテキストとして表示
	            if(ktime.equals("")) {
	            	// Items with neither an arrival pane nor an info pane are shown as their whole
	            	// text, with full-width brackets converted and line breaks after each comma
	            	// and before "は30分以内に". The row is type 1 and has no link.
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
	            	item2.setType(1);
	            	mAdapter.add(item2);
	            } else{
	                ItemStatus item2 = new ItemStatus();
	                // Planned time goes to Jikoku and predicted arrival to Yosoku.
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
        	// Sorting runs once, after every item, including plain-text rows, has been added.
        	mAdapter.sort(new compareKeioJoukyo());
        	// A resultList that is present but yields no rows still gets an empty-list message and
        	// a link to the source page.
        	if (mAdapter.getCount() == 0) {
        		mEmptyTextHref	= mTargetURL;
        		mEmptyText		= "情報を取得できませんでした。";
        	} 
        } else {
        	// Without a resultList, the page's own box-center message wins. Otherwise the phrase
        	// "バスロケ情報はありません。" separates "no service info" from a generic failure.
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
     * Page trimming, summary and fallback handling are the same as in the method above. Only the
     * per-item extraction differs: the info area up to locationDataArea supplies the on-time value
     * and the minutes-to-arrival and delay texts.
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
            	String ptime	= "";
            	Matcher iPaMatcher = iPanePattern.matcher(item);
                if(iPaMatcher.find()) {
                	String infoArea = iPaMatcher.group(1);
                	Matcher infoMatcher = ktimePattern.matcher(infoArea);
                	if(infoMatcher.find()) {
                		ktime = infoMatcher.group(1);
                		ktime = MyUtil.convertTimeFormat(ktime.replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", ""));
                	}
                	Matcher infoMatcher2 = fromPattern.matcher(infoArea);
                	// The minutes-to-arrival and delay texts are joined with no separator. Either
                	// may be missing, and the result becomes the status text.
                	ptime = infoMatcher2.find() ? MyUtil.scrapeHTMLtype3(infoMatcher2.group(1)) : "";
                	
                	Matcher infoMatcher3 = delayPattern.matcher(infoArea);
                	ptime += infoMatcher3.find() ? MyUtil.scrapeHTMLtype3(infoMatcher3.group(1)) : "";
                }
            	
            	ktime 			= (ktime == null	) ? "" : ktime;
            	ptime 			= (ptime == null	) ? "" : ptime;
            	String joukyou 	= ptime;
            	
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
	            	item2.setType(1);
	            	mAdapter.add(item2);
	            } else{
	                ItemStatus item2 = new ItemStatus();
	                // The on-time value is the only time this page gives, so it fills Jikoku and
	                // Yosoku stays empty.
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

}
