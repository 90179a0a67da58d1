/*
 * Reads the app's own version code and version name from PackageManager, and deletes single files
 * or whole directory trees on disk. One shared instance keeps the Context passed on the first
 * getInstance call. Later calls ignore their argument until clearInstance resets the static field.
 * Version lookups return 0 or null when the package cannot be found.
 */
package com.fenvetia.androidrecruit.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

public class AppInfoHelper {
    public static AppInfoHelper instance;
    /**
     * Whichever Context came first is used for every later lookup, for as long as the instance
     * lives.
     */
    private Context context;

    private AppInfoHelper(Context context) {
        this.context = context;
    }

    /**
     * The argument is only used when no instance exists yet.
     */
    public static AppInfoHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AppInfoHelper(context);
        }
        return instance;
    }

    public int getVersionCode() {
        int versionCode = 0;
        // 获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();
        try {
            // A flags value of 0 requests only the base package fields, which already include the
            // version code and name.
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    public String getVersionName() {
        String versionName = null;
        // 获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     * 删除单个文件
     *
     * @param filePath 被删除文件的文件名
     * @return 文件删除成功返回true，否则返回false
     */
    public boolean deleteFile(String filePath) {
        File file = new File(filePath);
        // Returns false for directories and missing paths; otherwise returns the result of
        // delete().
        if (file.isFile() && file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * 删除目录（文件夹）以及目录下的文件
     *
     * @param filePath 被删除目录的文件路径
     * @return 目录删除成功返回true，否则返回false
     */
    public boolean deleteDirectory(String filePath) {
        //如果filePath不以文件分隔符结尾，自动添加文件分隔符
        if (!filePath.endsWith(File.separator)) {
            // For example, "/a/b" becomes "/a/b/" before the File is built.
            filePath = filePath + File.separator;
        }
        File dirFile = new File(filePath);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        boolean flag = true;
        //删除文件夹下的所有文件(包括子目录)
        File[] files = dirFile.listFiles();
        // listFiles can return null when the directory cannot be read; the loop is then skipped
        // and the final delete is attempted anyway.
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                //删除子文件
                if (files[i].isFile()) {
                    // The walk stops at the first failed deletion, so the remaining entries stay
                    // on disk and the method returns false. Each subdirectory adds one level of
                    // recursion.
                    flag = deleteFile(files[i].getAbsolutePath());
                    if (!flag) break;
                }
                //删除子目录
                else {
                    flag = deleteDirectory(files[i].getAbsolutePath());
                    if (!flag) break;
                }
            }
        }
        if (!flag) return false;
        //删除当前目录
        if (dirFile.delete()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * After this, the next getInstance call builds a new instance with its own Context.
     */
    public void clearInstance() {
        if (instance != null)
            instance = null;
    }
}
