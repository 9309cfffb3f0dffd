package com.minetix.server.model;

/**
 * One receiver's state of a message; id is the message id, type a MsgState value.
 */
public class MessageDetail {
    public int id;
    public String device_id;
    public String name;
    public String send_time;
    public int type;
}
