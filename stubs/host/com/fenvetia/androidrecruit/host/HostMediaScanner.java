// Stand-in for the device's media scanner as MediaStore.scanFile reaches it (a host shadow of android.provider.MediaStore,
// named in robolectric.properties). Robolectric has no scanner: this indexes the file in the host's media store
// (Robolectric's fake media provider) and answers its content Uri, as a device's scanner does. A camera request of an
// app targeting below API 30 (Intent scans its file:// output to swap in that content Uri) then reaches the camera
// with the content Uri of the file the app named.
package com.fenvetia.androidrecruit.host;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

@Implements(MediaStore.class)
public class HostMediaScanner {

    @Implementation
    protected static Uri scanFile(ContentResolver resolver, File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        values.clear();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        resolver.update(uri, values, null, null);
        return uri;
    }
}
