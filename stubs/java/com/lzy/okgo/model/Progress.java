/*
 * Stand-in for OkGo's Progress (com.lzy.net:okgo, not served): the state of an upload or a
 * download (sizes in bytes, fraction 0..1, speed in bytes per second).
 */
package com.lzy.okgo.model;

public class Progress {
    public String tag;
    public String filePath;
    public long totalSize = -1;
    public long currentSize;
    public float fraction;
    public long speed;
    public Throwable exception;

    public Progress copy() {
        Progress p = new Progress();
        p.tag = tag;
        p.filePath = filePath;
        p.totalSize = totalSize;
        p.currentSize = currentSize;
        p.fraction = fraction;
        p.speed = speed;
        p.exception = exception;
        return p;
    }
}
