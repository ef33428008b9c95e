/*
 * Reads one map point (latitude, longitude, title) by id from the location table, which
 * PushDatabase's helper creates in the same database file. open() must run before getLocation and
 * close() after it.
 */
package bottomSheetLayout;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * 위치 푸시의 지점 정보 (PushDatabase 와 같은 파일의 "location" 테이블). open() 후 읽고 close().
 */
public class LocationStore {

    private final Context context;
    private PushDatabase.DatabaseHelper helper;
    private SQLiteDatabase db;

    public LocationStore(Context context) {
        this.context = context;
    }

    public LocationStore open() throws SQLException {
        helper = new PushDatabase.DatabaseHelper(context);
        db = helper.getReadableDatabase();
        return this;
    }

    /**
     * Closing the helper also closes db; calling close() before open() does nothing because helper
     * is still null.
     */
    public void close() {
        if (helper != null) {
            helper.close();
        }
    }

    /**
     * id 지점의 위치, 없으면 null.
     */
    public MapLocation getLocation(int id) {
        MapLocation location = null;
        // Binds the id as a selection argument; every column is returned and each is read by name
        // below.
        Cursor cursor = db.query(PushDatabase.TABLE_LOCATION, null, "_id = ?", new String[]{String.valueOf(id)},
                null, null, null);
        // An unknown id gives an empty cursor, so location stays null.
        if (cursor.moveToFirst()) {
            location = new MapLocation();
            location.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
            location.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
            location.title = cursor.getString(cursor.getColumnIndex("title"));
        }
        // The cursor is closed on both paths, found or not.
        cursor.close();
        return location;
    }
}
