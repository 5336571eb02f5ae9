/*
 * Field-less payload; Gson serializes it to an empty JSON object.
 */
package com.renlavik.android.fila.api;

public class Empty {}
