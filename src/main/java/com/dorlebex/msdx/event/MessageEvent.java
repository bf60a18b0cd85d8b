/*
 * Generic event carrying an int request code that receivers match on, plus an optional payload of
 * any type.
 */
package com.dorlebex.msdx.event;

/**
 * 标准消息
 */

public class MessageEvent<T> {

    public int requestCode;
    public T data;

    /**
     * The payload stays null, so the code alone is the message, as with the refresh event
     * DownloadManager posts.
     */
    public MessageEvent(int requestCode) {
        this.requestCode = requestCode;
    }

    public MessageEvent(int requestCode, T data) {
        this.requestCode = requestCode;
        this.data = data;
    }
}
