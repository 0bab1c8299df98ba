package com.mironor.yuedu.net;

/**
 * Background worker thread, for connection pool to process remote request. Each
 * queue will has it's thread, when first item enqueued, the thread started. And
 * thread will be terminated automatically, when queue is empty.
 * 
 */
class WorkerThread extends Thread {
    final ConnectionQueue queue;

    WorkerThread(ConnectionQueue queue) {
        this.queue = queue;
    }

    public void run() {
        while (true) {
            // Peek before poll keeps the running task at the head until it has finished.
            RequestTask task = (RequestTask) queue.peek();
            if (task == null) {
                queue.worker = null;
                break;
            }
            
            // Only tasks still in state -1, as set by submit, are run; any other task is dropped
            // without running.
            if (task.getState() == -1) {
                queue.pool.process(task);
            }
            
            queue.poll();
        }
    }

    public void destroy() {
        super.destroy();
    }

    public void interrupt() {
        super.interrupt();
    }

    public void setUncaughtExceptionHandler(UncaughtExceptionHandler handler) {
        super.setUncaughtExceptionHandler(handler);
    }

    public synchronized void start() {
        super.start();
    }

}
