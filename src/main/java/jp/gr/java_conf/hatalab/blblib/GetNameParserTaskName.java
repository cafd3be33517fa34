/*
 * Loads a list of bus stops for a base URL off the UI thread and fills the adapter that the
 * activity passed in with ItemLink entries, each a label and a relative URL for the next request.
 * Which host substring the URL contains decides three things: the page encoding, whether the page
 * is fetched by POST or GET (or not at all), and which parser reads it. onPreExecute shows a
 * progress dialog on the UI thread, doInBackground fetches and parses, and onPostExecute dismisses
 * the dialog and either reports the error or hands the adapter to the activity. The fields
 * PAGE_ENCODING, mURLPramas1 and mEmptyText are written in the background and read later by the
 * parsers and by onPostExecute. The parsers add to the shared mAdapter rather than building a new
 * one, so any entries it already held stay in the list.
 */
package jp.gr.java_conf.hatalab.blblib;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The three type arguments are the URL strings given to execute, an unused progress type, and the
 * filled adapter returned to onPostExecute (null when loading failed).
 */
public class GetNameParserTaskName extends  AsyncTask<String, Integer, LinkListAdapter>{

	/**
	 * Starts as Shift_JIS and is switched to UTF-8 only when the base URL matches one of the
	 * listed hosts. The same value decodes the fetched page and percent-encodes station names in
	 * the parsers, so both steps use one charset.
	 */
	private String  PAGE_ENCODING = "Shift_JIS";

	/**
	 * Used as the dialog context, to check whether the screen is finishing, and as the receiver of
	 * the result.
	 */
	private GetNameActivity mActivity = null;
	/**
	 * The adapter that every parser appends to and returns; it is never cleared here.
	 */
	private LinkListAdapter mAdapter = null;

    private String  mBaseURL;
    /**
     * Second execute argument, holding the request parameters that follow the base URL; it stays
     * "" when only one argument is given.
     */
    private String  mURLPramas1 = "";
    /**
     * Set in the background catch block and read in onPostExecute to pick between the error dialog
     * and showing the list.
     */
    private boolean errorOccured  = false;
    /**
     * The exception's toString(), appended to the error dialog text.
     */
    private String  errorMessage;
    /**
     * Text for the activity's empty-list view. Parsers set it when they find nothing or cannot
     * parse; if it stays "", the activity keeps its current empty text.
     */
    private String  mEmptyText = "";

    /**
     * Created in onPreExecute; onPostExecute dismisses it without a null check, so it must exist
     * before the task finishes.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Constructor
     **/
    public GetNameParserTaskName(GetNameActivity activity, LinkListAdapter adapter) {
        super();
        // The adapter is kept as given, so the parsers add to it and whatever it already holds
        // stays.
        mActivity = activity;
        mAdapter = adapter;
    }


	/**
	 * Runs on the UI thread before doInBackground, so the dialog is visible for the whole fetch.
	 */
	@Override
	protected void onPreExecute() {
		mProgressDialog = new ProgressDialog(mActivity);
		mProgressDialog.setMessage("Now Loading...");
		mProgressDialog.show();
		// Clears the error flag before the background step runs.
		errorOccured  = false;
	}


	/**
	 * params[0] is the base URL and params[1] the extra parameters; the fetch below concatenates
	 * them. The order is encoding, then fetch, then parse, because both the fetch and the parsers
	 * read PAGE_ENCODING. Any exception is caught, recorded for onPostExecute, and turns the
	 * result into null.
	 */
	@Override
	protected LinkListAdapter doInBackground(String... params) {
        // mBaseURL is matched by substring in every later branch and prefixed to URLs built by the
        // paging parser.
        mBaseURL = params[0];
        // Kept in a field because parseHTML_SOTETSU and parseHTML_YOKOHAMA read it again.
        if( params.length > 1 ){ mURLPramas1 = params[1]; }
        try{
        	// page encoding
        	if(mBaseURL.contains("https://sotetsu-bus.bus-navigation.jp/wgsys/wgp/") ||
        	   mBaseURL.contains("https://tokyu.bus-location.jp/blsys/")
        	  ){
        		// Every branch of this chain sets the same value; a URL that matches none of them
        		// keeps the Shift_JIS default.
        		PAGE_ENCODING = "UTF-8";
        	}else if(mBaseURL.contains("https://toyo-bus.bus-navigation.jp/wgsys/wgp/")){
        		PAGE_ENCODING = "UTF-8";
        	}else if(mBaseURL.contains("https://yamakobus.bus-navigation.jp/wgsys/wgp/")){
        		PAGE_ENCODING = "UTF-8";
        	}else if(mBaseURL.contains("https://tokyu.bus-location.jp/blsys/")){
        		PAGE_ENCODING = "UTF-8";
        	}else if(mBaseURL.contains("https://kominato-bus.bus-navigation.jp/wgsys/wgp/")){
        		PAGE_ENCODING = "UTF-8";
        	}else if(mBaseURL.contains("https://city-hachinohe.bus-navigation.jp/wgsys/wgp/")){
        		PAGE_ENCODING = "UTF-8";
        	}else if(mBaseURL.contains("https://transitbus.bus-navigation.jp/wgsys/wgp/")){
                PAGE_ENCODING = "UTF-8";
            }else if(mBaseURL.contains("https://www.dokobasu.kotsu.city.sendai.jp/wgsys/wgp/")){
                PAGE_ENCODING = "UTF-8";
            }else if(mBaseURL.contains("https://enoden-bus.bus-navigation.jp/wgsys/wgp/")){
	           PAGE_ENCODING = "UTF-8";
	        }else if(mBaseURL.contains("https://seibu.bus-navigation.jp/wgsys/wgp/")){
	           PAGE_ENCODING = "UTF-8";
	        }else if(mBaseURL.contains("https://kantobus.bus-navigation.jp/wgsys/wgp/")){
	           PAGE_ENCODING = "UTF-8";
	        }else if(mBaseURL.contains("http://bus-vision.jp/skbus/view/pc/")){
	           PAGE_ENCODING = "UTF-8";
	        }else if(mBaseURL.contains("http://bus-vision.jp/tachikawabus/view/pc/")){
	           PAGE_ENCODING = "UTF-8";
	        }else if(mBaseURL.contains("http://navi.hamabus.city.yokohama.lg.jp")){
	           PAGE_ENCODING = "UTF-8";
	        }else if(mBaseURL.contains("https://izuhakone.bus-navigation.jp/wgsys/wgp/")){
	           PAGE_ENCODING = "UTF-8";
	        }else if(mBaseURL.contains("https://aizubus.bus-navigation.jp/wgsys/wgp/")){
	           PAGE_ENCODING = "UTF-8";
	        }else if(mBaseURL.contains("https://hakobus.bus-navigation.jp/wgsys/wgp/")){
		       PAGE_ENCODING = "UTF-8";
	        }else if(mBaseURL.contains("https://kanto-bus.bus-navigation.jp/wgsys/wgp/")){
			   PAGE_ENCODING = "UTF-8";
	        }else if(mBaseURL.contains("https://rinkobus.bus-navigation.jp/wgsys/wgp/")){
			   PAGE_ENCODING = "UTF-8";
	        }else if(mBaseURL.contains("https://kcbn.bus-navigation.jp/wgsys/wgp/")){
			   PAGE_ENCODING = "UTF-8";
	        }else if(mBaseURL.contains("https://odakyu.bus-navigation.jp/wgsys/wgp/")){
			   PAGE_ENCODING = "UTF-8";
	        }

	        // get html
        	String html = "";
        	// These hosts are requested with MyUtil.postURL on the concatenated URL; all others
        	// either take the GET branch or skip the fetch.
        	if(mBaseURL.contains("https://sotetsu-bus.bus-navigation.jp/wgsys/wgp/") ||
        	   mBaseURL.contains("https://kominato-bus.bus-navigation.jp/wgsys/wgp/") ||
        	   mBaseURL.contains("https://city-hachinohe.bus-navigation.jp/wgsys/wgp/") ||
        	   mBaseURL.contains("https://yamakobus.bus-navigation.jp/wgsys/wgp/") ||
        	   mBaseURL.contains("https://toyo-bus.bus-navigation.jp/wgsys/wgp/") ||
        	   mBaseURL.contains("https://transitbus.bus-navigation.jp/wgsys/wgp/") ||
        	   mBaseURL.contains("https://www.dokobasu.kotsu.city.sendai.jp/wgsys/wgp/") ||
        	   mBaseURL.contains("https://enoden-bus.bus-navigation.jp/wgsys/wgp/") ||
        	   mBaseURL.contains("https://seibu.bus-navigation.jp/wgsys/wgp/") ||
        	   mBaseURL.contains("https://kantobus.bus-navigation.jp/wgsys/wgp/") ||
        	   mBaseURL.contains("http://bus-vision.jp/skbus/view/pc/") ||
        	   mBaseURL.contains("http://bus-vision.jp/tachikawabus/view/pc/") ||
        	   mBaseURL.contains("https://izuhakone.bus-navigation.jp/wgsys/wgp/") ||
        	   mBaseURL.contains("https://aizubus.bus-navigation.jp/wgsys/wgp/") ||
        	   mBaseURL.contains("https://hakobus.bus-navigation.jp/wgsys/wgp/") ||
        	   mBaseURL.contains("https://kanto-bus.bus-navigation.jp/wgsys/wgp/") ||
        	   mBaseURL.contains("https://rinkobus.bus-navigation.jp/wgsys/wgp/") ||
        	   mBaseURL.contains("https://kcbn.bus-navigation.jp/wgsys/wgp/") ||
        	   mBaseURL.contains("https://odakyu.bus-navigation.jp/wgsys/wgp/")
        	  ){
        		// POST
        	    html = MyUtil.postURL(params[0]+params[1], PAGE_ENCODING);
        	}else{
        		// For this host the page text stays empty, because parseHTML_YOKOHAMA fetches its
        		// own JSON pages from mBaseURL and mURLPramas1.
        		if(mBaseURL.contains("http://navi.hamabus.city.yokohama.lg.jp")){
        			html = "";
        		}else{
            		// GET
        			html = MyUtil.getURL((params[0]+params[1]), PAGE_ENCODING);
        		}
        	}

            // parse html
        	LinkListAdapter adapter = null;
        	// The first matching contains() test decides the parser. Most hosts share the
        	// JSON-style parseHTML_SOTETSU; the rest have their own formats.
        	if(mBaseURL.contains("https://seibu.bus-navigation.jp/wgsys/wgp/")){		// 西武バス
        		adapter = parseHTML_SOTETSU(html);
        	}else if(mBaseURL.contains("https://sotetsu-bus.bus-navigation.jp/wgsys/wgp/")){ // 相鉄バス
        		adapter = parseHTML_SOTETSU(html);
        	}else if(mBaseURL.contains("https://toyo-bus.bus-navigation.jp/wgsys/wgp/")){ // 東陽バス
        		adapter = parseHTML_SOTETSU(html);
        	}else if(mBaseURL.contains("https://yamakobus.bus-navigation.jp/wgsys/wgp/")){ // 山交バス
        		adapter = parseHTML_SOTETSU(html);
        	}else if(mBaseURL.contains("https://city-hachinohe.bus-navigation.jp/wgsys/wgp/")){ // 八戸市バス
        		adapter = parseHTML_SOTETSU(html);
        	}else if(mBaseURL.contains("https://kominato-bus.bus-navigation.jp/wgsys/wgp/")){ // 小湊バス
        		adapter = parseHTML_SOTETSU(html);
        	}else if(mBaseURL.contains("https://transitbus.bus-navigation.jp/wgsys/wgp/")){
        		adapter = parseHTML_SOTETSU(html);
            }else if(mBaseURL.contains("https://www.dokobasu.kotsu.city.sendai.jp/wgsys/wgp/")){ // 仙台市交通局
                adapter = parseHTML_SOTETSU(html);
        	}else if(mBaseURL.contains("https://enoden-bus.bus-navigation.jp/wgsys/wgp/")){ // 江ノ電バス
        		adapter = parseHTML_SOTETSU(html);
        	}else if(mBaseURL.contains("https://kantobus.bus-navigation.jp/wgsys/wgp/")){
        		adapter = parseHTML_SOTETSU(html);
            }else if(mBaseURL.contains("https://kanto-bus.bus-navigation.jp/wgsys/wgp/")){ // 関東バス
                adapter = parseHTML_SOTETSU(html);
        	}else if(mBaseURL.contains("https://odakyu.bus-navigation.jp/wgsys/wgp/")){ // おだきゅうバス
        		adapter = parseHTML_SOTETSU(html);
        	}else if(mBaseURL.contains("http://www.kokusaibus.com/blsys/")){			// 国際興業バス
        		adapter = parseHTML_KOKUSAI(html);
        	}else if(mBaseURL.contains("https://kcbn.bus-navigation.jp/wgsys/wgp/")){
        		adapter = parseHTML_SOTETSU(html);
        	}else if(mBaseURL.contains("https://rinkobus.bus-navigation.jp/wgsys/wgp/")){ // 川崎臨港バス
        		adapter = parseHTML_SOTETSU(html);
        	}else if(mBaseURL.contains("http://www.ntbloc.com/blsys/")){			// 西東京バス
        		adapter = parseHTML_NISHITOKYO(html);
            }else if(mBaseURL.contains("https://tokyu.bus-location.jp/blsys/")){	// 東急バス
        		adapter = parseHTML_TOKYU(html);
        	}else if(mBaseURL.contains("http://www.busloca-oita.com/blsys/")){
        		adapter = parseHTML_OITA(html);
        	}else if(mBaseURL.contains("http://bus-vision.jp/skbus/view/pc/")){
        		adapter = parseHTML_BusVision(html);
        	}else if(mBaseURL.contains("http://bus-vision.jp/tachikawabus/view/pc/")){
                adapter = parseHTML_BusVision(html);
        	}else if(mBaseURL.contains("http://navi.hamabus.city.yokohama.lg.jp")){ // 横浜市
        		adapter = parseHTML_YOKOHAMA(html);
        	}else if(mBaseURL.contains("https://izuhakone.bus-navigation.jp/wgsys/wgp/")){ // 伊豆箱根
            	adapter = parseHTML_SOTETSU(html);
            }else if(mBaseURL.contains("https://aizubus.bus-navigation.jp/wgsys/wgp/")){ // 会津バス
            	adapter = parseHTML_SOTETSU(html);
            }else if(mBaseURL.contains("https://hakobus.bus-navigation.jp/wgsys/wgp/")){ // 函館バス
                adapter = parseHTML_SOTETSU(html);
            }else{
        		// Fallback for any URL that matches no listed host: it scans the anchor tags for
        		// JS_SelectBusStop calls.
        		adapter = parseHTML(html);
        	}

			// On success this is the same object as mAdapter, because every parser returns the
			// shared adapter.
			return adapter;

        } catch (Exception e){
        	e.printStackTrace();
        	errorOccured  = true;
        	// The text shown to the user is the exception's class name and message.
        	errorMessage = e.toString();
        }

        // Reached only after an exception; onPostExecute does not use this null because
        // errorOccured is already set.
        return null;
	}


	/**
	 * Runs on the UI thread after the background step. The dialog is closed first, in both
	 * branches.
	 */
	@Override
	protected void onPostExecute(LinkListAdapter result){
		mProgressDialog.dismiss();

		if(errorOccured ){
			// Skips the dialog when the activity is finishing, because a dialog cannot be shown on
			// a closing window.
			if( !mActivity.isFinishing() ){
				// A fixed Japanese message followed by the exception text.
				MyUtil.showDialog("情報を取得できませんでした。\n"+errorMessage,mActivity);
			}
		}else{
			// Compares references, so this branch runs only when a parser assigned one of its own
			// message literals or an attention string.
			if(mEmptyText != ""){
				mActivity.setEmptyText(mEmptyText);
			}
			// Pushes the filled adapter to the list view, then switches the activity to its
			// name-list mode.
			mActivity.setListAdapter(result);
			mActivity.setType(GetNameActivity.TYPE_NAME);
		}

    }

	/**
	 * Each match of the anchor pattern that contains JS_SelectBusStop yields one item. Its label
	 * is the first quoted argument, and its URL carries the second quoted argument as StopKey.
	 * With onclick="JS_SelectBusStop('7Jab', '4IHB')" the label is 7Jab and StopKey is 4IHB.
	 */
	private LinkListAdapter parseHTML(String html) throws Exception{
		/*
		<a  href=# class="linkOnButton linkOnbutton4" onclick="JS_SelectBusStop('7Jab', '4IHB')" title="本厚木7">本厚木７</a>
		*/

        int idx1 = -1;
		int idx2 = -1;
		int idx3 = -1;
		int idx4 = -1;
		int idx5 = -1;
		int idx6 = -1;
		String wStr = "";

		String keyword = "JS_SelectBusStop";

		Pattern p1;
		Matcher m1;

        // This has no DOTALL and uses a reluctant .*?, so each match is one anchor on one line, and
        // the first JS_SelectBusStop call in it is used.
        p1 = Pattern.compile("<a .*?</a>", Pattern.CASE_INSENSITIVE);
	    m1 = p1.matcher(html);
	    while (m1.find()) {
	    	String str1 = m1.group();
	        idx1 = str1.indexOf(keyword);
	        if(idx1 != -1){
		        // The first indexOf finds the keyword, the next finds its '(' and idx1 moves one
		        // past it. idx2 is set to the ')' after the closing quote. For "('7Jab', '4IHB')",
		        // wStr becomes "'7Jab', '4IHB'".
		        idx1 = str1.indexOf('(',str1.indexOf(keyword+"(")+1); idx1 = idx1 + 1;
		        idx2 = str1.indexOf("')",idx1);   idx2 = idx2 +1;
		        // If indexOf returns -1, adding one gives idx1 0 and idx2 0, so this test rejects
		        // anchors where the bracket or the closing "')" is missing.
		        if(idx1 > 0 && idx2 > 1 && idx2 - idx1 > 0){
		        	wStr = str1.substring(idx1, idx2);
                    // Tracing wStr "'7Jab', '4IHB'": idx3 is 1 and idx4 is 5, so the name is
                    // "7Jab".
                    idx3 = wStr.indexOf("'"); idx3 = idx3 + 1;
                    idx4 = wStr.indexOf("'",idx3);
                    String name = wStr.substring(idx3, idx4);
                    String url = "";

                    // Continuing the trace, the next quote after index 6 is at 8, so idx5 is 9 and
                    // idx6 is 13, giving the stopKey "4IHB".
                    idx5 = wStr.indexOf("'",idx4+1); idx5 = idx5 + 1;
                    idx6 = wStr.indexOf("'",idx5);
                    String stopKey = wStr.substring(idx5, idx6);
                    // Two hosts get their own URL shape; one of them names the parameter DepStr
                    // and appends SeekMode=2.
                    if(this.mBaseURL.contains("https://seibu.bus-navigation.jp/wgsys/wgp/")){
                    	url = "DepArrSeekDest.asp?DspKind=1&StopKey="+stopKey+"&StopName="+URLEncoder.encode(name, PAGE_ENCODING );
                    }else if(this.mBaseURL.contains("https://kanto-bus.bus-navigation.jp/wgsys/wgp/")){
                    	url = "DepArrSeekDest.asp?DspKind=1&StopKey="+stopKey+"&DepStr="+URLEncoder.encode(name, PAGE_ENCODING )+"&SeekMode=2";
                    }else{
                    	url = "DepArrSeekDest.asp?DspKind=1&StopKey="+stopKey+"&StopName="+URLEncoder.encode(name, PAGE_ENCODING );
                    }
	                // The raw, unencoded name is the label, while the URL holds the
	                // percent-encoded form in PAGE_ENCODING.
	                ItemLink link = new ItemLink(name, url);
                    mAdapter.add(link);
		        }
	        }
	    }

		return mAdapter;
	}

	/**
	 * Takes stop names from selectStop('...') links and builds a navi URL from each. When no links
	 * are found, the cleaned text of the first font-m DIV becomes the empty-list message.
	 */
	private LinkListAdapter parseHTML_SEIBU(String html) throws Exception{
		// An empty page yields a fixed retry message and no items; the pattern matching below is
		// not attempted.
		if(html.length() == 0){
			mEmptyText = "データを取得できませんでした。\nしばらくしてからもう一度やり直してください。";
			return mAdapter;
		}
		Pattern p1;
		Matcher m1;

		// attention text
		String attention = "";
        // The cleanup order matters. Raw newlines are dropped first, so the only line breaks left
        // are those produced from <br>. Tags are then stripped, then &nbsp;, and finally ASCII and
        // full-width spaces are trimmed from both ends.
        p1 = Pattern.compile("<DIV class=\"font-m\">(.+?)</DIV>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        m1 = p1.matcher(html);
        if(m1.find()) {
        	String str1 = m1.group(1);
        	    p1 = Pattern.compile("\n", Pattern.DOTALL);
        	    m1 = p1.matcher(str1);
        	    str1 = m1.replaceAll("");
        	    p1 = Pattern.compile("<br>", Pattern.CASE_INSENSITIVE|Pattern.DOTALL);
        	    m1 = p1.matcher(str1);
        	    str1 = m1.replaceAll("\n");
        	    p1 = Pattern.compile("<.+?>", Pattern.DOTALL);
        	    m1 = p1.matcher(str1);
        	    str1 = m1.replaceAll("");
        	    p1 = Pattern.compile("&nbsp;", Pattern.DOTALL);
        	    m1 = p1.matcher(str1);
        	    // The trim patterns include the full-width space as well as \s, which does not
        	    // match it.
        	    str1 = m1.replaceAll(""); str1 = str1.replaceAll("^[\\s　]*","");str1 = str1.replaceAll("[\\s　]*$","");
        	attention = str1;
        }

		/*
		<li id="stopList_GN1" data-o='3' data-sKbn='01_1'><a onclick="selectStop('厚木モア・ウィング前')">厚木モア・ウィング前<input type="checkbox" id="GN1" name="GN1" onclick="onSelectedBusstop('GN1')" value="01_1"></a></li>
		*/
		p1 = Pattern.compile("onclick=\"selectStop\\('(.+?)'\\)\">(.+?)</a></li>", Pattern.CASE_INSENSITIVE);
        Matcher m2 = p1.matcher(html);
	    while (m2.find()) {
	        String str2 = m2.group();
	        String stopKey = m2.group(1);
	        String staName = m2.group(2);
	        // The URL is built from the link text, not from the selectStop argument.
	        String url = "navi?VID=ssp&EID=nt&UKD=1&FSN=0&DSN="+URLEncoder.encode(staName, PAGE_ENCODING);
            ItemLink link = new ItemLink(staName, url);
            mAdapter.add(link);
	    }

	    // The attention text is shown only when no stop was found; an empty attention string
	    // leaves the activity's empty text unchanged.
	    if(mAdapter.getCount() < 1){
	    	mEmptyText = attention;
	    }

	    return mAdapter;
	}

	/**
	 * Reads the first value attribute of each option line as a stop name and builds a loca URL
	 * with it. If no option gives a name, the cleaned popLead paragraph becomes the empty-list
	 * message.
	 */
	private LinkListAdapter parseHTML_ODAKYU(String html) throws Exception{

	    int idx1 = -1;
		int idx2 = -1;
		String wStr = "";
		String attention = "";
		String staName = "";
		String url = "";

		Pattern p1;
		Matcher m1;

		// 注意事項
		p1 = Pattern.compile("<p class=\"popLead fc000000\">(.+?)</div>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        m1 = p1.matcher(html);
        if(m1.find()) {
        	String str1 = m1.group(1);
        	    p1 = Pattern.compile("\n", Pattern.DOTALL);
        	    m1 = p1.matcher(str1);
        	    str1 = m1.replaceAll("");
        	    p1 = Pattern.compile("<br>", Pattern.CASE_INSENSITIVE|Pattern.DOTALL);
        	    m1 = p1.matcher(str1);
        	    str1 = m1.replaceAll("\n");
        	    p1 = Pattern.compile("<.+?>", Pattern.DOTALL);
        	    m1 = p1.matcher(str1);
        	    // Unlike the DIV variant, &nbsp; is kept, and tabs are removed only after
        	    // trimming, so the tabs inside the text are dropped too.
        	    str1 = m1.replaceAll(""); str1 = str1.replaceAll("^[\\s　]*","");str1 = str1.replaceAll("[\\s　]*$","");str1 = str1.replaceAll("\t","");
        	attention = str1;
        }

		/*
		<option value="">駅前</option>
		*/
		p1 = Pattern.compile("<option .*</option>", Pattern.CASE_INSENSITIVE);
	    m1 = p1.matcher(html);
	    while (m1.find()) {
	    	String str1 = m1.group();
	        if(str1.contains("value=")){
	        	// indexOf("value=\"") points at the 'v', and the next '"' after it is the opening
	        	// quote, so idx1 is the first character of the value. For value="" the gap idx2 -
	        	// idx1 is 0 and the option is skipped.
	        	idx1 = str1.indexOf('"',str1.indexOf("value=\"") + 1) + 1;
                idx2 = str1.indexOf('"',idx1);
		        if(idx1 > 0 && idx2 > 1 && idx2 - idx1 > 0){
		        	wStr = str1.substring(idx1, idx2);
		        	staName = wStr;
		        	wStr = URLEncoder.encode(wStr, PAGE_ENCODING );
		        	url = "loca?VID=ssp&EID=nt&ARK=9&DSN="+wStr;
	                ItemLink link = new ItemLink(staName, url);
                    mAdapter.add(link);
		        }
	        }
	    }

	    if(mAdapter.getCount() < 1){
	    	mEmptyText = attention;
	    }

		return mAdapter;
	}

	/*
	Reads the DSMK value from the page:
	function submitForm(){
	        	document.SubmitForm.DSMK.value = "...";
	*/
	private String parseHTML_ODAKYU_step2(String url) throws Exception{
	    String str;
	    String urlName = mBaseURL + url;
		URL url1 = new URL (urlName);
		String pageStr = new String("");
		InputStream is = url1.openConnection().getInputStream();

		BufferedReader bin = new BufferedReader(new InputStreamReader(is, PAGE_ENCODING));
		StringBuffer buf = new StringBuffer();
		// readLine strips line breaks, so they are added back to keep the page's line structure.
		while((str=bin.readLine())!=null){
			buf.append(str);
			buf.append("\n");
		}
		pageStr = buf.toString();

		int idx1 = -1;
		int idx2 = -1;

		String wKeyword = "document.SubmitForm.DSMK.value = \"";

    	// The keyword ends with a quote, so the first '"' found after its start is that quote, and
    	// idx1 is the first character of the assigned value.
    	idx1 = pageStr.indexOf('"',pageStr.indexOf(wKeyword) + 1) + 1;
        idx2 = pageStr.indexOf('"',idx1);
        if(idx1 > 0 && idx2 > 1 && idx2 - idx1 > 0){
        	wKeyword = pageStr.substring(idx1, idx2);
	    }else{
	    	wKeyword = "";
	    }

        return "loca?VID=lsp&EID=nt&DSMK="+wKeyword;
	}

	/**
	 * Same option scan as above: each option line with a non-empty value gives one stop, labelled
	 * with the value, and the value is also encoded into a navi URL as DSN.
	 */
	private LinkListAdapter parseHTML_KANTO(String html) throws Exception{
		//<option value="横須賀中央駅">横須賀中央駅
		Pattern p1;
		Matcher m1;

		p1 = Pattern.compile("<option .*</option>", Pattern.CASE_INSENSITIVE);
	    m1 = p1.matcher(html);
	    while (m1.find()) {
	    	String str1 = m1.group();
	        if(str1.contains("value=")){
		        int idx1 = str1.indexOf('"',str1.indexOf("value=\"") + 1) + 1;
                int idx2 = str1.indexOf('"',idx1);
		        if(idx1 > 0 && idx2 > 1 && idx2 - idx1 > 0){
		        	String staName = str1.substring(idx1, idx2);

                    String url = "navi?VID=ssp&EID=nt&FSN=1&DSN="+URLEncoder.encode(staName, PAGE_ENCODING );

                    ItemLink link = new ItemLink(staName, url);
                    mAdapter.add(link);
		        }
	        }
	    }
		return mAdapter;
	}

	/**
	 * Reads each "new KStopInfo(...);" call on a line and splits its arguments at commas. Only
	 * calls with exactly three parts are kept: the first, unquoted, becomes SC in the URL and the
	 * second is the label. For ("A1","Stop",x) that gives SC=A1 and the label Stop.
	 */
	private LinkListAdapter parseHTML_KANTO__(String html) throws Exception{
		Pattern p1;
		Matcher m1;
		  String str1;
		p1 = Pattern.compile("new KStopInfo(.*);", Pattern.CASE_INSENSITIVE);
	    m1 = p1.matcher(html);
	    while (m1.find()) {
	    	str1 = m1.group();
		        	// Takes the text between the first '(' and the last ')', because the greedy
		        	// pattern may run on to a later semicolon on the same line.
		        	str1 = str1.substring(str1.indexOf('(')+1,str1.lastIndexOf(')'));
		        	String[] str2 = str1.split(",");
		        	// A quoted name that contains a comma splits into more than three parts and is
		        	// skipped.
		        	if(str2.length == 3){
		        		str2[0] = str2[0].replaceAll("^\"", "");
		        		str2[0] = str2[0].replaceAll("\"$", "");
		        		str2[1] = str2[1].replaceAll("^\"", "");
		        		str2[1] = str2[1].replaceAll("\"$", "");
		        		String url = "navi?EID=tm&GD=0&SC="+str2[0];
                        ItemLink link = new ItemLink(str2[1], url);
                        mAdapter.add(link);
		        	}
	    }
		return mAdapter;
	}

	/**
	 * Each option element, which may span lines because of DOTALL, becomes one stop. Its tags are
	 * stripped, and the remaining text is both the label and the encoded DSN parameter.
	 */
	private LinkListAdapter parseHTML_KOKUSAI(String html) throws Exception{
		String pageStr = html;
		String wStr = "";

		Pattern p1;
		Matcher m1;

		/*
		<option value="">開校</option>
		*/
		p1 = Pattern.compile("<option value=.+?</option>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        m1 = p1.matcher(pageStr);
	    while (m1.find()) {
	    	String str1 = m1.group();
	        // The return value is discarded; the label comes from the tag-stripped text below.
	        MyUtil.getValueFromTag(str1, "value");
	        // Stripping every tag leaves only the option's visible text; an option with no text
	        // gives an empty label.
	        str1 = Pattern.compile("<.+?>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(str1).replaceAll("");
	        wStr = str1;
	        str1 = URLEncoder.encode(wStr, PAGE_ENCODING );
	        String url = "loca?VID=ssp&EID=nt&FSN=1&DSN="+str1;
            ItemLink link = new ItemLink(wStr, url);
            mAdapter.add(link);
	    }

		return mAdapter;
	}


	/**
	 * Needs two pages. First it fetches a fixed page synchronously with MyUtil.getHTTP to read the
	 * ID of the stop-list link. Then it turns each JS_SelectBusStop call in html into an item
	 * whose URL carries that ID and the second argument as DepKey.
	 */
	private LinkListAdapter parseHTML_KAWASAKI(String html) throws Exception{
		/*
		<td class="bus"><a href="depArr/DepArrInputStops.asp?ID=506">バスNavi</a></td>
		*/
		/*
        <a href=# class="linkOnButton linkOnbutton4"　id="01"  onclick="JS_SelectBusStop('1A', 'CJ')" title="上野毛駅">上野毛駅</a>
        */
		String pageStr = "";
		String urlStr  = "http://www.kcbn.jp/loca/";
		pageStr = MyUtil.getHTTP(urlStr);

		// 停留所リストURL
		String buttonURL = "";

		Pattern p1;
		Matcher m1;

        p1 = Pattern.compile("<a href=\"depArr/DepArrInputStops.asp\\?ID=(.+?)\">", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        m1 = p1.matcher(pageStr);
        if(m1.find()) {
        	buttonURL = m1.group(1);
        	if(buttonURL == null){ buttonURL = ""; }
        }
        // With no ID the method throws, so doInBackground shows the retry text through its error
        // dialog instead of building URLs with an empty ID.
        if(buttonURL.equals("")){
        	throw new Exception("\nしばらくしてからもう一度試してください。");
        }

		String name   = "";
		String depKey = "";
		String label  = "";
		String url    = "";
		// DOTALL with reluctant groups: group 1 becomes the label, group 2 the DepKey, and group
		// 3, the link text, is read but not used in the URL.
		p1 = Pattern.compile("onclick=\"JS_SelectBusStop\\('(.+?)', '(.+?)'\\)\">(.+?)</a>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        m1 = p1.matcher(html);
        while (m1.find()) {
        	String str1 = m1.group();
	        name    = m1.group(1);
	        depKey  = m1.group(2);
	        label   = m1.group(3);
	        if(name == null && depKey == null && label == null) continue;

	        url = "DepArrSeekDest.asp?ID="+buttonURL+"&KeyFlg=1&DepKey="+depKey;
	        ItemLink link = new ItemLink(name, url);
            mAdapter.add(link);
        }

		return mAdapter;
	}

	/**
	 * Takes each option with a quoted value. The option text, not the value, is both the label and
	 * the DSN, for example the text "大久保駅（新宿区）" rather than the value "大久保駅". If nothing matches,
	 * the text of the table marked summary="attention" becomes the empty-list message.
	 */
	private LinkListAdapter parseHTML_KEISEI(String html) throws Exception{
		//<table width="100%" cellpadding="0" cellspacing="0" border="0" summary="attention">
		Pattern p1;
		Matcher m1;
		String attention = "";

        p1 = Pattern.compile("<table.*?summary=\"attention\">(.+?)</table>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        m1 = p1.matcher(html);
        if(m1.find()) {
        	String str1 = m1.group(1);
        	    p1 = Pattern.compile("\n", Pattern.DOTALL);
        	    m1 = p1.matcher(str1);
        	    str1 = m1.replaceAll("");
        	    p1 = Pattern.compile("<br>", Pattern.CASE_INSENSITIVE|Pattern.DOTALL);
        	    m1 = p1.matcher(str1);
        	    str1 = m1.replaceAll("\n");
        	    p1 = Pattern.compile("<.+?>", Pattern.DOTALL);
        	    m1 = p1.matcher(str1);
        	    // This variant keeps &nbsp; in the attention text.
        	    str1 = m1.replaceAll("").replaceAll("^[\\s　]*","");str1 = str1.replaceAll("[\\s　]*$","");
        	attention = str1;
        }

		/*
		<select class="stopselect" id="typhead" name="o_station" onchange="getStopName()">
		<option value="大久保駅" class="big">大久保駅（新宿区）</option>
		*/
		p1 = Pattern.compile("<option value=\"(.+?)\">(.+?)</option>", Pattern.CASE_INSENSITIVE);
        Matcher m2 = p1.matcher(html);
	    while (m2.find()) {
	        String str2 = m2.group();
	        String value   = m2.group(1);
	        String staName = m2.group(2);
            String url = "loca?VID=ssp&EID=nt&FSN=1&SAR=0&DSN="+URLEncoder.encode(staName, PAGE_ENCODING);

            ItemLink link = new ItemLink(staName, url);
            mAdapter.add(link);
	    }

	    if(mAdapter.getCount() < 1){
	    	mEmptyText = attention;
	    }
		return mAdapter;
	}

	/**
	 * Same extraction as the DIV-attention selectStop parser, but each stop leads to a loca URL
	 * instead of navi, without the UKD parameter.
	 */
	private LinkListAdapter parseHTML_RINKO(String html) throws Exception{
		// An empty page gets the fixed retry message and returns before any pattern is compiled.
		if(html.length() == 0){
			mEmptyText = "データを取得できませんでした。\nしばらくしてからもう一度やり直してください。";
			return mAdapter;
		}
		Pattern p1;
		Matcher m1;

		// attention text
		String attention = "";
        p1 = Pattern.compile("<DIV class=\"font-m\">(.+?)</DIV>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        m1 = p1.matcher(html);
        if(m1.find()) {
        	String str1 = m1.group(1);
        	    p1 = Pattern.compile("\n", Pattern.DOTALL);
        	    m1 = p1.matcher(str1);
        	    str1 = m1.replaceAll("");
        	    p1 = Pattern.compile("<br>", Pattern.CASE_INSENSITIVE|Pattern.DOTALL);
        	    m1 = p1.matcher(str1);
        	    str1 = m1.replaceAll("\n");
        	    p1 = Pattern.compile("<.+?>", Pattern.DOTALL);
        	    m1 = p1.matcher(str1);
        	    str1 = m1.replaceAll("");
        	    p1 = Pattern.compile("&nbsp;", Pattern.DOTALL);
        	    m1 = p1.matcher(str1);
        	    str1 = m1.replaceAll(""); str1 = str1.replaceAll("^[\\s　]*","");str1 = str1.replaceAll("[\\s　]*$","");
        	attention = str1;
        }

		/*
		<li id="stopList_GN1" data-o='3' data-sKbn='01_1'><a onclick="selectStop('厚木モア・ウィング前')">厚木モア・ウィング前<input type="checkbox" id="GN1" name="GN1" onclick="onSelectedBusstop('GN1')" value="01_1"></a></li>
		*/
		p1 = Pattern.compile("onclick=\"selectStop\\('(.+?)'\\)\">(.+?)</a></li>", Pattern.CASE_INSENSITIVE);
        Matcher m2 = p1.matcher(html);
	    while (m2.find()) {
	        String str2 = m2.group();
	        String stopKey = m2.group(1);
	        String staName = m2.group(2);
	        String url = "loca?VID=ssp&EID=nt&FSN=0&DSN="+URLEncoder.encode(staName, PAGE_ENCODING);

            ItemLink link = new ItemLink(staName, url);
            mAdapter.add(link);
	    }

	    if(mAdapter.getCount() < 1){
	    	mEmptyText = attention;
	    }

	    return mAdapter;
	}

	/**
	 * Option scan where the value, not the option text, is the label. For value="31" the label is
	 * "31" and the URL ends DSN=31&ASN=, with the ASN left empty. The value="" option is dropped
	 * by the length check.
	 */
	private LinkListAdapter parseHTML_NISHITOKYO(String html) throws Exception{
		//<select id="bus" name="DSN" onChange="selectBus();">
		//<option value="">全て</option>
    	//<option value="31">31 (秋留台検見川線(Ｂ－６５))</option>
		Pattern p1;
		Matcher m1;

		p1 = Pattern.compile("<option .*</option>", Pattern.CASE_INSENSITIVE);
	    m1 = p1.matcher(html);
	    while (m1.find()) {
	    	String str1 = m1.group();
	    	if(str1.contains("value=")){
	    		int idx1 = str1.indexOf('"',str1.indexOf("value=\"") + 1) + 1;
                int idx2 = str1.indexOf('"',idx1);
		        if(idx1 > 0 && idx2 > 1 && idx2 - idx1 > 0){
		        	String staName_original = str1.substring(idx1, idx2);
		        	String staName;
		        	String url;
		        	staName = staName_original;
		        	staName = URLEncoder.encode(staName, PAGE_ENCODING );
		        	url = "loca?VID=ssc&EID=nt&FSN=1&DSN="+staName+"&ASN=";	// 全て

		        	ItemLink link = new ItemLink(staName_original, url);
                    mAdapter.add(link);
		        }
	    	}
	    }

	    // A fixed no-data message replaces the list when no option has a non-empty value.
	    if(mAdapter.getCount() < 1){
	    	mEmptyText = "データを取得できませんでした。";
	    	return mAdapter;
	    }

		return mAdapter;
	}

	/**
	 * Same option scan as the previous method; only the URL differs, with FDSN=1 and no ASN
	 * parameter.
	 */
	private LinkListAdapter parseHTML_OITA(String html) throws Exception{
		//<select id="bus" name="DSN" onChange="selectBus();">
		//<option value="">全て</option>
		Pattern p1;
		Matcher m1;

		p1 = Pattern.compile("<option .*</option>", Pattern.CASE_INSENSITIVE);
	    m1 = p1.matcher(html);
	    while (m1.find()) {
	    	String str1 = m1.group();
	    	if(str1.contains("value=")){
	    		int idx1 = str1.indexOf('"',str1.indexOf("value=\"") + 1) + 1;
                int idx2 = str1.indexOf('"',idx1);
		        if(idx1 > 0 && idx2 > 1 && idx2 - idx1 > 0){
		        	String staName_original = str1.substring(idx1, idx2);
		        	String staName;
		        	String url;
		        	staName = staName_original;
		        	staName = URLEncoder.encode(staName, PAGE_ENCODING );
		        	url = "loca?VID=ssp&EID=nt&FDSN=1&DSN="+staName;

		        	ItemLink link = new ItemLink(staName_original, url);
                    mAdapter.add(link);
		        }
	    	}
	    }

	    if(mAdapter.getCount() < 1){
	    	mEmptyText = "データを取得できませんでした。";
	    	return mAdapter;
	    }

		return mAdapter;
	}

	/**
	 * Same option scan again; the URL carries SDK=0 before the encoded DSN.
	 */
	private LinkListAdapter parseHTML_HACHINOHE(String html) throws Exception{
		//<select id="bus" name="DSN" onChange="selectBus();">
		//<option value="">全て</option>
		Pattern p1;
		Matcher m1;

		p1 = Pattern.compile("<option .*</option>", Pattern.CASE_INSENSITIVE);
	    m1 = p1.matcher(html);
	    while (m1.find()) {
	    	String str1 = m1.group();
	    	if(str1.contains("value=")){
	    		int idx1 = str1.indexOf('"',str1.indexOf("value=\"") + 1) + 1;
                int idx2 = str1.indexOf('"',idx1);
		        if(idx1 > 0 && idx2 > 1 && idx2 - idx1 > 0){
		        	String staName_original = str1.substring(idx1, idx2);
		        	String staName;
		        	String url;
		        	staName = staName_original;
		        	staName = URLEncoder.encode(staName, PAGE_ENCODING );
		        	url = "loca?VID=ssp&EID=nt&SDK=0&DSN="+staName;

		        	ItemLink link = new ItemLink(staName_original, url);
                    mAdapter.add(link);
		        }
	    	}
	    }

	    if(mAdapter.getCount() < 1){
	    	mEmptyText = "データを取得できませんでした。";
	    	return mAdapter;
	    }

		return mAdapter;
	}

	/**
	 * With DOTALL an option may span lines. Group 1, the value, is both the label and the encoded
	 * DSN, and the option text in group 2 is ignored. A fixed message is set when no option
	 * matches.
	 */
	private LinkListAdapter parseHTML_TOKYU(String html) throws Exception{
		Pattern p1;
		Matcher m1;

		p1 = Pattern.compile("<option value=\"(.+?)\">(.+?)</option>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		m1 = p1.matcher(html);
		while (m1.find()) {
	    	String str1 = m1.group();
	    	String staName = m1.group(1);
	    	String temp = m1.group(2);
	    	String url = "navi?VID=ssp&EID=nt&PRM=&SCT=2&DSN="+URLEncoder.encode(staName, PAGE_ENCODING )+"&ASN=";

	    	ItemLink link = new ItemLink(staName, url);
            mAdapter.add(link);
		}

	    if(mAdapter.getCount() < 1){
	    	mEmptyText = "データを取得できませんでした。";
	    	return mAdapter;
	    }
        return mAdapter;
	}

	/**
	 * Finds objects that begin with "stopName" followed directly by "stopType" and keeps only
	 * those whose stopType is "1". Each builds a search.htm URL with the name as the from
	 * parameter. The selected kana character from the request parameters is passed along, or ""
	 * when getValueFromURL returns null.
	 */
	private LinkListAdapter parseHTML_SOTETSU(String html) throws Exception{
		String keyword;
		String value;

		String selectfiftySoundCharacter = "";
		keyword = "selectfiftySoundCharacter";
		value = MyUtil.getValueFromURL(mURLPramas1, keyword);
		if(value != null){ selectfiftySoundCharacter = value; }

		Pattern p1;
		Matcher m1;

		// {"stopName":"...","stopType":"..." ...}
		p1 = Pattern.compile("\\{\"stopName\":\"(.+?)\",\"stopType\":\"(.+?)\".*?\\}", Pattern.CASE_INSENSITIVE);
		m1 = p1.matcher(html);
		while (m1.find()) {
	    	String staName = m1.group(1);
	    	String stTypeKey = m1.group(2);
	    	if(stTypeKey.equals("1")){
		        String url = "search.htm?tabName=signpoleTab&selectedLandmarkCatCd=&selectfiftySoundCharacter="+selectfiftySoundCharacter+"&from="+URLEncoder.encode(staName,PAGE_ENCODING)+"&fromType=1&to=&toType=&locale=ja&fromlat=&fromlng=&tolat=&tolng=&fromSignpoleKey=&routeLayoutCd=&bsid=&fromBusStopCd=&toBusStopCd=&mapFlag=false&existYn=N";
		        ItemLink link = new ItemLink(staName, url);
                mAdapter.add(link);
	    	}
		}

        return mAdapter;
	}

	/**
	 * Each {value:N,label:"..."} entry becomes a teeda.ajax URL that repeats the double-encoded
	 * label and numeric key in two parameter sets, plus a time stamp. Both the label and the time
	 * are URL-encoded twice.
	 */
	private LinkListAdapter parseHTML_BusVision(String html) throws Exception{
		/*
			{value:404140,label:"あざみ野駅"}
		 */
		String time = "";

		// current time, URL-encoded twice with '+' replaced by %20 in between
		try{
			Date d = new Date();
            // Uses the default locale for day and month names and the default time zone for Z.
            SimpleDateFormat df = new SimpleDateFormat ("EEE MMM dd yyyy HH:mm:ss 'GMT'Z");
            String str = df.format(d);
            // A space first becomes "+", then "%20", and the second encoding turns it into
            // "%2520", so the server receives %20 after decoding once.
            str = URLEncoder.encode(str, PAGE_ENCODING);
            str = str.replaceAll("\\+","%20");
            time = URLEncoder.encode(str, PAGE_ENCODING);
		}catch(Exception e){}

		Pattern p1;
		Matcher m1;

		p1 = Pattern.compile("\\{value:(\\d+?),label:\"(.+?)\"\\}", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		m1 = p1.matcher(html);
		while (m1.find()) {
	    	String str1 = m1.group();
	    	String staKey = m1.group(1);
	    	String stName  = m1.group(2);
	    	String wStr = stName;
	    	    wStr = URLEncoder.encode(wStr, PAGE_ENCODING);
	    	    // The second pass encodes the '%' signs of the first: "あ" in UTF-8 becomes
	    	    // %E3%81%82 and then %25E3%2581%2582.
	    	    wStr = URLEncoder.encode(wStr, PAGE_ENCODING);
	    	String url = "teeda.ajax?0="+wStr+"&1=&2=false&3=0&4="+staKey+"%2F-1%2F0%2F-1%2F-1%2F-1%2F-1"
		    			         +"&AjaxParam0="+wStr+"&AjaxParam1=&AjaxParam2=false&AjaxParam3=0&AjaxParam4="+staKey+"%2F-1%2F0%2F-1%2F-1%2F-1%2F-1"
		    			         +"&component=pc_searchStopPage&action=ajaxDoSearchList&time="+time;
	    	ItemLink link = new ItemLink(stName, url);
            mAdapter.add(link);
		}

        return mAdapter;
	}

	/**
	 * Ignores its argument and fetches up to MAX_LOOP JSON pages itself, rewriting "&offset=0&" in
	 * mBaseURL plus mURLPramas1 to 0, 100 and 200. Each item whose type is busstop adds a
	 * course-search link with its id, labelled with the name and reading on two lines. Paging
	 * stops once offset plus limit reaches total: with offset 100, limit 100 and total 150, 200 >=
	 * 150 ends the loop after the second page.
	 */
	private LinkListAdapter parseHTML_YOKOHAMA(String html) throws Exception{
		int MAX_LOOP = 3;	// pages fetched at most, 100 items each

		int limit  = 0;
		int total  = 0;
		int offset = 0;

		// Seconds since the epoch, taken once, so every item's URL carries the same _ value.
		long now = System.currentTimeMillis() / 1000L;
		String uriBase = mBaseURL+this.mURLPramas1;
		for(int i = 0; i < MAX_LOOP; i++ ){

			// The replacement works only when the parameters contain "&offset=0&"; otherwise each
			// pass requests the same URL.
			String url = uriBase.replaceAll("&offset=0&", "&offset="+(i * 100)+"&");

			// A fetch failure here is outside the inner try, so it reaches doInBackground and
			// shows the error dialog.
			String html2 = MyUtil.getURL(url, PAGE_ENCODING);

            try{
            	JSONObject jsonObject = new JSONObject(html2);
            	JSONObject json_count = jsonObject.getJSONObject("count");
        		JSONArray j_items = jsonObject.getJSONArray("items");
        		// getString throws when the key is missing, so a page without initial counts as a
        		// parse error even though the value is not used.
        		String json_initial = jsonObject.getString("initial");
        		limit   = json_count.getInt("limit");
        		total   = json_count.getInt("total");
        		offset  = json_count.getInt("offset");

                for(int j=0, len=j_items.length(); j < len; j++){
                	JSONObject json_busstop = j_items.getJSONObject(j);
            		String id    = json_busstop.getString("id");
            		String name  = json_busstop.getString("name");
            		String ruby  = json_busstop.getString("ruby");
            		String type  = json_busstop.getString("type");
            		if(id == null || type == null) continue;
            		if(type.equals("busstop")){
            			if(name == null){ name = ""; };
            			if(ruby == null){ ruby = ""; };
            			String url2 = "/koutuu/pc/location/BusLocationCourseSearch?startId="+id+"&_="+now;
                        ItemLink link = new ItemLink(name+"\n"+ruby, url2);
                        mAdapter.add(link);
            		}
            	}
            }catch( Exception e ){
            	mEmptyText = "データ解析エラー\nデータを取得できませんでした。";
            	return mAdapter;
            }
            	// Uses the offset and limit reported by the server, not the loop index, to decide
            	// whether another page is needed.
            	if(offset + limit >= total){ break; }
		}

        return mAdapter;
	}

}
