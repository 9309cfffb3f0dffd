package com.minetix.server.model;

import java.io.Serializable;

/**
 * A sent message; id is the server's message id, devices and devices_name list the receivers.
 */
public class Message implements Serializable {
    public int id;
    public String username;
    public String devices;
    public String devices_name;
    public String msg;
    public String type;
    public String send_time;
    public String filepath;
    public int status;
}
