package com.sydafen.app.main.cache;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 文件数据缓存. Stores strings in files under a cache directory, keyed by the key's hash code.
 * Call {@link #getInstance(Context)} for the default cache, or
 * {@link #getInstanceForDir(File, long, int)} to choose the directory and limits. Instances are
 * shared per directory and process.
 */
public class FileCache {

    /**
     * Instances keyed by absolute directory path plus "_" and the process id, so each process gets
     * its own instance per directory. Plain HashMap with no locking.
     */
    private static Map<String, FileCache> instances = new HashMap<>();

    public static FileCache getInstance(Context ctx) {
        return getNamedInstance(ctx, "ACache");
    }

    public static FileCache getNamedInstance(Context ctx, String name) {
        // 50,000,000 bytes. MAX_COUNT is Integer.MAX_VALUE, so in practice only the size limit
        // causes eviction.
        final int MAX_SIZE = 50000000; // 50 mb
        final int MAX_COUNT = Integer.MAX_VALUE; // no effective limit

        File file = new File(ctx.getCacheDir(), name);
        return getInstanceForDir(file, MAX_SIZE, MAX_COUNT);
    }

    public static FileCache getInstanceForDir(File dir, long maxSize, int maxCount) {
        // Key example: "/data/.../cache/ACache_1234". The put below must build the same string, or
        // every call creates a new instance.
        FileCache store = instances.get(dir.getAbsoluteFile() + pidSuffix());
        if (store == null) {
            store = new FileCache(dir, maxSize, maxCount);
            instances.put(dir.getAbsolutePath() + pidSuffix(), store);
        }
        return store;
    }

    private static String pidSuffix() {
        return "_" + android.os.Process.myPid();
    }


    // the underlying file store
    private CacheSizeTracker store;

    /**
     * 缓存类代理
     */
    public class CacheSizeTracker {

        // last modified time of each cached file
        private final Map<File, Long> fileTimes = Collections.synchronizedMap(new HashMap<File, Long>());
        protected File directory;
        private final long maxSize;
        // the maximum numbers of entries in the cache.
        private final int maxCount;
        // the current number of bytes
        private final AtomicLong totalSize;
        // the current number of files
        private final AtomicInteger fileCount;

        /**
         * Totals start at 0 and are filled in later by the background scan.
         */
        private CacheSizeTracker(File directory, long maxSize, int maxCount) {
            this.directory = directory;
            this.maxSize = maxSize;
            this.maxCount = maxCount;
            this.totalSize = new AtomicLong();
            this.fileCount = new AtomicInteger();
            loadExisting();
        }

        // sum up the existing size; called on init.
        private void loadExisting() {
            // The scan runs on its own thread, so the constructor does not wait for the disk.
            // Until the scan ends, totalSize and fileCount read 0. The scan then replaces them
            // with set() rather than adding to them.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int fileCount = 0;
                    int totalSize = 0;
                    File[] files = directory.listFiles();
                    // listFiles() returns null if the directory is missing or unreadable; the
                    // counters then stay 0.
                    if (files != null) {
                        for (File file : files) {
                            totalSize += fileSize(file);
                            fileCount++;
                            fileTimes.put(file, file.lastModified());
                        }
                        CacheSizeTracker.this.totalSize.set(totalSize);
                        CacheSizeTracker.this.fileCount.set(fileCount);
                    }
                }
            }).start();
        }

        // convenience method to maintain cache state
        private void addFile(File file) {
            // Evicts until one more file fits the count limit, then reserves that slot. For
            // example, maxCount 3 with 3 files means one eviction, count 2, then 3. Eviction stops
            // when no file is left to evict.
            int count = fileCount.get();
            while (count + 1 > maxCount && !fileTimes.isEmpty()) {
                long mySize = evictOldest();
                totalSize.addAndGet(-mySize);
                count = fileCount.addAndGet(-1);
            }

            fileCount.addAndGet(1);

            long mySize = fileSize(file);
            long currSize = totalSize.get();
            // Evicts oldest files until the new file fits. For example, maxSize 100, current 90,
            // new file 20: evict until currSize is at most 80. A file larger than maxSize is kept
            // once nothing else is left to evict.
            while ((currSize + mySize) > maxSize && !fileTimes.isEmpty()) {
                long size = evictOldest();
                currSize = totalSize.addAndGet(-size);
            }
            totalSize.addAndGet(mySize);
            // File mtime and fileTimes get the same stamp, so eviction order follows the last save
            // through this cache.
            Long now = System.currentTimeMillis();
            file.setLastModified(now);
            fileTimes.put(file, now);
        }

        private File fileForKey(String key) {
            // The file name is the decimal hashCode, which may be negative. Keys with equal hash
            // codes share one file, and the later save overwrites it.
            return new File(directory, "" + key.hashCode());
        }

        // remove the oldest item from the cache; returns the size evicted
        private long evictOldest() {
            // Nothing tracked means nothing is evicted; 0 is returned.
            if (fileTimes.isEmpty()) {
                return 0;
            }
            File oldest = null;
            Long oldestTime = null;
            Set<Map.Entry<File, Long>> entries = fileTimes.entrySet();
            // Iterating a synchronizedMap view requires holding the map's own lock by hand.
            synchronized (fileTimes) {
                for (Map.Entry<File, Long> entry : entries) {
                    if (oldest == null) {
                        oldest = entry.getKey();
                        oldestTime = entry.getValue();
                    } else {
                        Long lastUsed = entry.getValue();
                        if (lastUsed < oldestTime) {
                            oldest = entry.getKey();
                            oldestTime = lastUsed;
                        }
                    }
                }
            }
            long fileSize = fileSize(oldest);
            // The entry is dropped if deletion succeeds or the file is gone already; otherwise it
            // stays and can be chosen again. Its size is returned either way.
            if (oldest.delete() || !oldest.exists()) {
                fileTimes.remove(oldest);
            }
            return fileSize;
        }

        private long fileSize(File file) {
            return file.length();
        }
    }

    private FileCache(File dir, long maxSize, int maxCount) {
        // Fails hard if the directory neither exists nor can be created.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new RuntimeException("can't make dirs in " + dir.getAbsolutePath());
        }
        store = new CacheSizeTracker(dir, maxSize, maxCount);
    }

    // String functions
    public void saveString(String key, String content) {
        BufferedWriter bw = null;
        File file = store.fileForKey(key);
        // A file this key already has is taken out of the totals first; addFile counts it anew.
        if (store.fileTimes.remove(file) != null) {
            store.totalSize.addAndGet(-store.fileSize(file));
            store.fileCount.addAndGet(-1);
        }
        try {
            // FileWriter truncates any existing file for this key and uses the platform default
            // charset.
            bw = new BufferedWriter(new FileWriter(file), 1024);
            bw.write(content);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bw != null) {
                try {
                    bw.flush();
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Runs in finally, so the file is counted even when the write failed, at whatever
            // length it has.
            store.addFile(file);
        }
    }

    public void saveJsonArray(String key, JSONArray jsonArray) {
        saveString(key, jsonArray.toJSONString());
    }



}
