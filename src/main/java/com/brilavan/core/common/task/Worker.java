package com.brilavan.core.common.task;

/**
 * A job that TaskManager runs on a background thread.
 */
public abstract class Worker {
    public abstract void work();
}
