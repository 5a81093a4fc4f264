/*
 * Wraps private SharedPreferences files named by the caller. SaveCache and ClearCacheMap change a
 * file, and UploadCache copies one into Config.CacheInfo, where the screens read it.
 */
package com.solrino.module;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Named caches kept in SharedPreferences: AccountInfo (account and password) and UserInfo (what
 * the service returned at log-in).
 */
public class CacheHelper {

    public static void SaveCache(Context context, String name, Map<String, String> map) {
        SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        // Keys in the map overwrite stored ones; stored keys missing from the map are kept.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        // commit writes synchronously, so an UploadCache right after this sees the new values.
        editor.commit();
    }

    /**
     * Refills Config.CacheInfo with the named cache, so callers read it right after this call.
     */
    public static void UploadCache(Context context, String name) {
        Config.CacheInfo = context.getSharedPreferences(name, Context.MODE_PRIVATE).getAll();
    }

    public static void ClearCacheMap(Context context, String name) {
        // Removes every key in the named file, not just the ones the last save wrote.
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
