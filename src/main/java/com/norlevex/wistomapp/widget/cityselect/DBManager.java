package com.norlevex.wistomapp.widget.cityselect;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the city database shipped in assets (table city: name, province, pinyin). The asset is
 * copied into the app's databases folder on first use, since SQLite opens files only.
 */
public class DBManager {
    private static final String DB_NAME = "china_cities.db";
    private File dbFile;

    public DBManager(Context context) {
        dbFile = context.getDatabasePath(DB_NAME);
        if (!dbFile.exists()) {
            copyDB(context);
        }
    }

    private void copyDB(Context context) {
        dbFile.getParentFile().mkdirs();
        try {
            InputStream in = context.getAssets().open(DB_NAME);
            File tmpFile = new File(dbFile.getPath() + ".tmp");
            OutputStream out = new FileOutputStream(tmpFile);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            out.close();
            in.close();
            if (!tmpFile.renameTo(dbFile)) {
                throw new IOException("could not move city database into place");
            }
        } catch (IOException e) {
            throw new IllegalStateException("city database not readable", e);
        }
    }

    /**
     * All cities ordered by pinyin, in a list the caller may change.
     */
    public List<CityEntity> getAllCities() {
        return query("SELECT name, pinyin FROM city ORDER BY pinyin", null);
    }

    /**
     * Cities whose name or pinyin contains the keyword.
     */
    public List<CityEntity> searchCityEntity(String keyword) {
        String like = "%" + keyword + "%";
        return query("SELECT name, pinyin FROM city WHERE name LIKE ? OR pinyin LIKE ? ORDER BY pinyin",
                new String[]{like, like});
    }

    private List<CityEntity> query(String sql, String[] args) {
        List<CityEntity> result = new ArrayList<>();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery(sql, args);
        while (cursor.moveToNext()) {
            result.add(new CityEntity(cursor.getString(0), cursor.getString(1)));
        }
        cursor.close();
        db.close();
        return result;
    }
}
