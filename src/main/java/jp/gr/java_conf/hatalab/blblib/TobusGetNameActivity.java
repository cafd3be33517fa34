/*
 * Walks the user through a series of list pages fetched from a fixed site: a first list, up to
 * seven further drill-down levels, then a names list, and finally opens StatusListActivity for the
 * chosen entry. Each step builds a fresh ArrayList and LinkListAdapter and hands them to a
 * TobusParserTask. That task fills the adapter off the UI thread and, on success, installs it and
 * calls setType to record the new level. onListItemClick picks the next fetch from currentListType
 * and the tapped link. goBack rebuilds the previous level's adapter from the list kept in its
 * field, so each level's list stays alive until the user backs out of it.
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

public class TobusGetNameActivity extends ListActivity {
    private LinkListAdapter linkListAdapter;
    /**
     * mLineItems holds the first level; mMoji1Items to mMoji7Items hold the deeper levels in order
     * and are set to null when the user backs out of that level, which goBack relies on to find
     * the deepest level still open.
     */
    private ArrayList<ItemLink> mLineItems = null;
    private ArrayList<ItemLink> mMoji1Items = null;
    private ArrayList<ItemLink> mMoji2Items = null;
    private ArrayList<ItemLink> mMoji3Items = null;
    private ArrayList<ItemLink> mMoji4Items = null;
    private ArrayList<ItemLink> mMoji5Items = null;
    private ArrayList<ItemLink> mMoji6Items = null;
    private ArrayList<ItemLink> mMoji7Items = null;
    /**
     * Rows of the names list shown at TYPE_NAME; set to null when goBack leaves that list.
     */
    private ArrayList<ItemLink> mNameItems = null;
    private ArrayList<ItemLink> mDestItems = null;
    /**
     * Level codes passed to TobusParserTask as decimal strings and handed back through setType;
     * TYPE_NAME makes the task use the row-based name parser instead of the link-cell one.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_LINE = 1;
    public static final int TYPE_MOJI1 = 2;
    public static final int TYPE_MOJI2 = 3;
    public static final int TYPE_MOJI3 = 4;
    public static final int TYPE_MOJI4 = 5;
    public static final int TYPE_MOJI5 = 6;
    public static final int TYPE_MOJI6 = 7;
    public static final int TYPE_MOJI7 = 8;
    public static final int TYPE_NAME = 10;
    /**
     * Changed only by setType, so after a tap it still holds the old level until the fetch for the
     * new level succeeds.
     */
    private int currentListType = TYPE_NONE;
    /**
     * Relative query appended to TOBUS_URL for the first fetch in onCreate.
     */
    public static final String TOBUS_PARAM1 = "navim?LCD=&VCD=approachtop&ECD=SelectSyllable";//五十音
    public static final String TOBUS_URL = "https://tobus.jp/blsys/";
    private TextView txtTitle = null;
    private TextView txtEmpty = null;
    /**
     * Name of the entry tapped at the last drill-down level before the names list; it is put in
     * front of the final name when StatusListActivity is opened.
     */
    private String mStartPoleName = "";
    private String mBaseURL;
    private String mCurrentURL = "";
    /**
     * True only between a Back key down and its matching up, as tracked by dispatchKeyEvent.
     */
    private boolean mBackKeyDown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_list);

        Button btnCancel = findViewById(R.id.btnCancel);
        txtTitle = findViewById(R.id.txtTitle);
        // The empty view comes from the list layout, and setEmptyText writes into it.
        txtEmpty = (TextView) getListView().getEmptyView();
        mBaseURL = TOBUS_URL;
        mLineItems = new ArrayList<ItemLink>();
        // The first fetch adds its rows through this adapter, which wraps mLineItems, and passes
        // TYPE_LINE so the task shows it and sets the title on success.
        linkListAdapter = new LinkListAdapter(this, mLineItems);
        TobusParserTask task = new TobusParserTask(this, linkListAdapter);
        task.execute(TOBUS_URL, TOBUS_PARAM1, String.valueOf(TYPE_LINE));

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        ItemLink item = (ItemLink) list.getItemAtPosition(position);
        String param = item.getParam1();
        // Rows with a null or empty link parameter do nothing when tapped.
        if (param == null || param.equals("")) {
            return;
        }
        // Dispatches on the level currently shown: the item's URL and parameter become the next
        // fetch, and the item's name goes along as a fourth task argument.
        switch (currentListType) {
            case TYPE_LINE:
                mMoji1Items = new ArrayList<ItemLink>();
                linkListAdapter = new LinkListAdapter(this, mMoji1Items);
                TobusParserTask task = new TobusParserTask(this, linkListAdapter);
                // From the first list every tap goes one level down, without checking how the
                // parameter ends.
                task.execute(item.getNameURL(), item.getParam1(), String.valueOf(TYPE_MOJI1), item.getName());
                break;
            case TYPE_MOJI1:
                // A parameter ending in ECD=NEXT opens another drill-down level. Otherwise (the
                // parser keeps only ECD=NEXT and ECD=SelectStopPole links) the tapped name is
                // remembered as the start name and the names list is fetched.
                if (param.endsWith("ECD=NEXT")) {
                    mMoji2Items = new ArrayList<ItemLink>();
                    linkListAdapter = new LinkListAdapter(this, mMoji2Items);
                    TobusParserTask task2 = new TobusParserTask(this, linkListAdapter);
                    task2.execute(item.getNameURL(), param, String.valueOf(TYPE_MOJI2), item.getName());
                } else {
                    setStartPole(item.getName());
                    mNameItems = new ArrayList<ItemLink>();
                    linkListAdapter = new LinkListAdapter(this, mNameItems);
                    TobusParserTask task7 = new TobusParserTask(this, linkListAdapter);
                    task7.execute(item.getNameURL(), param, String.valueOf(TYPE_NAME), item.getName());
                }
                break;
            // Levels 2 to 6 repeat the rule above, each opening the following level on ECD=NEXT.
            case TYPE_MOJI2:
                if (param.endsWith("ECD=NEXT")) {
                    mMoji3Items = new ArrayList<ItemLink>();
                    linkListAdapter = new LinkListAdapter(this, mMoji3Items);
                    TobusParserTask task3 = new TobusParserTask(this, linkListAdapter);
                    task3.execute(item.getNameURL(), param, String.valueOf(TYPE_MOJI3), item.getName());
                } else {
                    setStartPole(item.getName());
                    mNameItems = new ArrayList<ItemLink>();
                    linkListAdapter = new LinkListAdapter(this, mNameItems);
                    TobusParserTask task7 = new TobusParserTask(this, linkListAdapter);
                    task7.execute(item.getNameURL(), param, String.valueOf(TYPE_NAME), item.getName());
                }
                break;
            case TYPE_MOJI3:
                if (param.endsWith("ECD=NEXT")) {
                    mMoji4Items = new ArrayList<ItemLink>();
                    linkListAdapter = new LinkListAdapter(this, mMoji4Items);
                    TobusParserTask task4 = new TobusParserTask(this, linkListAdapter);
                    task4.execute(item.getNameURL(), param, String.valueOf(TYPE_MOJI4), item.getName());
                } else {
                    setStartPole(item.getName());
                    mNameItems = new ArrayList<ItemLink>();
                    linkListAdapter = new LinkListAdapter(this, mNameItems);
                    TobusParserTask task7 = new TobusParserTask(this, linkListAdapter);
                    task7.execute(item.getNameURL(), param, String.valueOf(TYPE_NAME), item.getName());
                }
                break;
            case TYPE_MOJI4:
                if (param.endsWith("ECD=NEXT")) {
                    mMoji5Items = new ArrayList<ItemLink>();
                    linkListAdapter = new LinkListAdapter(this, mMoji5Items);
                    TobusParserTask task5 = new TobusParserTask(this, linkListAdapter);
                    task5.execute(item.getNameURL(), param, String.valueOf(TYPE_MOJI5), item.getName());
                } else {
                    setStartPole(item.getName());
                    mNameItems = new ArrayList<ItemLink>();
                    linkListAdapter = new LinkListAdapter(this, mNameItems);
                    TobusParserTask task7 = new TobusParserTask(this, linkListAdapter);
                    task7.execute(item.getNameURL(), param, String.valueOf(TYPE_NAME), item.getName());
                }
                break;
            case TYPE_MOJI5:
                if (param.endsWith("ECD=NEXT")) {
                    mMoji6Items = new ArrayList<ItemLink>();
                    linkListAdapter = new LinkListAdapter(this, mMoji6Items);
                    TobusParserTask task6 = new TobusParserTask(this, linkListAdapter);
                    task6.execute(item.getNameURL(), param, String.valueOf(TYPE_MOJI6), item.getName());
                } else {
                    setStartPole(item.getName());
                    mNameItems = new ArrayList<ItemLink>();
                    linkListAdapter = new LinkListAdapter(this, mNameItems);
                    TobusParserTask task7 = new TobusParserTask(this, linkListAdapter);
                    task7.execute(item.getNameURL(), param, String.valueOf(TYPE_NAME), item.getName());
                }
                break;
            case TYPE_MOJI6:
                if (param.endsWith("ECD=NEXT")) {
                    mMoji7Items = new ArrayList<ItemLink>();
                    linkListAdapter = new LinkListAdapter(this, mMoji7Items);
                    TobusParserTask task6 = new TobusParserTask(this, linkListAdapter);
                    task6.execute(item.getNameURL(), param, String.valueOf(TYPE_MOJI7), item.getName());
                } else {
                    setStartPole(item.getName());
                    mNameItems = new ArrayList<ItemLink>();
                    linkListAdapter = new LinkListAdapter(this, mNameItems);
                    TobusParserTask task7 = new TobusParserTask(this, linkListAdapter);
                    task7.execute(item.getNameURL(), param, String.valueOf(TYPE_NAME), item.getName());
                }
                break;
            // TYPE_MOJI7 is the deepest level, so every tap there goes to the names list whatever
            // the parameter ends with.
            case TYPE_MOJI7:
                setStartPole(item.getName());
                mNameItems = new ArrayList<ItemLink>();
                linkListAdapter = new LinkListAdapter(this, mNameItems);
                TobusParserTask task7 = new TobusParserTask(this, linkListAdapter);
                task7.execute(item.getNameURL(), item.getParam1(), String.valueOf(TYPE_NAME), item.getName());
                break;
            // Example: with start name A and tapped name B, the NAME extra is A, a line break,
            // then B, and URL is the item's URL followed by its parameter.
            case TYPE_NAME:
                String startPoleName = getStartPoleName() + "\n" + item.getName();
                Intent intent = new Intent(this, StatusListActivity.class);
                intent.putExtra("NAME", startPoleName);
                intent.putExtra("URL", item.getNameURL() + item.getParam1());
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Steps back one level without refetching: the previous level's kept list is wrapped in a new
     * adapter and shown, and the list of the level being left is dropped. From the first list, or
     * before any level has been set, it closes the activity.
     */
    private void goBack() {
        switch (currentListType) {
            case TYPE_LINE:
                finish();
                break;
            case TYPE_MOJI1:
                setListAdapter(linkListAdapter = new LinkListAdapter(this, mLineItems));
                setType(TYPE_LINE);
                mMoji1Items = null;
                break;
            case TYPE_MOJI2:
                setListAdapter(linkListAdapter = new LinkListAdapter(this, mMoji1Items));
                setType(TYPE_MOJI1);
                mMoji2Items = null;
                break;
            case TYPE_MOJI3:
                setListAdapter(linkListAdapter = new LinkListAdapter(this, mMoji2Items));
                setType(TYPE_MOJI2);
                mMoji3Items = null;
                break;
            case TYPE_MOJI4:
                setListAdapter(linkListAdapter = new LinkListAdapter(this, mMoji3Items));
                setType(TYPE_MOJI3);
                mMoji4Items = null;
                break;
            case TYPE_MOJI5:
                setListAdapter(linkListAdapter = new LinkListAdapter(this, mMoji4Items));
                setType(TYPE_MOJI4);
                mMoji5Items = null;
                break;
            case TYPE_MOJI6:
                setListAdapter(linkListAdapter = new LinkListAdapter(this, mMoji5Items));
                setType(TYPE_MOJI5);
                mMoji6Items = null;
                break;
            case TYPE_MOJI7:
                setListAdapter(linkListAdapter = new LinkListAdapter(this, mMoji6Items));
                setType(TYPE_MOJI6);
                mMoji7Items = null;
                break;
            // The names list may have been reached from any drill-down level, so the deepest list
            // still non-null is taken as the one it came from, and with none it returns to the
            // first list. Example: after reaching TYPE_MOJI3 and then the names, mMoji3Items is
            // the deepest non-null list, so Back shows it.
            case TYPE_NAME:
                if (mMoji7Items != null) {
                    setListAdapter(linkListAdapter = new LinkListAdapter(this, mMoji7Items));
                    setType(TYPE_MOJI7);
                } else if (mMoji6Items != null) {
                    setListAdapter(linkListAdapter = new LinkListAdapter(this, mMoji6Items));
                    setType(TYPE_MOJI6);
                } else if (mMoji5Items != null) {
                    setListAdapter(linkListAdapter = new LinkListAdapter(this, mMoji5Items));
                    setType(TYPE_MOJI5);
                } else if (mMoji4Items != null) {
                    setListAdapter(linkListAdapter = new LinkListAdapter(this, mMoji4Items));
                    setType(TYPE_MOJI4);
                } else if (mMoji3Items != null) {
                    setListAdapter(linkListAdapter = new LinkListAdapter(this, mMoji3Items));
                    setType(TYPE_MOJI3);
                } else if (mMoji2Items != null) {
                    setListAdapter(linkListAdapter = new LinkListAdapter(this, mMoji2Items));
                    setType(TYPE_MOJI2);
                } else if (mMoji1Items != null) {
                    setListAdapter(linkListAdapter = new LinkListAdapter(this, mMoji1Items));
                    setType(TYPE_MOJI1);
                } else {
                    setListAdapter(linkListAdapter = new LinkListAdapter(this, mLineItems));
                    setType(TYPE_LINE);
                }
                mNameItems = null;
                break;
            case TYPE_NONE:
            default:
                finish();
                break;
        }
    }

    /**
     * Called by TobusParserTask after a successful fetch and by goBack; it records the level and
     * sets the title. All drill-down levels share one title and TYPE_NAME has its own, while other
     * values change only the level.
     */
    public void setType(int type) {
        currentListType = type;
        switch (currentListType) {
            case TYPE_LINE:
                txtTitle.setText("五十音選択");
                break;
            case TYPE_MOJI1:
                txtTitle.setText("五十音選択");
                break;
            case TYPE_MOJI2:
                txtTitle.setText("五十音選択");
                break;
            case TYPE_MOJI3:
                txtTitle.setText("五十音選択");
                break;
            case TYPE_MOJI4:
                txtTitle.setText("五十音選択");
                break;
            case TYPE_MOJI5:
                txtTitle.setText("五十音選択");
                break;
            case TYPE_MOJI6:
                txtTitle.setText("五十音選択");
                break;
            case TYPE_MOJI7:
                txtTitle.setText("五十音選択");
                break;
            case TYPE_NAME:
                txtTitle.setText("行き先を指定");
                break;
            default:
                break;
        }
    }

    public void setEmptyText(String str) {
        txtEmpty.setText(str);
    }

    private void setStartPole(String pole) {
        mStartPoleName = pole;
    }

    public String getStartPoleName() {
        return mStartPoleName;
    }

    /**
     * Back is consumed on both down and up, and goBack runs only on an up that follows a Back
     * down. A stray up, or one after another key's down has reset the flag, does nothing; every
     * other key goes to the default handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                mBackKeyDown = true;
                return true;
            } else {
                mBackKeyDown = false;
            }
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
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

        return super.dispatchKeyEvent(event);
    }

}
