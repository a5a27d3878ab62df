/*
 * A Swing window that shows text output and takes typed commands. Print may be called from any
 * thread: it posts the append to the event thread with invokeLater, and the text is cut from the
 * front once it exceeds MAX_CHARS. GetPrintStream returns a stream that buffers bytes until a
 * newline, then hands them to Print as UTF-8 text. Each entered line is echoed with "> " and added
 * to m_commands. One daemon thread, started by the first command, takes the queued commands in
 * order and passes each to the listener.
 */
package cmn.l6java.utils;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The debug console window: a scrolling output area and a command line. Each line
 * entered goes to the ConsoleListener, on a worker thread so that long commands do
 * not block the GUI.
 */
public class L6Console extends JFrame
{
	/** Receives the lines typed into the console. */
	public interface ConsoleListener
	{
		public void OnCommand(L6Console console, String command);
	}

	/**
	 * Upper bound on characters kept in the output area; older text is removed from the start once
	 * it is exceeded.
	 */
	private static final int MAX_CHARS = 200000;

	private ConsoleListener m_listener;
	private JTextArea m_output = new JTextArea();
	private JTextField m_input = new JTextField();
	private PrintStream m_print_stream;
	private final LinkedList<String> m_commands = new LinkedList<String>();
	/**
	 * Created lazily by QueueCommand under the m_commands lock. It stays alive waiting for more
	 * work and is set back to null only when interrupted, so the next command then starts a new
	 * one.
	 */
	private Thread m_command_thread = null;

	//----------------------------------------------------------------------
	// Constructor
	//----------------------------------------------------------------------

	public L6Console(ConsoleListener listener, String title)
	{
		super(title);
		m_listener = listener;

		setDefaultCloseOperation(HIDE_ON_CLOSE);

		Font mono = new Font("Monospaced", Font.PLAIN, 12);
		m_output.setEditable(false);
		m_output.setFont(mono);
		m_output.setLineWrap(false);
		m_input.setFont(mono);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(m_output), BorderLayout.CENTER);
		getContentPane().add(m_input, BorderLayout.SOUTH);

		m_input.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				String cmd = m_input.getText();
				m_input.setText("");
				// The echo is posted to the event thread before the command is queued, so it
				// appears above any output the command prints.
				Println("> " + cmd);
				QueueCommand(cmd);
			}
		});

		m_print_stream = CreatePrintStream();

		setSize(500, 300);
	}

	//----------------------------------------------------------------------
	// Output
	//----------------------------------------------------------------------

	public void Clear()
	{
		SwingUtilities.invokeLater(new Runnable() {
			public void run() { m_output.setText(""); }
		});
	}

	public void Print(final String s)
	{
		if (s == null || s.length() == 0)
			return;

		// Swing components must be touched on the event thread; posting from one caller keeps its
		// calls in order.
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				m_output.append(s);
				// Keep the text bounded.
				int len = m_output.getDocument().getLength();
				if (len > MAX_CHARS)
					m_output.replaceRange("", 0, len - MAX_CHARS);
				// Moving the caret to the end makes the scroll pane follow the newest text.
				m_output.setCaretPosition(m_output.getDocument().getLength());
			}
		});
	}

	public void Println(String s)
	{
		Print(((s == null) ? "null" : s) + "\n");
	}

	/** A stream that writes into the console (flushed at each line end). */
	public PrintStream GetPrintStream()
	{
		return m_print_stream;
	}

	private PrintStream CreatePrintStream()
	{
		OutputStream os = new OutputStream() {
			private ByteArrayOutputStream m_buf = new ByteArrayOutputStream();

			public synchronized void write(int b)
			{
				m_buf.write(b);
				if (b == '\n')
					flush();
			}

			public synchronized void write(byte[] b, int off, int len)
			{
				m_buf.write(b, off, len);
				// This only checks whether a newline is present; flush sends the whole buffer. For
				// example, "a\nb" is printed at once, including the trailing "b".
				for (int i = off; i < off + len; i++)
				{
					if (b[i] == '\n')
					{
						flush();
						break;
					}
				}
			}

			public synchronized void flush()
			{
				if (m_buf.size() == 0)
					return;
				try
				{
					Print(m_buf.toString("UTF-8"));
				}
				catch (UnsupportedEncodingException e)
				{
					Print(m_buf.toString());
				}
				// Clearing after Print is enough because Print received a String built from the
				// bytes.
				m_buf.reset();
			}
		};

		try
		{
			// Autoflush also calls flush on println. A flush with an empty buffer returns early,
			// so lines are not printed twice.
			return new PrintStream(os, true, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			return new PrintStream(os, true);
		}
	}

	//----------------------------------------------------------------------
	// Commands
	//----------------------------------------------------------------------

	private void QueueCommand(String cmd)
	{
		synchronized (m_commands)
		{
			m_commands.addLast(cmd);
			m_commands.notifyAll();

			if (m_command_thread == null)
			{
				m_command_thread = new Thread(new Runnable() {
					public void run() { RunCommands(); }
				}, "Console commands");
				// As a daemon, the waiting thread does not keep the VM running after other threads
				// end.
				m_command_thread.setDaemon(true);
				m_command_thread.start();
			}
		}
	}

	private void RunCommands()
	{
		for (;;)
		{
			String cmd;
			synchronized (m_commands)
			{
				// The loop re-checks the queue, which covers spurious wakeups and a notifyAll that
				// another wait already served.
				while (m_commands.isEmpty())
				{
					try
					{
						m_commands.wait();
					}
					catch (InterruptedException e)
					{
						m_command_thread = null;
						return;
					}
				}
				cmd = m_commands.removeFirst();
			}

			try
			{
				// The listener runs outside the lock, so new commands can be queued while a long
				// one runs.
				if (m_listener != null)
					m_listener.OnCommand(this, cmd);
			}
			catch (Throwable t)
			{
				// Every Throwable is caught and printed, so one failing command does not end the
				// worker thread.
				Println(t.toString());
			}
		}
	}
}
