package app.worker;

import java.util.concurrent.LinkedBlockingQueue;

public abstract class WorkerThread extends Thread {
    private final LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<>();
    private volatile boolean finished = false;

    /**
     * Interrupts the thread, then blocks until run() queues its marker after doWork returns.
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
        doWork();
        // The marker is queued before finished is set.
        queue.add("FINISH");
        finished = true;
    }

    public abstract void doWork();
}
