/*
 * A scheduled thread pool whose workers can be held back before each task starts. pause sets a
 * flag under a Guava Monitor, beforeExecute blocks the worker until the flag is clear, and resume
 * clears it, so leaving the monitor wakes the blocked workers. Tasks that are already running are
 * not stopped.
 */
package brameza.commerce.views.offlineqrcode;

import com.google.common.util.concurrent.Monitor;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

public class PausableScheduledExecutor extends ScheduledThreadPoolExecutor {
    //控制lock
    private final Monitor monitor = new Monitor();
    private boolean paused;
    private final Monitor.Guard pausedGuard = new Monitor.Guard(monitor) {
        @Override
        public boolean isSatisfied() {
            return PausableScheduledExecutor.this.paused;
        }
    };

    private final Monitor.Guard runningGuard = new Monitor.Guard(monitor) {
        @Override
        public boolean isSatisfied() {
            return !PausableScheduledExecutor.this.paused;
        }
    };

    public  PausableScheduledExecutor(int corePoolSize, ThreadFactory threadFactory) {
        super(corePoolSize, threadFactory);
    }

    /***
     * 每次执行任何的Runnable 的时候都会检查标志，如果是需要暂停的则会wait
     * @param t 当前执行任务的线程
     * @param r 任务
     */
    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t,r);
        // Waits, ignoring interrupts, until the executor is not paused.
        monitor.enterWhenUninterruptibly(runningGuard);
        try {
            monitor.waitForUninterruptibly(runningGuard);
        } finally {
            monitor.leave();
        }
    }

    public void pause() {
        // enterIf returns false when already paused, so a repeated pause, or resume, does nothing.
        if (!monitor.enterIf(runningGuard)) return;
        try {
            paused = true;
        } finally {
            monitor.leave();
        }
    }

    public void resume() {
        if (!monitor.enterIf(pausedGuard)) return;
        try {
            paused = false;
        } finally {
            monitor.leave();
        }
    }
}
