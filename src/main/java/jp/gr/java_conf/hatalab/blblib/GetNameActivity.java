/*
 * Walks the user through choosing a bus stop for one company in three list levels: kana index,
 * then stop name, then destination. A tap at the destination level opens StatusListActivity with
 * the chosen name and URL. The company name in the launching intent selects a base URL and first
 * query, and init starts the kana-index parser with them. Each tap replaces the next level's item
 * list and adapter and starts that level's parser with mBaseURL. currentListType records the
 * current level and drives both tap handling and goBack. The back key and the cancel button step
 * back one level, reusing the list already kept, or finish at the kana level.
 */
package jp.gr.java_conf.hatalab.blblib;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import jp.gr.java_conf.hatalab.blb.StatusListActivity;

// 会社・50音順・バス停名・行き先一覧表示Activity
public class GetNameActivity extends ListActivity {

    /**
     * Key of the string extra read in init; its value is compared exactly against the company
     * names listed there to pick a URL pair.
     */
    static public final String INTENT_NAME = "INTENT_NAME";

    /**
     * Level codes kept in currentListType; onListItemClick, setType and goBack branch on them.
     */
    static public final int TYPE_CMPY = 0;        // 会社
    static public final int TYPE_50ON = 1;        // 50音順
    static public final int TYPE_NAME = 2;        // バス停名
    static public final int TYPE_DEST = 3;        // 行き先一覧
    static public final int TYPE_NONE = 9;

    public static final String MULTIPLE_SELECT_STRING = "(まとめて表示)";
    public static final String CUSTOM_BUSLOCA_URL = "custom_busloca";

    /*
     * 東急バス
     */
    public static final String TOKYUBUS_URL = "https://tokyu.bus-location.jp/blsys/";
    /**
     * Each company has a base URL and a first-request query. init passes the pair to the
     * kana-index parser as two separate arguments and keeps the base URL as mBaseURL for every
     * later request and link.
     */
    public static final String TOKYUBUS_PARAM1 = "navi?VID=ssp&EID=sl&RID=1";
    public static final String TOKYUBUS_URL_HTTP = "http://tokyu.bus-location.jp/blsys/";

    /*
     * 横浜市営バス
     */
    public static final String YOKOHAMABUS_URL = "http://navi.hamabus.city.yokohama.lg.jp";
    public static final String YOKOHAMABUS_PARAM1 = "/koutuu/pc/map/Top";

    /*
     * バスビジョン(立川バス・新京成バス)
     */
    public static final String BUSVISION_URL = "http://bus-vision.jp/";
    /**
     * The two bus-vision companies set isBusVision in init, which changes the destination adapter
     * and prefixes the stop name to the name sent onward.
     */
    public static final String TACHIKAWABUS_URL = "http://bus-vision.jp/tachikawabus/view/pc/";
    public static final String TACHIKAWABUS_PARAM1 = "searchStop.html";
    public static final String SHINKEISEIBUS_URL = "http://bus-vision.jp/skbus/view/pc/";
    public static final String SHINKEISEIBUS_PARAM1 = "searchStop.html";

    /*
     * 小田急バス
     */
    public static final String ODAKYUBUS_URL_OLD = "http://www.odakyubus-navi.com/blsys/";
    public static final String ODAKYUBUS_URL = "https://odakyu.bus-navigation.jp/wgsys/wgp/";
    public static final String ODAKYUBUS_PARAM1 = "search.htm?tabName=50SoundsTab&selectedLandmarkCatCd=&selectfiftySoundCharacter=&from=&fromType=&to=&toType=&locale=ja&fromlat=&fromlng=&tolat=&tolng=&fromSignpoleKey=&routeLayoutCd=&bsid=&fromBusStopCd=&toBusStopCd=&mapFlag=false&existYn=&routeKey=&nextDiagramFlag=0&diaRevisedDate=";

    /*
     * 関東バス(東京都)
     */
    public static final String KANTOBUS_URL = "https://kanto-bus.bus-navigation.jp/wgsys/wgp/";
    public static final String KANTOBUS_PARAM1 = "search.htm?tabName=50SoundsTab&selectedLandmarkCatCd=&selectfiftySoundCharacter=&from=&fromType=&to=&toType=&locale=ja&fromlat=&fromlng=&tolat=&tolng=&fromSignpoleKey=&routeLayoutCd=&bsid=&fromBusStopCd=&toBusStopCd=&mapFlag=false&existYn=&routeKey=&nextDiagramFlag=&diaRevisedDate=";
    
    /*
     * 関東バス(栃木県)
     */
    public static final String KANTOTPBUS_URL = "https://kantobus.bus-navigation.jp/wgsys/wgp/";
    public static final String KANTOTPBUS_PARAM1 = "search.htm?tabName=50SoundsTab&selectedLandmarkCatCd=&selectfiftySoundCharacter=&from=&fromType=&to=&toType=&locale=ja&fromlat=&fromlng=&tolat=&tolng=&fromSignpoleKey=&routeLayoutCd=&bsid=&fromBusStopCd=&toBusStopCd=&mapFlag=false&existYn=";

    /*
     * 国際興業バス
     */
    public static final String KOKUSAIBUS_URL = "http://www.kokusaibus.com/blsys/";
    public static final String KOKUSAIBUS_PARAM1 = "loca?VID=ssp&EID=st&RID=1&SMK=";

    /*
     * 川崎市バス
     */
    public static final String KAWASAKIBUS_URL = "https://kcbn.bus-navigation.jp/wgsys/wgp/";
    public static final String KAWASAKIBUS_PARAM1 = "search.htm?tabName=50SoundsTab&selectedLandmarkCatCd=&selectfiftySoundCharacter=&from=&fromType=&to=&toType=&locale=ja&fromlat=&fromlng=&tolat=&tolng=&fromSignpoleKey=&routeLayoutCd=&bsid=&fromBusStopCd=&toBusStopCd=&mapFlag=false&existYn=&routeKey=&nextDiagramFlag=0&diaRevisedDate=";

    /*
     * 臨港バス
     */
    public static final String RINKOBUS_URL = "https://rinkobus.bus-navigation.jp/wgsys/wgp/";
    public static final String RINKOBUS_PARAM1 = "search.htm?tabName=50SoundsTab&selectedLandmarkCatCd=&selectfiftySoundCharacter=&from=&fromType=&to=&toType=&locale=ja&fromlat=&fromlng=&tolat=&tolng=&fromSignpoleKey=&routeLayoutCd=&bsid=&fromBusStopCd=&toBusStopCd=&mapFlag=false&existYn=&routeKey=&nextDiagramFlag=&diaRevisedDate=";

    /*
     * 西武バス
     */
    public static final String SEIBUBUS_URL = "https://seibu.bus-navigation.jp/wgsys/wgp/";
    public static final String SEIBUBUS_PARAM1 = "search.htm?tabName=50SoundsTab&selectedLandmarkCatCd=&selectfiftySoundCharacter=&from=&fromType=&to=&toType=&locale=ja&fromlat=&fromlng=&tolat=&tolng=&fromSignpoleKey=&routeLayoutCd=&bsid=&fromBusStopCd=&toBusStopCd=&mapFlag=false&existYn=";

    /*
     * 西東京バス
     */
    public static final String NISHITOKYOBUS_URL = "http://www.ntbloc.com/blsys/";
    public static final String NISHITOKYOBUS_PARAM1 = "loca?VID=ssc&EID=st&RID=1&DSN=&ASN=";

    /*
     * 京成トランジットバス
     */
    public static final String KEISEITRANSITBUS_URL = "https://transitbus.bus-navigation.jp/wgsys/wgp/";
    public static final String KEISEITRANSITBUS_PARAM1 = "search.htm?tabName=50SoundsTab&selectedLandmarkCatCd=&selectfiftySoundCharacter=&from=&fromType=&to=&toType=&locale=ja&fromlat=&fromlng=&tolat=&tolng=&fromSignpoleKey=&routeLayoutCd=&bsid=&fromBusStopCd=&toBusStopCd=&mapFlag=false&existYn=";

    /*
     * 相鉄バス
     */
    public static final String SOTETSUBUS_URL = "https://sotetsu-bus.bus-navigation.jp/wgsys/wgp/";
    public static final String SOTETSUBUS_PARAM1 = "search.htm?tabName=50SoundsTab&selectedLandmarkCatCd=&selectfiftySoundCharacter=&from=&fromType=&to=&toType=&locale=ja&fromlat=&fromlng=&tolat=&tolng=&fromSignpoleKey=&routeLayoutCd=&bsid=&fromBusStopCd=&toBusStopCd=&mapFlag=false&existYn=";

    /*
     * 小湊鐵道バス
     */
    public static final String KOMINATOBUS_URL = "https://kominato-bus.bus-navigation.jp/wgsys/wgp/";
    public static final String KOMINATOBUS_PARAM1 = "search.htm?tabName=50SoundsTab&selectedLandmarkCatCd=&selectfiftySoundCharacter=&from=&fromType=&to=&toType=&locale=ja&fromlat=&fromlng=&tolat=&tolng=&fromSignpoleKey=&routeLayoutCd=&bsid=&fromBusStopCd=&toBusStopCd=&mapFlag=false&existYn=";

    /*
     * 東洋バス
     */
    public static final String TOYOBUS_URL = "https://toyo-bus.bus-navigation.jp/wgsys/wgp/";
    public static final String TOYOBUS_PARAM1 = "search.htm?tabName=50SoundsTab&selectedLandmarkCatCd=&selectfiftySoundCharacter=&from=&fromType=&to=&toType=&locale=ja&fromlat=&fromlng=&tolat=&tolng=&fromSignpoleKey=&routeLayoutCd=&bsid=&fromBusStopCd=&toBusStopCd=&mapFlag=false&existYn=";

    /*
     * 山交バス
     */
    public static final String YAMAKOBUS_URL = "https://yamakobus.bus-navigation.jp/wgsys/wgp/";
    public static final String YAMAKOBUS_PARAM1 = "search.htm?routeLayoutCd=205&tabName=50SoundsTab&from=&fromType=&to=&toType=&locale=ja&fromlat=&fromlng=&tolat=&tolng=&bsid=&mapFlag=false&existYn=";

    /*
     * 大分バス
     */
    public static final String OITABUS_URL = "http://www.busloca-oita.com/blsys/";
    public static final String OITABUS_PARAM1 = "loca?VID=ssp&EID=st&RID=1";

    /*
     * 八戸バス
     */
    public static final String HACHINOHEBUS_URL = "https://city-hachinohe.bus-navigation.jp/wgsys/wgp/";
    public static final String HACHINOHEBUS_PARAM1 = "search.htm?tabName=50SoundsTab&selectedLandmarkCatCd=&selectfiftySoundCharacter=&from=&fromType=&to=&toType=&locale=ja&fromlat=&fromlng=&tolat=&tolng=&fromSignpoleKey=&routeLayoutCd=&bsid=&fromBusStopCd=&toBusStopCd=&mapFlag=false&existYn=";

    /*
     * 仙台市バス
     */
    public static final String SENDAIBUS_URL = "https://www.dokobasu.kotsu.city.sendai.jp/wgsys/wgp/";
    public static final String SENDAIBUS_PARAM1 = "search.htm?tabName=50SoundsTab&selectedLandmarkCatCd=&selectfiftySoundCharacter=&from=&fromType=&to=&toType=&locale=ja&fromlat=&fromlng=&tolat=&tolng=&fromSignpoleKey=&routeLayoutCd=&bsid=&fromBusStopCd=&toBusStopCd=&mapFlag=false&existYn=";

    /*
     * 会津バス
     */
    public static final String AIZUBUS_URL = "https://aizubus.bus-navigation.jp/wgsys/wgp/";
    public static final String AIZUBUS_PARAM1 = "search.htm?tabName=50SoundsTab&selectedLandmarkCatCd=&selectfiftySoundCharacter=&from=&fromType=&to=&toType=&locale=ja&fromlat=&fromlng=&tolat=&tolng=&fromSignpoleKey=&routeLayoutCd=&bsid=&fromBusStopCd=&toBusStopCd=&mapFlag=false&existYn=";
    
    /*
     * 江ノ電バス
     */
    public static final String ENODENBUS_URL = "https://enoden-bus.bus-navigation.jp/wgsys/wgp/";
    public static final String ENODENBUS_PARAM1 = "search.htm?tabName=50SoundsTab&selectedLandmarkCatCd=&selectfiftySoundCharacter=&from=&fromType=&to=&toType=&locale=ja&fromlat=&fromlng=&tolat=&tolng=&fromSignpoleKey=&routeLayoutCd=&bsid=&fromBusStopCd=&toBusStopCd=&mapFlag=false&existYn=";

    /*
     * 伊豆箱根バス
     */
    public static final String IZUHAKONEBUS_URL = "https://izuhakone.bus-navigation.jp/wgsys/wgp/";
    public static final String IZUHAKONEBUS_PARAM1 = "search.htm?tabName=50SoundsTab&selectedLandmarkCatCd=&selectfiftySoundCharacter=&from=&fromType=&to=&toType=&locale=ja&fromlat=&fromlng=&tolat=&tolng=&fromSignpoleKey=&routeLayoutCd=&bsid=&fromBusStopCd=&toBusStopCd=&mapFlag=false&existYn=";

    /*
     * 函館バス
     */
    public static final String HAKODATEBUS_URL = "https://hakobus.bus-navigation.jp/wgsys/wgp/";
    public static final String HAKODATEBUS_PARAM1 = "search.htm?tabName=50SoundsTab&selectedLandmarkCatCd=&selectfiftySoundCharacter=&from=&fromType=&to=&toType=&locale=ja&fromlat=&fromlng=&tolat=&tolng=&fromSignpoleKey=&routeLayoutCd=&bsid=&fromBusStopCd=&toBusStopCd=&mapFlag=false&existYn=";
    
    /**
     * Replaced with a new adapter at every level change; the instance handed to a parser task is
     * the one that task receives its results through.
     */
    protected LinkListAdapter linkListAdapter;
    /**
     * The three lists are kept so goBack can rebuild the previous level without fetching it again;
     * each is replaced by a fresh empty list just before its level is fetched.
     */
    protected ArrayList<ItemLink> m50onItems; // 50音リスト
    protected ArrayList<ItemLink> mNameItems; // 停留所リスト
    protected ArrayList<ItemLink> mDestItems; // 行き先リスト
    /**
     * Set once in init and sent as the first argument to the stop and destination parsers;
     * destination links are resolved against it.
     */
    protected String mBaseURL;
    
    /**
     * Must match the list on screen, because taps index the list chosen by this value.
     */
    protected int currentListType;  // 現在のリストタイプ

    /**
     * Both stay null until init looks them up, so setType and setEmptyText only work after
     * onCreate.
     */
    protected TextView txtTitle = null;
    protected TextView txtEmpty = null;

    /**
     * Set only for the two bus-vision companies; it is never cleared.
     */
    private boolean isBusVision = false;
    /**
     * Holds the stop tapped at the stop level, used only when isBusVision is true, so it can be
     * joined to the destination name.
     */
    private String mStartBusStop = "";

    /**
     * Set on the back key's ACTION_DOWN and cleared by any other key's event, so a back ACTION_UP
     * acts only when it completes its own press.
     */
    private boolean mBackKeyDown = false;

    /**
     * savedInstanceState goes only to super, so a recreated activity starts again from the kana
     * index and fetches it anew.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        // The layout must be set before the view lookups below. It must also give the list an
        // empty view, or txtEmpty stays null.
        setContentView(R.layout.show_name_list);

        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtEmpty = (TextView) getListView().getEmptyView();

        // A missing extras bundle and a missing key both end as "", which matches no branch below.
        String intentName = "";
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            intentName = bundle.getString(INTENT_NAME);
            if (intentName == null) {
                intentName = "";
            }
        }

        // If the name matches no branch, itemLink keeps its constructed values and is still passed
        // to the parser.
        ItemLink itemLink = new ItemLink();
        if (intentName.equals("関東バス(東京都)")) {
            itemLink.setNameURL(KANTOBUS_URL);
            itemLink.setParam1(KANTOBUS_PARAM1);
        } else if (intentName.equals("西武バス")) {
            itemLink.setNameURL(SEIBUBUS_URL);
            itemLink.setParam1(SEIBUBUS_PARAM1);
        } else if (intentName.equals("小田急バス")) {
            itemLink.setNameURL(ODAKYUBUS_URL);
            itemLink.setParam1(ODAKYUBUS_PARAM1);
        } else if (intentName.equals("国際興業バス")) {
            itemLink.setNameURL(KOKUSAIBUS_URL);
            itemLink.setParam1(KOKUSAIBUS_PARAM1);
        } else if (intentName.equals("東急バス")) {
            itemLink.setNameURL(TOKYUBUS_URL);
            itemLink.setParam1(TOKYUBUS_PARAM1);
        } else if (intentName.equals("川崎市バス")) {
            itemLink.setNameURL(KAWASAKIBUS_URL);
            itemLink.setParam1(KAWASAKIBUS_PARAM1);
        } else if (intentName.equals("臨港バス")) {
            itemLink.setNameURL(RINKOBUS_URL);
            itemLink.setParam1(RINKOBUS_PARAM1);
        } else if (intentName.equals("西東京バス")) {
            itemLink.setNameURL(NISHITOKYOBUS_URL);
            itemLink.setParam1(NISHITOKYOBUS_PARAM1);
        } else if (intentName.equals("相鉄バス")) {
            itemLink.setNameURL(SOTETSUBUS_URL);
            itemLink.setParam1(SOTETSUBUS_PARAM1);
        } else if (intentName.equals("東洋バス")) {
            itemLink.setNameURL(TOYOBUS_URL);
            itemLink.setParam1(TOYOBUS_PARAM1);
        } else if (intentName.equals("山交バス")) {
            itemLink.setNameURL(YAMAKOBUS_URL);
            itemLink.setParam1(YAMAKOBUS_PARAM1);
        } else if (intentName.equals("大分バス")) {
            itemLink.setNameURL(OITABUS_URL);
            itemLink.setParam1(OITABUS_PARAM1);
        } else if (intentName.equals("八戸バス")) {
            itemLink.setNameURL(HACHINOHEBUS_URL);
            itemLink.setParam1(HACHINOHEBUS_PARAM1);
        } else if (intentName.equals(BusCompanyActivity.KOMINATOBUS)) {
            itemLink.setNameURL(KOMINATOBUS_URL);
            itemLink.setParam1(KOMINATOBUS_PARAM1);
        } else if (intentName.equals("京成トランジットバス")) {
            itemLink.setNameURL(KEISEITRANSITBUS_URL);
            itemLink.setParam1(KEISEITRANSITBUS_PARAM1);
        } else if (intentName.equals("仙台市バス")) {
            itemLink.setNameURL(SENDAIBUS_URL);
            itemLink.setParam1(SENDAIBUS_PARAM1);
        } else if (intentName.equals("江ノ電バス")) {
            itemLink.setNameURL(ENODENBUS_URL);
            itemLink.setParam1(ENODENBUS_PARAM1);
        } else if (intentName.equals("関東バス(栃木県)")) {
            itemLink.setNameURL(KANTOTPBUS_URL);
            itemLink.setParam1(KANTOTPBUS_PARAM1);
        } else if (intentName.equals("新京成バス")) {
            itemLink.setNameURL(SHINKEISEIBUS_URL);
            itemLink.setParam1(SHINKEISEIBUS_PARAM1);
            // isBusVision makes onListItemClick use the plain adapter for destinations and
            // remember the stop name.
            isBusVision = true;
        } else if (intentName.equals("立川バス")) {
            itemLink.setNameURL(TACHIKAWABUS_URL);
            itemLink.setParam1(TACHIKAWABUS_PARAM1);
            isBusVision = true;
        } else if (intentName.equals("横浜市営バス")) {
            itemLink.setNameURL(YOKOHAMABUS_URL);
            itemLink.setParam1(YOKOHAMABUS_PARAM1);
        } else if (intentName.equals("伊豆箱根バス")) {
            itemLink.setNameURL(IZUHAKONEBUS_URL);
            itemLink.setParam1(IZUHAKONEBUS_PARAM1);
        } else if (intentName.equals("会津バス")) {
            itemLink.setNameURL(AIZUBUS_URL);
            itemLink.setParam1(AIZUBUS_PARAM1);
        } else if (intentName.equals("函館バス")) {
            itemLink.setNameURL(HAKODATEBUS_URL);
            itemLink.setParam1(HAKODATEBUS_PARAM1);
        }

        // Taken from the chosen item, so every later level for this activity uses the same
        // company's base.
        mBaseURL = itemLink.getNameURL();

        // The adapter is not set on the list here; it is only handed to the parser task together
        // with the empty list it wraps.
        m50onItems = null;
        m50onItems = new ArrayList<ItemLink>();
        linkListAdapter = new LinkListAdapter(this, m50onItems);

        // バス会社のサイトへアクセス
        GetNameParserTask50on parser = new GetNameParserTask50on(this, linkListAdapter);

        // setType runs right after execute, before any result can arrive. The title therefore
        // shows the kana level while loading, and back already finishes the activity.
        parser.execute(itemLink.getNameURL(), itemLink.getParam1());
        setType(TYPE_50ON);

        // The cancel button uses the same one-level-back logic as the back key.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    /**
     * position indexes the list chosen by currentListType, so the adapter on screen must wrap that
     * same list.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        ItemLink itemLink;
        switch (currentListType) {
            case TYPE_CMPY:
                break;
            // This branch sends the kana item's link with mBaseURL to the stop parser and leaves
            // currentListType at TYPE_50ON itself.
            case TYPE_50ON:
                itemLink = m50onItems.get(position);
                mNameItems = null;
                mNameItems = new ArrayList<ItemLink>();

                linkListAdapter = new LinkListAdapter(this, mNameItems);

                GetNameParserTaskName parser = new GetNameParserTaskName(this, linkListAdapter);
                parser.execute(mBaseURL, itemLink.getNameURL());
                break;
            case TYPE_NAME:
                itemLink = mNameItems.get(position);
                mDestItems = null;
                mDestItems = new ArrayList<ItemLink>();
                // Bus-vision destinations use the two-argument adapter and remember the stop name;
                // other companies use the four-argument one with 14 and 18.
                if (isBusVision) {
                    linkListAdapter = new LinkListAdapter(this, mDestItems);
                    mStartBusStop = itemLink.getName();
                } else {
                    linkListAdapter = new LinkListAdapter(this, mDestItems, 14, 18);
                }

                GetNameParserTaskDest parser2 = new GetNameParserTaskDest(this, linkListAdapter);
                // The stop parser gets three arguments: the base URL, the stop's link and the
                // stop's display name.
                parser2.execute(mBaseURL, itemLink.getNameURL(), itemLink.getName());
                break;
            case TYPE_DEST:
                itemLink = mDestItems.get(position);
                // For bus-vision companies the stop is prefixed on its own line: stop "A" and
                // destination "B" give the name "A\nB".
                String name = itemLink.getName();
                if (isBusVision) {
                    name = mStartBusStop + "\n" + name;
                }

                try {
                    // new URL(base, link) resolves a relative link against the directory of
                    // mBaseURL, so a link "x.htm" under a base ending ".../wgp/" becomes
                    // ".../wgp/x.htm". An absolute link comes out unchanged.
                    URL baseURL = new URL(mBaseURL);
                    URL relativeURL = new URL(baseURL, itemLink.getNameURL());

                    String url = relativeURL.toString();

                    // ここでStatusListActivityを開く
                    Intent i = new Intent(GetNameActivity.this, StatusListActivity.class);
                    i.putExtra("NAME", name);
                    i.putExtra("URL", url);
                    startActivity(i);
                } catch (MalformedURLException e) {
                    e.printStackTrace();

                    // ここでStatusListActivityを開く
                    Intent i = new Intent(GetNameActivity.this, StatusListActivity.class);
                    i.putExtra("NAME", name);
                    i.putExtra("URL", itemLink.getNameURL());
                    startActivity(i);
                }
            default:
                break;
        }
    }

    /**
     * Stores the level before changing the title, so a caller switching levels also changes how
     * taps and back are handled. TYPE_NONE and other codes change only currentListType.
     */
    public void setType(int type) {
        currentListType = type;
        switch (type) {
            case TYPE_CMPY:
                txtTitle.setText("バス会社を選択");
                break;
            case TYPE_50ON:
                txtTitle.setText("50音から選択");
                break;
            case TYPE_NAME:
                txtTitle.setText("バス停を選択");
                break;
            case TYPE_DEST:
                txtTitle.setText("行き先を選択");
            default:
                break;
        }
    }

    /**
     * Steps back one level using the list kept from the earlier fetch, so no network request is
     * made. The adapter is set directly because that list is already filled.
     */
    protected void goBack() {
        switch (currentListType) {
            case TYPE_CMPY:
                break;
            case TYPE_50ON:
                // At the first level, back leaves this activity.
                finish();
                break;
            case TYPE_NAME:
                // Rebuilds from m50onItems as filled since init, so the same kana index returns
                // without reloading.
                linkListAdapter = new LinkListAdapter(this, m50onItems);
                setListAdapter(linkListAdapter);
                setType(TYPE_50ON);
                break;
            case TYPE_DEST:
                // Returns to the stop list fetched for the last kana choice, so a second back goes
                // to the kana index.
                linkListAdapter = new LinkListAdapter(this, mNameItems);
                setListAdapter(linkListAdapter);
                setType(TYPE_NAME);
            default:
                break;
        }
    }

    /**
     * Lets other code set the text the list's empty view shows when there are no rows. It needs
     * init to have run first.
     */
    public void setEmptyText(String str) {
        txtEmpty.setText(str);
    }


    /**
     * The back key is consumed on both down and up, so the framework's own back handling never
     * finishes the activity; only goBack decides that.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Any other key going down clears the flag, so the press of another key ends a pending
        // back.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                mBackKeyDown = true;
                return true;
            } else {
                mBackKeyDown = false;
            }
        }

        // Example: back down sets the flag, another key's down clears it, and the back up is then
        // swallowed without calling goBack.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (mBackKeyDown) {
                    mBackKeyDown = false;
                    goBack();
                }
                return true;
            } else {
                mBackKeyDown = false;
            }
        }

        // Every event that is not the back key also reaches the default dispatch after the flag
        // update.
        return super.dispatchKeyEvent(event);
    }
}
