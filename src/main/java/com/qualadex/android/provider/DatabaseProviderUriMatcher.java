package com.qualadex.android.provider;

import android.content.UriMatcher;
import android.net.Uri;
import android.util.SparseArray;

/**
 * Maps content URIs to DatabaseUriEnum entries by each entry's code. Codes must be unique across
 * the enum, or a later entry replaces an earlier one in the lookup map.
 */
public class DatabaseProviderUriMatcher {
    private SparseArray<DatabaseUriEnum> mEnumsMap;
    private UriMatcher mUriMatcher;

    public DatabaseProviderUriMatcher() {
        mEnumsMap = new SparseArray<>();
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        buildUriMatcher();
    }

    /**
     * Add all enums to a sparse array for easy lookup.
     */
    private void buildEnumsMap() {
        final DatabaseUriEnum[] dues = DatabaseUriEnum.values();
        for (int i = 0; i < dues.length; i++) {
            mEnumsMap.put(dues[i].code, dues[i]);
        }
    }

    /**
     * Loop through DatabaseUriEnum and build UriMatcher
     */
    private void buildUriMatcher() {
        final DatabaseUriEnum[] dues = DatabaseUriEnum.values();
        for (int i = 0; i < dues.length; i++) {
            // Every entry is registered under the same authority, so only its path tells entries
            // apart.
            mUriMatcher.addURI("com.qualadex.nursing.provider.DatabaseProvider", dues[i].path, dues[i].code);
        }

        buildEnumsMap();
    }

    /**
     * Take match code and lookup associated DatabaseUriEnum entry
     *
     * @return {DatabaseUriEnum} entry
     */
    public DatabaseUriEnum matchCode(int code) {
        DatabaseUriEnum due = mEnumsMap.get(code);
        if (due == null) {
            // Also reached for UriMatcher.NO_MATCH, since no entry is stored under that code
            // unless an enum entry uses it.
            throw new UnsupportedOperationException("Unknown uri with code " + code);
        }
        return due;
    }

    /**
     * Match incoming {uri} and return matching DatabaseUriEnum entry
     *
     * @return {DatabaseUriEnum} entry
     */
    public DatabaseUriEnum matchUri(Uri uri) {
        final int code = mUriMatcher.match(uri);

        try {
            return matchCode(code);
        } catch (UnsupportedOperationException e) {
            // Rethrow exception but show passed in uri
            throw new UnsupportedOperationException("Unknown uri " + uri);
        }
    }
}
