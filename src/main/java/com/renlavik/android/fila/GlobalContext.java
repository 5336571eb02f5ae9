package com.renlavik.android.fila;

import android.content.Context;

/**
 * Holds the application context for code that has no other way to reach it.
 */
public class GlobalContext {

    public static Context context;

    public static void setContext(Context context) {
        GlobalContext.context = context.getApplicationContext();
    }
}
