/*
 * Exercises a task object that runs a worker body, an optional monitor body and a final body, and
 * checks both ways it can end. The first test lets the worker loop on
 * L6Thread.IsCurrentThreadStopping while the monitor blocks on a shared L6ProgressSignal. It then
 * calls Stop and checks three things: the worker saw the request, Final ran once the task was
 * already inactive, and the monitor loop exited. The second test checks StartAndWait: it returns
 * true after a quick task whose Final follows Task, and false when another thread calls
 * InterruptWaitingThread while the task is still blocked.
 */
package cmn.l6java.core;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/**
 * The worker/monitor pair that runs the app's startup and device tasks.
 */
public class L6MonitoredTaskTest {

    /**
     * A device task loops until asked to stop while its monitor reports progress; Stop ends both
     * and Final still runs.
     */
    @Test
    public void StopEndsARunningTaskAndItsMonitorAndRunsFinal() throws Exception {
        // Shared by worker and monitor: the worker calls Increment on each pass and End once it
        // stops, and the monitor blocks in Wait between its passes.
        final L6ProgressSignal progress = new L6ProgressSignal(1000000);
        // Counted down on the monitor's first pass, so the test knows the monitor has run at least
        // once before it asks for a stop.
        final CountDownLatch monitored = new CountDownLatch(1);
        final AtomicBoolean saw_stop = new AtomicBoolean(false);
        final AtomicBoolean final_ran = new AtomicBoolean(false);
        final AtomicBoolean monitor_ended = new AtomicBoolean(false);

        L6MonitoredTask task = new L6MonitoredTask("test task") {
            public void Task() {
                // Sleeping 1 ms per pass keeps progress coming at a steady rate. An interrupt
                // during the sleep is swallowed, so only the stopping flag ends the loop.
                while (!L6Thread.IsCurrentThreadStopping()) {
                    progress.Increment();
                    try { Thread.sleep(1); } catch(InterruptedException e) { }
                }
                saw_stop.set(true);
                // Called once, after the stop was seen, as the last progress event.
                progress.End();
            }
            public void Monitor() {
                // Leaves when the task is no longer active or the monitor is asked to stop.
                // monitor_ended records the exit for the polling loop further down.
                while (IsTaskActive() && !IsMonitorStopping()) {
                    progress.Wait();
                    monitored.countDown();
                }
                monitor_ended.set(true);
            }
            public void Final() {
                // Records true only if the task already reports itself inactive by the time Final
                // runs.
                final_ran.set(IsTaskActive() == false);
            }
        };

        task.Start();
        assertTrue(monitored.await(5, TimeUnit.SECONDS));
        assertTrue(task.IsTaskActive());
        // The checks that follow assume Stop returns only after the worker has left its loop and
        // Final has run. The monitor's exit is polled separately.
        task.Stop();

        assertTrue(saw_stop.get());
        assertTrue(final_ran.get());
        assertFalse(task.IsTaskActive());
        assertTrue(task.IsMonitorStopping());
        // Polls for up to 5 s in 5 ms steps, because the monitor may finish after Stop returns.
        long until = System.currentTimeMillis() + 5000;
        while (!monitor_ended.get() && System.currentTimeMillis() < until)
            Thread.sleep(5);
        assertTrue(monitor_ended.get());
    }

    /**
     * Startup blocks in StartAndWait until the task is done; a shutdown releases the waiter early.
     */
    @Test
    public void StartAndWaitReturnsWhenDoneOrFalseWhenTheWaitIsInterrupted() throws Exception {
        final AtomicInteger order = new AtomicInteger(0);
        L6MonitoredTask done = new L6MonitoredTask("quick") {
            // The compareAndSet chain lets order reach 2 only if Task runs before Final. In the
            // other order Final's swap from 1 fails and Task leaves the value at 1.
            public void Task()  { order.compareAndSet(0, 1); }
            public void Final() { order.compareAndSet(1, 2); }
        };
        assertTrue(done.StartAndWait());
        assertEquals(2, order.get());

        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        // The one-element array lets the anonymous shutdown thread reach the task that is created
        // on the next line.
        final L6MonitoredTask[] holder = new L6MonitoredTask[1];
        holder[0] = new L6MonitoredTask("blocked") {
            public void Task() {
                started.countDown();
                // Keeps the task active, blocked until release is counted down or 5 s pass, while
                // the main thread waits in StartAndWait.
                try { release.await(5, TimeUnit.SECONDS); } catch(InterruptedException e) { }
            }
        };
        L6Thread shutdown = new L6Thread(new Runnable() {
            public void run() {
                try { started.await(5, TimeUnit.SECONDS); } catch(InterruptedException e) { }
                // Runs only after Task has started, so the interrupt reaches the main thread while
                // it is blocked in StartAndWait rather than before it.
                holder[0].InterruptWaitingThread();
            }
        }, "shutdown");
        shutdown.Start();
        // StartAndWait reports false when its wait is interrupted, even though the task is still
        // running.
        assertFalse(holder[0].StartAndWait());
        // Unblocks Task so that Stop can bring it to an end.
        release.countDown();
        holder[0].Stop();
        shutdown.join(5000);
        assertFalse(holder[0].IsTaskActive());
    }
}
