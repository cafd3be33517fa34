/*
 * Registers the favourites' name, URL and type preference files, plus a file named by
 * Main.PREF_INFORMATION_KEY, with Android key/value backup under the "prefs" key.
 */
package jp.gr.java_conf.hatalab.blb;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;

public class PrefsBackupAgent extends BackupAgentHelper {

    // BackupAgent #onCreate() と BackupAgentHelper #addHelper() を使用
    @Override
    public void onCreate() {
        // BackupHelper を生成し、バックアップするファイル名を指定
        BackupHelper sp = new SharedPreferencesBackupHelper(this, "bookmark_name", "bookmark_url", "bookmark_type", Main.PREF_INFORMATION_KEY);

        // BackupAgentHelper #addHelper() を使用して、addHelper
        addHelper(PREFS_BACKUP_KEY, sp);
    }

    // BackupKey を定義する。ここで値を指定
    static final String PREFS_BACKUP_KEY = "prefs";
}
