// Small replacement of LiteOrm's SQLiteHelper for this project: only its OnUpdateListener.
package com.litesuits.orm.db.assit;

import android.database.sqlite.SQLiteDatabase;

public class SQLiteHelper {

    public interface OnUpdateListener {
        void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion);
    }
}
