/*
 * Keeps GIF drawables in two tiers. The memory tier is an LRU keyed by the caller's key and sized
 * by each drawable's allocation in bytes. The disk tier is a DiskLruCache that stores raw GIF
 * bytes under the MD5 hex of the name, on external storage when it is mounted and otherwise in the
 * app's internal cache dir. initCaches must run before the memory methods are used. Every disk
 * access is synchronized on diskLock, and disk reads block until the first initDiskCache has
 * finished. The ImageCache methods at the bottom route to these: open uses the default sizes, and
 * store writes to memory and, when bytes are given, to disk.
 */
package com.veltavo.lol.doubi.module.homepage.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.jakewharton.disklrucache.DiskLruCache;
import com.veltavo.lol.doubi.module.data.ImageCache;
import com.veltavo.lol.doubi.util.image.SystemVersion;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import pl.droidsonroids.gif.GifDrawable;

public class GifCache implements ImageCache {

    /**
     * Null until initCaches runs; its limit is counted in bytes because sizeOf reports each
     * drawable's allocation.
     */
    private LruCache<String, GifDrawable> memoryCache;
    /**
     * Stays null when there is too little free space or opening failed, and is reset to null after
     * a successful close; every disk method checks for null first.
     */
    private DiskLruCache diskCache;
    /**
     * Guards diskCache and initializing, and is also the monitor that waiting disk readers sleep
     * on.
     */
    private final Object diskLock = new Object();
    /**
     * Starts true so getFromDiskCache waits for the first initDiskCache, which clears it even when
     * opening failed; nothing sets it back to true.
     */
    private boolean initializing = true;
    private int memorySize;
    private int diskSize;
    private Context context = null;

    public GifCache(Context context) {
        this.context = context;
    }

    @TargetApi(9)
    public static long getAvailableSpace(File dir) {
        long space = 0;

        if (SystemVersion.hasGingerbread()) {
            space = dir.getUsableSpace();
        } else {
            StatFs stats = new StatFs(dir.getPath());
            long blockSize = stats.getBlockSize();

            space = stats.getAvailableBlocks() * blockSize;
        }

        return space;
    }

    /**
     * Emits two lowercase hex digits per byte, padding single digits: 0x0A gives "0a", and -1
     * masked with 0xFF is 255, giving "ff", so a 16-byte MD5 becomes 32 characters.
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();

        for (byte b : bytes) {
            String hex = Integer.toHexString(b & 0xFF);

            if (hex.length() == 1) {
                sb.append('0');
            }

            sb.append(hex);
        }

        return sb.toString();
    }

    /**
     * Turns any key, such as a long URL, into a fixed 32-character lowercase hex name for the disk
     * cache; if MD5 is unavailable it falls back to the decimal hashCode, which may carry a
     * leading minus sign. getBytes uses the platform default charset.
     */
    public static String hashKey(String key) {
        String cacheKey;

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(key.getBytes());
            cacheKey = bytesToHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            cacheKey = String.valueOf(key.hashCode());
        }

        return cacheKey;
    }

    @TargetApi(8)
    public File getExternalCacheDirectory(Context context) {
        File cacheDir = null;

        if (SystemVersion.hasFroyo()) {
            cacheDir = context.getExternalCacheDir();

            if (cacheDir != null) {
                return cacheDir;
            }
        }
        // Fall back to the standard external cache path of the app
        final String cacheDirectory = "/Android/data/" + context.getPackageName() + "/cache/";
        cacheDir = new File(Environment.getExternalStorageDirectory().getPath() + cacheDirectory);

        return cacheDir;
    }

    public File getDiskCacheFile(Context context, String uniqueName) {
        // Uses the external cache only while external storage reports MEDIA_MOUNTED; uniqueName
        // becomes a subdirectory of whichever root is chosen.
        String cachePath = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ?
                getExternalCacheDirectory(context).getPath() :
                context.getCacheDir().getPath();

        return new File(cachePath + File.separator + uniqueName);
    }

    public GifDrawable getFromMemoryCache(String key) {
        return memoryCache.get(key);
    }

    public void initDefault() {
        // 5 MiB (5,242,880 bytes) for memory and 20 MiB (20,971,520 bytes) for disk.
        this.initCaches(5 * 1024 * 1024, 20 * 1024 * 1024);
    }
    /**
     * Initializes the disk cache.
     */
    public void initDiskCache(int size) {

        synchronized (diskLock) {
            if (diskCache == null || diskCache.isClosed()) {
                File diskCacheDir = getDiskCacheFile(context, "gif_cache");
                System.out.println("----path:"+ diskCacheDir.getAbsolutePath());
                if (diskCacheDir != null) {
                    if (!diskCacheDir.exists()) {
                        diskCacheDir.mkdirs();
                    }

                    // With the default 20 MiB, the disk needs more than 20,971,520 usable bytes.
                    if (getAvailableSpace(diskCacheDir) > size) {
                        try {
                            diskCache = DiskLruCache.open(diskCacheDir, 1, 1, size);
                        } catch (IOException e) {
                            Log.e("GifCache", "initDiskCache - " + e);
                        }
                    }
                }
            }

            initializing = false;

            // Wake up readers waiting for the disk cache
            diskLock.notifyAll();
        }
    }

    /**
     * Replaces any earlier memory cache, so entries added before a second call are dropped.
     */
    public void initCaches(int memorySize, int diskSize) {
        this.memorySize = memorySize;
        this.diskSize = diskSize;

        // Each entry counts its decoded size in bytes, so this limit is in bytes.
        memoryCache = new LruCache<String, GifDrawable>(this.memorySize) {
            @Override
            protected int sizeOf(String key, GifDrawable value) {
                // getAllocationByteCount returns a long and is narrowed to int for LruCache.
                return (int) value.getAllocationByteCount();
            }
        };
        initDiskCache(this.diskSize);

    }

    /**
     * The first drawable stored for a key is kept; the get call also marks an existing entry as
     * recently used.
     */
    public void addToMemoryCache(String key, GifDrawable drawable) {
        if (memoryCache != null && memoryCache.get(key) == null) {
            memoryCache.put(key, drawable);
        }
    }

    /**
     * Writes bytes once per name: an existing entry is left as is. An edit returns null while
     * another edit on that key is open, and then the write is skipped. Failures are logged, not
     * thrown.
     */
    public void addGifToDiskCache(String uniqueName, byte[] gifData) {

        synchronized (diskLock) {
            if (diskCache != null) {

                String key = hashKey(uniqueName);
                System.out.println("----------key:"+key);
                OutputStream out = null;

                try {
                    DiskLruCache.Snapshot snapshot = diskCache.get(key);
                    if (snapshot != null) {
                        // Closing the snapshot's stream releases the open entry before returning.
                        snapshot.getInputStream(0).close();
                        return;
                    }

                    final DiskLruCache.Editor editor = diskCache.edit(key);
                    if (editor != null) {
                        try {
                            out = editor.newOutputStream(0);
                            out.write(gifData);

                            editor.commit();
                        } finally {
                            // a failed write leaves no entry locked in edit
                            editor.abortUnlessCommitted();
                        }
                        out.close();
                    }

                } catch (IOException e) {
                    Log.e("GifCache", "addGifToCache - " + e);
                }
                catch (Exception e)
                {
                    Log.e("GifCache", "addGifToCache - " + e);
                }
                finally {
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {}
                }

            }
        }
    }
    /**
     * Waits until initDiskCache has run at least once; interrupts are swallowed and the wait
     * continues. It reads the whole entry into memory and decodes a new GifDrawable on each call,
     * without adding it to the memory tier. Returns null on a miss, when there is no disk cache,
     * or on an IOException, including one from decoding.
     */
    public GifDrawable getFromDiskCache(String uniqueName) {

        String key = hashKey(uniqueName);
        synchronized (diskLock) {
            // Wait until the disk cache has been initialized
            while (initializing) {
                try {
                    diskLock.wait();
                } catch (InterruptedException e) {}
            }

            if (diskCache != null) {
                InputStream in = null;

                try {
                    final DiskLruCache.Snapshot snapshot = diskCache.get(key);

                    if (snapshot != null) {
                        in = snapshot.getInputStream(0);
                    }
                    else {
                        return null;
                    }

                    int nRead;
                    byte[] data = new byte[1024];
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    // For a 2,500-byte entry, the reads return 1024, 1024 and 452 bytes, then -1
                    // ends the loop.
                    while ((nRead = in.read(data)) != -1) {
                        buffer.write(data, 0, nRead);
                    }
                    return new GifDrawable(buffer.toByteArray());

                } catch (IOException e) {
                    Log.e("GifCache", "getBitmapFromDiskCache - " + e);
                } finally {
                    try {
                        if (in != null) {
                            in.close();
                        }
                    } catch (IOException e) {}
                }
            }

            return null;
        }
    }

    /**
     * Clears the field only after a successful close, so initDiskCache can reopen later; since
     * initializing stays false, readers then get null instead of waiting.
     */
    public void closeDiskCache() {
        synchronized (diskLock) {
            if (diskCache != null) {
                try {
                    if (!diskCache.isClosed()) {
                        diskCache.close();
                        diskCache = null;
                    }
                } catch (IOException e) {
                    Log.e("GifCache", "close - " + e);
                }
            }
        }
    }

    // ImageCache, for module.data.ImageLoader

    @Override
    public void open() {
        initDefault();
    }

    @Override
    public GifDrawable findInMemory(String key) {
        // Returns null before open has created the memory tier.
        return memoryCache != null ? getFromMemoryCache(key) : null;
    }

    @Override
    public GifDrawable findOnDisk(String key) {
        return getFromDiskCache(key);
    }

    @Override
    public void store(String key, GifDrawable drawable, byte[] data) {
        // A null data array stores the drawable in memory only.
        addToMemoryCache(key, drawable);
        if (data != null) {
            addGifToDiskCache(key, data);
        }
    }

    @Override
    public void clearMemory() {
        if (memoryCache != null) {
            // Only the memory tier is emptied; disk entries remain.
            memoryCache.evictAll();
        }
    }

    @Override
    public void flush() {
        synchronized (diskLock) {
            if (diskCache != null) {
                try {
                    // Pushes pending DiskLruCache state to disk without closing it.
                    diskCache.flush();
                } catch (IOException e) {
                    Log.e("GifCache", "flush - " + e);
                }
            }
        }
    }

    @Override
    public void close() {
        // Closes only the disk tier; the memory tier keeps its entries.
        closeDiskCache();
    }
}
