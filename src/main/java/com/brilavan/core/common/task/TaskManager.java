/*
 * Runs Worker jobs on one shared cached thread pool, reached through SingletonParent.
 */
package com.brilavan.core.common.task;

import com.brilavan.core.common.pattern.SingletonParent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务管理：在后台线程执行 Worker;
 */
public class TaskManager extends SingletonParent {
    public final ExecutorService executor = Executors.newCachedThreadPool();

    public static TaskManager getInstance() {
        return (TaskManager) SingletonParent.getInstance(TaskManager.class);
    }

    public void run(Worker worker) {
        // Returns at once; the cached pool reuses idle threads or creates new ones.
        executor.execute(worker::work);
    }
}
