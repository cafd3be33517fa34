/*
 * Lets the user choose a boarding stop and then an alighting stop through four lists in turn
 * (departure initial, departure stop, destination initial, destination stop), then opens
 * StatusListActivity with the approach-info URL. Every list is fetched by a KanachuParserTask,
 * which fills a new LinkListAdapter in the background and, on success, attaches it and calls
 * setType. currentListType therefore moves forward only once the new list is on screen.
 * onListItemClick reads the tapped item from the list kept for the current level, and goBack
 * reattaches the previous level's kept list without fetching it again. For one app name the screen
 * starts on a three-entry menu instead of the first list.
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

import java.util.ArrayList;

import jp.gr.java_conf.hatalab.blb.ShowStatusActivity;
import jp.gr.java_conf.hatalab.blb.StatusListActivity;

/***
 * 神奈中バス用のバス停名取得モジュール
 */
public class KanachuGetNameActivity extends ListActivity{
    /**
     * Pages opened directly from the menu entries TapHere_1 and TapHere_2.
     */
    public static String KANACHUBUD_URL_PC = "http://real.kanachu.jp/pc/top";
    public static String KANACHUBUD_URL_SP = "http://real.kanachu.jp/sp/Top";
    /**
     * Menu labels. onListItemClick tells the entries apart by comparing the tapped name with these
     * strings, so they must stay distinct.
     */
    public static String TapHere_0 = "近接情報を調べる\n乗車バス停と降車バス停を指定します。\n\n\n";
    public static String TapHere_1 = "\n神奈中バスロケーション\n  (PC用ページ)\n\n";
    public static String TapHere_2 = "\n神奈中バスロケーション\n  (スマホ用ページ)\n\n";
    /**
     * Base URL for every list fetch. Each task appends its query string to it.
     */
    public static final String KANACHUBUS_URL = "http://real.kanachu.jp/pc/";
    public static final String KANACHUBUS_URL_SP = "http://real.kanachu.jp/sp";
    /**
     * Query for the first departure-initial page, passed as params[1] together with
     * KANACHUBUS_URL.
     */
    public static final String KANACHUBUS_PARAM1 = "selectinitial?fromToType=1&fNO=&fNM=%83o%83X%92%E2%96%BC%82%F0%93%FC%97%CD&tNO=&tNM=%83o%83X%92%E2%96%BC%82%F0%93%FC%97%CD";
    /**
     * List levels. Each value is also sent to the task as a decimal string in params[2] and read
     * back with Integer.parseInt.
     */
    public static final int TYPE_INIT = 0;
    public static final int TYPE_50ONFROM = 1;	// 出発地を50音から
    public static final int TYPE_NAMEFROM = 2;	// 駅名リストから
    public static final int TYPE_50ONTO = 3;
    public static final int TYPE_NAMETO = 4;
    public static final int TYPE_NONE = 9;
    /**
     * Level whose list is on screen. It drives both onListItemClick and goBack, and only setType
     * changes it.
     */
    private int currentListType;
    private LinkListAdapter linkListAdapter;
    /**
     * Departure stop name, kept until the destination is chosen so both can be joined into the
     * label for the next screen.
     */
    private String mStartPole = "";
    private String mDestPole = "";
    private String mBaseURL;
    private TextView txtTitle = null;
    private String mAppName = "";
    /**
     * One list per level. A list is replaced by a new empty one whenever its level is requested
     * again, and goBack reshows these lists without fetching them.
     */
    private ArrayList<ItemLink> mInitItems;
    private ArrayList<ItemLink> m50onFromItems;
    private ArrayList<ItemLink> m50onToItems;
    private ArrayList<ItemLink> mNameFromItems;
    private ArrayList<ItemLink> mNameToItems;
    
    /**
     * Set by a back-key press and cleared by any other key, so that only a full press-and-release
     * of back counts.
     */
    private boolean mBackKeyDown = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.show_name_list);

        Button buttonCancel;
        buttonCancel = (Button)findViewById(R.id.btnCancel);
        // txtTitle must be found before any setType call, because setType writes the title into
        // it.
        txtTitle = (TextView)findViewById(R.id.txtTitle);

        mAppName = MyUtil.getAppName(this);
        mBaseURL = KANACHUBUS_URL;
        
        // With this app name the menu is built locally and shown at once, so no fetch happens on
        // start.
        if ("BusLocaPro".equalsIgnoreCase(mAppName)) {
        	mInitItems = new ArrayList<ItemLink>();
            mInitItems.add(new ItemLink(TapHere_0, ""));
            mInitItems.add(new ItemLink(TapHere_1 , KANACHUBUD_URL_PC));
            mInitItems.add(new ItemLink(TapHere_2 , KANACHUBUD_URL_SP));
            setType(TYPE_INIT);
            linkListAdapter = new LinkListAdapter(this, mInitItems);
            setListAdapter(linkListAdapter);
        } else {
        	// The title is switched before loading starts, and the list stays empty until the task
        	// attaches its filled adapter.
        	setType(TYPE_50ONFROM);
            m50onFromItems = new ArrayList<ItemLink>();
            linkListAdapter = new LinkListAdapter(this, m50onFromItems);

            KanachuParserTask parserTask = new KanachuParserTask(this, linkListAdapter);
            String[] strings = {mBaseURL, KANACHUBUS_PARAM1, String.valueOf(TYPE_50ONFROM)};
            parserTask.execute(strings);
        }

        buttonCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goBack();

            }

        });
        

    }

    /**
     * ListViewをクリックしたときの挙動を定義する
     * @param l
     * @param v
     * @param position
     * @param id
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        ItemLink itemLink;

        switch(currentListType) {
            case TYPE_INIT:
            	// The first menu entry has an empty URL and starts the stop search. The other two
            	// open their page in ShowStatusActivity.
            	itemLink = mInitItems.get(position);
            	if (itemLink.getName().equals(TapHere_1) || itemLink.getName().equals(TapHere_2)) {
            		Intent transitionIntent = new Intent(this, ShowStatusActivity.class);
                    transitionIntent.putExtra("NAME", itemLink.getName());
                    transitionIntent.putExtra("URL", itemLink.getNameURL());
                    startActivity(transitionIntent);
                } else {
            		m50onFromItems = new ArrayList<ItemLink>();
                    linkListAdapter = new LinkListAdapter(this, m50onFromItems);

                    KanachuParserTask parserTask = new KanachuParserTask(this, linkListAdapter);
                    String[] strings = {mBaseURL, KANACHUBUS_PARAM1, String.valueOf(TYPE_50ONFROM)};
                    parserTask.execute(strings);
                }
                break;
            case TYPE_50ONFROM:
            	// Each middle level fetches the next one, using the tapped item's getParam1() as
            	// the query. The level only changes when the task finishes.
            	itemLink = m50onFromItems.get(position);
            	mNameFromItems = new ArrayList<ItemLink>();
            	linkListAdapter = new LinkListAdapter(this, mNameFromItems);
            	
            	KanachuParserTask parserTask = new KanachuParserTask(this, linkListAdapter);
                String[] strings = {mBaseURL, itemLink.getParam1(), String.valueOf(TYPE_NAMEFROM)};
                parserTask.execute(strings);
            	
            	break;
            case TYPE_NAMEFROM:
            	itemLink = mNameFromItems.get(position);
            	// Only the name is kept here. The departure stop number travels on inside the
            	// query strings that KanachuParserTask builds.
            	mStartPole = itemLink.getName();
            	m50onToItems = new ArrayList<ItemLink>();
            	linkListAdapter = new LinkListAdapter(this, m50onToItems);

            	KanachuParserTask parserTask1 = new KanachuParserTask(this, linkListAdapter);
                String[] strings1 = {mBaseURL, itemLink.getParam1(), String.valueOf(TYPE_50ONTO)};
                parserTask1.execute(strings1);
            	
            	break;
            case TYPE_50ONTO:
            	itemLink = m50onToItems.get(position);
            	mNameToItems = new ArrayList<ItemLink>();
            	linkListAdapter = new LinkListAdapter(this, mNameToItems);

            	KanachuParserTask parserTask2 = new KanachuParserTask(this, linkListAdapter);
                String[] strings2 = {mBaseURL, itemLink.getParam1(), String.valueOf(TYPE_NAMETO)};
                parserTask2.execute(strings2);
            	
            	break;
            case TYPE_NAMETO:
            	itemLink = mNameToItems.get(position);
            	mDestPole = itemLink.getName();
            	// For example, start "A" and destination "B" give the label "A\n   =>B".
            	String pole = mStartPole + "\n   =>" + mDestPole;
                // The final URL joins the chosen item's getNameURL() and getParam1(). At this
                // level that param holds both stop numbers.
                String url = itemLink.getNameURL() + itemLink.getParam1();
                // 次の画面を起動
                Intent intent = new Intent(this, StatusListActivity.class);
                intent.putExtra("NAME", pole);
                intent.putExtra("URL", url);
                startActivity(intent);

            	break;
            case TYPE_NONE:

            	break;


        }

    }

    /**
     * Records the level and shows its title. KanachuParserTask calls it after attaching a new
     * list. Values outside the five handled levels change only the field.
     */
    public void setType(int type) {
        currentListType = type;
        switch(currentListType) {
            case TYPE_INIT:
                txtTitle.setText("メニュー");
                break;
            case TYPE_50ONFROM:
                txtTitle.setText("出発地を50音から検索");
                break;
            case TYPE_NAMEFROM:
                txtTitle.setText("出発地のバス停を検索");
                break;
            case TYPE_50ONTO:
                txtTitle.setText("目的地を50音から検索");
                break;
            case TYPE_NAMETO:
                txtTitle.setText("目的地のバス停を検索");
                break;
        }
    }

    /**
     * Steps back one level by reattaching the list kept for that level, for example from
     * TYPE_NAMETO back to the destination-initial list. At the first search level it returns to
     * the menu for the menu app and finishes otherwise.
     */
    private void goBack() {
        switch(currentListType) {
            case TYPE_INIT:
                finish();
                break;
            case TYPE_50ONFROM:
                if ("BusLocaPro".equalsIgnoreCase(mAppName)) {
                	setListAdapter(linkListAdapter = new LinkListAdapter(this, mInitItems));
                	setType(TYPE_INIT);
                } else {
                	finish();
                }
                break;
            case TYPE_NAMEFROM:
            	setListAdapter(linkListAdapter = new LinkListAdapter(this, m50onFromItems));
            	setType(TYPE_50ONFROM);
                break;
            case TYPE_50ONTO:
            	setListAdapter(linkListAdapter = new LinkListAdapter(this, mNameFromItems));
            	setType(TYPE_NAMEFROM);
                break;
            case TYPE_NAMETO:
            	setListAdapter(linkListAdapter = new LinkListAdapter(this, m50onToItems));
            	setType(TYPE_50ONTO);
                break;
            case TYPE_NONE:
                break;
        }

    }
    
    /**
     * Builds the menu entries. For apps without the full menu it also starts the departure-initial
     * fetch, and in that case returns only the first entry.
     */
    private ArrayList<ItemLink> getInitItems() {
    	ArrayList<ItemLink> items = new ArrayList<ItemLink>();
    	
        items.add(new ItemLink(TapHere_0, ""));
    	
    	if ("BusLocaPro".equalsIgnoreCase(mAppName)) {
            items.add(new ItemLink(TapHere_1 , KANACHUBUD_URL_PC));
            items.add(new ItemLink(TapHere_2 , KANACHUBUD_URL_SP));
        } else {
        	m50onFromItems = new ArrayList<ItemLink>();
            linkListAdapter = new LinkListAdapter(this, m50onFromItems);

            KanachuParserTask parserTask = new KanachuParserTask(this, linkListAdapter);
            String[] strings = {mBaseURL, KANACHUBUS_PARAM1, String.valueOf(TYPE_50ONFROM)};
            parserTask.execute(strings);
        }
    	
        return items;
    	
    }
    
    /***
     * Back keyを有効化
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A back press is consumed here instead of reaching the default handler, which would close
        // the activity.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
	        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
	        	mBackKeyDown = true;
	            return true;
	        } else {
	        	mBackKeyDown = false;
	        }
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
	        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
	        	// goBack runs only if the matching press was seen, so a release with no press
	        	// before it does nothing.
	        	if (mBackKeyDown) {
	        		mBackKeyDown = false;
	        		goBack();
	        	}
	            return true;
	        } else {
	        	mBackKeyDown = false;
	        }
        }

        // Keys other than back clear the flag and go to the default handling.
        return super.dispatchKeyEvent(event);
    }
}
