package com.tencent.mmkv;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Stand-in for Tencent's MMKV key-value store, whose native library no JVM loads: the process has
 * one default store, a properties file under the root folder that initialize sets, so values are
 * kept across app starts.
 */
public class MMKV {

    private static final MMKV DEFAULT = new MMKV();

    private final Properties values = new Properties();
    private File file;

    public static String initialize(Context context) {
        File rootDir = new File(context.getFilesDir(), "mmkv");
        rootDir.mkdirs();
        DEFAULT.load(new File(rootDir, "mmkv.default"));
        return rootDir.getAbsolutePath();
    }

    public static MMKV defaultMMKV() {
        if (DEFAULT.file == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        return DEFAULT;
    }

    private synchronized void load(File file) {
        this.file = file;
        values.clear();
        try (FileInputStream in = new FileInputStream(file)) {
            values.load(in);
        } catch (IOException e) {
            // A new store starts empty.
        }
    }

    public synchronized int getInt(String key, int defaultValue) {
        String value = values.getProperty(key);
        return value == null ? defaultValue : Integer.parseInt(value);
    }

    public synchronized long getLong(String key, long defaultValue) {
        String value = values.getProperty(key);
        return value == null ? defaultValue : Long.parseLong(value);
    }

    public synchronized String getString(String key, String defaultValue) {
        return values.getProperty(key, defaultValue);
    }

    public synchronized MMKV putInt(String key, int value) {
        values.setProperty(key, String.valueOf(value));
        return this;
    }

    public synchronized MMKV putLong(String key, long value) {
        values.setProperty(key, String.valueOf(value));
        return this;
    }

    public synchronized MMKV putString(String key, String value) {
        values.setProperty(key, value);
        return this;
    }

    public synchronized MMKV remove(String key) {
        values.remove(key);
        return this;
    }

    /**
     * Only here are values written to disk, so puts and removes without a later apply are lost
     * with the process, unlike MMKV, which writes each change to its memory-mapped file at once.
     */
    public synchronized void apply() {
        try (FileOutputStream out = new FileOutputStream(file)) {
            values.store(out, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
