package cmn.l6java.gui;

import cmn.l6java.core.L6Dbg;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

/**
 * An ActionListener that queues the events it receives and hands them, unchanged
 * and in order, to its target on a worker thread (so long actions do not run on the
 * event dispatch thread). The worker starts with Start(), or on the first event.
 */
public class L6ActionListenerThread implements ActionListener
{
	private ActionListener m_target;
	private String m_name;
	private final LinkedList<ActionEvent> m_queue = new LinkedList<ActionEvent>();
	/** The current worker; a worker that is no longer current ends. */
	private Thread m_thread = null;

	public L6ActionListenerThread(ActionListener target, String thread_name)
	{
		m_target = target;
		m_name = thread_name;
	}

	/** Starts the worker thread (no-op if it is running). */
	public void Start()
	{
		synchronized (m_queue)
		{
			// A second Start while the worker is alive keeps the existing thread.
			if (m_thread != null && m_thread.isAlive())
				return;

			m_thread = new Thread(new Runnable() {
				public void run() { Run(); }
			}, m_name);
			// As a daemon, a worker waiting for events does not keep the JVM running.
			m_thread.setDaemon(true);
			m_thread.start();
		}
	}

	/**
	 * Stops the worker after the event being processed; queued events are dropped.
	 * Waits up to timeout_ms for it to end (0 = do not wait).
	 */
	public void Stop(int timeout_ms)
	{
		Thread t;
		synchronized (m_queue)
		{
			m_queue.clear();
			m_queue.notifyAll();
			t = m_thread;
			// Clearing m_thread makes the worker's m_thread == me check fail, so it returns after
			// the current event. A later event starts a fresh worker.
			m_thread = null;
		}

		// A worker stopping itself from inside the target must not join itself, since that would
		// only wait out the timeout.
		if (t != null && timeout_ms > 0 && t != Thread.currentThread())
		{
			try
			{
				t.join(timeout_ms);
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	/** Queues e for the worker thread. */
	public void actionPerformed(ActionEvent e)
	{
		synchronized (m_queue)
		{
			// Start takes the m_queue lock again; Java monitors are reentrant, so this does not
			// deadlock.
			if (m_thread == null || !m_thread.isAlive())
				Start();
			m_queue.addLast(e);
			m_queue.notifyAll();
		}
	}

	private void Run()
	{
		Thread me = Thread.currentThread();

		for (;;)
		{
			ActionEvent e;
			synchronized (m_queue)
			{
				// The loop re-checks after every wakeup. Interrupts are swallowed, so only Stop
				// ends the wait.
				while (m_queue.isEmpty() && m_thread == me)
				{
					try
					{
						m_queue.wait();
					}
					catch (InterruptedException ie)
					{
					}
				}
				if (m_thread != me)
					return;
				e = m_queue.removeFirst();
			}

			try
			{
				// The target runs outside the lock, so new events can be queued while it works.
				m_target.actionPerformed(e);
			}
			catch (Throwable t)
			{
				// The worker keeps running whatever the target throws.
				L6Dbg.ex(t);
			}
		}
	}
}
