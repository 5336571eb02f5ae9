package io.paperdb;

import android.content.Context;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the Paper object store, which no registry serves: each key of the book is a file
 * under the app's files folder holding the value's class name and its JSON.
 */
public class Paper {

    private static Book book;

    public static void init(Context context) {
        book = new Book(new File(context.getFilesDir(), "io.paperdb"));
    }

    public static Book book() {
        return book;
    }

    public static class Book {
        private final File dir;
        private final Gson gson = new Gson();

        Book(File dir) {
            this.dir = dir;
            dir.mkdirs();
        }

        public synchronized <T> Book write(String key, T value) {
            String text = value.getClass().getName() + "\n" + gson.toJson(value);
            try {
                Files.write(new File(dir, key).toPath(), text.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new RuntimeException("Couldn't save " + key, e);
            }
            return this;
        }

        @SuppressWarnings("unchecked")
        public synchronized <T> T read(String key, T defaultValue) {
            File file = new File(dir, key);
            if (!file.exists()) {
                return defaultValue;
            }
            try {
                String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                int newline = text.indexOf('\n');
                Class<?> type = Class.forName(text.substring(0, newline), true, Paper.class.getClassLoader());
                return (T) gson.fromJson(text.substring(newline + 1), type);
            } catch (IOException | ClassNotFoundException e) {
                throw new RuntimeException("Couldn't read " + key, e);
            }
        }
    }
}
