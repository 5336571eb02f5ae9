package com.renlavik.android.fila.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of level_add: the level the player reached.
 */
public class LevelInfo {

    @SerializedName("level")
    public int level;
}
