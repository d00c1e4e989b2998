/*
 * A shared loader that shows a cached bitmap at once, or otherwise queues a decode job. A fixed
 * thread pool runs one puller per queued job, and each puller takes whichever job the FIFO or LIFO
 * order picks at that moment. Decoded bitmaps go into a size-bounded cache and are posted to the
 * main thread. There they are shown only if the view's tag still holds the same path, so a
 * recycled view never shows an older image.
 */
package com.meldenor.app2.yjk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片加载器（选图、预览用）：固定数量的后台线程按 FIFO 或 LIFO 顺序把图片文件缩小解码到
 * ImageView 的大小，内存缓存用 LruCache。ImageView 的 tag 记着它当前要显示的路径，列表复用时旧结果不会显示错位。
 */
public class ImageLoaderTools {

    /** 任务调度顺序：LIFO 先加载最近请求的（快速滑动时先显示眼前的） */
    public enum Type {
        FIFO, LIFO
    }

    private static ImageLoaderTools instance;

    private final LruCache<String, Bitmap> cache;
    private final ExecutorService pool;
    private final LinkedList<Runnable> tasks = new LinkedList<Runnable>();
    private final Type type;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    private ImageLoaderTools(int threadCount, Type type) {
        this.type = type;
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // The limit is an eighth of the heap maximum, in bytes, because sizeOf reports each
        // bitmap's byte count. For example, a 256 MB heap gives a 32 MB cache.
        cache = new LruCache<String, Bitmap>(maxMemory / 8) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
        pool = Executors.newFixedThreadPool(threadCount);
    }

    /** 第一次调用时按参数创建，之后一直用同一个加载器 */
    public static synchronized ImageLoaderTools getInstance(int threadCount, Type type) {
        // Later calls ignore their arguments and return the loader that was built first.
        if (instance == null) {
            instance = new ImageLoaderTools(threadCount, type);
        }
        return instance;
    }

    /** 把 path 指向的图片文件显示到 imageView 上 */
    public void loadImage(final String path, final ImageView imageView) {
        // The tag is set before any early return, so a pending job for an older path sees that it
        // no longer matches.
        imageView.setTag(path);
        Bitmap bitmap = cache.get(path);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        // Clears whatever a reused view was showing until the new bitmap arrives.
        imageView.setImageBitmap(null);
        addTask(new Runnable() {
            @Override
            public void run() {
                final Bitmap bm = decode(path, imageView.getWidth(), imageView.getHeight());
                // A failed decode is neither cached nor shown, so the next request for the same
                // path tries again.
                if (bm != null) {
                    cache.put(path, bm);
                }
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bm != null && path.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bm);
                        }
                    }
                });
            }
        });
    }

    private synchronized void addTask(Runnable task) {
        tasks.add(task);
        // Each job added comes with exactly one puller, so every puller finds at least one job in
        // the queue, though not necessarily the job added with it.
        pool.execute(new Runnable() {
            @Override
            public void run() {
                // 每个线程空出来时才从队列里按调度顺序取一个任务
                Runnable next = nextTask();
                if (next != null) {
                    next.run();
                }
            }
        });
    }

    private synchronized Runnable nextTask() {
        if (tasks.isEmpty()) {
            return null;
        }
        // LIFO takes the newest request, so after a fast scroll the rows now on screen load before
        // the rows already scrolled past.
        return type == Type.LIFO ? tasks.removeLast() : tasks.removeFirst();
    }

    /** 缩小解码；控件还没量出大小时按屏幕大小算 */
    private static Bitmap decode(String path, int width, int height) {
        // A view that has not been measured yet reports 0, so the screen size is used as the
        // target instead.
        if (width <= 0 || height <= 0) {
            width = android.content.res.Resources.getSystem().getDisplayMetrics().widthPixels;
            height = android.content.res.Resources.getSystem().getDisplayMetrics().heightPixels;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Only reads the image size into outWidth and outHeight; no pixels are allocated.
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while the halved size still covers the target. For example, a
        // 4000x3000 image with a 1000x750 target goes 1, 2, 4 and stops, because 4000/8 is below
        // 1000.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        // Returns null if the file cannot be decoded.
        return BitmapFactory.decodeFile(path, options);
    }
}
