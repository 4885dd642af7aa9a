/*
 * Keeps one JSON text per user id in a single SQLite table on the device. Callers add a row with
 * insert, find it with query(String), and rewrite it with update. query(String) returns a cursor
 * already on the first match, or null. Insert, update and query each get a handle from
 * SQLiteOpenHelper on every call, while onCreate and del store one in the db field, which close
 * releases.
 */
package com.mirolia.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.eclipsesource.json.JsonObject;

public class UlPayMentDbHelper extends SQLiteOpenHelper{

        private static final String DB_NAME = "Ul_Sdk_Data.db";
        private static final String TBL_NAME = "UlSdkDataTable";
        private static final int DATABASE_VERSION = 2;

        /**
         * Uid has no uniqueness constraint, so a second insert for the same id adds another row,
         * and query(String) only returns the first.
         */
        private static final String CREATE_TBL = " create table IF NOT EXISTS "
                +TBL_NAME+"(_id integer primary key autoincrement,Uid text,DataJson text)";

        /**
         * Set only by onCreate or del, cleared by close; the insert, update and query paths open their own handle
         * and never touch this field.
         */
        private SQLiteDatabase db;

        UlPayMentDbHelper(Context context) {
            super(context, DB_NAME, null,DATABASE_VERSION);
        }


        @Override
        public void onCreate(SQLiteDatabase db) {
            this.db =db;
            db.execSQL(CREATE_TBL);
        }


        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {


        }

        public void insert(ContentValues values){
            SQLiteDatabase db = getWritableDatabase();
            db.insert(TBL_NAME,null, values);
        }

        public void  insert(String Uid, JsonObject DataJsonObj){

            String DataJson = DataJsonObj.toString();

            ContentValues values = new ContentValues();
            values.put("Uid", Uid);
            values.put("DataJson", DataJson);
            SQLiteDatabase db = getWritableDatabase();
            db.insert(TBL_NAME,null, values);
        }

        /**
         * Joins the given column names as "col=?" with AND, so whereArgs must match them in order
         * and count: {"Uid"} gives "Uid=?", and {"Uid","_id"} gives "Uid=? AND _id=?". An empty
         * array yields an empty clause, which SQLiteDatabase runs with no WHERE, updating every
         * row.
         */
        public void update(String Uid, JsonObject DataJsonObj,String[] whereClause,String[] whereArgs) {
            String DataJson = DataJsonObj.toString();
            ContentValues values = new ContentValues();
            values.put("Uid", Uid);
            values.put("DataJson", DataJson);
            SQLiteDatabase db = getWritableDatabase();
            String whereStr = "";
            for (int i =0; i< whereClause.length;i++){
                if(i != 0)
                    whereStr=whereStr+" AND ";
                whereStr=whereStr+String.format("%s=?", whereClause[i]);
            }
            db.update(TBL_NAME, values, whereStr, whereArgs);

        }


        public Cursor query(){
            SQLiteDatabase db = getWritableDatabase();
            Cursor cursor =db.query(TBL_NAME, null, null, null, null, null, null);
            return cursor;
        }

        /**
         * select * keeps column order, so getString(2) on the returned cursor reads DataJson. The
         * cursor comes back already on the first match; with no match it is closed here and null
         * is returned.
         */
        public  Cursor query( String Uid){
            SQLiteDatabase db = getReadableDatabase();
            String  selectStr= String.format("select * from %s where Uid=?", TBL_NAME);
            Cursor cursor = db.rawQuery(selectStr, new String[]{Uid});
            if (!cursor.moveToFirst())
            {
                cursor.close();
                cursor =null;
            }
            return cursor;
        }

        public void del(int id) {
            if (db==null){
                db  = getWritableDatabase();
            }
            db.delete(TBL_NAME, "_id=?", new String[]{String.valueOf(id)});
        }

        @Override
        public void close() {
            if(db!=null){
                db.close();
                db = null;
            }
            super.close();
        }

}
