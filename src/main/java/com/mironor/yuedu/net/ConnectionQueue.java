/*
 * Holds pending request tasks for one worker thread. enqueue starts a WorkerThread at maximum
 * priority when none is set, and that worker clears the field once it finds the queue empty.
 */
package com.mironor.yuedu.net;

import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 连接请求队列。
 * 
 */
@SuppressWarnings({"serial", "unchecked", "rawtypes"})
class ConnectionQueue extends ConcurrentLinkedQueue {
    final ConnectionPool pool;

    Thread worker;

    // A random value for each queue that tells queues apart in toString.
    private int salt = new Random().nextInt();

    public ConnectionQueue(ConnectionPool pool) {
        super();
        this.pool = pool;
    }

    public String toString() {
        return "HttpConnectionQueue@" + salt;
    }

    public boolean enqueue(RequestTask object) {
        boolean added = super.add(object);

        if (added && worker == null) {
            worker = new WorkerThread(this);
            worker.setPriority(Thread.MAX_PRIORITY);
            worker.start();
        }

        return added;
    }

    public void removeFailed() {
        for (Iterator i = this.iterator(); i.hasNext();) {
            RequestTask requestTask = (RequestTask) i.next();

            // State -3 is what HttpRequestTask sets after a failed or cancelled request.
            if (requestTask.getState() == -3) {
                i.remove();
            }
        }
    }

    // Sends the inherited add through enqueue, so every insertion can start the worker.
    public boolean add(Object object) {
        return this.enqueue((RequestTask) object);
    }
}
