/*
 * Shows a pick list of bus companies under two separator headings and opens the screen that
 * handles the company the user taps. onCreate fills mCompanyItems through mAdapter in display
 * order, and onListItemClick reads the tapped entry from that same list by position and compares
 * its name against the constants to choose the next activity. The final catch-all entry is listed
 * only when the app name is not the AU build; tapping it calls openOthers, which picks a URL by
 * app name and hands it to ShowStatusActivity.
 */
package jp.gr.java_conf.hatalab.blblib;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.gr.java_conf.hatalab.blb.ShowStatusActivity;

public class BusCompanyActivity extends ListActivity {
  
  /**
   * Label of the catch-all entry; unlike the other names it is an instance field, and it is both
   * the list text and the NAME extra sent from openOthers.
   */
  protected String OTHERBUS = "その他バス";
  
  public static final String ODAKYUBUS = "小田急バス";
  public static final String TOKYUBUS = "東急バス";
  public static final String NISHITOKYOBUS = "西東京バス";
  public static final String KEIOBUS = "京王バス・西東京バス";
  public static final String KEISEIBUS = "京成バス";
  public static final String TOBUBUS = "東武バス";
  public static final String TOBUS = "都営バス";
  public static final String IZUHAKONEBUS = "伊豆箱根バス";
  public static final String TACHIKAWABUS = "立川バス";
  public static final String HACHINOHEBUS = "八戸バス";
  public static final String SENDAIBUS = "仙台市バス";
  public static final String HAKODATEBUS = "函館バス";
  public static final String AIZUBUS = "会津バス";
  public static final String OITABUS = "大分バス";
  public static final String RINKOBUS = "臨港バス";
  public static final String SEIBUBUS = "西武バス";
  public static final String KOKUSAIBUS = "国際興業バス";
  public static final String KAWASAKIBUS = "川崎市バス";
  public static final String SOTETSUBUS = "相鉄バス";
  public static final String KANTOTPBUS = "関東バス(栃木県)";
  public static final String KANTOBUS = "関東バス(東京都)";
  public static final String KANACHUBUS = "神奈川中央交通バス";
  public static final String YOKOHAMABUS = "横浜市営バス";
  public static final String YAMAKOBUS = "山交バス";
  public static final String KOMINATOBUS = "小湊鉄道バス";
  public static final String ENODENBUS = "江ノ電バス";
  public static final String TOYOBUS = "東洋バス";
  public static final String SHINKEISEIBUS = "新京成バス";
  public static final String KEISEITRANSITBUS = "京成トランジットバス";
  
  /**
   * Both separators start with a newline, so their text begins one line down; neither equals any
   * company constant, so a tap on a separator matches no branch in onListItemClick and does
   * nothing.
   */
  public static final String SEPARATOR_KANTO = "\n▼関東";
  public static final String SEPARATOR_OTHER = "\n▼その他";

  /**
   * One page is chosen in openOthers by app name: the AU build gets the first, the SB build the
   * second, and any other name the third.
   */
  public static final String OTHERBUS_URL_FOR_AU = "http://mirror.example/bus/buslocaaulist.html";
  public static final String OTHERBUS_URL_FOR_SB = "http://mirror.example/bus/buslocalist.html";
  public static final String OTHERBUS_URL = "https://maker.example/bus/buslocalist_s.html";

  /**
   * Backing list of the adapter; it is indexed by click position, so its order must match the rows
   * shown.
   */
  private ArrayList<ItemLink> mCompanyItems;
  private LinkListAdapter mAdapter;

  @Override
  public void onCreate(Bundle icicle) {
    super.onCreate(icicle);
    setContentView(R.layout.bus_company_list);
    
    Button btnCancel = (Button)findViewById(R.id.btnCancel);
    TextView txtTitle = (TextView)findViewById(R.id.txtTitle);
    
    txtTitle.setText(this.getText(R.string.select_bus_company));
    mCompanyItems = new ArrayList<ItemLink>();
    mAdapter = new LinkListAdapter(this, mCompanyItems);
    
    // Read once here only to decide whether the catch-all entry is listed.
    String appName = MyUtil.getAppName(this);
    
    // Separator rows keep an empty URL and are marked TYPE_SEPARATOR so the adapter can draw them
    // as headings rather than company rows.
    ItemLink separatorKanto = new ItemLink(SEPARATOR_KANTO, "");
    separatorKanto.setContentType(ItemLink.TYPE_SEPARATOR);
    mAdapter.add(separatorKanto);

    mAdapter.add(new ItemLink(TOBUS, ""));
    mAdapter.add(new ItemLink(KANACHUBUS, ""));
    mAdapter.add(new ItemLink(KOKUSAIBUS, ""));
    mAdapter.add(new ItemLink(TOKYUBUS, ""));
    mAdapter.add(new ItemLink(SEIBUBUS, ""));
    mAdapter.add(new ItemLink(KEIOBUS, ""));
    mAdapter.add(new ItemLink(KEISEIBUS, ""));
    mAdapter.add(new ItemLink(YOKOHAMABUS, ""));
    mAdapter.add(new ItemLink(TOBUBUS, ""));
    mAdapter.add(new ItemLink(ODAKYUBUS, ""));
    mAdapter.add(new ItemLink(KANTOBUS, ""));
    mAdapter.add(new ItemLink(KAWASAKIBUS, ""));
    mAdapter.add(new ItemLink(RINKOBUS, ""));
    mAdapter.add(new ItemLink(SOTETSUBUS, ""));
    mAdapter.add(new ItemLink(KANTOTPBUS, ""));
    mAdapter.add(new ItemLink(SHINKEISEIBUS, ""));
    mAdapter.add(new ItemLink(TOYOBUS, ""));
    mAdapter.add(new ItemLink(KOMINATOBUS, ""));
    mAdapter.add(new ItemLink(ENODENBUS, ""));
    mAdapter.add(new ItemLink(TACHIKAWABUS, ""));
    mAdapter.add(new ItemLink(IZUHAKONEBUS, ""));
    
    ItemLink separatorOther = new ItemLink(SEPARATOR_OTHER, "");
    separatorOther.setContentType(ItemLink.TYPE_SEPARATOR);
    mAdapter.add(separatorOther);
    mAdapter.add(new ItemLink(SENDAIBUS, ""));
    mAdapter.add(new ItemLink(YAMAKOBUS, ""));
    mAdapter.add(new ItemLink(HACHINOHEBUS, ""));
    mAdapter.add(new ItemLink(AIZUBUS, ""));
    mAdapter.add(new ItemLink(HAKODATEBUS, ""));
    
    // The catch-all entry is skipped for the AU build (compared without case), so in that build
    // the list ends with the last company under the second heading.
    if ( !MyUtil.APP_NAME_BUSLOCA_AU.equalsIgnoreCase(appName) ){
    	mAdapter.add(new ItemLink(OTHERBUS, ""));
    }
    setListAdapter(mAdapter);

    // Cancel only closes this screen; nothing is passed back.
    btnCancel.setOnClickListener(new View.OnClickListener(){

      @Override
      public void onClick(View view) {
        finish();
      }
    });
  }
  @Override
  protected void onListItemClick(ListView listView, View view, int position, long id){
    // Assumes each mAdapter.add placed its item in mCompanyItems, so position maps straight to the
    // entry drawn at that row.
    String name = mCompanyItems.get(position).getName();
    // These companies share one generic activity that is told which company to load through the
    // INTENT_NAME extra.
    if ( name.equals(KANTOBUS)
    || name.equals(ODAKYUBUS)
    || name.equals(KAWASAKIBUS)
    || name.equals(RINKOBUS)
    || name.equals(SOTETSUBUS)
    || name.equals(TOYOBUS)
    || name.equals(YAMAKOBUS)
    || name.equals(TOKYUBUS)
    || name.equals(KOMINATOBUS)
    || name.equals(ENODENBUS)
    || name.equals(HACHINOHEBUS)
    || name.equals(KEISEITRANSITBUS)
    || name.equals(SENDAIBUS)
    || name.equals(KANTOTPBUS)
    || name.equals(YOKOHAMABUS)
    || name.equals(IZUHAKONEBUS)
    || name.equals(AIZUBUS)
    || name.equals(HAKODATEBUS)){
      Intent intent = new Intent(this, GetNameActivity.class);
      intent.putExtra("INTENT_NAME", name);
      startActivity(intent);
    } else if ( name.equals(TOBUS) ){
      Intent intent = new Intent(this, TobusGetNameActivity.class);
      startActivity(intent);
    } else if ( name.equals(KANACHUBUS) ){
      Intent intent = new Intent(this, KanachuGetNameActivity.class);
      startActivity(intent);
    } else if ( name.equals(SEIBUBUS)
    ||  name.equals(TOBUBUS)){
      Intent intent = new Intent(this, HatalabGetNameActivity.class);
      intent.putExtra("INTENT_NAME", name);
      startActivity(intent);
    } else if ( name.equals(SHINKEISEIBUS)
    ||  name.equals(TACHIKAWABUS)){
      Intent intent = new Intent(this, BusVisionGetNameActivity.class);
      // Uses the target's own key constant, which holds the same text as the literal used by the
      // other branches.
      intent.putExtra(BusVisionGetNameActivity.INTENT_NAME, name);
      startActivity(intent);
    } else if ( name.equals(KOKUSAIBUS)){
      Intent intent = new Intent(this, NavitimeKokusaiActivity.class);
      intent.putExtra("INTENT_NAME", name);
      startActivity(intent);
    } else if ( name.equals(KEIOBUS)
    ||  name.equals(KEISEIBUS)){
      Intent intent = new Intent(this, NavitimeGetNameActivity.class);
      intent.putExtra("INTENT_NAME", name);
      startActivity(intent);
    } else if ( name.equals(OTHERBUS)){
    	openOthers();
    }
  }
  
  
  /**
   * Picks the page for the catch-all entry by app name; for example an app name equal to
   * APP_NAME_BUSLOCA_SB, ignoring case, gives OTHERBUS_URL_FOR_SB, and any unmatched name falls to
   * OTHERBUS_URL.
   */
  protected void openOthers() {
    String url = "";
    String appName = MyUtil.getAppName(this);
    if(MyUtil.APP_NAME_BUSLOCA_AU.equalsIgnoreCase(appName)) {
      url = OTHERBUS_URL_FOR_AU;
    }
    else if(MyUtil.APP_NAME_BUSLOCA_SB.equalsIgnoreCase(appName)) {
      url = OTHERBUS_URL_FOR_SB;
    }
    else {
      url = OTHERBUS_URL;
    }
    // ShowStatusActivity receives a display name under NAME and the page to show under URL.
    Intent intent = new Intent(this, ShowStatusActivity.class);
    intent.putExtra("NAME", OTHERBUS);
    intent.putExtra("URL", url);
    startActivity(intent);
  }

}
