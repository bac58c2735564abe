/*
 * Wraps an SQLite database at a caller-given path, opened through DbManager at schema version 1,
 * and runs bound-parameter statements on its t_stu table.
 */
package com.alriza.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alriza.utils.db.DbManager;

public class RealTimeDao {
    private SQLiteDatabase sqlDb;
    private int datebaseVersion = 1;

    public RealTimeDao(Context context, String realTimeDataDbPath) {
        sqlDb = DbManager.getSQLiteDatabase(context, realTimeDataDbPath, datebaseVersion);
    }

    /**
     * 修改方法
     */
    public void update(String name, int age, String sex, int _id) {
        //执行update语句
        String sql = "update t_stu set s_name=?,s_age=?,s_sex=? where _id=?";
        // Arguments bind in order to s_name, s_age, s_sex and the _id filter; no row changes when
        // _id matches none.
        sqlDb.execSQL(sql, new Object[]{name, age, sex, _id});
    }

    /**
     * 通过_id查询对象并返回Cursor
     */
    public Cursor findById(int _id) {
        String sql = "select * from t_stu where _id=?";
        // The caller owns the returned cursor and must close it.
        Cursor cursor = sqlDb.rawQuery(sql, new String[]{"" + _id});
        return cursor;
    }


}
