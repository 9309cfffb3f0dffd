// Small replacement of LiteOrm's ConflictAlgorithm for this project:
// what to do when a row with the same key exists, as Android's SQLiteDatabase.CONFLICT_* codes.
package com.litesuits.orm.db.model;

import android.database.sqlite.SQLiteDatabase;

public enum ConflictAlgorithm {
    None(SQLiteDatabase.CONFLICT_NONE),
    Ignore(SQLiteDatabase.CONFLICT_IGNORE),
    Replace(SQLiteDatabase.CONFLICT_REPLACE);

    private final int algorithm;

    ConflictAlgorithm(int algorithm) {
        this.algorithm = algorithm;
    }

    public int getAlgorithm() {
        return algorithm;
    }
}
