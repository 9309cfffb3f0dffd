package com.minetix.server.model;

/**
 * A device from the server's list (not stored); ischeck marks it as picked.
 */
public class Device {
    public String imei;
    public String name;
    public boolean online;
    public boolean ischeck;
}
