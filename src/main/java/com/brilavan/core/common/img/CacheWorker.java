/*
 * Reads back an image that PictureLoader has already saved to disk, using the file path the
 * loader's cache holds under the key. It runs away from the caller's thread through TaskManager
 * and hands the decoded bitmap to DeliverCachedTask.
 */
package com.brilavan.core.common.img;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brilavan.core.common.task.Worker;
import com.brilavan.core.common.utils.HandlerUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 缓存图;
 * Reads a cached PNG on a TaskManager worker. The decoded result is posted to the handler;
 * failures to read the file are reported directly on the worker thread.
 */
public class CacheWorker extends Worker {
    public final PictureLoader loader;
    public final String key;
    public final PictureLoader.PictureBitmapListener listener;

    /**
     * The listener receives the key, not the file path, on both success and failure.
     */
    public CacheWorker(PictureLoader loader, String key, PictureLoader.PictureBitmapListener listener) {
        this.loader = loader;
        this.key = key;
        this.listener = listener;
    }

    @Override
    public void work() {
        //读取缓存文件，然后再把图片放置到主线程里面去；
        File file = new File(PictureLoader.getMemoryCache(loader).get(key));
        if (file.exists()) {
            try {
                FileInputStream fileInputStream = new FileInputStream(file);
                // decodeStream returns null for data it cannot decode; DeliverCachedTask turns
                // that null into onLoadFail.
                Bitmap bitmap = BitmapFactory.decodeStream(fileInputStream);
                fileInputStream.close();
                HandlerUtil.getHandler().post(new DeliverCachedTask(this, bitmap));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                listener.onLoadFail(key, "没有找到缓存的图片");
            } catch (IOException e) {
                listener.onLoadFail(key, "图片读写异常");
                e.printStackTrace();
            }
        } else {
            listener.onLoadFail(key, "图片不存在");
        }
    }
}
