/*
 * Loads images from URLs. Each decoded image is kept as a PNG file on disk, and an LRU cache maps
 * the URL to that file's path. A request checks the cache first: a hit is read back by
 * CacheWorker, and a miss is fetched with OkHttp. The miss is then handled by SizedCallback, which
 * uses a fixed sample size, or by FileCallback, which takes the sample size from the image
 * dimensions. Both save the bitmap before reporting success, which turns the URL into a later
 * cache hit.
 */
package com.brilavan.core.common.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.brilavan.core.common.pattern.SingletonParent;
import com.brilavan.core.common.task.TaskManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 图片加载类，支持网络图片加载与本地缓存;
 */
public class PictureLoader extends SingletonParent {
    /**
     * Heap limit in MB, computed once by pickSizeByMemory on first use; 0 means it has not been
     * computed yet.
     */
    public float maxMemoryMb = 0;
    /**
     * Tier bounds in MB; pickSizeByMemory returns the first bound at or above the heap limit.
     */
    public int smallSize = 128;
    public int mediumSize = 256;
    public int largeSize = 512;
    public int xlargeSize = 1024;
    public int maxSize = 2048;

    /**
     * Maps a URL to the absolute path of its saved PNG. LruCache counts each entry as 1 by
     * default, so it holds 500 URLs, and an evicted entry leaves its file on disk.
     */
    public LruCache<String, String> memoryCache = new LruCache<>(500);
    /**
     * Static, so all instances share it. It numbers the saved files and marks the first save of
     * the process.
     */
    public static int fileCounter = 0;

    /**
     * 图片加载接口;
     */
    public interface PictureBitmapListener {
        /**
         * 加载成功;
         *
         * @param key    键;
         * @param bitmap 位图；
         */
        void onLoadSuccess(String key, Bitmap bitmap);

        /**
         * 加载失败
         *
         * @param key 键
         * @param msg 错误信息
         */
        void onLoadFail(String key, String msg);
    }

    private int pickSizeByMemory() {
        if (maxMemoryMb == 0) {
            maxMemoryMb = (float) (Runtime.getRuntime().maxMemory() * 1.0 / (1024 * 1024));
        }
        // With a 192 MB heap, 192 is above 128 but not above 256, so the result is 256; any heap
        // above 1024 MB gives 2048.
        if (maxMemoryMb <= smallSize) {
            return smallSize;     //128
        } else if (maxMemoryMb <= mediumSize) {  //256
            return mediumSize;
        } else if (maxMemoryMb <= largeSize) {     //512
            return largeSize;
        } else if (maxMemoryMb <= xlargeSize) {   //1024
            return xlargeSize;
        } else {   //2048
            return maxSize;
        }
    }

    public static int computeSampleSize(BitmapFactory.Options options, int targetWidth, int maxNumOfPixels) {
        int initialSize = calculateInSampleSize(options, targetWidth, maxNumOfPixels);

        int roundedSize;
        // Up to 8, the value is rounded up to a power of two; above 8, it is rounded up to a
        // multiple of 8. So 5 gives 8, 12 gives 16 and 17 gives 24.
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int targetWidth, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        // A value of -1 turns off either limit. lowerBound is the smallest factor that keeps the
        // pixel count within maxNumOfPixels. upperBound is the largest factor that keeps both
        // sides at least targetWidth, or 128 when there is no width limit.
        int lowerBound = (maxNumOfPixels == -1) ? 1 :
                (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (targetWidth == -1) ? 128 :
                (int) Math.min(Math.floor(w / targetWidth), Math.floor(h / targetWidth));

        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        // For a 1000x600 image with targetWidth 200 and no pixel limit, lowerBound is 1 and
        // upperBound is min(5, 3) = 3, so 3 is returned; with both limits at -1 the result is 1.
        if ((maxNumOfPixels == -1) && (targetWidth == -1)) {
            return 1;
        } else if (targetWidth == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    /**
     * Writes the bitmap as "abc" plus the counter value and records the path under key. The cache
     * entry is added only after the write succeeds. Synchronized, as downPictureBitmap saves from
     * OkHttp's threads.
     */
    private synchronized void saveBitmapToDisk(Context context, final String key, Bitmap bitmap) {
        fileCounter++;
        File file = context.getDir("VigameBitmaps", Context.MODE_PRIVATE);
        if (!file.exists()) {
            file.mkdirs();
        } else {
            // On the first save of the process, files left by an earlier process are deleted;
            // their paths were never in this process's memoryCache.
            if (fileCounter == 1) {
                File[] files = file.listFiles();
                if (files != null && files.length > 0) {
                    for (File child : files) {
                        child.delete();
                    }
                }
            }
        }
        try {
            File currentName = new File(file.getAbsolutePath(), "abc" + fileCounter);
            FileOutputStream fileOutputStream = new FileOutputStream(currentName);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            memoryCache.put(key, currentName.getAbsolutePath());

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void loadFromCache(String key, PictureLoader.PictureBitmapListener listener) {
        // A miss is reported to the listener at once on the calling thread; a hit is read by
        // CacheWorker on a TaskManager thread.
        if (memoryCache != null && memoryCache.get(key) != null) {
            TaskManager.getInstance().run(new CacheWorker(this, key, listener));
        } else {
            listener.onLoadFail(key, "查无缓存");
        }
    }

    private boolean isCached(String key) {
        return memoryCache.get(key) != null;
    }

    /**
     * 加载图片
     *
     * @param context  上下文
     * @param url      图片地址
     * @param listener 监听
     */
    public void getPictureBitmap(Context context, String url, PictureBitmapListener listener) {
        getPictureBitmap(context, url, 2, listener);
    }

    /**
     * 加载图片
     *
     * @param context  上下文
     * @param url      图片地址
     * @param listener 监听
     */
    public void getPictureBitmap(Context context, final String url, final int inSampleSize, PictureBitmapListener listener) {
        // The cache is keyed by URL only, so a hit returns the saved file whatever inSampleSize
        // this call asks for.
        if (isCached(url)) {
            loadFromCache(url, listener);
        } else {
            try {
                OkHttpClient okHttpClient = new OkHttpClient();
                // enqueue returns at once. Building the request throws for a malformed URL, and
                // the catch reports that to the listener synchronously.
                okHttpClient.newCall(new Request.Builder().get().url(url).build())
                        .enqueue(new SizedCallback(this, listener, url, inSampleSize, context));
            } catch (Exception e) {
                e.printStackTrace();
                listener.onLoadFail(url, "Get bitmap exception2:=" + e.getMessage());
            }
        }
    }

    public void downPictureBitmap(Context context, final String url, PictureBitmapListener listener) {
        if (isCached(url)) {
            loadFromCache(url, listener);
        } else {
            try {
                OkHttpClient okHttpClient = new OkHttpClient();
                okHttpClient.newCall(new Request.Builder().get().url(url).build())
                        .enqueue(new FileCallback(this, listener, url, context));
            } catch (Exception e) {
                e.printStackTrace();
                listener.onLoadFail(url, "Get bitmap exception2:=" + e.getMessage());
            }
        }
    }

    public static void copyStreamToFile(InputStream inputStream, File outputFile) throws IOException {
        copyStreamBuffered(inputStream, outputFile);
    }

    public static void copyStreamBuffered(InputStream inputStream, File outputFile) throws IOException {
        // try-with-resources closes the output file even if a read fails; the input stream is left
        // for the caller to close.
        try (OutputStream outputStream = new FileOutputStream(outputFile)) {
            byte[] buffer = new byte[1024]; // 1k buffer
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
        }
    }

    public static PictureLoader getInstance() {
        return (PictureLoader) SingletonParent.getInstance(PictureLoader.class);
    }

    /**
     * These static accessors let CacheWorker and the callbacks reach the loader's private sizing
     * and saving methods and its fields.
     */
    public static int pickSizeOf(PictureLoader loader) {
        return loader.pickSizeByMemory();
    }

    public static int getSmallSize(PictureLoader loader) {
        return loader.smallSize;
    }

    public static void saveBitmap(PictureLoader loader, Context context, final String url, Bitmap bitmap) {
        loader.saveBitmapToDisk(context, url, bitmap);
    }

    public static LruCache<String, String> getMemoryCache(PictureLoader loader) {
        return loader.memoryCache;
    }

}
