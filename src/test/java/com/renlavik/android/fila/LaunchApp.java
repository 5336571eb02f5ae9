package com.renlavik.android.fila;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlavik.android.fila.api.Cloud;

import io.paperdb.Paper;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app as Android does (App from the manifest, then the MAIN/LAUNCHER activity) against
 * the stand-in backend, and prints what the launcher screen shows and the config the app saved.
 * Run with: mvn -q test -Dtest=LaunchApp
 */
public class LaunchApp extends AppTestBase {

    @Test
    public void launch() throws Exception {
        Intent main = launcherIntent();
        Activity activity = Robolectric.buildActivity(
                Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class), main).setup().get();
        System.out.println("App: " + App.get().getClass().getName() + ", backend " + server.baseUrl());
        System.out.println("Launcher screen " + activity.getClass().getSimpleName() + ":");
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
        await(() -> Paper.book().read("cloud", null) != null);
        Cloud cloud = Paper.book().read("cloud", null);
        System.out.println("Cloud saved under \"cloud\": " + cloud);
    }

    private static void print(View view, String indent) {
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
