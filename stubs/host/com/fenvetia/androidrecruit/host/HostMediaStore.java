// Stand-in for the device's media provider (authority "media"), which Robolectric does not have. Android turns the
// camera intent's file:// output into a content Uri through MediaStore.scanFile (for apps targeting below API 30),
// and a gallery pick answers with a content Uri whose _data column names the picture's file. Scanned files are kept
// in memory: scan_file gives content://media/external/images/media/<n>; a query of that Uri gives its _data path.
package com.fenvetia.androidrecruit.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class HostMediaStore extends ContentProvider {
    private final List<String> files = new ArrayList<>();

    public static void install() {
        Robolectric.buildContentProvider(HostMediaStore.class).create(MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        if ("scan_file".equals(method)) {
            files.add(arg);
            out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size()));
        }
        return out;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
        long id = ContentUris.parseId(uri);
        if (id >= 1 && id <= files.size()) {
            cursor.addRow(new Object[]{files.get((int) id - 1)});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
