package bottomSheetLayout;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 푸시 보관함, 북마크(폴더) 저장소. One SQLite file holds the push log (table "push"), the bookmarks
 * (table "bookmark") and the push locations (table "location", read by LocationStore).
 * Callers open() before and close() after each use; queries return a Cursor the caller closes.
 */
public class PushDatabase {

    static final String DATABASE_NAME = "powerapp.db";
    static final int DATABASE_VERSION = 1;

    public static final String TABLE_PUSH = "push";
    public static final String TABLE_BOOKMARK = "bookmark";
    static final String TABLE_LOCATION = "location";

    // 한 페이지에 읽는 개수 (푸시 보관함, 북마크 공통)
    private static final int PAGE_SIZE = 10;

    private final Context context;
    private DatabaseHelper helper;
    private SQLiteDatabase db;

    static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // key: 푸시 키("123|makepowerapp" 형태), allow_yn: 보관함 노출 여부, record_yn: 알림 없이 기록만 한 푸시,
            // check_yn: 확인(혜택 수령) 여부
            db.execSQL("CREATE TABLE " + TABLE_PUSH + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, title TEXT, msg TEXT, "
                    + "imgurl TEXT, regdate TEXT, loadurl TEXT, ctp TEXT, allow_yn TEXT DEFAULT 'Y', record_yn TEXT, check_yn TEXT DEFAULT 'N')");
            db.execSQL("CREATE TABLE " + TABLE_BOOKMARK + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, bookmark_title TEXT, "
                    + "bookmark_url TEXT, bookmark_imgurl TEXT)");
            db.execSQL("CREATE TABLE " + TABLE_LOCATION + " (_id INTEGER PRIMARY KEY, latitude REAL, longitude REAL, title TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public PushDatabase(Context context) {
        this.context = context;
    }

    public PushDatabase open() throws SQLException {
        helper = new DatabaseHelper(context);
        db = helper.getWritableDatabase();
        return this;
    }

    public void close() {
        if (helper != null) {
            helper.close();
        }
    }

    /* ------------------------------------------------------------------ 푸시 */

    /**
     * 수신한 푸시를 기록한다. allowYn = 보관함 노출("Y"), recordYn = 알림 없이 기록만 했는지.
     */
    public void insertPush(String msg, String title, String imgurl, String regdate, String key, String loadurl,
                           String ctp, String allowYn, String recordYn) {
        ContentValues values = new ContentValues();
        values.put("msg", msg);
        values.put("title", title);
        values.put("imgurl", imgurl);
        values.put("regdate", regdate);
        values.put("key", key);
        values.put("loadurl", loadurl);
        values.put("ctp", ctp);
        values.put("allow_yn", allowYn);
        values.put("record_yn", recordYn);
        values.put("check_yn", "N");
        db.insert(TABLE_PUSH, null, values);
    }

    /**
     * 서버 동기화(push_history_edit)로 받은 푸시를 추가한다. 등록일은 지금 시각.
     */
    public void insertItem(String msg, String title, String rkey, String imgurl, String loadurl) {
        String regdate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
        insertPush(msg, title, imgurl, regdate, rkey, loadurl, "", "Y", "Y");
    }

    /**
     * key 와 노출 여부가 같은 푸시를 지운다.
     */
    public void deletePush(String key, String allowYn) {
        db.delete(TABLE_PUSH, "key = ? AND allow_yn = ?", new String[]{key, allowYn});
    }

    /**
     * key 푸시의 보관함 노출 여부를 바꾼다 ("N" 이면 보관함에서 빠진다).
     */
    public void updateAllowYn(String key, String allowYn) {
        ContentValues values = new ContentValues();
        values.put("allow_yn", allowYn);
        db.update(TABLE_PUSH, values, "key = ?", new String[]{key});
    }

    /**
     * key 푸시의 내용(메시지, 제목, 이미지, 링크)을 바꾼다. 재발송("re")과 변수 치환 결과 저장에 쓴다.
     */
    public void updateItemContent(String msg, String title, String key, String imgurl, String loadurl) {
        ContentValues values = new ContentValues();
        values.put("msg", msg);
        values.put("title", title);
        values.put("imgurl", imgurl);
        values.put("loadurl", loadurl);
        db.update(TABLE_PUSH, values, "key = ?", new String[]{key});
    }

    public void updateCheckYnById(int id, String checkYn) {
        ContentValues values = new ContentValues();
        values.put("check_yn", checkYn);
        db.update(TABLE_PUSH, values, "_id = ?", new String[]{String.valueOf(id)});
    }

    public void updateCheckYnByKey(String key, String checkYn) {
        ContentValues values = new ContentValues();
        values.put("check_yn", checkYn);
        db.update(TABLE_PUSH, values, "key = ?", new String[]{key});
    }

    public void deleteItem(int id) {
        db.delete(TABLE_PUSH, "_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * 보관함에 보이는 푸시 전체, 최신순.
     */
    public Cursor getAllItems() {
        return db.query(TABLE_PUSH, null, "allow_yn = ?", new String[]{"Y"}, null, null, "_id DESC");
    }

    /**
     * 보관함에 보이는 푸시의 page 번째(0부터) 페이지, 최신순.
     */
    public Cursor getItemsOfPage(String page) {
        int offset = Integer.parseInt(page) * PAGE_SIZE;
        return db.query(TABLE_PUSH, null, "allow_yn = ?", new String[]{"Y"}, null, null, "_id DESC",
                offset + "," + PAGE_SIZE);
    }

    /* ------------------------------------------------------------------ 북마크 */

    /**
     * offset 부터 한 페이지의 북마크, 최신순.
     */
    public Cursor query(int offset) {
        return db.query(TABLE_BOOKMARK, null, null, null, null, null, "_id DESC", offset + "," + PAGE_SIZE);
    }

    /**
     * 현재 페이지를 북마크로 저장한다.
     */
    public void updateBookmark(String title, String url, String imgurl) {
        ContentValues values = new ContentValues();
        values.put("bookmark_title", title);
        values.put("bookmark_url", url);
        values.put("bookmark_imgurl", imgurl);
        db.insert(TABLE_BOOKMARK, null, values);
    }

    /**
     * id 북마크의 이름을 바꾼다.
     */
    public void updateFolder(int id, String title) {
        ContentValues values = new ContentValues();
        values.put("bookmark_title", title);
        db.update(TABLE_BOOKMARK, values, "_id = ?", new String[]{String.valueOf(id)});
    }

    public void delete(int id) {
        db.delete(TABLE_BOOKMARK, "_id = ?", new String[]{String.valueOf(id)});
    }
}
