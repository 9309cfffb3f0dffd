/*
 * Wraps one LiteOrm cascade instance over the file nd_server.db at schema version 2, and offers
 * generic insert, query, update and delete helpers plus a name-and-password login check. init must
 * be called with a Context before the first getInstance, because the private constructor builds
 * its configuration from that stored context. getLiteOrm returns the static field directly, so it
 * stays null until getInstance has run once.
 */
package com.minetix.server.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.DataBaseConfig;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.SQLiteHelper;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.model.ConflictAlgorithm;
import com.minetix.server.model.User;
import com.minetix.server.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class DatabaseManager  {
    /**
     * Set by init and read only by the constructor.
     */
    private static  Context mContext;
    public static void init(Context mCtx){
        mContext=mCtx;
    }

    private static LiteOrm liteOrm;
    private static DatabaseManager ourInstance;

    private DatabaseManager() {
        DataBaseConfig config=new DataBaseConfig(mContext,"nd_server.db");
        config.debugged=true;
        // On a version bump the listener only logs the old and new versions.
        config.dbVersion=2;
        config.onUpdateListener = new SQLiteHelper.OnUpdateListener() {
            @Override
            public void onUpdate(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
                LogUtils.i("数据库更新成功："+oldVersion+"第二个："+newVersion);
            }
        };
        liteOrm=LiteOrm.newCascadeInstance(config);
    }
    public static LiteOrm getLiteOrm(){
        return liteOrm;
    }
    public static DatabaseManager getInstance(){
        // The first call creates the instance and, with it, liteOrm; later calls return the same
        // object.
        if (ourInstance==null){
            ourInstance=new DatabaseManager();
        }
        return ourInstance;
    }




    /***********************************以上为初始化数据库*******************************/

    /**
     * 添加一条数据
     * @param <T>
     * @param t  data
     */
    public <T> long insert(T t) {
        return liteOrm.save(t);
    }

    /**
     * 添加一条数据,如果数据库已存在就替换它
     * @param <T>
     * @param t  data
     */
    public <T> long insertOrReplace(T t) {
        // ConflictAlgorithm.Replace means a row that clashes on a unique or primary key replaces
        // the stored row.
        return liteOrm.insert(t, ConflictAlgorithm.Replace);
    }


    /***
     * 批量添加数据
     * @param <T>
     * @param entity_list
     */
    public <T> void insertAll(List<T> entity_list) {
        liteOrm.save(entity_list);
    }

    /***
     * 批量添加数据,已存在的数据忽略
     * @param <T>
     * @param entity_list
     */
    public <T> void insertOrReplaceAll(List<T> entity_list) {
        // ConflictAlgorithm.Ignore skips rows that clash with stored ones and keeps the stored
        // rows.
        liteOrm.insert(entity_list, ConflictAlgorithm.Ignore);
    }

    /**
     * 获取全部的数据
     * @param <T>
     * @param cla
     * @return
     */
    public <T> List<T> getQueryAll(Class<T> cla) {
        return liteOrm.query(cla);
    }



    /**
     * 删除全部的数据
     * @param <T>
     * @param cla
     */
    public <T> void deleteAll(Class<T> cla) {
        liteOrm.deleteAll(cla);
    }

    /**
     * 更新一条数据
     * @param <T>
     * @param t
     */
    public <T> void update(T t) {
        // Replace on conflict, so the row matching the object's key is overwritten with all of its
        // fields.
        liteOrm.update(t, ConflictAlgorithm.Replace);
    }

    public <T> void updateALL(List<T> t) {
        liteOrm.update(t);
    }

    public List<User> getUser(String name){
        QueryBuilder<User> qb = new QueryBuilder<User>(User.class)
                .whereEquals("name",name);
        return liteOrm.query(qb);
    }
    /**
     * Filters on equality in a single column with the value passed as a string;
     * getList(BackUps.class, "up_id", "0") returns rows whose up_id matches "0".
     */
    public <T>List<T> getList(Class<T> t, String column, String param){
        QueryBuilder qb=new QueryBuilder<T>(t).whereEquals(column,param);
        return liteOrm.query(qb);
    }


    /**
     * 登陆校验
     */
    public boolean login(String name,String password){
        QueryBuilder<User> qb=new QueryBuilder<User>(User.class)
                .whereEquals("name",name)
                .whereAppendAnd()
                .whereEquals("password",password);
        // True when at least one User row has both the given name and the given password; an empty
        // result means the check failed.
        ArrayList<User> query = liteOrm.query(qb);
        return query.size()>0;
    }

    public <T>boolean delete(Class<T> t, String column, String param){
        // The column name is joined into the where clause as text, while the value is bound as an
        // argument. The method returns true when at least one row was deleted.
        WhereBuilder wb=new WhereBuilder(t,column+"= ?",new Object[]{param});
        int result = liteOrm.delete(wb);
       return  result>0;
    }
    public <T>boolean update(Class<T> t, String param, String newContent){
        // Builds the clause "param = ?" bound to newContent, passes it to liteOrm.update, and
        // reports true when the returned count is above zero.
        WhereBuilder wb=new WhereBuilder(t,param+"= ?",new Object[]{newContent});
        int result = liteOrm.update(wb);
        return  result>0;
    }

}
