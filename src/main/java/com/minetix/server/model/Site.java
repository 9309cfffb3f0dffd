/*
 * Holds a station's id and name, with no behaviour of its own.
 */
package com.minetix.server.model;

/**
 * A station.
 */
public class Site {
    public int id;
    public String name;
}
