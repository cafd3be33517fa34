/*
 * Shows the saved bus-stop favourites as a list and opens each one's status page when tapped. Each
 * favourite is stored under one shared key across three SharedPreferences files (bookmark_name,
 * bookmark_url, bookmark_type), and the key's string order is the display order. getBookMarkList
 * rebuilds the whole list from storage after every change and on every resume; before reading, it
 * first moves any entries from the older single-file layout into the new one. On launch, a VIEW
 * intent can open a page directly, open a favourite by number, or add favourites. Long-press edits
 * a single entry.
 */
package jp.gr.java_conf.hatalab.blb;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.gr.java_conf.hatalab.blblib.BusCompanyActivity;
import jp.gr.java_conf.hatalab.blblib.ItemLink;
import jp.gr.java_conf.hatalab.blblib.ListDeleteMode;
import jp.gr.java_conf.hatalab.blblib.ListEditOrderMode;
import jp.gr.java_conf.hatalab.blblib.MainListAdapter;
import jp.gr.java_conf.hatalab.blblib.MyInfo2;
import jp.gr.java_conf.hatalab.blblib.MyUtil;

public class Main extends ListActivity {
    private MainListAdapter bookmarkListAdapter;
    private ArrayList<ItemLink> mBookMarkItems;
    /**
     * Shown as the name of a single TYPE_NONE row with an empty URL when nothing is stored; the
     * empty URL makes the click and long-press handlers ignore this row.
     */
    private String mEmptyText = "<br><br><br><br>下のボタンでバス停検索してください。<br><br>検索後に＋ボタンをタップして、お気に入りへの登録ができます。<br><br><br><br><br><br>";
    /**
     * Reloaded from the config file on each getBookMarkList; when it is non-empty it becomes a
     * trailing row with an empty URL.
     */
    private String mInformationText = "";
    /**
     * Passed to MyInfo2.execute once in onCreate.
     */
    private String mURLofInfo = "https://info.example/bus/buslocainfo.html";

    private static final int MENUID_DELETE = Menu.FIRST + 1;
    private static final int MENUID_ORDER = Menu.FIRST + 2;

    /**
     * Name of the older single-file favourites store, which is read only by the migration.
     */
    public static final String PREF_BOOKMARK = "bookmark";
    public static final String PREF_ADTYPE_KEY = "adtype_key";
    /**
     * Preferences file holding the information text under PREF_INFORMATION_KEY.
     */
    public static final String PREF_CONFIG = "config";
    public static final String PREF_INFORMATION_KEY = "information_key";
    public static final String PREF_STAT_ENABLE_KEY = "stat_enable_key";

    /**
     * Called when the activity is first created.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_list);

        mBookMarkItems = new ArrayList<ItemLink>();
        // The click handlers look up rows in mBookMarkItems by list position, so this list and the
        // adapter contents must stay in step.
        bookmarkListAdapter = new MainListAdapter(this, mBookMarkItems);
        setListAdapter(bookmarkListAdapter);

        ViewGroup layoutSrch = (ViewGroup) findViewById(R.id.searchBusstopBar);
        layoutSrch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // バス会社選択
                getBusStop();
            }
        });

        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                myLongClick(position);
                // Returning true consumes the long press, so a normal item click does not follow
                // it.
                return true;
            }
        });

        MyInfo2 myInfo2 = new MyInfo2(this);
        myInfo2.execute(mURLofInfo);

        // Handles only the intent that created this activity.
        schemeHandler();

        // ブラウザ用のユーザーエージェントを登録する
        System.setProperty("http.agent",
                "Dalvik/2.1.0 (Linux; U; Android 6.0.1; Nexus 5 Build/M4B30Z)");
    }

    /**
     * Routes a VIEW intent's URI. A URI with a host is opened as a page. Otherwise its path
     * decides: /open opens a favourite or a given url, /add stores favourites, and any other path
     * is ignored.
     */
    private void schemeHandler() {
        // Intent名とData名を取得します。
        Intent intent = getIntent();
        String action = intent.getAction();
        Uri data = intent.getData();

        if (!Intent.ACTION_VIEW.equals(action)) {
            // android.intent.action.VIEWで動作しているかチェックします。ここがtrueの場合は別アプリからのIntentにより起動されたことになります。
            return;
        }

        if (data == null) {
            // Intentが取得できないようなので処理を終了します。
            return;
        }
        // Intentから各値を取得
        String host = data.getHost();
        String path = data.getPath();
        // The lazy ^.+?:// pattern replaces only the text up to the first ://. The scheme becomes
        // http while the host, path and query are kept as they were.
        if (host != null && !host.equals("")) {
            String url = data.toString();
            // スキーマ部分を変換してWebViewで開けるようにします
            String replaced = url.replaceAll(
                    "^.+?://", "http://");
            Intent intent2 = new Intent(this, StatusListActivity.class);
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent2.putExtra("NAME", "");
            intent2.putExtra("URL", replaced);
            intent2.putExtra("CALLING_ACTIVITY", this.getClass().getName());	// 呼び出し元自身の名前を渡します。
            startActivity(intent2);
            return;
        }
        // With no host, only the path can select an action.
        if (path == null || path.equals("")) {
            // Intentが取得できないようなので処理を終了します。
            return;
        }
        // Only the path is lowercased for matching; query values are read from data unchanged.
        String p = path.toLowerCase();
        // startsWith("/open") already covers "/open/". Any path starting with /open, such as
        // /openx, also lands here.
        if (p.startsWith("/open/") || p.startsWith("/open")) {
            // p = /open/数字の場合
            String pattern = "/open/(\\d+?)$";
            Pattern pat = Pattern.compile(pattern,
                    Pattern.DOTALL);
            Matcher m = pat.matcher(p);
            if (m.find()) {
                String bookNo = m.group(1);
                try {
                    openStatusView(Integer.valueOf(bookNo));
                } catch (NumberFormatException e) {
                }
                return;
            }

            // no(ブックマーク番号)=数字の場合＝ブックマークのステータスを開く
            String no = data.getQueryParameter("no");
            if (no != null && !no.equals("")) {
                try {
                    openStatusView(Integer.valueOf(no));
                } catch (Exception e) {
                }
                return;
            }
            // 「url=」にはURLエンコードが行なわれていること。複数のurl指定には未対応。
            String url = data.getQueryParameter("url");
            if (url != null && !url.equals("")) {
                // url = ok
                String title = data.getQueryParameter("title");
                if (title == null) {
                    title = "";
                }
                String detail = data.getQueryParameter("detail");
                if (detail == null) {
                    detail = "";
                }
                // webview=yes (in any case) chooses ShowStatusActivity; any other value or no
                // value chooses StatusListActivity.
                Boolean openWebview = false;
                String isWebview = data.getQueryParameter("webview");
                if (isWebview != null && isWebview.equalsIgnoreCase("yes")) {
                    openWebview = true;
                }

                // 何も登録しないで開く
                Intent intent3 = new Intent(this, openWebview ? ShowStatusActivity.class : StatusListActivity.class);
                intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Title and detail are joined with a newline, the same name format that
                // addbookmark stores.
                intent3.putExtra("NAME", title + "\n" + detail);
                intent3.putExtra("URL", url);
                intent3.putExtra("CALLING_ACTIVITY", this.getClass().getName());	// 呼び出し元自身の名前を渡します。
                startActivity(intent3);
            }
            return;
        }
        if (p.startsWith("/add/") || p.startsWith("/add")) {
            // ブックマーク登録
            addbookmark(data);
            return;
        }
    }

    /**
     * Opens the favourite at 1-based position bookNo. The list is reloaded first because this runs
     * from onCreate before onResume has filled it. A bookNo of 0 or less, or one past the end,
     * does nothing. So does a row with an empty URL, such as the placeholder or the information
     * row.
     */
    @SuppressWarnings("unchecked")
    void openStatusView(int bookNo) {
        getBookMarkList();
        int pos = bookNo - 1;
        if (pos < 0) {
            return;
        }
        if (mBookMarkItems.size() <= pos) {
            return;
        }
        ItemLink item = mBookMarkItems.get(pos);
        if (item.getNameURL().equals("")) {
            return;
        }
        Intent intent = new Intent(this, StatusListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("NAME", item.getName());
        intent.putExtra("URL", item.getNameURL());
        intent.putExtra("CALLING_ACTIVITY", this.getClass().getName());	// 呼び出し元自身の名前を渡します。
        startActivity(intent);
        return;
    }

    /**
     * Stores the unnumbered url first, then url1, url2 and so on up to url99. It stops at the
     * first missing or empty urlN. For example, url, url1 and url3 store two entries, because url2
     * is missing and url3 is never read. Only the numbered entries honour webviewN=yes.
     */
    void addbookmark(Uri data) {
        String url = data.getQueryParameter("url");
        int added = 0;
        if (url != null && !url.equals("")) {
            // url = ok
            String title = data.getQueryParameter("title");
            if (title == null) {
                title = "";
            }
            String detail = data.getQueryParameter("detail");
            if (detail == null) {
                detail = "";
            }
            // ブックマークに登録する
            BookMark.addBookMark(getApplicationContext(),
                    url, title + "\n" + detail);
            added++;
        }
        // さらに「urlN=」を検索して登録する
        int num = 1;
        // Caps the numbered scan at url99.
        while (num < 100) {
            String n = "url" + num;
            String t = "title" + num;
            String d = "detail" + num;
            String w = "webview" + num;
            url = data.getQueryParameter(n);
            if (url == null || url.equals("")) {
                break;
            }
            String title = data.getQueryParameter(t);
            String detail = data.getQueryParameter(d);
            String webview = data.getQueryParameter(w);
            if (title == null) {
                title = "";
            }
            if (detail == null) {
                detail = "";
            }
            if (webview == null) {
                webview = "";
            }

            // ブックマークに登録する
            if (webview.equalsIgnoreCase("yes")) {
                BookMark.addBookMark(getApplicationContext(),
                        url, title + "\n" + detail, ItemLink.TYPE_WEBVIEW);	// webview型
            } else {
                BookMark.addBookMark(getApplicationContext(), url, title
                        + "\n" + detail);
            }
            added++;
            num++;
        }
        // トーストを表示する
        if (added > 0) {
            Toast.makeText(this, added + "件登録しました", Toast.LENGTH_SHORT).show();
        }
        // 最新を読み直し
        getBookMarkList();
        return;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume shows any storage changes made while another screen was in
        // front.
        getBookMarkList();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The key doubles as the storage key and the sort order.
        ItemLink item = mBookMarkItems.get(position);
        String key = item.getOrder();
        // The placeholder and information rows have empty URLs, so tapping them does nothing.
        if (item.getNameURL() == null || item.getNameURL().equals("")) {
            return;
        }

        // 旧URLの関東バスナビは再登録を促して削除する
        if (item.getNameURL().startsWith(
                "http://www2.kanto-bus.co.jp/loca/depArr/")) {
            // A stored URL with this retired prefix is not opened; the entry is deleted after the
            // dialog is shown.
            MyUtil.showDialog("関東バスナビはリニューアルされました。\n"
                    + "お気に入りの再登録をお願いします。", this);
            removeItem(key);
            return;
        }

        // 旧URLの西武バスロケは再登録を促して削除する
        if (item.getNameURL().startsWith(
                "http://loca.seibubus.co.jp/seibuloca/depArr/")) {
            MyUtil.showDialog("西武バスロケはURLが変更されました。\n"
                    + "お気に入りの再登録をお願いします。", this);
            removeItem(key);
            return;
        }

        // TYPE_LISTVIEW opens the list screen; every other content type opens the web-view screen.
        if (item.getContentType() == ItemLink.TYPE_LISTVIEW) {
            // 次の画面へ
            Intent intent = new Intent(Main.this,
                    StatusListActivity.class);
            intent.putExtra("NAME", item.getName());
            intent.putExtra("URL", item.getNameURL());
            intent.putExtra("CALLING_ACTIVITY", this.getClass().getName());	// 呼び出し元自身の名前を渡します。
            startActivity(intent);
        } else {
            // 次の画面へ
            Intent intent = new Intent(Main.this,
                    ShowStatusActivity.class);
            intent.putExtra("NAME", item.getName());
            intent.putExtra("URL", item.getNameURL());
            intent.putExtra("CALLING_ACTIVITY", this.getClass().getName());	// 呼び出し元自身の名前を渡します。
            startActivity(intent);
        }
    }

    private void getBusStop() {
        Intent intent = new Intent(this, BusCompanyActivity.class);
        startActivity(intent);
    }

    @SuppressWarnings("unused")
    private void showBookmark() {
        getBookMarkList();
    }

    /**
     * Rebuilds the adapter from storage while keeping the scroll position. The first visible index
     * and its pixel offset are saved before clearing and restored afterwards if that index still
     * exists.
     */
    @SuppressWarnings("unchecked")
    private void getBookMarkList() {
        ListView lv = getListView();
        int position = lv.getFirstVisiblePosition();
        // The first child's top offset lets a partly scrolled row return to the same pixel
        // position.
        View headerView = lv.getChildAt(0);
        int headerPosition = 0;
        if (headerView != null) {
            headerPosition = headerView.getTop();
        }

        bookmarkListAdapter.clear();

        String key;
        // 以前のデータベースからデータを移行する

        migrateBookMarkPref();

        // データベースの内容を読み出し
        SharedPreferences sp_name = this.getSharedPreferences("bookmark_name",
                Context.MODE_PRIVATE);
        SharedPreferences sp_url = this.getSharedPreferences("bookmark_url",
                Context.MODE_PRIVATE);
        SharedPreferences sp_type = this.getSharedPreferences("bookmark_type",
                Context.MODE_PRIVATE);

        // 全データを取り込む
        Map<String, String> map = (Map<String, String>) sp_name.getAll();
        if (map.size() > 0) {
            // データがあれば
            for (Iterator<String> keys = map.keySet().iterator(); keys.hasNext();) {
                key = keys.next();
                // name:url
                String name = sp_name.getString(key, "");
                String url = sp_url.getString(key, "");
                int ctype = sp_type.getInt(key, BookMark.TYPE_DEFAULT);
                ItemLink link = new ItemLink(name, url);
                link.setOrder(key);
                link.setContentType(ctype);
                bookmarkListAdapter.add(link);
            }
        }
        // ソートする(並び順)
        bookmarkListAdapter.sort(new Comparator<ItemLink>() {
            @Override
            public int compare(ItemLink item1, ItemLink item2) {
                return item1.getOrder().compareTo(item2.getOrder());
            }
        });
        // 項目がなければ空のレコードを追加
        if (bookmarkListAdapter.getCount() == 0) {
            ItemLink link = new ItemLink(mEmptyText, "");
            link.setContentType(ItemLink.TYPE_NONE);
            bookmarkListAdapter.add(link);
        }

        // インフォメーションエリアの設定を表示
        SharedPreferences spCnf = getSharedPreferences(PREF_CONFIG,
                MODE_PRIVATE);
        mInformationText = spCnf.getString(PREF_INFORMATION_KEY, "");
        // Added after sorting, so the information row always stays last.
        if (!mInformationText.equals("")) {
            ItemLink link = new ItemLink(mInformationText, "");
            link.setContentType(ItemLink.TYPE_NONE);
            bookmarkListAdapter.add(link);
        }

        // ポジションが見えてる範囲ならそこへ、それ以外なら移動しない
        if (position < bookmarkListAdapter.getCount()) {
            getListView().setSelectionFromTop(position, headerPosition);
        }
    }

    private void removeItem(String key) {
        BookMark.removeItem(getApplicationContext(), key);
        getBookMarkList();
    }

    // リストを上へ移動
    private void moveItemUp(int position) {
        if (position == 0) {
            return;
        }
        swapItem(position, position - 1);
        getBookMarkList();
    }

    // リストを下へ移動
    private void moveItemDown(int position) {
        int count = bookmarkListAdapter.getCount();
        int lastpos = count - 1;
        // The last row cannot move down.
        if (position == lastpos) {
            return;
        }
        // The second-to-last row may not move down when the last row has an empty URL. This keeps
        // favourites above the trailing information row. For example, 3 favourites plus an
        // information row give count 4, and position 2 stays put.
        if (position == count - 2) {
            ItemLink lastItem = bookmarkListAdapter.getItem(lastpos);
            String nameURL = lastItem.getNameURL();
            if (nameURL == null || nameURL.equals("")) {
                return;
            }
        }
        swapItem(position, position + 1);
        getBookMarkList();
    }

    // 指定したレコードの内容を入れ替える
    private void swapItem(int pos1, int pos2) {
        int count = bookmarkListAdapter.getCount();
        if (pos1 < 0 || pos1 >= count) {
            return;
        }
        if (pos2 < 0 || pos2 >= count) {
            return;
        }
        ItemLink item1 = bookmarkListAdapter.getItem(pos1);
        ItemLink item2 = bookmarkListAdapter.getItem(pos2);
        // 順番を入れ替える
        BookMark.updateBookMarkItem(getApplicationContext(), item2.getOrder(),
                item1);
        BookMark.updateBookMarkItem(getApplicationContext(), item1.getOrder(),
                item2);
    }

    /**
     * Positions and keys are captured as finals for the dialog callback. Rows with an empty URL
     * get no menu.
     */
    private void myLongClick(final int position) {
        ItemLink item = mBookMarkItems.get(position);
        String url = item.getNameURL();
        final String name = item.getName();
        final String key = item.getOrder();
        if (url == null || url.equals("")) {
            return;
        }

        final CharSequence[] items = {"表示名変更", "リストから削除",
                "上に移動", "下に移動", "キャンセル"};
        new AlertDialog.Builder(this).setTitle("Action").setItems(items,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index into items: 0 rename, 1 delete, 2 up, 3 down, 4
                        // cancel.
                        switch (which) {
                            case 0:
                                // 表示名の変更
                                renameBookmark(key, name);
                                break;
                            case 1:
                                // このレコードをリストから削除
                                removeItem(key);
                                break;
                            case 2:
                                // 上へ移動
                                moveItemUp(position);
                                break;
                            case 3:
                                // 下へ移動
                                moveItemDown(position);
                                break;
                            case 4:
                                // キャンセル
                                break;
                        }
                    }
                }).show();
    }

    /**
     * Edits the stored name for key in a five-line box prefilled with the current name, which may
     * include the newline between title and detail. An empty result is refused with a toast; a
     * non-empty one is saved and the list reloaded.
     */
    private void renameBookmark(final String key, String name) {
        LayoutInflater factory = LayoutInflater.from(this);
        final View inputView = factory.inflate(R.layout.input_name, null);
        EditText edit = (EditText) inputView
                .findViewById(R.id.dialog_edittext);
        edit.setSingleLine(false);
        edit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        edit.setHorizontallyScrolling(true);
        edit.setLines(5);
        edit.setText(name);
        // ソフトキーボードの表示・非表示を制御する
        edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (hasFocus) {
                    imm.showSoftInput(v, 0);
                } else {
                    imm.hideSoftInputFromWindow(v.getWindowToken(),
                            0);
                }
            }
        });

        // メッセージボックスの表示
        AlertDialog dlg = new AlertDialog.Builder(this)
                .setTitle("表示名変更")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        EditText editview = (EditText) inputView
                                .findViewById(R.id.dialog_edittext);
                        String name = editview.getText().toString();
                        if (name.length() > 0) {
                            // 表示名の更新
                            BookMark.updateName(getApplicationContext(),
                                    key, name);
                            getBookMarkList();
                        } else {
                            Toast.makeText(Main.this, "入力値が空です",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }).setNegativeButton("Cancel", null)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        return;
                    }
                }).setView(inputView).create();

        //ダイアログ表示と同時にIMEを表示させる
        Window window = dlg.getWindow();
        // Must be set on the dialog's window before show() for the keyboard to appear together
        // with the dialog.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dlg.show();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(Menu.NONE, MENUID_DELETE, Menu.NONE, "項目を削除")
                .setShortcut('0', 'd')
                .setIcon(android.R.drawable.ic_menu_delete);
        menu.add(Menu.NONE, MENUID_ORDER, Menu.NONE, "並べ替え")
                .setShortcut('1', 'o')
                .setIcon(R.drawable.ic_menu_arrow_updown);
        // Returning true makes the menu display.
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        super.onMenuItemSelected(featureId, item);

        // 項目削除モードのメニュー
        switch (item.getItemId()) {
            case MENUID_DELETE:
                // The delete and reorder screens change storage; onResume reloads the list when
                // they close.
                Intent intent1 = new Intent(Main.this,
                        ListDeleteMode.class);
                startActivity(intent1);
                break;
            case MENUID_ORDER:
                Intent intent2 = new Intent(Main.this,
                        ListEditOrderMode.class);
                startActivity(intent2);
                break;
        }
        return true;
    }

    // 以前のデータ構造(bookmark)から新しいデータ構造に移行する
    private void migrateBookMarkPref() {
        String key;
        SharedPreferences sp = this.getSharedPreferences(PREF_BOOKMARK,
                Context.MODE_PRIVATE);
        Map<String, String> map = (Map<String, String>) sp.getAll();
        if (map.size() > 0) {
            // データがあれば
            for (Iterator<String> keys = map.keySet().iterator(); keys.hasNext();) {
                key = keys.next();
                // データを変換
                ItemLink link = new ItemLink(sp.getString(key, "empty"), key);
                // The adapter serves only as a sorting buffer here; getBookMarkList cleared it
                // just before this call.
                bookmarkListAdapter.add(link);
            }

            // 名前順にソートする
            bookmarkListAdapter.sort(new Comparator<ItemLink>() {
                @Override
                public int compare(ItemLink item1, ItemLink item2) {
                    return item1.getName().compareTo(item2.getName());
                }
            });

            SharedPreferences sp_name = this.getSharedPreferences("bookmark_name",
                    Context.MODE_PRIVATE);
            SharedPreferences sp_url = this.getSharedPreferences("bookmark_url",
                    Context.MODE_PRIVATE);
            SharedPreferences sp_type = this.getSharedPreferences("bookmark_type",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor_name = sp_name.edit();
            SharedPreferences.Editor editor_url = sp_url.edit();
            SharedPreferences.Editor editor_type = sp_type.edit();
            int count = bookmarkListAdapter.getCount();
            for (int i = 0; i < count; i++) {
                ItemLink item = bookmarkListAdapter.getItem(i);
                key = String.format("%014d", i);
                item.setOrder(key);
                editor_name.putString(key, item.getName());
                editor_url.putString(key, item.getNameURL());
                editor_type.putInt(key, BookMark.TYPE_DEFAULT);
                Log.d("Main", "key:"+key+"\nName:"+item.getName()+"\nURL:"+item.getNameURL());
            }
            editor_name.commit();
            editor_url.commit();
            editor_type.commit();
            // Also clears the adapter, so the reload that follows starts empty and lists each
            // migrated entry once.
            deleteAllBookMarkList();

        }
    }

    /**
     * Empties the adapter and removes every key from the old store in one commit.
     */
    private void deleteAllBookMarkList() {
        bookmarkListAdapter.clear();
        // 以前のデータベースのデータを削除する
        String key;
        SharedPreferences sp = this.getSharedPreferences(PREF_BOOKMARK,
                Context.MODE_PRIVATE);
        Map<String, String> map = (Map<String, String>) sp.getAll();
        if (map.size() > 0) {
            // データがあれば
            SharedPreferences.Editor editor = sp.edit();
            for (Iterator<String> keys = map.keySet().iterator(); keys.hasNext();) {
                key = keys.next();
                // キーを手繰って削除してゆく
                editor.remove(key);
            }
            // 保存
            editor.commit();
        }
    }

}
