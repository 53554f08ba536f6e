/*
 * Keeps flight records in a SQLite database through SQLiteOpenHelper, which creates the single
 * table on first open. save adds one row per FlightBean, and getAll reads every row back, sorted
 * by date. There is no update or delete, so rows only accumulate. Callers need no open or close
 * step because each call asks the helper for a database.
 */
package com.valdelix.macrochip.sj.gps.pro.flightRecord.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valdelix.macrochip.sj.gps.pro.flightRecord.model.FlightBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores flight records in the app's SQLite database "flight.db", table "flight".
 */
public class FlightDao extends SQLiteOpenHelper {

    /**
     * The one table name shared by onCreate, save and getAll, so the three always address the same
     * table.
     */
    private static final String TABLE = "flight";

    public FlightDao(Context context) {
        // Schema version 1; onCreate runs only when flight.db does not exist yet.
        super(context, "flight.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The _id key is filled by SQLite and never read back, so two flights with equal values
        // still stay separate rows.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER, distance REAL, speed REAL, altitude REAL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void save(FlightBean bean) {
        ContentValues values = new ContentValues();
        values.put("date", bean.getDate());
        values.put("distance", bean.getDistance());
        values.put("speed", bean.getSpeed());
        values.put("altitude", bean.getAltitude());
        getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * Newest flight first.
     */
    public List<FlightBean> getAll() {
        List<FlightBean> list = new ArrayList<>();
        // The projection order fixes the cursor indexes read below: 0 is date, 1 distance, 2
        // speed, 3 altitude. try-with-resources closes the cursor even if a read throws.
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"date", "distance", "speed", "altitude"},
                null, null, null, null, "date DESC")) {
            while (cursor.moveToNext()) {
                FlightBean bean = new FlightBean();
                bean.setDate(cursor.getLong(0));
                // REAL columns come back through getFloat, matching the float fields of
                // FlightBean.
                bean.setDistance(cursor.getFloat(1));
                bean.setSpeed(cursor.getFloat(2));
                bean.setAltitude(cursor.getFloat(3));
                list.add(bean);
            }
        }
        return list;
    }
}
