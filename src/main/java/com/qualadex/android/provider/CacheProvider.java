package com.qualadex.android.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves the files of the cache directory to other apps, read only; the support e-mail attaches
 * its screenshot as {@code content://com.qualadex.nursing.cache/screenshot}.
 */
public class CacheProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // Returns true because there is no state to set up.
        return true;
    }

    @Nullable
    @Override
    public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        // getLastPathSegment returns the decoded last segment, so only it names the file and any
        // earlier segments are ignored.
        File file = new File(getContext().getCacheDir(), uri.getLastPathSegment());
        try {
            // Canonical paths resolve ".." and symbolic links, so a segment that decodes to
            // "../files/x" lands outside the cache and is refused. Appending the separator means
            // only files inside the directory pass, not the directory itself and not a sibling
            // whose name merely starts the same.
            if (!file.getCanonicalPath().startsWith(getContext().getCacheDir().getCanonicalPath() + File.separator)) {
                throw new FileNotFoundException(uri.toString());
            }
        } catch (IOException e) {
            // When a canonical path cannot be worked out, the request is treated the same as a
            // file that does not exist.
            throw new FileNotFoundException(uri.toString());
        }
        // ParcelFileDescriptor.open itself throws FileNotFoundException when the file is absent,
        // and the read-only mode stops callers from writing.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // The type is fixed for every URI.
        return "image/*";
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }
}
