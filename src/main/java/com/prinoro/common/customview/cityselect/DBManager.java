package com.prinoro.common.customview.cityselect;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The bundled city database (assets/china_city.db: tables province, city and district, names in
 * GBK), copied to the app's database folder on first use.
 */
public class DBManager {
    public static final String DB_NAME = "china_city.db";
    private final Context mContext;
    private SQLiteDatabase mDatabase;

    public DBManager(Context context) {
        mContext = context;
    }

    public void openDatabase() {
        File file = mContext.getDatabasePath(DB_NAME);
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            try (InputStream in = mContext.getAssets().open(DB_NAME);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            } catch (IOException e) {
                file.delete();
                throw new IllegalStateException("city database missing", e);
            }
        }
        mDatabase = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
    }

    public SQLiteDatabase getDatabase() {
        return mDatabase;
    }

    public void closeDatabase() {
        if (mDatabase != null && mDatabase.isOpen()) {
            mDatabase.close();
        }
    }
}
