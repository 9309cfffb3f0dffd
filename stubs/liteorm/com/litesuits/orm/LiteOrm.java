// Small replacement of LiteOrm (com.litesuits.orm) for this project, on Android's own SQLite:
// a table per model class (its simple name), a column per public field, the field "id" as the key.
package com.litesuits.orm;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.litesuits.orm.db.DataBaseConfig;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.model.ConflictAlgorithm;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LiteOrm {
    private SQLiteDatabase db;

    private LiteOrm(SQLiteDatabase db) {
        this.db = db;
    }

    /** Opens the database at the config's version; an older file is handed to its update listener. */
    public static LiteOrm newCascadeInstance(final DataBaseConfig config) {
        // A config left at version 0 makes SQLiteOpenHelper throw IllegalArgumentException here;
        // LiteOrm's own config starts at version 1.
        return new LiteOrm(new SQLiteOpenHelper(config.context, config.dbName, null, config.dbVersion) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Tables are made on first use.
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                if (config.onUpdateListener != null) {
                    config.onUpdateListener.onUpdate(db, oldVersion, newVersion);
                }
            }
        }.getWritableDatabase());
    }

    /** Inserts the entity, replacing a row with the same id; returns the row id. */
    public long save(Object entity) {
        return insert(entity, ConflictAlgorithm.Replace);
    }

    public <T> int save(Collection<T> collection) {
        return insert(collection, ConflictAlgorithm.Replace);
    }

    /** Inserts the entity; an id of 0 is given by the database and written back. Returns the row id, -1 if none. */
    public long insert(Object entity, ConflictAlgorithm conflictAlgorithm) {
        long rowId = db.insertWithOnConflict(table(entity.getClass()), null, values(entity),
                conflictAlgorithm.getAlgorithm());
        Field id = idField(entity.getClass());
        if (rowId != -1 && ((Number) get(id, entity)).longValue() == 0) {
            try {
                if (id.getType() == int.class) {
                    id.setInt(entity, (int) rowId);
                } else {
                    id.setLong(entity, rowId);
                }
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        return rowId;
    }

    public <T> int insert(Collection<T> collection, ConflictAlgorithm conflictAlgorithm) {
        int count = 0;
        for (T entity : collection) {
            if (insert(entity, conflictAlgorithm) != -1) {
                count++;
            }
        }
        return count;
    }

    public int update(Object entity) {
        return update(entity, ConflictAlgorithm.None);
    }

    /** Writes all fields of the entity into the row with its id; returns the rows changed. */
    public int update(Object entity, ConflictAlgorithm conflictAlgorithm) {
        return db.updateWithOnConflict(table(entity.getClass()), values(entity), "id=?",
                new String[]{String.valueOf(get(idField(entity.getClass()), entity))},
                conflictAlgorithm.getAlgorithm());
    }

    public <T> int update(Collection<T> collection) {
        int count = 0;
        for (T entity : collection) {
            count += update(entity);
        }
        return count;
    }

    public int delete(Object entity) {
        return db.delete(table(entity.getClass()), "id=?",
                new String[]{String.valueOf(get(idField(entity.getClass()), entity))});
    }

    public int delete(WhereBuilder where) {
        return db.delete(table(where.getTableClass()), where.getWhere(), where.transToStringArray());
    }

    public <T> int deleteAll(Class<T> claxx) {
        return db.delete(table(claxx), null, null);
    }

    public <T> ArrayList<T> query(Class<T> claxx) {
        return query(new QueryBuilder<T>(claxx));
    }

    public <T> ArrayList<T> query(QueryBuilder<T> qb) {
        Class<T> claxx = qb.getQueryClass();
        ArrayList<T> list = new ArrayList<>();
        // Only the builder's where clause and its arguments are read, so no order, limit or column
        // choice is applied; LiteOrm's own query applies those too.
        Cursor c = db.query(table(claxx), null, qb.getWhere(), qb.getWhereArgs(), null, null, null);
        try {
            while (c.moveToNext()) {
                T entity = claxx.getDeclaredConstructor().newInstance();
                for (Field f : columns(claxx)) {
                    int i = c.getColumnIndex(f.getName());
                    Class<?> type = f.getType();
                    if (type == int.class) {
                        f.setInt(entity, c.getInt(i));
                    } else if (type == long.class) {
                        f.setLong(entity, c.getLong(i));
                    } else if (type == boolean.class) {
                        f.setBoolean(entity, c.getInt(i) != 0);
                    } else if (type == double.class) {
                        f.setDouble(entity, c.getDouble(i));
                    } else if (type == float.class) {
                        f.setFloat(entity, c.getFloat(i));
                    } else {
                        f.set(entity, c.getString(i));
                    }
                }
                list.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            c.close();
        }
        return list;
    }

    /** Creates the table of the class on first use; returns its name. */
    private String table(Class<?> claxx) {
        // The table is named by the class's simple name; LiteOrm by default uses the full class
        // name with its dots turned into underscores, or the name given by @Table.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(claxx.getSimpleName()).append(" (");
        List<Field> fields = columns(claxx);
        for (int i = 0; i < fields.size(); i++) {
            Field f = fields.get(i);
            Class<?> type = f.getType();
            sql.append(i > 0 ? ", " : "").append(f.getName());
            if (f.getName().equals("id")) {
                sql.append(" INTEGER PRIMARY KEY");
            } else if (type == int.class || type == long.class || type == boolean.class) {
                sql.append(" INTEGER");
            } else if (type == double.class || type == float.class) {
                sql.append(" REAL");
            } else {
                sql.append(" TEXT");
            }
        }
        db.execSQL(sql.append(")").toString());
        return claxx.getSimpleName();
    }

    /** The public fields that are neither static nor transient. */
    private static List<Field> columns(Class<?> claxx) {
        List<Field> fields = new ArrayList<>();
        // Only public fields become columns, and the key is whichever field is named id; LiteOrm
        // maps declared fields of any access and takes its key from @PrimaryKey.
        for (Field f : claxx.getFields()) {
            int mod = f.getModifiers();
            if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod)) {
                fields.add(f);
            }
        }
        return fields;
    }

    private static Field idField(Class<?> claxx) {
        for (Field f : columns(claxx)) {
            if (f.getName().equals("id")) {
                return f;
            }
        }
        return null;
    }

    private static Object get(Field f, Object entity) {
        try {
            return f.get(entity);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** The field values as parameters; an id of 0 is left out so the database gives one. */
    private static ContentValues values(Object entity) {
        ContentValues cv = new ContentValues();
        for (Field f : columns(entity.getClass())) {
            Object v = get(f, entity);
            if (f.getName().equals("id") && ((Number) v).longValue() == 0) {
                continue;
            }
            if (v == null) {
                cv.putNull(f.getName());
            } else if (v instanceof String) {
                cv.put(f.getName(), (String) v);
            } else if (v instanceof Boolean) {
                cv.put(f.getName(), (Boolean) v ? 1 : 0);
            } else if (v instanceof Double || v instanceof Float) {
                cv.put(f.getName(), ((Number) v).doubleValue());
            } else {
                cv.put(f.getName(), ((Number) v).longValue());
            }
        }
        return cv;
    }
}
