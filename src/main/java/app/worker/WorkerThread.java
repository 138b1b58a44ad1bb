package app.worker;

import java.util.concurrent.LinkedBlockingQueue;

public abstract class WorkerThread extends Thread {
    private final LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<>();
    private volatile boolean finished = false;

    /**
     * Interrupts the thread, then blocks until run() queues its marker after doWork returns or throws.
     * doWork must react to interruption, or this call waits.
     */
    public void stopAndWait() {
        interrupt();
        try {
            queue.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public boolean isFinished() {
        return finished;
    }

    @Override
    public void run() {
        try {
            doWork();
        } finally {
            // The marker is queued before finished is set.
            queue.add("FINISH");
            finished = true;
        }
    }

    public abstract void doWork();
}
