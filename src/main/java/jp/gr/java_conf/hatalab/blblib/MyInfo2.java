/*
 * Fetches a page in the background, pulls out the first text inside each of the tags mybody,
 * adtype, stat and seibubuslocatype, and stores each one it finds in the "config" shared
 * preferences. The URL is the first argument to execute. The four tags are handled one after
 * another and each is independent: a tag that is missing leaves its stored value as it was. The
 * task returns the mybody text, or "" if that tag is absent or the fetch fails. onPostExecute is
 * empty, so this class does not use that return value.
 */
package jp.gr.java_conf.hatalab.blblib;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

// 情報取得
public class MyInfo2 extends AsyncTask<String, Integer, String> {
	
    private String PAGE_ENCODING = "UTF-8";
    
    /**
     * Used only to open the "config" preferences, and kept for as long as the task runs.
     */
    private Activity mActivity = null;
    
    public MyInfo2(Activity activity) {
        mActivity = activity;
    }
    
    @Override
    protected String doInBackground(String... params) {
        // execute must be given at least one argument, because params[0] is read before the try
        // block and an empty call fails here without being caught.
        String strUrl = params[0];
        String strReturn = "";
        
        try {
            String page = MyUtil.getURL(strUrl, PAGE_ENCODING);
            
        	// お知らせ
            Pattern pattern = Pattern.compile("<mybody>(.+?)</mybody>",Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
            Matcher matcher = pattern.matcher(page);
            // The reluctant (.+?) with DOTALL takes only the first block, even across line breaks,
            // and needs at least one character between the tags.
            if (matcher.find()) {
            	// Shared Preferencesへ保存
                strReturn = matcher.group(1);
                SharedPreferences settings = mActivity.getSharedPreferences("config", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("information_key", strReturn);
                // commit writes synchronously, which is acceptable because doInBackground runs off
                // the UI thread.
                editor.commit();
            }
            
        	// 広告
            pattern = Pattern.compile("<adtype>(.+?)</adtype>",Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
            matcher = pattern.matcher(page);
            if (matcher.find()) {
            	// Shared Preferencesへ保存
            	String strAdType = matcher.group(1);
                SharedPreferences settings = mActivity.getSharedPreferences("config", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("adtype_key", strAdType);
                editor.commit();
            }
            
        	// 統計
            pattern = Pattern.compile("<stat>(.+?)</stat>",Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
            matcher = pattern.matcher(page);
            // Defaults to true, so any text except "false" (in any case) is stored as true; if the
            // tag is absent, nothing is stored.
            Boolean statEnable = true;
            if (matcher.find()) {
            	// Shared Preferencesへ保存
            	if("false".equalsIgnoreCase(matcher.group(1))){
            		statEnable = false;
            	}
                SharedPreferences settings = mActivity.getSharedPreferences("config", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("stat_enable_key", statEnable);
                editor.commit();
            }
            
        	// 西武バスの現在位置地図表示動作
            pattern = Pattern.compile("<seibubuslocatype>(.+?)</seibubuslocatype>",Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
            matcher = pattern.matcher(page);
            if (matcher.find()) {
            	// Shared Preferencesへ保存
                String seibubuslocatype = matcher.group(1);
                SharedPreferences settings = mActivity.getSharedPreferences("config", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("seibu_busloca_type_key", seibubuslocatype);
                editor.commit();
            }

        } catch (Exception e) {
        	// 通信例外発生時
            e.printStackTrace();
        }
        //情報データ
        return strReturn;
    }

    @Override
    protected void onPostExecute(String string) {
    }
    
}
