package jp.gr.java_conf.hatalab.blblib;
import android.os.AsyncTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the parse in the background and returns the adapter. presentTime, busStopName, mEmptyText
 * and mEmptyTextHref are set as side effects. mAdapter, mBaseURL and mTargetURL are dereferenced
 * during parsing and must be set before it runs.
 */
public class StatusListParserTask extends AsyncTask<String, Integer, StatusListAdapter>
{
	private String mTargetURL;
	private StatusListAdapter mAdapter = null;
	private String presentTime = "";
	private String busStopName = "";
	private String mEmptyText = "";
	private String mEmptyTextHref = "";
	private String mBaseURL;

	/**
	 * SOTETSU_202007形式のHTMLを解析し、接近情報をアダプタに格納します。
	 */
	private StatusListAdapter parseHTML_SOTETSU_202007(String html) throws Exception {
		//検索失敗時判定用
		Matcher mTimeNow = Pattern.compile("<li><i class=\"fa fa-clock-o\"></i>(.+?)</li>",Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(html);
		// If this does not match, presentTime stays empty, and that triggers the error branch
		// below.
		if(mTimeNow.find())
			presentTime = "現在時刻:" + mTimeNow.group(1);
		//バス停名
		Matcher mBusStopName = Pattern.compile("<h3>.+?出発: <span.+?>(.+?)</span>",Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(html);
		if(mBusStopName.find())
			busStopName = mBusStopName.group(1);
		// 工事情報等を解析
		String mInfoMessageText = "";
		//運行情報
		Matcher mInfoMessage = Pattern.compile("<div class=\"info_message\".*?>(.+?)</div>",Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(html);
		if(mInfoMessage.find()){
			mInfoMessageText = mInfoMessage.group(1);
			// Turn <br> into newlines before stripping tags, so the notice keeps its line breaks.
			mInfoMessageText = Pattern.compile("<br>",Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(mInfoMessageText).replaceAll("\n");
			mInfoMessageText = Pattern.compile("<.+?>",Pattern.DOTALL).matcher(mInfoMessageText).replaceAll("");
			// The trims also cover the full-width space, which \s does not match.
			mInfoMessageText = mInfoMessageText.replaceAll("^[\\s　]*", "");
			mInfoMessageText = mInfoMessageText.replaceAll("[\\s　]*$", "");
			// mEmptyText is built as HTML, so the notice ends with two HTML line breaks.
			mInfoMessageText += "<br /><br />";
		}
		//遅延情報
		String mErrInfoText = "";
		Matcher mErrInfo = Pattern.compile("<div id=\"errInfo\".*?>(.+?)</div>",Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(html);
		if(mErrInfo.find()){
			mErrInfoText = mErrInfo.group(1);
			mErrInfoText = Pattern.compile("<br>",Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(mErrInfoText).replaceAll("\n");
			mErrInfoText = Pattern.compile("<.+?>",Pattern.DOTALL).matcher(mErrInfoText).replaceAll("");
			mErrInfoText = mErrInfoText.replaceAll("^[\\s　]*", "");
			mErrInfoText = mErrInfoText.replaceAll("[\\s　]*$", "");
			mErrInfoText += "<br /><br />";
		}
		//---------------------------------------------

		if (presentTime=="") {
			// No current time on the page is treated as a failed search. The adapter is returned
			// without new rows, and only the service and delay notices become the empty text.
			presentTime = "検索エラー";
			mEmptyText = mInfoMessageText + mErrInfoText;
			return mAdapter;
		}

		Pattern nbspPattern = Pattern.compile("&nbsp;", Pattern.DOTALL);
		Pattern starts_SPTabPattern = Pattern.compile("^[\\s　]*", Pattern.CASE_INSENSITIVE);
		Pattern ends_SPTabPattern = Pattern.compile("[\\s　]*$", Pattern.CASE_INSENSITIVE);
		Pattern tagPattern = Pattern.compile("<.+?>", Pattern.DOTALL);
		Pattern startSpaceTabPattern = Pattern.compile("\n[\\s]*", Pattern.DOTALL);
		//データ部以前の不要部はカットするために
		Matcher BusData = Pattern.compile("^.+?<!-- bus List area -->", Pattern.DOTALL).matcher(html);
		// Drop everything before the bus list marker. If the marker is missing, replaceFirst
		// leaves html unchanged and the main pattern scans the whole page.
		html = BusData.replaceFirst("");
		//データ最後不要部カット
		BusData = Pattern.compile("<!-- busData detail START -->.+?$", Pattern.DOTALL).matcher(html);
		// Drop everything from the detail marker to the end, so the row pattern cannot run into
		// the detail section.
		html = BusData.replaceFirst("");

		//一覧部分
		BusData = Pattern.compile("<!-- ---------------- pictogram start -->(.+?)<!-- ---------------- pictogram end -->.+?<table.+?>.+?<table>(.+?)</table>.+?<table>.+?</table>.+?<table>(.+?)</table>.+?<table>(.+?)</table>.+?<table>(.+?)</table>.+?</td>.+?<td.+?>.+?</td>.+?</tr>.+?<tr>(.+?)</tr>.+?</table>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(html);
		// 凡例のない行は直前の行の値を引き継ぐ
		String memoText = null;
		// memoText lives outside the loop, so a row whose pictogram has no legend keeps the
		// previous row's legend text, and a row with only the bare legend resets it to null.
		while (BusData.find()) {
			ItemStatus item = new ItemStatus();
			String jikoku = null;
			String yosoku = null;
			String keitou = null;
			String ikisaki = null;
			String joukyou = null;
			String href = null;
			String via = null;
			String syaryou = null;

			// Groups map in page order: the pictogram block, the route table, the timetable, the
			// variable-display table, the vehicle table and the status row. The table between
			// route and timetable is matched but not captured.
			String tablePictogram = BusData.group(1);
			String tableRoute = BusData.group(2);
			String tableTimetable = BusData.group(3);
			String tableKahen = BusData.group(4);
			String tableSyaryou = BusData.group(5);
			String tableStatus = BusData.group(6);

			//任意パーツ部
			Matcher Memo = Pattern.compile("<span>(.+?個前の停留所を通過)|<span>(.+?以下の時刻に発車予定)", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(tablePictogram);
			boolean memoFlg = Memo.find();
			if (memoFlg) {
				//2個前の停留所を通過...のような凡例が出てるとき
				memoText = Memo.group(1);
				// The pattern is an alternation, so only one of group 1 and group 2 is non-null
				// for a match.
				if (memoText==null) {
					//以下の時刻に発車予定...のような凡例が出てるとき
					memoText = Memo.group(2);
				}
				memoText = tagPattern.matcher(memoText).replaceAll("");
				memoText = memoText.replaceAll("&nbsp;","");
				memoText = memoText.replaceAll("\n[\\s　]*","");// 改行・空白削除
				memoText = memoText.replaceAll("[\\s　]*\n","");// 改行・空白削除
				memoText = memoText.replaceAll("^[\\s　]*", "");// 複数スペース削除
				memoText = memoText.replaceAll("[\\s　]*$", "");// 複数スペース削除
				// A legend that is only the template text carries no count, so it is cleared
				// rather than shown as a status.
				if (memoText.equals("*個前の停留所を通過") || memoText.equals("以下の時刻に発車予定")) {
					//凡例だけならスキップ
					memoText = null;
				}
			}

			//詳細テーブル１
			Matcher Keitou = Pattern.compile("<tr>(.+?)</tr>.+?<tr>(.+?)</tr>.+?<tr>(.+?)</tr>.+?<tr>(.+?)</tr>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(tableRoute);
			if(Keitou.find()){
				String keiro = Keitou.group(0);
				String keitouTxt = Keitou.group(1);
				String viaTxt = Keitou.group(2);
				String ikisakiTxt = Keitou.group(3);
				String infoTxt = Keitou.group(4);

				//路線系統変換
				keitouTxt = tagPattern.matcher(keitouTxt).replaceAll("");// タグ削除
				keitouTxt = keitouTxt.replaceAll("&nbsp;", "");// 機械スペース削除
				keitouTxt = keitouTxt.replaceAll("^[\\s　]*", "");// 空白削除
				keitouTxt = keitouTxt.replaceAll("[\\s　]*$", "");// 空白削除
				keitouTxt = MyUtil.ZenkakuToHankaku(keitouTxt);//全角→半角変換
				keitouTxt = keitouTxt.replaceAll("^「", "");//先頭、末尾の「」を削除
				keitou = keitouTxt.replaceAll("」$", "");//先頭、末尾の「」を削除
				//行き先変換
				ikisakiTxt = startSpaceTabPattern.matcher(ikisakiTxt).replaceAll("");
				ikisakiTxt = ikisakiTxt.replaceAll("\n","");// 改行削除
				ikisakiTxt = tagPattern.matcher(ikisakiTxt).replaceAll("");// タグ削除
				ikisakiTxt = starts_SPTabPattern.matcher(ikisakiTxt).replaceAll("");// 空白削除
				ikisakiTxt = ends_SPTabPattern.matcher(ikisakiTxt).replaceAll("");// 空白削除
				// This must run before the &nbsp; removal on the next line. Otherwise the
				// whitespace between the name and 行き would stay, e.g. "X&nbsp; 行き" would become "X
				// 行き" instead of "X行き".
				ikisakiTxt = ikisakiTxt.replaceAll("&nbsp;[\\s　]*行き","行き");// 空白削除・行き修正
				ikisaki = nbspPattern.matcher(ikisakiTxt).replaceAll("");// 機械スペース削除
				//経由変換
				viaTxt = startSpaceTabPattern.matcher(viaTxt).replaceAll("");
				viaTxt = viaTxt.replaceAll("\n","");// 改行削除
				viaTxt = tagPattern.matcher(viaTxt).replaceAll("");// タグ削除
				viaTxt = starts_SPTabPattern.matcher(viaTxt).replaceAll("");// 空白削除
				viaTxt = ends_SPTabPattern.matcher(viaTxt).replaceAll("");// 空白削除
				// Same ordering as the destination: join 経由 to the name before the remaining
				// &nbsp; is removed.
				viaTxt = viaTxt.replaceAll("&nbsp;[\\s　]*経由","経由");// 空白削除・経由修正
				via = nbspPattern.matcher(viaTxt).replaceAll("");// 機械スペース削除
			}

			//詳細テーブル２
			Matcher Jikoku = Pattern.compile("<tr>(.+?)</tr>.+?<tr>(.+?)</tr>.+?<tr>(.+?)</tr>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(tableTimetable);
			if (Jikoku.find()) {
				String headTxt = Jikoku.group(1);
				String jikokuTxt = Jikoku.group(2);
				String yosokuTxt = Jikoku.group(3);

				jikokuTxt = jikokuTxt.replaceAll("\n[\\s　]*","");// 改行・空白削除
				jikokuTxt = jikokuTxt.replaceAll("[\\s　]*\n","");// 改行・空白削除
				jikokuTxt = tagPattern.matcher(jikokuTxt).replaceAll("");// タグ削除
				jikokuTxt = nbspPattern.matcher(jikokuTxt).replaceAll("");// 機械スペース削除
				jikokuTxt = jikokuTxt.replaceAll("予定時刻","");// 見出し削除
				jikokuTxt = jikokuTxt.replaceAll("^[\\s　]*", "");// 空白削除
				jikoku = jikokuTxt.replaceAll("[\\s　]*$", "");// 空白削除

				yosokuTxt = yosokuTxt.replaceAll("\n[\\s　]*","");// 改行・空白削除
				yosokuTxt = yosokuTxt.replaceAll("[\\s　]*\n","");// 改行・空白削除
				yosokuTxt = tagPattern.matcher(yosokuTxt).replaceAll("");// タグ削除
				yosokuTxt = nbspPattern.matcher(yosokuTxt).replaceAll("");// 機械スペース削除
				yosokuTxt = yosokuTxt.replaceAll("発車予測","");// 見出し削除
				yosokuTxt = yosokuTxt.replaceAll("^[\\s　]*", "");// 空白削除
				yosoku = yosokuTxt.replaceAll("[\\s　]*$", "");// 空白削除
			}

			//詳細テーブル３---------------------------------
			Matcher Kahen = Pattern.compile("<tr>(.+?)</tr>.+?<tr>(.+?)</tr>.+?<tr>(.+?)</tr>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(tableKahen);
			if(Kahen.find()){
				String isuuTxt = Kahen.group(1);
				String kahenTxt = Kahen.group(2);
				String sekichuuTxt = Kahen.group(3);
			}

			//詳細テーブル４
			Matcher Syaryou = Pattern.compile("<tr>(.+?)</tr>.+?<tr>(.+?)</tr>.+?<tr>(.+?)</tr>.+?<tr>(.+?)</tr>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(tableSyaryou);
			if(Syaryou.find()){
				String suuryouTxt = Syaryou.group(1);
				String suuryouKariTxt = Syaryou.group(2);
				String pioubanTxt = Syaryou.group(3);
				String syaryouTxt = Syaryou.group(4);

				syaryouTxt = tagPattern.matcher(syaryouTxt).replaceAll("");// タグ削除
				syaryouTxt = nbspPattern.matcher(syaryouTxt).replaceAll("");// 機械スペース削除
				syaryouTxt = syaryouTxt.replaceAll("車種：","");
				syaryouTxt = syaryouTxt.replaceAll("^[\\s　]*", "");// 複数スペース削除
				syaryouTxt = syaryouTxt.replaceAll("[\\s　]*$", "");// 複数スペース削除
				syaryou = syaryouTxt;
			}

			//詳細テーブル５
			Matcher Joukyou = Pattern.compile("<td.*?>(.+?)</td>.+<td.+?>(.+?)</td>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(tableStatus);
			// The greedy .+ between the cells makes group 2 the last matching cell in the status
			// row, while group 1 is the first.
			if(Joukyou.find()){
				String statusTxt = Joukyou.group(1);
				String seatTxt = Joukyou.group(2);
				seatTxt = tagPattern.matcher(seatTxt).replaceAll("");// タグ削除
				seatTxt = nbspPattern.matcher(seatTxt).replaceAll("");// 機械スペース削除
				// Collapse each newline and its indent into one newline, then drop the newlines,
				// so the seat text becomes one line.
				seatTxt = seatTxt.replaceAll("\n[\\s]*", "\n");
				seatTxt = seatTxt.replaceAll("\n", "");
				seatTxt = seatTxt.replaceAll("^[\\s　]*", "");// 複数スペース削除
				seatTxt = seatTxt.replaceAll("[\\s　]*$", "");// 複数スペース削除
				joukyou = seatTxt;
			}
			// The seat text from the status table wins. The legend is used only when that text is
			// missing or empty.
			if((joukyou==null || joukyou.equals("")) && memoText!=null){
				joukyou = memoText;
			}
			//--------------------
			// 備考欄が空なら、現在時刻と予定時刻の差から残り時間を表示する。
			if (mBaseURL.contains("https://www.dokobasu.kotsu.city.sendai.jp/wgsys/wgp/") && (joukyou==null || joukyou.equals(""))) {
				// Strip the "現在時刻:" prefix added when presentTime was found, so diffTime gets the
				// bare clock text from the page.
				String diffTime = diffTime(presentTime.replace("現在時刻:", ""), jikoku);
				// A gap of 0 to 3 minutes shows as "soon". A larger gap is shown one minute less,
				// e.g. "10" becomes "あと9分です。". A gap that starts with "-" or is empty leaves
				// joukyou unset. Any other non-numeric text makes Integer.valueOf throw, and the
				// exception leaves this method.
				if (diffTime.equals("1") || diffTime.equals("2") || diffTime.equals("3") || diffTime.equals("0")) {
					joukyou = "まもなくです。";
				} else if (!diffTime.startsWith("-") && !diffTime.equals("")) {
					diffTime = String.valueOf(Integer.valueOf(diffTime)-1);
					joukyou = "あと" + diffTime + "分です。";
				}
			}
			//--------------------

			String hrefRep = mTargetURL.replace("/wgsys/wgp/bus.htm", "/wgsys/wgs/bus.htm");
			href = hrefRep;// 詳細遷移先はwgs版のページにする

			if(jikoku!=null) item.setJikoku(jikoku);
			if(yosoku!=null) item.setYosoku(yosoku);
			// keitou was already converted to half-width during parsing, so this conversion runs a
			// second time.
			if(keitou!=null) item.setKeitou(MyUtil.ZenkakuToHankaku(keitou));//全角→半角
			if(ikisaki!=null){
				// The via text goes before the destination, separated by a space.
				if(via!=null) ikisaki = via + " " + ikisaki;
				item.setIkisaki(ikisaki);
			}
			// An empty vehicle text is not shown, so "車両:" never appears alone.
			if (syaryou!=null && !syaryou.equals("")) {
				item.setSyaryou("車両:" + syaryou);
			}
			if(joukyou!=null) item.setJoukyou(joukyou);
			if(href!=null) item.setHref(href);

			mAdapter.add(item);
		}
		// Rows are reordered only after every match has been added, using the order defined by
		// compareYosoku.
		mAdapter.sort(new compareYosoku());

		//エラー処理
		if (mAdapter.getCount()==0) {
			// With no rows, the empty view shows the notices plus a "no service information" line
			// and links back to the page that was fetched.
			mEmptyTextHref = mTargetURL;
			mEmptyText = mInfoMessageText + mErrInfoText + "<br /><br />運行情報はありません。<br />";
		}

		return mAdapter;
	}

	
	/**
	 * KANTO2018形式のHTMLを解析し、接近情報をアダプタに格納します。
	 */
	private StatusListAdapter parseHTML_KANTO2018(String html) throws Exception {
		//検索失敗時判定用
		Matcher mTimeNow = Pattern.compile("<li><i class=\"fa fa-clock-o\"></i>(.+?)</li>",Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(html);
		if(mTimeNow.find())
			presentTime = "現在時刻:" + mTimeNow.group(1);
		//バス停名
		Matcher mBusStopName = Pattern.compile("<h3>.+?出発: <span.+?>(.+?)</span>",Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(html);
		if(mBusStopName.find())
			busStopName = mBusStopName.group(1);
		// 工事情報等を解析
		String mInfoMessageText = "";
		//運行情報
		Matcher mInfoMessage = Pattern.compile("<div class=\"info_message\".*?>(.+?)</div>",Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(html);
		if(mInfoMessage.find()){
			mInfoMessageText = mInfoMessage.group(1);
			mInfoMessageText = Pattern.compile("<br>",Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(mInfoMessageText).replaceAll("\n");
			mInfoMessageText = Pattern.compile("<.+?>",Pattern.DOTALL).matcher(mInfoMessageText).replaceAll("");
			mInfoMessageText = mInfoMessageText.replaceAll("^[\\s　]*", "");
			mInfoMessageText = mInfoMessageText.replaceAll("[\\s　]*$", "");
			mInfoMessageText += "<br /><br />";
		}
		//遅延情報
		String mErrInfoText = "";
		Matcher mErrInfo = Pattern.compile("<div id=\"errInfo\".*?>(.+?)</div>",Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(html);
		if(mErrInfo.find()){
			mErrInfoText = mErrInfo.group(1);
			mErrInfoText = Pattern.compile("<br>",Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(mErrInfoText).replaceAll("\n");
			mErrInfoText = Pattern.compile("<.+?>",Pattern.DOTALL).matcher(mErrInfoText).replaceAll("");
			mErrInfoText = mErrInfoText.replaceAll("^[\\s　]*", "");
			mErrInfoText = mErrInfoText.replaceAll("[\\s　]*$", "");
			mErrInfoText += "<br /><br />";
		}
		//---------------------------------------------

		if (presentTime=="") {
			presentTime = "検索エラー";
			mEmptyText = mInfoMessageText + mErrInfoText;
			return mAdapter;
		}

		Pattern nbspPattern = Pattern.compile("&nbsp;", Pattern.DOTALL);
		Pattern starts_SPTabPattern = Pattern.compile("^[\\s　]*", Pattern.CASE_INSENSITIVE);
		Pattern ends_SPTabPattern = Pattern.compile("[\\s　]*$", Pattern.CASE_INSENSITIVE);
		Pattern tagPattern = Pattern.compile("<.+?>", Pattern.DOTALL);
		Pattern startSpaceTabPattern = Pattern.compile("\n[\\s]*", Pattern.DOTALL);
		//データ部以前の不要部はカットするために
		Matcher BusData = Pattern.compile("^.+?<!-- bus List area -->", Pattern.DOTALL).matcher(html);
		html = BusData.replaceFirst("");
		//データ最後不要部カット
		BusData = Pattern.compile("<!-- busData detail START -->.+?$", Pattern.DOTALL).matcher(html);
		html = BusData.replaceFirst("");

		//一覧部分
		BusData = Pattern.compile("<!-- ---------------- pictogram start -->(.+?)<!-- ---------------- pictogram end -->.+?<table.+?>.+?<table>(.+?)</table>.+?<table>.+?</table>.+?<table>(.+?)</table>.+?<table>(.+?)</table>.+?</tr>.+?<tr>(.+?)</tr>.+?</table>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(html);
		// 凡例のない行は直前の行の値を引き継ぐ
		String memoText = null;
		while (BusData.find()) {
			ItemStatus item = new ItemStatus();
			String jikoku = null;
			String yosoku = null;
			String keitou = null;
			String ikisaki = null;
			String joukyou = null;
			String href = null;
			String noriba = null;
			String via = null;

			// Same layout as the SOTETSU page, but without the vehicle table, so there are five
			// groups.
			String tablePictogram = BusData.group(1);
			String tableRoute = BusData.group(2);
			String tableTimetable = BusData.group(3);
			String tableKahen = BusData.group(4);
			String tableStatus = BusData.group(5);

			//任意パーツ部
			Matcher Memo = Pattern.compile("<span>(.+?個前の停留所を通過)|<span>(.+?以下の時刻に発車予定)", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(tablePictogram);
			boolean memoFlg = Memo.find();
			if (memoFlg) {
				//2個前の停留所を通過...のような凡例が出てるとき
				memoText = Memo.group(1);
				if (memoText==null) {
					//以下の時刻に発車予定...のような凡例が出てるとき
					memoText = Memo.group(2);
				}
				memoText = tagPattern.matcher(memoText).replaceAll("");
				memoText = memoText.replaceAll("&nbsp;","");
				memoText = memoText.replaceAll("\n[\\s　]*","");// 改行・空白削除
				memoText = memoText.replaceAll("[\\s　]*\n","");// 改行・空白削除
				memoText = memoText.replaceAll("^[\\s　]*", "");// 複数スペース削除
				memoText = memoText.replaceAll("[\\s　]*$", "");// 複数スペース削除
				if (memoText.equals("*個前の停留所を通過") || memoText.equals("以下の時刻に発車予定")) {
					//凡例だけならスキップ
					memoText = null;
				}
			}
			
			//詳細テーブル１
			Matcher Keitou = Pattern.compile("<tr>(.+?)</tr>.+?<tr>(.+?)</tr>.+?<tr>(.+?)</tr>.+?<tr>(.+?)</tr>.+?<tr>(.+?)</tr>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(tableRoute);
			// This page's route table has five rows, with the boarding place in the fourth. noriba
			// is taken from the timetable table instead.
			if(Keitou.find()){
				String keiro = Keitou.group(0);
				String keitouTxt = Keitou.group(1);
				String viaTxt = Keitou.group(2);
				String ikisakiTxt = Keitou.group(3);
				String noribaTxt = Keitou.group(4);
				String infoTxt = Keitou.group(5);
				
				//路線系統変換
				keitouTxt = tagPattern.matcher(keitouTxt).replaceAll("");// タグ削除
				keitouTxt = keitouTxt.replaceAll("&nbsp;", "");// 機械スペース削除
				keitouTxt = keitouTxt.replaceAll("^[\\s　]*", "");// 空白削除
				keitouTxt = keitouTxt.replaceAll("[\\s　]*$", "");// 空白削除
				keitouTxt = MyUtil.ZenkakuToHankaku(keitouTxt);//全角→半角変換
				keitouTxt = keitouTxt.replaceAll("^「", "");//先頭、末尾の「」を削除
				keitou = keitouTxt.replaceAll("」$", "");//先頭、末尾の「」を削除
				//行き先変換
				ikisakiTxt = startSpaceTabPattern.matcher(ikisakiTxt).replaceAll("");
				ikisakiTxt = ikisakiTxt.replaceAll("\n","");// 改行削除
				ikisakiTxt = tagPattern.matcher(ikisakiTxt).replaceAll("");// タグ削除
				ikisakiTxt = starts_SPTabPattern.matcher(ikisakiTxt).replaceAll("");// 空白削除
				ikisakiTxt = ends_SPTabPattern.matcher(ikisakiTxt).replaceAll("");// 空白削除
				ikisakiTxt = ikisakiTxt.replaceAll("&nbsp;[\\s　]*行き","行き");// 空白削除・行き修正
				ikisaki = nbspPattern.matcher(ikisakiTxt).replaceAll("");// 機械スペース削除
				//経由変換
				viaTxt = startSpaceTabPattern.matcher(viaTxt).replaceAll("");
				viaTxt = viaTxt.replaceAll("\n","");// 改行削除
				viaTxt = tagPattern.matcher(viaTxt).replaceAll("");// タグ削除
				viaTxt = starts_SPTabPattern.matcher(viaTxt).replaceAll("");// 空白削除
				viaTxt = ends_SPTabPattern.matcher(viaTxt).replaceAll("");// 空白削除
				viaTxt = viaTxt.replaceAll("&nbsp;[\\s　]*経由","経由");// 空白削除・経由修正
				via = nbspPattern.matcher(viaTxt).replaceAll("");// 機械スペース削除
			}

			//詳細テーブル２
			Matcher Jikoku = Pattern.compile("<tr>(.+?)</tr>.+?<tr>(.+?)</tr>.+?<tr>(.+?)</tr>.+?<tr>(.+?)</tr>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(tableTimetable);
			// The timetable here has four rows: a heading, the boarding place, the scheduled time
			// and the forecast.
			if (Jikoku.find()) {
				String headTxt = Jikoku.group(1);
				String noribaTxt = Jikoku.group(2);
				String jikokuTxt = Jikoku.group(3);
				String yosokuTxt = Jikoku.group(4);
				
				noribaTxt = noribaTxt.replaceAll("\n[\\s　]*","");// 改行・空白削除
				noribaTxt = noribaTxt.replaceAll("[\\s　]*\n","");// 改行・空白削除
				noribaTxt = tagPattern.matcher(noribaTxt).replaceAll("");// タグ削除
				noribaTxt = nbspPattern.matcher(noribaTxt).replaceAll("");// 機械スペース削除
				noribaTxt = noribaTxt.replaceAll("^[\\s　]*", "");// 空白削除
				noriba = noribaTxt.replaceAll("[\\s　]*$", "");// 空白削除
				
				jikokuTxt = jikokuTxt.replaceAll("\n[\\s　]*","");// 改行・空白削除
				jikokuTxt = jikokuTxt.replaceAll("[\\s　]*\n","");// 改行・空白削除
				jikokuTxt = tagPattern.matcher(jikokuTxt).replaceAll("");// タグ削除
				jikokuTxt = nbspPattern.matcher(jikokuTxt).replaceAll("");// 機械スペース削除
				// The heading to drop here includes a full-width space after 時刻表.
				jikokuTxt = jikokuTxt.replaceAll("時刻表　","");// 見出し削除
				jikokuTxt = jikokuTxt.replaceAll("^[\\s　]*", "");// 空白削除
				jikoku = jikokuTxt.replaceAll("[\\s　]*$", "");// 空白削除

				yosokuTxt = yosokuTxt.replaceAll("\n[\\s　]*","");// 改行・空白削除
				yosokuTxt = yosokuTxt.replaceAll("[\\s　]*\n","");// 改行・空白削除
				yosokuTxt = tagPattern.matcher(yosokuTxt).replaceAll("");// タグ削除
				yosokuTxt = nbspPattern.matcher(yosokuTxt).replaceAll("");// 機械スペース削除
				yosokuTxt = yosokuTxt.replaceAll("発車予測","");// 見出し削除
				yosokuTxt = yosokuTxt.replaceAll("^[\\s　]*", "");// 空白削除
				yosoku = yosokuTxt.replaceAll("[\\s　]*$", "");// 空白削除
			}

			//詳細テーブル３
			Matcher Joukyou = Pattern.compile("<td>(.+?)</td>.+?<td>(.+?)</td>.+?<td.+?>(.+?)</td>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(tableStatus);
			// Here the seat text is in the third cell. The first two cells are matched only so the
			// third can be found.
			if(Joukyou.find()){
				String noTxt = Joukyou.group(1);
				String statusTxt = Joukyou.group(2);
				String seatTxt = Joukyou.group(3);
				seatTxt = tagPattern.matcher(seatTxt).replaceAll("");// タグ削除
				seatTxt = nbspPattern.matcher(seatTxt).replaceAll("");// 機械スペース削除
				seatTxt = seatTxt.replaceAll("\n[\\s]*", "\n");
				seatTxt = seatTxt.replaceAll("\n", "");
				seatTxt = seatTxt.replaceAll("^[\\s　]*", "");// 複数スペース削除
				seatTxt = seatTxt.replaceAll("[\\s　]*$", "");// 複数スペース削除
				joukyou = seatTxt;
			}
			if((joukyou==null || joukyou.equals("")) && memoText!=null){
				joukyou = memoText;
			}
			//--------------------
			// 備考欄が空なら、現在時刻と予定時刻の差から残り時間を表示する。
			if (mBaseURL.contains("https://www.dokobasu.kotsu.city.sendai.jp/wgsys/wgp/") && (joukyou==null || joukyou.equals(""))) {
				String diffTime = diffTime(presentTime.replace("現在時刻:", ""), jikoku);
				if (diffTime.equals("1") || diffTime.equals("2") || diffTime.equals("3") || diffTime.equals("0")) {
					joukyou = "まもなくです。";
				} else if (!diffTime.startsWith("-") && !diffTime.equals("")) {
					diffTime = String.valueOf(Integer.valueOf(diffTime)-1);
					joukyou = "あと" + diffTime + "分です。";
				}
			}
			//--------------------

			String hrefRep = mTargetURL.replace("/wgsys/wgp/bus.htm", "/wgsys/wgs/bus.htm");
			href = hrefRep;// 詳細遷移先はwgs版のページにする

			if(jikoku!=null) item.setJikoku(jikoku);
			if(yosoku!=null) item.setYosoku(yosoku);
			if(noriba!=null) item.setNoriba(noriba);
			if(keitou!=null) item.setKeitou(MyUtil.ZenkakuToHankaku(keitou));//全角→半角
			if(ikisaki!=null){
				if(via!=null) ikisaki = via + " " + ikisaki;
				item.setIkisaki(ikisaki);
			}
			if(joukyou!=null) item.setJoukyou(joukyou);
			if(href!=null) item.setHref(href);

			mAdapter.add(item);
		}
		mAdapter.sort(new compareYosoku());

		//エラー処理
		if (mAdapter.getCount()==0) {
			mEmptyTextHref = mTargetURL;
			mEmptyText = mInfoMessageText + mErrInfoText + "<br /><br />運行情報はありません。<br />";
		}

		return mAdapter;
	}

	
}
