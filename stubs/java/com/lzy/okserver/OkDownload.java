/*
 * Stand-in for okserver's OkDownload (com.lzy.net:okserver, not served): the download tasks by
 * tag, kept in memory for the life of the process.
 */
package com.lzy.okserver;

import com.lzy.okgo.request.base.Request;
import com.lzy.okserver.download.DownloadTask;

import java.util.concurrent.ConcurrentHashMap;

public class OkDownload {
    private static final OkDownload INSTANCE = new OkDownload();
    private final ConcurrentHashMap<String, DownloadTask> tasks = new ConcurrentHashMap<>();

    public static OkDownload getInstance() {
        return INSTANCE;
    }

    /** The task with this tag, made if there is none; it will fetch the given request. */
    public static DownloadTask request(String tag, Request<?, ?> request) {
        DownloadTask task = INSTANCE.tasks.get(tag);
        if (task == null) {
            task = new DownloadTask(tag, request);
            INSTANCE.tasks.put(tag, task);
        } else {
            task.setRequest(request);
        }
        return task;
    }

    /** Null when no task has this tag. */
    public DownloadTask getTask(String tag) {
        return tasks.get(tag);
    }
}
