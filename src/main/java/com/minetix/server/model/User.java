package com.minetix.server.model;

/**
 * A local user; isSuper 1 marks the super user. direction and site keep the last choices for templates.
 */
public class User {
    public int id;
    public String name;
    public String password;
    public int isSuper;
    public String direction;
    public String site;
}
