package jp.gr.java_conf.hatalab.blblib;

import android.os.AsyncTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StatusListParserTask
  extends AsyncTask<String, Integer, StatusListAdapter>
{
  private String presentTime = "";
  private String busStopName = "";
  private String mTargetURL;
  private String mBaseURL;
  private String mEmptyText = "";
  private String mEmptyTextHref = "";
  private StatusListAdapter mAdapter;
  
  private StatusListAdapter parseHTML_TOYO(String html)
    throws Exception
  {
    // Flag 34 is DOTALL plus CASE_INSENSITIVE, so captions and other matches may span lines. Only
    // the first caption/name pair is read, and the present time is set only when that pair is the
    // present-time caption.
    Pattern pattern = Pattern.compile("<div class=\"caption_title\">(.+?)</div>.*?<div class=\"caption_name\">(.+?)</div>", 34);
    Matcher matcher = pattern.matcher(html);
    if (matcher.find())
    {
      String caption = matcher.group(1);
      String value = matcher.group(2);
      if (caption.equals("現在時刻"))
      {
        this.presentTime = ("現在時刻:" + value);
      }
      else if (caption.equals("停留所名"))
      {
        this.busStopName = value;
      }
    }
    pattern = Pattern.compile("<div class=\"news_seg\">(.+?)</div>", 34);
    matcher = pattern.matcher(html);
    String message = "";
    if (matcher.find()) {
      // Indentation after each newline and the leading and trailing spaces, including full-width
      // ones, are stripped. Two breaks are added so an error message can follow on its own line.
      message = matcher.group(1).replaceAll("\n[\\s]*", "\n").replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", "") + "<br /><br />";
    }
    pattern = Pattern.compile("<div class=\"contents_errMsg\">(.+?)</div>", 34);
    matcher = pattern.matcher(html);
    if (matcher.find()) {
      message = message + matcher.group(1).replaceAll("\n[\\s]*", "\n").replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", "");
    }
    // The present time still holds its initial value only when no present-time caption was found.
    // Such a page counts as a search error, and the collected notices become the empty text.
    if (this.presentTime == "")
    {
      this.presentTime = "検索エラー";
      this.mEmptyText = message;
      return this.mAdapter;
    }
    pattern = Pattern.compile("<tr>(.+?)</tr>", 34);
    matcher = pattern.matcher(html);
    while (matcher.find())
    {
      Pattern nbspPattern = Pattern.compile("&nbsp;", 32);
      // A row must have at least nine cells to match, so header rows and short rows add nothing.
      // The eighth cell is never read.
      Pattern cellPattern = Pattern.compile("<td.*?>(.*?)</td>.*?<td.*?>(.*?)</td>.*?<td.*?>(.*?)</td>.*?<td.*?>(.*?)</td>.*?<td.*?>(.*?)</td>.*?<td.*?>(.*?)</td>.*?<td.*?>(.*?)</td>.*?<td.*?>(.*?)</td>.*?<td.*?>(.*?)</td>", 34);
      Matcher nbspMatcher = nbspPattern.matcher(matcher.group(1));
      // Non-breaking-space entities are removed before the cells are split, so empty-looking cells
      // become empty strings.
      Matcher cellMatcher = cellPattern.matcher(nbspMatcher.replaceAll(""));
      while (cellMatcher.find())
      {
        ItemStatus status = new ItemStatus();
        String jikoku = cellMatcher.group(1);
        String yosoku = cellMatcher.group(2);
        String noriba = cellMatcher.group(3);
        String keitou = cellMatcher.group(4);
        String ikisaki = cellMatcher.group(5);
        String syaryou = cellMatcher.group(6);
        String joukyou = cellMatcher.group(7);
        String linkCell = cellMatcher.group(9);
        Pattern linkPattern = Pattern.compile("<a href=\"(.+?)\".*?>.*?</a>", 34);
        Matcher linkMatcher = linkPattern.matcher(linkCell);
        String href = "";
        // When the ninth cell holds several links, the last one wins. The href stays empty rather
        // than null when there is none.
        while (linkMatcher.find()) {
          href = linkMatcher.group(1);
        }
        if (jikoku != null) {
          status.setJikoku(jikoku);
        }
        if (yosoku != null) {
          status.setYosoku(yosoku);
        }
        if (noriba != null) {
          status.setNoriba(noriba);
        }
        if (keitou != null) {
          status.setKeitou(MyUtil.ZenkakuToHankaku(keitou));
        }
        if (ikisaki != null) {
          status.setIkisaki(ikisaki);
        }
        if ((syaryou != null) && (!syaryou.equals(""))) {
          status.setSyaryou("車両:" + syaryou);
        }
        if (joukyou != null) {
          status.setJoukyou(joukyou);
        }
        if (href != null) {
          status.setHref(href);
        }
        this.mAdapter.add(status);
      }
    }
    // The adapter is never cleared here, so the sort and the count cover any rows it already held.
    this.mAdapter.sort(new compareYosoku());
    if (this.mAdapter.getCount() == 0)
    {
      // An empty result links back to the page that was queried, so the user can open it directly.
      this.mEmptyTextHref = this.mTargetURL;
      this.mEmptyText = message;
    }
    return this.mAdapter;
  }
  
  private StatusListAdapter parseHTML_SOTETSU(String html)
    throws Exception
  {
    Pattern pattern = Pattern.compile("<li><i class=\"fa fa-clock-o\"></i>(.+?)</li>", 34);
    Matcher matcher = pattern.matcher(html);
    if (matcher.find()) {
      // The SOTETSU page shows its clock in a list item, not a caption. Without it the page is
      // again treated as a search error.
      this.presentTime = ("現在時刻:" + matcher.group(1));
    }
    pattern = Pattern.compile("<h3>.+?出発: <span.+?>(.+?)</span>", 34);
    matcher = pattern.matcher(html);
    if (matcher.find()) {
      this.busStopName = matcher.group(1);
    }
    pattern = Pattern.compile("<div class=\"info_message\".*?>(.+?)</div>", 34);
    matcher = pattern.matcher(html);
    String message = "";
    if (matcher.find())
    {
      String info = matcher.group(1);
      Pattern infoBrPattern = Pattern.compile("<br>", 34);
      Matcher infoBrMatcher = infoBrPattern.matcher(info);
      String infoText = infoBrMatcher.replaceAll("\n");
      // Flag 32 is DOTALL only. Tags may span lines, and every remaining tag is dropped after line
      // breaks become newlines.
      Pattern infoTagPattern = Pattern.compile("<.+?>", 32);
      Matcher infoTagMatcher = infoTagPattern.matcher(infoText);
      message = infoTagMatcher.replaceAll("").replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", "") + "<br /><br />";
    }
    pattern = Pattern.compile("<div id=\"errInfo\".*?>(.+?)</div>", 34);
    matcher = pattern.matcher(html);
    if (matcher.find())
    {
      String errInfo = matcher.group(1);
      Pattern errBrPattern = Pattern.compile("<br>", 34);
      Matcher errBrMatcher = errBrPattern.matcher(errInfo);
      String errText = errBrMatcher.replaceAll("\n");
      Pattern errTagPattern = Pattern.compile("<.+?>", 32);
      Matcher errTagMatcher = errTagPattern.matcher(errText);
      message = message + errTagMatcher.replaceAll("").replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", "") + "<br /><br />";
    }
    if (this.presentTime == "")
    {
      this.presentTime = "検索エラー";
      this.mEmptyText = message;
      return this.mAdapter;
    }
    Pattern nbspPattern = Pattern.compile("&nbsp;", 32);
    Pattern tagPattern = Pattern.compile("<.+?>", 32);
    Pattern newlinePattern = Pattern.compile("\n[\\s]*", 32);
    Pattern trimPattern = Pattern.compile("^.+?<!-- bus List area -->", 32);
    Matcher trimMatcher = trimPattern.matcher(html);
    // Everything up to the bus list marker is cut, then everything from the detail marker onward.
    // If a marker is missing, that cut leaves the text unchanged.
    String busList = trimMatcher.replaceFirst("");
    trimPattern = Pattern.compile("<!-- busData detail START -->.+?$", 32);
    trimMatcher = trimPattern.matcher(busList);
    busList = trimMatcher.replaceFirst("");
    // Each match is one bus. It captures the pictogram, the route table, the time table, the stop
    // table, the car table and the row holding the status.
    Pattern busPattern = Pattern.compile("<!-- ---------------- pictogram start -->(.+?)<!-- ---------------- pictogram end -->.+?<table.+?>.+?<table>(.+?)</table>.+?<table>.+?</table>.+?<table>(.+?)</table>.+?<table>(.+?)</table>.+?<table>(.+?)</table>.+?</td>.+?<td.+?>.+?</td>.+?</tr>.+?<tr>(.+?)</tr>.+?</table>", 34);
    Matcher busMatcher = busPattern.matcher(busList);
    // Position message carried over to following buses that have no pictogram of their own
    String carriedMessage = null;
    while (busMatcher.find())
    {
      String pictogram = busMatcher.group(1);
      String routeTable = busMatcher.group(2);
      String timeTable = busMatcher.group(3);
      String stopTable = busMatcher.group(4);
      String carTable = busMatcher.group(5);
      String statusRow = busMatcher.group(6);
      
      ItemStatus status = new ItemStatus();
      
      String currentMessage = null;
      Pattern pictogramPattern = Pattern.compile("<span>(.+?個前の停留所を通過)|<span>(.+?以下の時刻に発車予定)", 34);
      Matcher pictogramMatcher = pictogramPattern.matcher(pictogram);
      if (pictogramMatcher.find())
      {
        currentMessage = pictogramMatcher.group(1);
        if (currentMessage == null) {
          currentMessage = pictogramMatcher.group(2);
        }
        currentMessage = tagPattern.matcher(currentMessage).replaceAll("").replaceAll("&nbsp;", "").replaceAll("\n[\\s　]*", "").replaceAll("[\\s　]*\n", "").replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", "");
        // These are the template texts with no count filled in. They clear the carried message, so
        // later buses do not inherit it.
        if ((currentMessage.equals("*個前の停留所を通過")) || (currentMessage.equals("以下の時刻に発車予定")))
        {
          carriedMessage = null;
          currentMessage = null;
        }
        else
        {
          carriedMessage = currentMessage;
        }
      }
      else if (carriedMessage == null)
      {
        currentMessage = carriedMessage;
        carriedMessage = null;
      }
      else
      {
        currentMessage = carriedMessage;
      }
      String ikisaki = null;
      String keiyu = null;
      String keitou = null;
      Pattern routePattern = Pattern.compile("<tr>(.+?)</tr>.+?<tr>(.+?)</tr>.+?<tr>(.+?)</tr>.+?<tr>(.+?)</tr>", 34);
      Matcher routeMatcher = routePattern.matcher(routeTable);
      if (routeMatcher.find())
      {
        routeMatcher.group();
        String keitouCell = routeMatcher.group(1);
        String ikisakiCell = routeMatcher.group(2);
        String keiyuCell = routeMatcher.group(3);
        routeMatcher.group(4);
        keitou = tagPattern.matcher(keitouCell).replaceAll("").replaceAll("&nbsp;", "").replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", "");
        // The brackets around the route name are removed after the full-width conversion.
        keitou = MyUtil.ZenkakuToHankaku(keitou).replaceAll("^「", "").replaceAll("」$", "");
        String ikisakiText = tagPattern.matcher(newlinePattern.matcher(ikisakiCell).replaceAll("").replaceAll("\n", "")).replaceAll("").replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", "");
        // A non-breaking space before 行き or 経由 is dropped so the suffix joins the name. Any other
        // such spaces are then removed.
        ikisaki = nbspPattern.matcher(ikisakiText.replaceAll("&nbsp;[\\s　]*行き", "行き")).replaceAll("");
        String keiyuText = tagPattern.matcher(newlinePattern.matcher(keiyuCell).replaceAll("").replaceAll("\n", "")).replaceAll("").replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", "");
        keiyu = nbspPattern.matcher(keiyuText.replaceAll("&nbsp;[\\s　]*経由", "経由")).replaceAll("");
      }
      Pattern timePattern = Pattern.compile("<tr>(.+?)</tr>.+?<tr>(.+?)</tr>.+?<tr>(.+?)</tr>", 34);
      Matcher timeMatcher = timePattern.matcher(timeTable);
      String jikoku = null;
      String yosoku = null;
      if (timeMatcher.find())
      {
        timeMatcher.group(1);
        jikoku = timeMatcher.group(2);
        yosoku = timeMatcher.group(3);
        // The 予定時刻 and 発車予測 labels are removed, leaving only the times.
        jikoku = nbspPattern.matcher(tagPattern.matcher(jikoku.replaceAll("\n[\\s　]*", "").replaceAll("[\\s　]*\n", "")).replaceAll("")).replaceAll("").replaceAll("予定時刻", "").replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", "");
        yosoku = nbspPattern.matcher(tagPattern.matcher(yosoku.replaceAll("\n[\\s　]*", "").replaceAll("[\\s　]*\n", "")).replaceAll("")).replaceAll("").replaceAll("発車予測", "").replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", "");
      }
      Pattern stopPattern = Pattern.compile("<tr>(.+?)</tr>.+?<tr>(.+?)</tr>.+?<tr>(.+?)</tr>", 34);
      Matcher stopMatcher = stopPattern.matcher(stopTable);
      if (stopMatcher.find())
      {
        stopMatcher.group(1);
        stopMatcher.group(2);
        stopMatcher.group(3);
      }
      String syaryou = null;
      Pattern carPattern = Pattern.compile("<tr>(.+?)</tr>.+?<tr>(.+?)</tr>.+?<tr>(.+?)</tr>.+?<tr>(.+?)</tr>", 34);
      Matcher carMatcher = carPattern.matcher(carTable);
      if (carMatcher.find())
      {
        carMatcher.group(1);
        carMatcher.group(2);
        carMatcher.group(3);
        syaryou = carMatcher.group(4);
        syaryou = nbspPattern.matcher(tagPattern.matcher(syaryou).replaceAll("")).replaceAll("").replaceAll("車種：", "").replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", "");
      }
      String joukyou = null;
      // Only the third cell of the status row supplies the status. The first two cells are matched
      // but ignored.
      Pattern statusPattern = Pattern.compile("<td.*?>(.+?)</td>.+?<td>(.+?)</td>.+?<td.+?>(.+?)</td>", 34);
      Matcher statusMatcher = statusPattern.matcher(statusRow);
      if (statusMatcher.find())
      {
        statusMatcher.group(1);
        statusMatcher.group(2);
        joukyou = statusMatcher.group(3);
        joukyou = nbspPattern.matcher(tagPattern.matcher(joukyou).replaceAll("")).replaceAll("").replaceAll("\n[\\s]*", "\n").replaceAll("\n", "").replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", "");
      }
      if (((joukyou == null) || (joukyou.equals(""))) && (currentMessage != null)) {
        joukyou = currentMessage;
      }
      // Without a status, estimate the remaining minutes from the present time and the scheduled time
      if (this.mBaseURL.contains("https://www.dokobasu.kotsu.city.sendai.jp/wgsys/wgp/"))
      {
        if ((joukyou == null) || (joukyou.equals("")))
        {
          String diff = diffTime(this.presentTime.replace("現在時刻:", ""), jikoku);
          // A difference of 0 to 3 shows as arriving soon. Larger values show one minute less, so
          // "10" gives "あと9分です。". Negative or empty results leave the status empty. A non-numeric
          // result makes Integer.valueOf throw.
          if ((!diff.equals("1")) && (!diff.equals("2")) && (!diff.equals("3")) && (!diff.equals("0")))
          {
            if ((!diff.startsWith("-")) && (!diff.equals(""))) {
              joukyou = "あと" + String.valueOf(Integer.valueOf(diff).intValue() - 1) + "分です。";
            }
          }
          else
          {
            joukyou = "まもなくです。";
          }
        }
      }
      // Every bus gets the same link: the queried page with the wgp path switched to wgs.
      String href = this.mTargetURL.replace("/wgsys/wgp/bus.htm", "/wgsys/wgs/bus.htm");
      if (jikoku != null) {
        status.setJikoku(jikoku);
      }
      if (yosoku != null) {
        status.setYosoku(yosoku);
      }
      if (keitou != null) {
        status.setKeitou(MyUtil.ZenkakuToHankaku(keitou));
      }
      if (ikisaki != null)
      {
        if (keiyu != null) {
          // The via text is shown after the destination only when a destination was found.
          ikisaki = ikisaki + " " + keiyu;
        }
        status.setIkisaki(ikisaki);
      }
      if ((syaryou != null) && (!syaryou.equals(""))) {
        status.setSyaryou("車両:" + syaryou);
      }
      if (joukyou != null) {
        status.setJoukyou(joukyou);
      }
      if (href != null) {
        status.setHref(href);
      }
      this.mAdapter.add(status);
    }
    this.mAdapter.sort(new compareYosoku());
    if (this.mAdapter.getCount() == 0)
    {
      this.mEmptyTextHref = this.mTargetURL;
      // The notice text already ends in breaks, so two more are added before the fixed "no service
      // information" line.
      this.mEmptyText = (message + "<br /><br />運行情報はありません。<br />");
    }
    return this.mAdapter;
  }
}
