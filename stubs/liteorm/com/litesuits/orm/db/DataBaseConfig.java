// Small replacement of LiteOrm's DataBaseConfig for this project: the settings DatabaseManager fills in.
package com.litesuits.orm.db;

import android.content.Context;

import com.litesuits.orm.db.assit.SQLiteHelper;

public class DataBaseConfig {
    public Context context;
    public String dbName;
    public boolean debugged;
    public int dbVersion;
    public SQLiteHelper.OnUpdateListener onUpdateListener;

    public DataBaseConfig(Context context, String dbName) {
        this.context = context;
        this.dbName = dbName;
    }
}
