/*
 * Shows one web page in a WebView inside an Activity, starting from the name, URL and
 * calling-activity name passed as Intent extras. onCreate reads the extras, sets up the bottom
 * button bar, configures the WebView, sets its initial scale and loads the page. After that, every
 * http or https navigation goes through shouldOverrideUrlLoading, then checkURL, adjustLayout and
 * loadWebPage, so a PDF link opens inside the GDOC_URL viewer. The buttons and the options menu
 * share the same actions: reload, back, bookmark and home. The bar's visibility is kept in a
 * private preference, so it lasts across launches.
 */
package jp.gr.java_conf.hatalab.blblib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;

import jp.gr.java_conf.hatalab.blb.BookMark;
import jp.gr.java_conf.hatalab.blb.ShowStatusActivity;

public class BaseWebViewActivity extends Activity{
	
	/**
	 * Held so that the anonymous listeners and the inner class can reach the Activity as a
	 * Context.
	 */
	private Activity mActivity = this;

	private String TAG = "BaseWebViewActivity";
	
	/**
	 * Intent extra keys read by onCreate: the display name, the URL to open and the calling
	 * activity's class name.
	 */
	public static final String INTENT_NAME = "NAME";

	public static final String INTENT_URL = "URL";

	public static final String INTENT_CALLING_ACTIVITY = "CALLING_ACTIVITY";

	/**
	 * Preference file and key that store whether the bottom button bar is shown; buttonIsVisible
	 * treats a missing key as true.
	 */
	private static final String PREF_WEBSETTINGS = "pref_webSettings";

	private static final String PREF_SHOWBUTTON_KEY = "showbutton_key";//Boolean
	
	private static final String KEY_INITIAL_SCALE = "initial_scale";
	
	/**
	 * Item IDs for the options menu; onMenuItemSelected switches on them.
	 */
	private static final int MENUID_UPDATE = 1;

	private static final int MENUID_ADD = 2;

	private static final int MENUID_BACK = 3;

	private static final int MENUID_HOME = 4;

	private static final int MENUID_BROWSER = 5;

	private static final int MENUID_SHOWBUTTON = 6;

	WebView mWebView;

	/**
	 * When false, the next finished page keeps RosenName; onPageFinished sets it to true, so every
	 * later page replaces RosenName with the page title.
	 */
	private boolean mAutoTitleUpdate = false;

	/**
	 * Used only when the Intent has no extras; with extras it is replaced by the INTENT_URL value.
	 */
	String AccessURL = "https://www.google.co.jp";
	String RosenName = "";

	private String mCallingActivityName = "";

	/**
	 * At most one spinner is open at a time; each place that opens or closes it dismisses the old
	 * one and sets the field to null.
	 */
	private ProgressDialog waitDialog;

	/**
	 * Shows a spinner while a page loads and reports load errors in a dialog. It also sends each
	 * link click back through this Activity's own loading path.
	 */
	private WebViewClient myWebViewClient = new WebViewClient(){

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (waitDialog != null) {
				waitDialog.dismiss();
				waitDialog = null;
			}
			// Built from the view's Context, so the dialog belongs to this Activity's window.
			waitDialog = new ProgressDialog(view.getContext());
			waitDialog.setMessage("読み込み中...");
			waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			waitDialog.show();		
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (waitDialog != null) {
				waitDialog.dismiss();
				waitDialog = null;
			}
			// Example: the Intent gives the name "X", so the first page keeps "X" and the next
			// page sets RosenName to its title. With an empty name the flag is already true, so
			// the first page's title is used.
			if(mAutoTitleUpdate){
				RosenName = view.getTitle();
			}
			mAutoTitleUpdate = true;

			// Runs after RosenName is updated, so an override of the hook sees the current title.
			afterOnPageFinished(url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// The OK button does nothing beyond closing the dialog. setCancelable(false) means the
			// dialog can only be closed with OK.
			AlertDialog.Builder ad = new AlertDialog.Builder(view.getContext());
			ad.setTitle("エラー");
			ad.setMessage(description);
			ad.setPositiveButton("OK", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			// Closes the spinner before the error dialog opens, because onPageFinished may not
			// have closed it yet.
			if (waitDialog != null) {
				waitDialog.dismiss();
				waitDialog = null;
			}
			ad.setCancelable(false).create().show();
		}


		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d(TAG, "shouldOverrideUrlLoading:"+url);
            // Returning true in both branches stops the WebView from loading the URL itself. Web
            // URLs are loaded again through loadWebPage, after PDF rewriting and a layout change.
            if(url.startsWith("http:") || url.startsWith("https:")){
                //WebViewで表示する場合
            	url = checkURL(url);
            	adjustLayout(url);
                loadWebPage(url);
                return true;
            }else{
                //WebViewで表示したくない場合
                Uri uri = Uri.parse(url);
                // Other schemes (for example tel: or mailto:) go to whichever app handles
                // ACTION_VIEW. If no app can handle them, the exception is printed and the page
                // stays where it is.
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }
		}
		
	};
	

	/**
	 * The order matters here. Extras must be read before initButtonBar, which checks
	 * mCallingActivityName. mWebView must be set before setWebSettings. AccessURL must already be
	 * rewritten, because setWebSettings passes it to adjustLayout.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.base_webview_activity);
        
        Bundle extra = getIntent().getExtras();
        if(extra != null){
        	RosenName = extra.getString(INTENT_NAME);
        	AccessURL = extra.getString(INTENT_URL);
        	Log.d(TAG, AccessURL);
        	// A missing or empty name turns on title tracking for the very first page.
        	if(RosenName == null || RosenName.equals("")){
        		mAutoTitleUpdate = true;
        	}
        	mCallingActivityName  = extra.getString(INTENT_CALLING_ACTIVITY);
        }
    	
        initButtonBar();
        
        // WebViewにWebViewClientを設定
        mWebView = ((WebView) findViewById(R.id.main_webview));
        mWebView.setWebViewClient(myWebViewClient);
        
        AccessURL = checkURL(AccessURL);
        
        setWebSettings();
        
        // Gets the rewritten URL, so a PDF opened in the viewer will not match any of the scale
        // prefixes.
        setWebInitialScaleValue(mWebView,AccessURL);
        
        loadWebPage(AccessURL);
        
    }

	
	/**
	 * Protected so that subclasses can change how loading is done; both the first load and each
	 * link click go through here.
	 */
	protected void loadWebPage(String url) {
		mWebView.loadUrl(url);
	}

	/**
	 * Steps back through WebView history first; the Activity closes only when there is no earlier
	 * page. After finishWebView has cleared mWebView, this always finishes.
	 */
	private void goBack() {
        if(mWebView != null && mWebView.canGoBack()){
            mWebView.goBack();
        }else{
        	finish();
        }
	}

	/**
	 * Opens the main screen and closes this one.
	 */
	private void goHome() {
		ShowStatusActivity.startMainActivity(mActivity);
		finish();
	}

	private void setWebSettings(){
		WebSettings mWebSettings = mWebView.getSettings();
        mWebSettings.setBuiltInZoomControls(true);//ZOOM機能の利用可否
        mWebSettings.setSupportZoom(true);
        
        try {
			// Clears the private zoom-control flag by reflection after the public setter turned it
			// on. The effect is pinch zoom without the on-screen zoom buttons. If the field is not
			// found, the exception is printed and setup goes on.
			Field builtInZoomControls = mWebSettings.getClass().getDeclaredField("mBuiltInZoomControls");
			builtInZoomControls.setAccessible(true);
			builtInZoomControls.set(mWebSettings, false);
        } catch (Exception e) {
        	e.printStackTrace();
        }

        // A wide viewport lets the page's viewport meta tag decide the layout width.
        mWebSettings.setUseWideViewPort(true);//widthをメタタグに従う
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setGeolocationEnabled(true);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setAppCacheEnabled(true);
        mWebSettings.setDatabaseEnabled(true);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setSupportMultipleWindows(false);
        
		setGeolocationEnabled();
        // Sets the starting layout for the first URL; shouldOverrideUrlLoading sets it again for
        // each later link.
        adjustLayout(AccessURL);

	}
	
	/**
	 * Installs a WebChromeClient that asks the user each time a page requests location.
	 */
	class forGeoLocation {
		void setGeoLoca(){
			WebSettings settings = mWebView.getSettings();
			mWebView.setWebChromeClient(new WebChromeClient() {
					@Override
					public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) { 
					new AlertDialog.Builder(mActivity)
						.setTitle("位置情報")
						.setMessage(origin + " が位置情報の利用を求めています。許可しますか？")
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The third argument is false in all three answers, so the WebView
								// does not remember the choice and asks again next time.
								callback.invoke(origin, true, false);
							}
						})
						.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								callback.invoke(origin, false, false);
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// Closing the dialog with BACK counts as a refusal, so the page's
								// request always gets an answer.
								callback.invoke(origin, false, false);
							}
						})
						.create().show();
				}
			});
			settings.setGeolocationEnabled(true);
			settings.setJavaScriptEnabled( true );
		}
	}
	
	private void setGeolocationEnabled() {
		new forGeoLocation().setGeoLoca();
	}

	/**
	 * Only on API levels up to KITKAT: the WebView starts at 80 percent for URLs that begin with
	 * one of the listed prefixes. KITKAT and earlier releases use slightly different prefix lists.
	 * Any other URL, or any newer release, keeps the WebView's default scale.
	 */
	private void setWebInitialScaleValue(WebView mWebView,String AccessURL) {
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT){
			if(Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT){
				if(AccessURL.startsWith("http://tobus.jp/blsys/navi?")){
					mWebView.setInitialScale(80);
				}else if(AccessURL.startsWith("http://real.kanachu.jp/pc/top")){
					mWebView.setInitialScale(80);
				}else if(AccessURL.startsWith("http://tokyu.bus-location.jp/blsys/navi?")){
					mWebView.setInitialScale(80);
				}else if(AccessURL.startsWith("http://keikyu-bus-loca.jp/BusLocWeb/getInpApchInfo.do?")){
					mWebView.setInitialScale(80);
				}else if(AccessURL.startsWith("http://busloca.kotsu.city.osaka.lg.jp/cgi/p_route.cgi?")){
					mWebView.setInitialScale(80);
				}
			}else{
				if(AccessURL.startsWith("http://tobus.jp/blsys/navi?")){
					mWebView.setInitialScale(80);
				}else if(AccessURL.startsWith("http://real.kanachu.jp/pc/top")){
					mWebView.setInitialScale(80);
				}else if(AccessURL.startsWith("http://tokyu.bus-location.jp/blsys/navi?")){
					mWebView.setInitialScale(80);
				}else if(AccessURL.startsWith("http://keikyu-bus-loca.jp/BusLocWeb/getInpApchInfo.do?")){
					mWebView.setInitialScale(80);
				}else if(AccessURL.startsWith("http://bus-vision.jp/skbus/view/mobile/approach.html?")){
					mWebView.setInitialScale(80);
				}else if(AccessURL.startsWith("http://www.buskuru.com/chiibus/pc/location.php?")){
					mWebView.setInitialScale(80);
				}else if(AccessURL.startsWith("http://www.busnav.net/cgi-bin/d05_section.cgi?")){
					mWebView.setInitialScale(80);
				}else if(AccessURL.startsWith("http://busloca.kotsu.city.osaka.lg.jp/cgi/p_route.cgi?")){
					mWebView.setInitialScale(80);
				}
			}
		}
	}
	
		
	private int getWebScaleValue() {
		return 100;
	}

	/**
	 * Saves the entry with the WebView item type, so the bookmark list can open it in this
	 * Activity again.
	 */
	private void addBookMark(String url, String name) {
		BookMark.addBookMark(getApplicationContext(), url, name, ItemLink.TYPE_WEBVIEW);
	}

	/**
	 * Asks for a name in a dialog and then saves the page as a bookmark.
	 */
	private void addBookMarkWithNotif() {
		// The URL is read when the dialog opens, so the saved URL stays the same even if the page
		// changes before OK is pressed.
		final String url = mWebView.getUrl();
		String name = RosenName;
		// Fills in a default name when RosenName is null or empty; the user can still edit it.
		if(name == null || "".equals(name)){
			name = "新しい項目";
		}
    	final View inputView = LayoutInflater.from(this).inflate(R.layout.input_name, null);
		final EditText InputEditName = (EditText)inputView.findViewById(R.id.dialog_edittext);
		InputEditName.setSingleLine(false);
		InputEditName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		InputEditName.setHorizontallyScrolling(true);
		InputEditName.setLines(5);
		InputEditName.setText(name);
		InputEditName.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View view, boolean focused) {
				InputMethodManager manager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				if(focused){
					manager.showSoftInput(view, 0);
				}else{
					manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}
		});
		final AlertDialog adi =new AlertDialog.Builder(this)
			.setTitle("登録")
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String newName = ((EditText)inputView.findViewById(R.id.dialog_edittext)).getText().toString();             
						// An empty name saves nothing and shows a toast instead. Cancel and BACK
						// also save nothing.
						if(newName.length() > 0){
							addBookMark(url,newName);
						}else{
							Toast.makeText(mActivity, "入力値が空です", Toast.LENGTH_SHORT).show();
						}
					}
				})
			.setNegativeButton("Cancel",new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					 //ボタンを押したときの処理
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					//キャンセルボタン、またはBACKキーが押されたときの処理
				}
				})
			.setView(inputView)
			.create();
		// Shows the soft keyboard as soon as the dialog appears, so the user can edit the name
		// right away.
		adi.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		adi.show();


	}
	

	@Override
	protected void onDestroy() {
		// The spinner must be dismissed before the window goes, or it would be left attached to a
		// window that no longer exists.
		if (waitDialog != null) {
			waitDialog.dismiss();
			waitDialog = null;
		}
		finishWebView();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onRestart() {
		super.onRestart() ;
	}
	
	/**
	 * Hides the view and stops loading now, then destroys it once the zoom controls' timeout plus
	 * 1000 ms has passed. The null check in the Runnable stops a second destroy.
	 */
	private void finishWebView() {
		if(mWebView != null){
			mWebView.setVisibility(View.GONE);
			mWebView.stopLoading();
			long sleeptime = ViewConfiguration.getZoomControlsTimeout()+1000;
			//Zoom Controlsが消えるまで待ってからWebViewを破棄する
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if(mWebView != null){
						Log.d("finishWebView", "mWebView.destroy();");
						mWebView.destroy();
						mWebView=null;
					}
				}
			}, sleeptime);
		}
	}
	

	/**
	 * True only between a BACK press and its release as seen by this Activity, so a release with
	 * no matching press does nothing.
	 */
	private boolean mBackKeyDown = false;

	@Override
	public boolean dispatchKeyEvent(KeyEvent keyEvent) {

		// BACK key events are always consumed here. Navigation happens on the release, not the
		// press, and only if the press was seen first; any other key clears the flag and is passed
		// on.
		if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
			// バックキーの検出
			if ((keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
				mBackKeyDown = true;
				// イベントを横取りする
				return true;
			} else {
				mBackKeyDown = false;
			}

		}

		if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
			// バックキーの検出
			// バックキー以外のイベントは通常処理にする
			if ((keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
				// バックキーを下げた際に履歴があれば戻る
				if (mBackKeyDown) {
					// The flag is cleared before goBack, so one press and release gives exactly
					// one step back.
					mBackKeyDown = false;
					goBack();
				}
				// イベントを横取りする
				return true;
			} else {
				mBackKeyDown = false;
			}
		}

		return super.dispatchKeyEvent(keyEvent);
	}

	/**
	 * Prefix for the document viewer that checkURL uses to wrap PDF URLs; adjustLayout tests for
	 * it.
	 */
	private String GDOC_URL = "https://docs.google.com/viewer";
	
	/**
	 * Connects the four bar buttons to the shared actions, hides the bar when the stored
	 * preference says so, and hides the back button when the caller is either of the two named
	 * activities.
	 */
	private void initButtonBar() {
		ImageView btnUpdate = (ImageView) findViewById(R.id.btnUpdate);
		ImageView btnCancel = (ImageView) findViewById(R.id.btnCancel);
		ImageView btnAddBookMark = (ImageView) findViewById(R.id.addBookMark);
		ImageView btnBackHome = (ImageView) findViewById(R.id.backHome);

		btnUpdate.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(mWebView!=null){
					mWebView.reload();
				}
			}

		});

		btnCancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				goBack();
			}

		});
		
		btnAddBookMark.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
					addBookMarkWithNotif();
			}

		});
		btnBackHome.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				goHome();
			}

		});
		ViewGroup showStatusBtnBar = ((ViewGroup)findViewById(R.id.showStatusBtnBar));
		if(!buttonIsVisible()){
			showStatusBtnBar.setVisibility(View.GONE);
		}

		// The name is null when the Intent had no such extra; in that case the back button stays
		// visible.
		if(mCallingActivityName != null){
			if (mCallingActivityName.equals("jp.gr.java_conf.hatalab.blbpro.BusLocaProActivity") || mCallingActivityName.equals("jp.gr.java_conf.hatalab.blb.Main")) {
				btnCancel.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(Menu.NONE, MENUID_UPDATE, Menu.NONE, "更新").setShortcut('0','n').setIcon(R.drawable.ic_menu_refresh);
		menu.add(Menu.NONE, MENUID_ADD, Menu.NONE, "お気に入りに追加").setShortcut('1', 'f').setIcon(R.drawable.ic_menu_add);
		menu.add(Menu.NONE, MENUID_BACK, Menu.NONE, "戻る").setShortcut('2', 'c').setIcon(R.drawable.ic_menu_revert);
		menu.add(Menu.NONE, MENUID_HOME, Menu.NONE, "お気に入りに戻る").setShortcut('3', 'h').setIcon(R.drawable.ic_menu_home);
		menu.add(Menu.NONE, MENUID_BROWSER, Menu.NONE, "ブラウザで確認").setShortcut('4', 'b').setIcon(R.drawable.ic_menu_view);
		menu.add(Menu.NONE, MENUID_SHOWBUTTON, Menu.NONE, "下部ボタン表示").setShortcut('5', 's').setIcon(R.drawable.ic_menu_bottombar);
		return true;
	}

	/**
	 * Always returns true, so every item counts as handled, including IDs that no case matches.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		switch(item.getItemId()) {
			case MENUID_UPDATE://更新
				if(mWebView!=null){
					mWebView.reload();
				}
				break;
			case MENUID_ADD:
				addBookMarkWithNotif();
				break;
			case MENUID_BACK://戻る
				goBack();
				break;
			case MENUID_HOME:
					goHome();
				break;	
			case MENUID_BROWSER:
				// Uses about:blank when the WebView has no URL yet, so Uri.parse never gets null.
				String url = mWebView.getUrl();
				Uri uri = Uri.parse(url == null? "about:blank":url);
				this.startActivity(new Intent(Intent.ACTION_VIEW, uri));
				break;
			case MENUID_SHOWBUTTON:
				toggleButtonBar();
				break;
		}
		return true;
	}


	/**
	 * Changes the bar's visibility and the stored preference together, so initButtonBar shows the
	 * same state the next time the screen opens.
	 */
	private void toggleButtonBar() {
		if(buttonIsVisible()){
			((ViewGroup)findViewById(R.id.showStatusBtnBar)).setVisibility(View.GONE);
			setButtonInVisible();
		}else{
			((ViewGroup)findViewById(R.id.showStatusBtnBar)).setVisibility(View.VISIBLE);
			setButtonVisible();
		}
	}

	private void setButtonVisible(){
		SharedPreferences.Editor editor=getSharedPreferences(PREF_WEBSETTINGS,MODE_PRIVATE).edit();
		editor.putBoolean(PREF_SHOWBUTTON_KEY,true);
		editor.commit();
	}

	private void setButtonInVisible(){
		SharedPreferences.Editor editor=getSharedPreferences(PREF_WEBSETTINGS,MODE_PRIVATE).edit();
		editor.putBoolean(PREF_SHOWBUTTON_KEY,false);
		editor.commit();
	}

	
	private boolean buttonIsVisible() {
		SharedPreferences mPrefRead=getSharedPreferences(PREF_WEBSETTINGS,MODE_PRIVATE);
		return mPrefRead.getBoolean(PREF_SHOWBUTTON_KEY, true);
	}
	
	/**
	 * Empty hook that subclasses can override to act after each page load.
	 */
	protected void afterOnPageFinished(String url){};
	
	/**
	 * A URL whose path ends in ".pdf" becomes GDOC_URL + "?embedded=true&url=" + the encoded
	 * original. Only the path is tested, so a query after ".pdf" still counts. A malformed URL is
	 * returned unchanged.
	 */
	private String checkURL(String url){
		try {
			URL mURL = new URL(url);
			if(mURL.getPath().endsWith(".pdf")){//PDFの場合。PDFリンク含む。
				url = GDOC_URL+"?embedded=true&url="+Uri.encode(url);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return url;
	}
	
	/**
	 * Both branches give the WebView weight 1. The viewer URL for a PDF fills the full height;
	 * every other URL wraps its content height.
	 */
	private void adjustLayout(String url){
		if(url.startsWith(GDOC_URL) && url.endsWith(".pdf")){
	        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	        params.weight = 1;
            mWebView.setLayoutParams(params);
		}else{
	        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	        params.weight = 1;
            mWebView.setLayoutParams(params);
		}
	}
}
