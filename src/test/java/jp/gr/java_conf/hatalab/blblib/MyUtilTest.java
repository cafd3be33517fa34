/*
 * Checks the MyUtil string helpers that the parsers call, each test feeding literal input to one
 * static method and comparing its exact output.
 */
package jp.gr.java_conf.hatalab.blblib;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The string rules that the parsers rest on. */
public class MyUtilTest {
    @Test
    public void zenkakuToHankakuConvertsDigitsLettersAndSpacesOnly() {
        // Only full-width digits, the colon, letters, the hyphen and the space become ASCII; the
        // corner brackets, kanji and the tag pass through unchanged.
        assertEquals("12:34 AB-1「駅前」<b>", MyUtil.ZenkakuToHankaku("１２：３４　ＡＢ－１「駅前」<b>"));
    }

    @Test
    public void getValueFromUrlGivesTheRawValueOrEmpty() {
        String url = "https://h.example/navi?VID=ldt&EID=nt&fNO=12&tNO=%E9%A7%85";
        // The value comes back still percent-encoded, and "NO" below gives empty instead of
        // matching the end of "fNO" or "tNO".
        assertEquals("%E9%A7%85", MyUtil.getValueFromURL(url, "tNO"));
        assertEquals("12", MyUtil.getValueFromURL(url, "fNO"));
        assertEquals("", MyUtil.getValueFromURL(url, "NO"));
        assertEquals("", MyUtil.getValueFromURL(url, "missing"));
    }

    @Test
    public void getValueFromTagReadsQuotedAndUnquotedAttributes() {
        assertEquals("a b", MyUtil.getValueFromTag("<input name=\"x\" value=\"a b\">", "value"));
        assertEquals("y", MyUtil.getValueFromTag("<input value='y'>", "value"));
        assertEquals("z", MyUtil.getValueFromTag("<input value=z>", "value"));
        // "data-value" must not count as "value".
        assertEquals("", MyUtil.getValueFromTag("<input data-value=\"q\">", "value"));
    }

    @Test
    public void scrapersStripTagsAndTrimAsTheirCallersNeed() {
        String html = "<td>\n  <b>駅前</b>に&nbsp;\n\n  到着 </td>";
        // scrapeHTML keeps the trimmed non-blank lines joined by newlines, while scrapeHTML2 joins
        // the same text with single spaces.
        assertEquals("駅前に\n到着", MyUtil.scrapeHTML(html));
        assertEquals("駅前に 到着", MyUtil.scrapeHTML2(html));
        assertEquals("", MyUtil.scrapeHTML2("<span> \n </span>"));
        // The speech-only span's text is dropped along with its tag, other span text is kept, and
        // each result is trimmed.
        assertEquals("発車まで: 約5分(3分遅れ)", MyUtil.scrapeHTMLtype3(
                "<span class=\"speech-only\">音声</span>発車まで: <span>約5</span>分") + MyUtil.scrapeHTMLtype3(" <span>(3分遅れ)</span> "));
    }

    @Test
    public void convertTimeFormatGivesHoursAndTwoDigitMinutes() {
        assertEquals("9:05", MyUtil.convertTimeFormat("9時5分"));
        assertEquals("12:34", MyUtil.convertTimeFormat("１２：３４"));
        // Hours lose any leading zero, while minutes keep two digits.
        assertEquals("7:30", MyUtil.convertTimeFormat("0730"));
        assertEquals("--:--", MyUtil.convertTimeFormat("--:--"));
    }
}
