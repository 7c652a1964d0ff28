// Stand-in for React Native AsyncStorage (Android module): values live in a real SQLite table.
package com.reactnativecommunity.asyncstorage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Key-value storage for JS in the table catalystLocalStorage of the database RKStorage. Calls run
 * one after another on a background thread; the callback gets (error, result).
 */
public class AsyncStorageModule extends ReactContextBaseJavaModule {
    private static final String TABLE = "catalystLocalStorage";
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final SQLiteOpenHelper helper;

    public AsyncStorageModule(ReactApplicationContext reactContext) {
        super(reactContext);
        helper = new SQLiteOpenHelper(reactContext, "RKStorage", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (key TEXT PRIMARY KEY, value TEXT NOT NULL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    @Override
    public String getName() {
        return "RNCAsyncStorage";
    }

    /**
     * Answers [[key, value or null], ...] in the order of keys.
     */
    public void multiGet(ReadableArray keys, Callback callback) {
        executor.execute(() -> {
            WritableArray result = Arguments.createArray();
            try {
                SQLiteDatabase db = helper.getReadableDatabase();
                for (int i = 0; i < keys.size(); i++) {
                    WritableArray pair = Arguments.createArray();
                    pair.pushString(keys.getString(i));
                    try (Cursor cursor = db.query(TABLE, new String[]{"value"}, "key = ?",
                            new String[]{keys.getString(i)}, null, null, null)) {
                        pair.pushString(cursor.moveToFirst() ? cursor.getString(0) : null);
                    }
                    result.pushArray(pair);
                }
            } catch (RuntimeException e) {
                // The error passes as a plain message string here; the React Native module passes
                // an error map with a message key.
                callback.invoke(e.getMessage(), null);
                return;
            }
            callback.invoke(null, result);
        });
    }

    /**
     * Stores each [key, value] pair.
     */
    public void multiSet(ReadableArray keyValueArray, Callback callback) {
        executor.execute(() -> {
            try {
                SQLiteDatabase db = helper.getWritableDatabase();
                for (int i = 0; i < keyValueArray.size(); i++) {
                    ContentValues values = new ContentValues();
                    values.put("key", keyValueArray.getArray(i).getString(0));
                    values.put("value", keyValueArray.getArray(i).getString(1));
                    // Each pair is written on its own with no transaction, so a failure leaves
                    // earlier pairs stored; the React Native module wraps the batch in one
                    // transaction.
                    db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
            } catch (RuntimeException e) {
                callback.invoke(e.getMessage());
                return;
            }
            callback.invoke();
        });
    }
}
