// Small replacement of LiteOrm's WhereBuilder for this project:
// a table class with a where clause and the values for its "?" placeholders.
package com.litesuits.orm.db.assit;

public class WhereBuilder {
    private Class<?> tableClass;
    private String where;
    private Object[] whereArgs;

    public WhereBuilder(Class<?> tableClass, String where, Object[] whereArgs) {
        this.tableClass = tableClass;
        this.where = where;
        this.whereArgs = whereArgs;
    }

    public Class<?> getTableClass() {
        return tableClass;
    }

    public String getWhere() {
        return where;
    }

    public String[] transToStringArray() {
        String[] args = new String[whereArgs.length];
        for (int i = 0; i < whereArgs.length; i++) {
            args[i] = String.valueOf(whereArgs[i]);
        }
        return args;
    }
}
