/*
 * A web-view status screen whose behaviour comes from BaseWebViewActivity. Its helper restarts
 * Main from any context, using NEW_TASK and CLEAR_TOP.
 */
package jp.gr.java_conf.hatalab.blb;

import android.content.Context;
import android.content.Intent;

import jp.gr.java_conf.hatalab.blblib.BaseWebViewActivity;

public class ShowStatusActivity extends BaseWebViewActivity {
	
	public static void startMainActivity(Context context) {
		Intent intent = new Intent(context.getApplicationContext(),
				Main.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.getApplicationContext().startActivity(intent);
	}
}
