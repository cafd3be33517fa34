/*
 * Leads the user through four linked lists to choose a start and a destination stop for one of two
 * companies, then opens StatusListActivity for that route. Each step loads its rows with
 * BusVisionParserTask from mBaseURL plus a relative path taken from the tapped item, into a fresh
 * list kept in its own field. currentListType records which step is on screen and decides both how
 * a tap is handled and where goBack returns. The back key and the cancel button both step back one
 * list, and only at the first list close the screen.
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

import jp.gr.java_conf.hatalab.blb.StatusListActivity;

public class BusVisionGetNameActivity extends ListActivity {
  
  // Intentパラメータ名
  public final static String INTENT_NAME = "INTENT_NAME";
  
  // リストの種類を表す
  public final static int TYPE_NONE = 9;
  /**
   * Step codes, in the order the user moves through them; they are also passed to the parser task
   * as a string to say which kind of page is being loaded.
   */
  public final static int TYPE_50ONFROM = 1;
  public final static int TYPE_NAMEFROM = 2;
  public final static int TYPE_50ONTO = 3;
  public final static int TYPE_NAMETO = 4;

  /**
   * Display names of the chosen stops, combined into the title of the result screen.
   */
  private String mStartPole = "";
  private String mDestPole = "";
  private TextView txtTitle = null;
  private String mAppName = "";
  /**
   * Site root for the chosen company; every later request is this plus a relative path from a
   * tapped item.
   */
  private String mBaseURL;
  /**
   * One list per step, each replaced with a new list when that step is loaded again and reused by
   * goBack.
   */
  private ArrayList<ItemLink> m50onFromItems;
  private ArrayList<ItemLink> mNameFromItems;
  private ArrayList<ItemLink> m50onToItems;
  private ArrayList<ItemLink> mNameToItems;
  /**
   * Starts at 0, which matches no step, until onCreate sets it to TYPE_50ONFROM; onListItemClick
   * reads it but never changes it.
   */
  private int currentListType;
  /**
   * True only while a back press that began in this activity is still held.
   */
  private boolean mBackKeyDown = false;
  private LinkListAdapter linkListAdapter;
  
  // 新京成バス
  public static final String SHINKEISEIBUS_URL = "https://bus-vision.jp/skbus/view/";
  public static final String SHINKEISEIBUS_PARAM1 = "selectStopon.html?siteConf=2&isFromStop=true&stopCdFrom=-1&stopCdTo=-1&lang=0";
  
  
  // 立川バス
  public static final String TACHIKAWABUS_URL = "https://bus-vision.jp/tachikawabus/view/";
  public static final String TACHIKAWABUS_PARAM1 = "selectStopon.html?siteConf=2&isFromStop=true&stopCdFrom=-1&stopCdTo=-1&lang=0";
  
  
  @Override
  public void onCreate(Bundle icicle) {
    super.onCreate(icicle);
    setContentView(R.layout.show_name_list);
    
    Button btnCancel = (Button)findViewById(R.id.btnCancel);
    txtTitle = (TextView)findViewById(R.id.txtTitle);
    
    mAppName = MyUtil.getAppName(this);
    
    ItemLink item = null;
    
    Intent intent = getIntent();
    String company = "";
    Bundle extras = intent.getExtras();
    // With no extras the company stays empty, neither branch below matches, and the item keeps
    // whatever URL and path a new ItemLink holds.
    if ( extras != null ){
      company = extras.getString(BusVisionGetNameActivity.INTENT_NAME);
    }

    item = new ItemLink();
    // Names are matched against the constants of BusCompanyActivity, the screen that sends them.
    if ( company.equals(BusCompanyActivity.SHINKEISEIBUS) ){
      item.setNameURL(SHINKEISEIBUS_URL);
      item.setParam1(SHINKEISEIBUS_PARAM1);
    } else if ( company.equals(BusCompanyActivity.TACHIKAWABUS) ){
      item.setNameURL(TACHIKAWABUS_URL);
      item.setParam1(TACHIKAWABUS_PARAM1);
    }
    mBaseURL = item.getNameURL();
    String uri = item.getParam1();

    // The title and step are set before the first load starts, so the first tap is handled as a
    // pick from the start index list.
    setType(TYPE_50ONFROM);
    m50onFromItems = new ArrayList<ItemLink>();
    linkListAdapter = new LinkListAdapter(this, m50onFromItems);
    // The task gets this adapter to fill; the three arguments are root URL, relative path and step
    // code.
    BusVisionParserTask task = new BusVisionParserTask(this, linkListAdapter);
    task.execute(mBaseURL, uri, String.valueOf(TYPE_50ONFROM));
    
    btnCancel.setOnClickListener(new View.OnClickListener(){

      @Override
      public void onClick(View view) {
        goBack();
      }
    });

    
  }
  @Override
  protected void onListItemClick(ListView listView, View view, int position, long id){

    switch(currentListType){
    case TYPE_50ONFROM:
      // Each case reads the tapped row from the list of the current step, builds the next step's
      // list and adapter, and loads it using the row's own relative path.
      ItemLink item50onFrom = m50onFromItems.get(position);
      mNameFromItems = new ArrayList<ItemLink>();
      linkListAdapter = new LinkListAdapter(this, mNameFromItems);
      new BusVisionParserTask(this, linkListAdapter).execute(mBaseURL, 
          item50onFrom.getParam1(), String.valueOf(TYPE_NAMEFROM));
      break;

    case TYPE_NAMEFROM:
      ItemLink itemNameFrom = mNameFromItems.get(position);
      // The chosen start stop is kept only as its display name.
      mStartPole = itemNameFrom.getName();
      m50onToItems = new ArrayList<ItemLink>();
      linkListAdapter = new LinkListAdapter(this, m50onToItems);
      new BusVisionParserTask(this, linkListAdapter).execute(mBaseURL, 
          itemNameFrom.getParam1(), String.valueOf(TYPE_50ONTO));
      break;

    case TYPE_50ONTO:
      ItemLink item50onTo = m50onToItems.get(position);
      mNameToItems = new ArrayList<ItemLink>();
      linkListAdapter = new LinkListAdapter(this, mNameToItems);
      new BusVisionParserTask(this, linkListAdapter).execute(mBaseURL, 
          item50onTo.getParam1(), String.valueOf(TYPE_NAMETO));
      break;
      
    // Last step: the full status URL is the destination row's URL plus its path, and the route
    // title is start stop, a newline, then an arrow and the destination.
    case TYPE_NAMETO:
      ItemLink item = mNameToItems.get(position);
      mDestPole = item.getName();
      String title = mStartPole + "\n   =>" + mDestPole;
      String uri = item.getNameURL() + item.getParam1();
      Intent intent = new Intent(this, StatusListActivity.class);
      intent.putExtra("NAME", title);
      intent.putExtra("URL", uri);
      startActivity(intent);
      break;
    }

  }

  /**
   * Records the step and sets the matching prompt; a code outside the four steps, such as
   * TYPE_NONE, updates the field but leaves the title unchanged.
   */
  public void setType(int type){
    currentListType = type;
    switch(type){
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
   * Shows the previous step's list again from the cached field, without reloading, and sets its
   * step; for example from TYPE_50ONTO it reuses mNameFromItems and returns to TYPE_NAMEFROM.
   */
  private void goBack(){
    switch(currentListType){
    case TYPE_NAMETO:
      linkListAdapter = new LinkListAdapter(this, m50onToItems);
      setListAdapter(linkListAdapter);
      setType(TYPE_50ONTO);
      break;
    case TYPE_50ONTO:
      linkListAdapter = new LinkListAdapter(this, mNameFromItems);
      setListAdapter(linkListAdapter);
      setType(TYPE_NAMEFROM);
      break;
    case TYPE_NAMEFROM:
      linkListAdapter = new LinkListAdapter(this, m50onFromItems);
      setListAdapter(linkListAdapter);
      setType(TYPE_50ONFROM);
      break;
    // At the first step there is nothing earlier to show, so the screen closes.
    case TYPE_50ONFROM:
      finish();
      break;
    }
  }

  /**
   * Activityクラスのオーバーライド。戻るキーで一つ前のリストに戻る
   */
  @Override
  public boolean dispatchKeyEvent(android.view.KeyEvent event) {
    // The back press is consumed on key down and acted on only at key up; any other key clears the
    // flag.
    if (event.getAction() == KeyEvent.ACTION_DOWN) {
      if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
        mBackKeyDown = true;
        return true;
      } else {
        mBackKeyDown = false;
      }
    }
    // A back key up with no matching down seen here, for example one whose press began on another
    // screen, is consumed without stepping back.
    if (event.getAction() == KeyEvent.ACTION_UP) {
      if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
        if (mBackKeyDown == true) {
          mBackKeyDown = false;
          goBack();
        }
        return true;
      } else {
        mBackKeyDown = false;
      }
    }
    return super.dispatchKeyEvent(event);
}

}
