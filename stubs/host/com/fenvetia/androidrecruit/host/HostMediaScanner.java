// Stand-in for the device's media scanner as MediaStore.scanFile reaches it (a host shadow of android.provider.MediaStore,
// named in robolectric.properties). The host's media store (Robolectric's fake media provider) indexes only what is
// inserted through it and has no scan call, so a scanned file gets no content Uri, as MediaStore answers for a file it
// does not index. A camera request of an app targeting below API 30 (Intent scans its file:// output to swap in a
// content Uri) then keeps its file:// output, as it does on a device whose scanner answers no Uri.
package com.fenvetia.androidrecruit.host;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

@Implements(MediaStore.class)
public class HostMediaScanner {

    @Implementation
    protected static Uri scanFile(ContentResolver resolver, File file) {
        return null;
    }
}
