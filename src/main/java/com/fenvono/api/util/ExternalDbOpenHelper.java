package com.fenvono.api.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ExternalDbOpenHelper {
    private static final String LOGTAG = "ExternalDbOpenHelper";

    private Context context;
    private String dbName;
    private int version;

    public ExternalDbOpenHelper(Context context, String dbName, int version) {
        this.context = context;
        this.dbName = dbName;
        this.version = version;
    }

    /**
     * Open database (read-write), copying it from assets when missing or outdated
     */
    public SQLiteDatabase openDataBase() {
        File dbFile = context.getDatabasePath(dbName);
        if (!dbFile.exists() || getVersion(dbFile) != version) {
            copyDataBase(dbFile);
        }
        return SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    // PRAGMA user_version of the copy, -1 when it can't be read
    private int getVersion(File dbFile) {
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            return db.getVersion();
        } catch (Exception e) {
            Log.d(LOGTAG, "Can't read version: " + e.getMessage());
            return -1;
        } finally {
            if (db != null)
                db.close();
        }
    }

    // copy assets/<dbName> over the database file
    private void copyDataBase(File dbFile) {
        File dir = dbFile.getParentFile();
        if (dir != null && !dir.exists())
            dir.mkdirs();
        File tmp = new File(dbFile.getPath() + ".tmp");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(dbName);
            out = new FileOutputStream(tmp);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            out.flush();
            out.close();
            out = null;
            // remove old copy with its journal files
            SQLiteDatabase.deleteDatabase(dbFile);
            if (!tmp.renameTo(dbFile))
                throw new IOException("Can't rename " + tmp + " to " + dbFile);
        } catch (IOException e) {
            tmp.delete();
            throw new RuntimeException("Error copying database " + dbName, e);
        } finally {
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (IOException e) {
                // Do nothing
            }
        }
    }
}
