// Small replacement of LiteOrm's QueryBuilder for this project:
// builds "column=?" conditions joined by AND, values kept apart as arguments.
package com.litesuits.orm.db.assit;

import java.util.ArrayList;
import java.util.List;

public class QueryBuilder<T> {
    private Class<T> queryClass;
    private StringBuilder where = new StringBuilder();
    private List<String> whereArgs = new ArrayList<>();

    public QueryBuilder(Class<T> queryClass) {
        this.queryClass = queryClass;
    }

    public QueryBuilder<T> whereEquals(String column, Object value) {
        where.append(column).append("=?");
        whereArgs.add(String.valueOf(value));
        return this;
    }

    public QueryBuilder<T> whereAppendAnd() {
        where.append(" AND ");
        return this;
    }

    public Class<T> getQueryClass() {
        return queryClass;
    }

    /** The where clause, or null when no condition was given. */
    public String getWhere() {
        return where.length() == 0 ? null : where.toString();
    }

    public String[] getWhereArgs() {
        return whereArgs.toArray(new String[0]);
    }
}
