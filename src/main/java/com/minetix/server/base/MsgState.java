/*
 * Integer codes for a message's delivery state, from 1 (Prepare) through 6 (Canceled).
 */
package com.minetix.server.base;

/**
 * 消息状态
 * 3-目的端已经接收
 * 4-目的端已经读取
 */
public interface MsgState {
    public static final int Prepare = 1;
    public static final int Sending = 2;
    public static final int Reached = 3;
    public static final int Readed = 4;
    public static final int Failed = 5;
    public static final int Canceled = 6;
}
