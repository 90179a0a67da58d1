// The host's test Application under Robolectric (not a stand-in for app code); see the class comment.
package com.fenvetia.androidrecruit.host;

import android.app.ActivityManager;
import android.content.Context;

import com.facebook.soloader.SoLoader;
import com.fenvetia.androidrecruit.application.RecruitApplication;

import org.robolectric.Shadows;

/**
 * The host's part of the application under Robolectric (named in robolectric.properties): Fresco's SoLoader
 * runs in test mode (there is no native library folder on the host), and the host reports 1 GB of free memory,
 * as a device would, so that BaseActivity does not take it for a low-memory device. The stand-in Subject API
 * server is started on a free loopback port and SubjectApi's base URL setting points at it.
 */
public class HostApplication extends RecruitApplication {

    @Override
    public void onCreate() {
        SubjectApiServer.shared();
        SoLoader.setInTestMode();
        setAvailableMemoryMb(this, 1024);
        super.onCreate();
    }

    public static void setAvailableMemoryMb(Context context, long mb) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.availMem = mb * 1024 * 1024;
        Shadows.shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
    }
}
