package com.mironor.yuedu.net;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 连接池。
 * 
 */
public class ConnectionPool {
    private boolean dispatching = false;

    private List queues = new ArrayList();

    public ConnectionPool() {
        // There is always at least one queue, so pickQueue never returns null after construction.
        this.ensureCapacity(1);
    }

    /**
     * Ensures there are at least the given number of connection queues.
     * 
     * @param max
     */
    public void ensureCapacity(int max) {
        if (queues.size() < max) {
            int delta = max - queues.size();

            for (int i = 0; i < delta; i++) {
                ConnectionQueue queue = new ConnectionQueue(this);
                queues.add(queue);
            }
        }
    }

    /**
     * 提交请求任务。
     * 
     * @param task
     */
    public void submit(RequestTask task) {
        task.setState(-1);
        // While dispatching is set, a task runs at once on the calling thread instead of being
        // queued.
        if (dispatching) {
            this.process(task);
            return;
        }

        ConnectionQueue queue = pickQueue();
        if (queue == null) {
            return;
        }

        queue.enqueue(task);
    }

    /**
     * Called from worker threads, so execute, and then the task's callback, run on whichever
     * thread calls this.
     */
    final void process(RequestTask task) {
        task.run();
    }

    /**
     * Picks the queue with the fewest pending tasks, after removing failed
     * tasks from each queue.
     * 
     * @return
     */
    private ConnectionQueue pickQueue() {
        ConnectionQueue selected = null;

        for (Iterator i = queues.iterator(); i.hasNext();) {
            ConnectionQueue queue = (ConnectionQueue) i.next();

            queue.removeFailed();

            // On a tie the earlier queue is kept.
            if (selected == null || queue.size() < selected.size()) {
                selected = queue;
            }
        }

        return selected;
    }
}
