package com.renlavik.android.fila.model;

/**
 * Body of device_add: genBody adds the device fields, so it carries nothing of its own.
 */
public class DeviceAddReq {}
