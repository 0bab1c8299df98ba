package com.mironor.yuedu.cache;

public interface Job {

    public abstract void execute();

    public abstract boolean isDone();
}
