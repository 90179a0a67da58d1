/*
 * Builds one Fresco ImagePipelineConfig on first use and keeps it in a static field. The bitmap
 * memory cache is sized at a quarter of the JVM heap limit. Two disk caches, one for main images
 * and one for small images, are placed under external storage.
 */
package com.fenvetia.androidrecruit.util;

import android.content.Context;
import android.os.Environment;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Supplier;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

/**
 *    image pipeline 配置文件
 */
public class ImagePipelineConfigHelper {
    private static ImagePipelineConfig config = null;

    /**
     * For example, a 256 MB heap limit gives a 64 MB bitmap cache.
     */
    private static final int maxMemory = (int) Runtime.getRuntime().maxMemory();
    private static final int cacheSize = maxMemory/4;


    /**
     * The Context is used only on the first call; later calls return the cached config unchanged.
     */
    public static ImagePipelineConfig getConfig(Context context) {
        if(config == null) {
            config = buildConfig(context);
        }
        return config;
    }


    private static ImagePipelineConfig buildConfig(Context context) {
        // In order, the arguments are: up to cacheSize bytes and 100 entries in the cache, the
        // same two limits for the eviction queue, and no per-entry size cap.
        MemoryCacheParams bitmapCacheParams = new MemoryCacheParams(
                cacheSize,
                100,
                cacheSize,
                100,
                Integer.MAX_VALUE
        );

        // The Supplier returns the same params object every time, so the limits never change after
        // the build.
        Supplier<MemoryCacheParams> memoryCacheParamsSupplier = new Supplier<MemoryCacheParams>() {
            @Override
            public MemoryCacheParams get() {
                return bitmapCacheParams;
            }
        };


        // The small-image cache allows 20 MB normally, 10 MB when disk space is low and 5 MB when
        // it is very low.
        DiskCacheConfig smallImageConfig = DiskCacheConfig.newBuilder(context)
                .setBaseDirectoryPath(Environment.getExternalStorageDirectory().getAbsoluteFile())
                .setBaseDirectoryName("recruit_image")
                .setMaxCacheSize(20 * 1024 * 1024)
                .setMaxCacheSizeOnLowDiskSpace(10 * 1024 * 1024)
                .setMaxCacheSizeOnVeryLowDiskSpace(5 * 1024 * 1024)
                .build();

        // The main cache allows 50 MB, 30 MB and 10 MB at the same three disk-space levels.
        DiskCacheConfig mainImageConfig = DiskCacheConfig.newBuilder(context)
                .setBaseDirectoryPath(Environment.getExternalStorageDirectory().getAbsoluteFile())
                .setBaseDirectoryName("recruit_image")
                .setMaxCacheSize(50 * 1024 * 1024)
                .setMaxCacheSizeOnLowDiskSpace(30 * 1024 * 1024)
                .setMaxCacheSizeOnVeryLowDiskSpace(10 * 1024 * 1024)
                .build();

        // Downsampling is enabled so the pipeline can decode images at reduced size.
        return ImagePipelineConfig.newBuilder(context)
                .setBitmapMemoryCacheParamsSupplier(memoryCacheParamsSupplier)
                .setMainDiskCacheConfig(mainImageConfig)
                .setSmallImageDiskCacheConfig(smallImageConfig)
                .setDownsampleEnabled(true)
                .build();
    }
}
