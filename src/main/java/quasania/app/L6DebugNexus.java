/*
 * Routes text typed into a debug console to a fixed set of maintenance commands for the editor
 * app, and reaches the rest of the program through the app instance and reflection. The single
 * static instance is registered as the console's listener in OpenConsole. Each line then flows
 * from OnCommand to ProcessCommand to Tokenize, and the first word picks a branch; words it
 * doesn't handle are passed to the app's own ProcessDebugCommand. The console reference, the last
 * command line and a cached class object are shared static state, so pl and p print nothing until
 * OpenConsole has run. A hidden label can also open the console when a code word is typed into it.
 */
package quasania.app;

import cmn.l6java.core.L6Dbg;
import cmn.l6java.core.L6Thread;
import cmn.l6java.core.L6Version;
import cmn.l6java.gui.L6ImageLoader;
import cmn.l6java.midi.L6MIDIJava.L6MIDIJava;
import cmn.l6java.utils.IL6Module;
import cmn.l6java.utils.L6Console;
import cmn.l6java.utils.L6EmbeddedUtils;
import cmn.l6java.utils.L6ModuleUtils;
import cmn.l6java.utils.L6StaticUtils;

import java.awt.Graphics;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Static "debug nexus" for the editor app.  Provides a common dispatcher
 * for console commands and other helpers that need access to
 * stuff all over the editor.
 */
public class L6DebugNexus implements cmn.l6java.utils.L6Console.ConsoleListener
{
	/** The global debug nexus instance. */
	private static L6DebugNexus m_instance = new L6DebugNexus();

	/** The debug console. */
	private static L6Console m_console = null;

	/**
	 * Opens the debug console and welcomes the user.
	 */
	public static void OpenConsole()
	{
		// Registers the static instance as listener, so every line typed into this console reaches
		// OnCommand. The reference is stored before the welcome line, since pl drops text while
		// m_console is null.
		m_console = L6Dbg.OpenConsole(m_instance, "Debug Console");
		m_console.setSize(500, 300);
		pl("Welcome to " +
			 L6EditorAppConfig.APP_NAME +
			 " version " +
			 L6EditorAppConfig.VERSIONSTRING +
			 (L6EditorAppConfig.RELEASE ? " (release)" : " (internal)"));
	}

	/**
	 * Returns the debug console.
	 */
	public static L6Console GetConsole() { return m_console; }

	/** Show the debug console, opening it first if needed. */
	public static void ShowConsole()
	{
		// Opening happens only once; later calls reuse the same console and listener and just make
		// it visible again.
		if (m_console == null)
		{
			OpenConsole();
		}
		L6Dbg.ShowConsole();
	}

	/**
	 * m_console is left set here, so a later ShowConsole reuses this console instead of opening a
	 * new one.
	 */
	public static void HideConsole() { L6Dbg.HideConsole(); }

	/**
	 * ConsoleListener implementation. Called when the debug console receives
	 * a command.
	 * 
	 * @param console the console object
	 * @param command the command
	 */
	public void OnCommand(L6Console console, String command)
	{
		// Typed lines take the same static path that other code can call directly, so both behave
		// alike.
		ProcessCommand(command);
	}

	/**
	 * Last non-empty line other than "/", replayed when the user enters "/" alone; shared by every
	 * caller of ProcessCommand.
	 */
	private static String g_prev_cmdline = null;

	/**
	 * Process a user command.
	 * 
	 * @param cmdline unparsed command string
	 */
	public static void ProcessCommand(String cmdline)
	{
		String[] args;
		String command;
		Class c;
		Method[] meths;
		Field[] fields;

		// An exception escaping any command, such as from a missing device or console, is reported
		// through L6Dbg.ex instead of reaching the console's caller.
		try
		{
			// ignore empty line
			if (cmdline == null || cmdline.length() == 0) { return; }

			// if the line is "/" do previous command
			if (cmdline.equals("/"))
			{
				// A "/" never overwrites the stored line, so repeated "/" keeps replaying the same
				// command.
				cmdline = g_prev_cmdline;
				if (cmdline == null || cmdline.length() == 0) { return; }
			}
			else
			{
				// Stored before tokenizing, so even a line that turns out blank or unrecognized
				// becomes the replay target.
				g_prev_cmdline = cmdline;
			}

			/* tokenize */
			t: for (;;)
			{
				// Quotes are stripped here, so "a b" in quotes arrives as one argument without its
				// quote marks. A line of only spaces yields no tokens and ends the call.
				String[] tmp1 = Tokenize(cmdline, false);
				if (tmp1.length == 0) { return; }

				// args holds every word after the command; for "gc 3" the command is gc and args
				// is {"3"}.
				args = new String[tmp1.length - 1];
				for (int xx = 0; xx < args.length; ++xx)
				{
					args[xx] = tmp1[xx + 1];
				}
				command = tmp1[0];

				/* process */
				if (command.equals("cls"))
				{
					m_console.Clear();
				}
				else if (command.equals("debug"))
				{
					// RELEASE doubles as the debug flag: true means debug is off, which is why the
					// message inverts it.
					L6EditorAppConfig.RELEASE = !L6EditorAppConfig.RELEASE;
					pl("Debug mode is " + (L6EditorAppConfig.RELEASE ? "off" : "on"));
				}
				else if (command.equals("dumppatch"))
				{
					boolean reltones = false;
					// Without an argument relative tones stay off; AsBool treats only true, 1 and
					// on as true.
					if (args.length > 0) { reltones = AsBool(args[0]); }

					GetApp().GetDevice().GetPatchManager().GetCurrentPatch().Dump(L6Dbg.GetConsole().GetPrintStream(),
							"",
							reltones);
				}
				else if (command.equals("gc"))
				{
					int niter = 1;
					// Without an argument one collection pass is requested.
					if (args.length > 0) { niter = AsInt(args[0]); }
					L6StaticUtils.GC(niter);
				}
				else if (command.equals("loadprefs"))
				{
					try
					{
						GetApp().GetPrefs().Load();
					}
					catch (Exception e)
					{
						pl(e.toString());
					}
				}
				else if (command.equals("exit"))
				{
					// exit and exit! differ only in the second argument passed to Quit, while kill
					// bypasses Quit and ends the JVM at once.
					GetApp().Quit(true, true);
				}
				else if (command.equals("exit!"))
				{
					GetApp().Quit(true, false);
				}
				else if (command.equals("kill"))
				{
					System.exit(0);
				}
				else if (command.equals("classes"))
				{
					String pattern;
					// The class object is cached in l6DebugNexusClass after the first lookup; its
					// class loader decides which loaded classes are listed.
					c = l6DebugNexusClass;
					if (c == null)
					{
						c = l6DebugNexusClass = class$("quasania.app.L6DebugNexus");
					}
					// The filter is lowercased here and each name is lowercased at the comparison,
					// so "Nexus" matches quasania.app.L6DebugNexus regardless of case.
					pattern = (args.length > 0 ? args[0].toLowerCase() : null);
					Vector classes = L6StaticUtils.ListAllLoadedClasses(c.getClassLoader());
					for (int x = 0; x < classes.size(); ++x)
					{
						Class cc = (Class) classes.elementAt(x);
						String cl = cc.getName();
						if (pattern != null)
						{
							if (cl.toLowerCase().indexOf(pattern) != -1)
							{
								pl("  " + cl);
							}
						}
						else
						{
							pl("  " + cl);
						}
					}
				}
				else if (command.equals("opt") || command.equals("opta"))
				{
					/* dump debug options */
					boolean all = command.equals("opta");
					// Fields are gathered from every class known to this class's loader.
					c = l6DebugNexusClass;
					if (c == null)
					{
						c = l6DebugNexusClass = class$("quasania.app.L6DebugNexus");
					}
					Vector classes = L6StaticUtils.ListAllLoadedClasses(c.getClassLoader());
					// nflds counts matches only when a filter is given, and sfld keeps the last
					// match; a value is written only when exactly one field matched.
					int nflds = 0;
					Field sfld = null;
					int nopts = 0;
					for (int x = 0; x < classes.size(); ++x)
					{
						Class cc = (Class) classes.elementAt(x);
						String cl = cc.getName();

						fields = cc.getDeclaredFields();
						if (fields != null)
						{
							for (int xx = 0; xx < fields.length; ++xx)
							{
								String fld = fields[xx].getName();
								Class ty = fields[xx].getType();

								int md = fields[xx].getModifiers();

								// Only public static non-final fields can be read and written
								// through get(null) and set(null, ...) without an instance; opt
								// also needs the OPT_ prefix, opta does not.
								if (Modifier.isPublic(md) && Modifier.isStatic(md) && !Modifier.isFinal(md)
										&& (all || fld.startsWith("OPT_")))
								{
									String fulln = cl + "." + fld;
									String s = ty.getName() + " " + fulln;
									boolean output = false;
									if (args.length > 0)
									{
										// The filter is a case-sensitive substring of the full
										// class.field name, so a short filter can match fields in
										// many classes.
										if (fulln.indexOf(args[0]) != -1)
										{
											output = true;
											++nflds;
											sfld = fields[xx];
										}
									}
									else
									{
										output = true;
									}

									/* dump */
									if (output)
									{
										++nopts;
										Object o = null;
										try
										{
											// A read that fails leaves o null, and the line still
											// prints with "null".
											o = fields[xx].get(null);
										}
										catch (Exception ign)
										{}
										// nopts numbers the printed lines from 1 across all
										// classes.
										pl(Integer.toString(nopts) + ": " + s + " = " + o);
									}
								}
							}
						}
					}

					/* if a value is given, set the only matching option */
					if (args.length > 1)
					{
						try
						{
							// With two or more matches nothing is written and nothing is printed,
							// so the user narrows the filter and retries.
							if (sfld != null && nflds == 1)
							{
								Class cc = sfld.getType();
								String sval = args[1];
								if (cc.equals(boolean.class))
								{
									sfld.setBoolean(null, AsBool(sval));
									pl(" *** set to " + sval);
								}
								else if (cc.equals(int.class))
								{
									// Int options accept hex too: "opt OPT_FOO 0x10" stores 16.
									if (sval.startsWith("0x"))
									{
										sfld.setInt(null, AsHexInt(sval.substring(2)));
										pl(" *** set to " + sval);
									}
									else
									{
										sfld.setInt(null, AsInt(sval));
										pl(" *** set to " + sval);
									}
								}
								else if (cc.equals(float.class))
								{
									// AsFloat falls back to 0.0 on bad input, so a mistyped value
									// stores zero.
									sfld.setFloat(null, AsFloat(sval));
									pl(" *** set to " + sval);
								}
								else if (cc.equals(String.class))
								{
									sfld.set(null, sval);
									pl(" *** set to " + sval);
								}
								else
								{
									pl(" !!! Unknown option field type!");
								}
							}
							else if (nflds == 0)
							{
								pl("No matching fields!");
							}
						}
						catch (Exception e)
						{
							// Errors while setting, such as access failures, are printed to the
							// debug output.
							L6Dbg.out.println(e);
						}
					}
				}
				else if (command.equals("call") || command.equals("calla"))
				{
					boolean output;
					// call lists only public static methods prefixed DBG_, calla lists every
					// public static method; both then invoke a single match.
					boolean all = command.equals("calla");
					c = l6DebugNexusClass;
					if (c == null)
					{
						c = l6DebugNexusClass = class$("quasania.app.L6DebugNexus");
					}
					Vector classes = L6StaticUtils.ListAllLoadedClasses(c.getClassLoader());
					Method smeth = null;
					Class[] sargs = null;
					int nmeths = 0;
					for (int x = 0; x < classes.size(); ++x)
					{
						Class cc = (Class) classes.elementAt(x);
						String cl = cc.getName();

						meths = cc.getDeclaredMethods();
						if (meths != null)
						{
							for (int xx = 0; xx < meths.length; ++xx)
							{
								String meth = meths[xx].getName();
								Class ret = meths[xx].getReturnType();
								Class[] xargs = meths[xx].getParameterTypes();

								int md = meths[xx].getModifiers();

								if (Modifier.isPublic(md) && Modifier.isStatic(md)
										&& (all || meth.startsWith("DBG_")))
								{
									String meths_cls = cl + "." + meth;
									String s = ret.getName() + " " + meths_cls + "(";
									for (int aa = 0; aa < xargs.length; ++aa)
									{
										if (aa != 0) { s += ", "; }
										s += xargs[aa].getName();
									}
									s += ")";
									output = false;
									if (args.length > 0)
									{
										// Matching works like opt: a case-sensitive substring of
										// class.method, with the last match kept and counted.
										if (meths_cls.indexOf(args[0]) != -1)
										{
											/* remember the match as the call candidate */
											output = true;
											++nmeths;
											smeth = meths[xx];
											sargs = xargs;
										}
									}
									else
									{
										output = true;
									}

									/* dump */
									if (output)
									{
										pl(" " + s);
									}
								}
							}
						}
					}

					/* if exactly one method matched, call it */
					if (smeth != null && nmeths == 1)
					{
						// The words after the filter must equal the parameter count: "call DBG_Foo
						// 3" calls a one-parameter DBG_Foo with 3.
						if (args.length - 1 != sargs.length)
						{
							pl("Not enough args.");
						}
						else
						{
							// Each word is converted by its parameter's primitive or String type,
							// using the same AsBool, AsInt and AsFloat rules as option values.
							Object[] cargs = new Object[sargs.length];
							try
							{
								for (int x = 0; x < sargs.length; ++x)
								{
									Class ty = sargs[x];
									String sval = args[x + 1];
									if (ty.equals(boolean.class))
									{
										cargs[x] = new Boolean(AsBool(sval));
									}
									else if (ty.equals(int.class))
									{
										cargs[x] = new Integer(AsInt(sval));
									}
									else if (ty.equals(float.class))
									{
										cargs[x] = new Float(AsFloat(sval));
									}
									else if (ty.equals(String.class))
									{
										cargs[x] = sval;
									}
									else
									{
										pl("Unknown arg type: " + ty.getName());
									}
								}
								// Static methods are invoked with a null receiver.
								Object rv = smeth.invoke(null, cargs);
								if (smeth.getReturnType() != null)
								{
									pl("returned '" + rv + "'");
								}
							}
							catch (InvocationTargetException e)
							{
								// Unwraps the exception thrown inside the called method so
								// L6Dbg.ex reports the real cause.
								L6Dbg.ex(e.getCause());
							}
							catch (Throwable e)
							{
								L6Dbg.ex(e);
							}
						}
					}
					else if (nmeths == 0)
					{
						pl("No matching methods found!");
					}
				}
				else if (command.equals("imgmem"))
				{
					L6ImageLoader.MemTracker.DumpStats();
				}
				else if (command.equals("mem"))
				{
					// Figures are the JVM's current heap totals divided by 1,048,576 with integer
					// division, so 1.9 MB shows as 1 MB; used is total minus free.
					long mem1 = 1024 * 1024;
					long mem2 = Runtime.getRuntime().totalMemory();
					long mem3 = Runtime.getRuntime().freeMemory();
					long mem4 = mem2 - mem3;
					pl("Total heap mem: " + (mem2 / mem1) + " MB");
					pl("Used heap mem:  " + (mem4 / mem1) + " MB");
					pl("Free heap mem:  " + (mem3 / mem1) + " MB");
				}
				else if (command.equals("redirectstdout"))
				{
					// Replaces the process-wide System.out, so output from anywhere in the program
					// lands in this console from now on.
					System.setOut(m_console.GetPrintStream());
					System.out.println("Redirecting System.out to this console");
				}
				else if (command.equals("version"))
				{
					pl("App name:   " + L6EditorAppConfig.APP_NAME);
					pl("Version:    " +
						 L6EditorAppConfig.VERSIONSTRING +
						 (L6EditorAppConfig.RELEASE ? " (release)" : " (internal)"));
					pl("Build:      " + L6EditorAppConfig.BUILD);
					pl("Buildstr:   " + L6EditorAppConfig.BUILDSTRING);
				}
				else if (command.equals("threads"))
				{
					pl("Current threads:");
					// Thread.enumerate fills at most 64 slots from the current thread's group and
					// its subgroups; unused slots stay null and are skipped.
					Thread[] threads = new Thread[64];
					Thread.enumerate(threads);
					for (int x = 0; x < threads.length; ++x)
					{
						if (threads[x] != null)
						{
							pl(" " + threads[x].toString());
						}
					}
				}
				else if (command.equals("threadstates"))
				{
					L6Thread.PRINT_THREAD_STATES = !L6Thread.PRINT_THREAD_STATES;
					pl("Thread state messages are " + ((L6Thread.PRINT_THREAD_STATES) ? "on" : "off"));
				}
				else if (command.equals("threadstatesd"))
				{
					L6Thread.PRINT_THREAD_STATES_DETAIL = !L6Thread.PRINT_THREAD_STATES_DETAIL;
					pl("Thread state detail is " + ((L6Thread.PRINT_THREAD_STATES_DETAIL) ? "on" : "off"));
				}
				else if (command.equals("showmidi"))
				{
					GetApp().GetDevice().GetMIDIManager().ShowConsole();
				}
				else if (command.equals("clsmidi"))
				{
					GetApp().GetDevice().GetMIDIManager().ClearConsole();
				}
				else if (command.equals("sendmidi"))
				{
					if (args.length < 1)
					{
						pl("You must supply data!");
					}
					else
					{
						// Each word is read as hex and only its low 8 bits kept: "sendmidi F0 7E
						// F7" sends the three bytes 0xF0, 0x7E, 0xF7. A word AsHexInt can't parse
						// becomes -1 and so 0xFF.
						byte[] data = new byte[args.length];
						for (int x = 0; x < data.length; ++x)
						{
							data[x] = (byte) (AsHexInt(args[x]) & 0xff);
						}
						GetApp().GetDevice().GetMIDIManager().SendRawMIDI(data);
					}
				}
				else if (command.equals("sendmidiw"))
				{
					JTextArea textArea = new JTextArea(10, 60);
					textArea.setLineWrap(true);
					textArea.setWrapStyleWord(true);
					textArea.requestFocus();
					// The dialog is modal, so the text is read only after OK or Cancel closes it.
					int n = JOptionPane.showConfirmDialog(m_console,
							new JScrollPane(textArea,
									JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
									JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED),
							"Send MIDI",
							JOptionPane.OK_CANCEL_OPTION);
					String text = textArea.getText();
					try
					{
						if (n == JOptionPane.OK_OPTION && text != null)
						{
							// Words may be split by spaces, tabs or line breaks; each is parsed as
							// hex and cut to 8 bits, and a bad word throws before anything is
							// sent.
							StringTokenizer st = new StringTokenizer(text, " \t\n\r", false);
							byte[] data = new byte[st.countTokens()];
							for (int x = 0; x < data.length; ++x)
							{
								data[x] = (byte) (Integer.parseInt(st.nextToken(), 16) & 0xff);
							}
							// Pressing OK on an empty box sends nothing.
							if (data.length > 0)
							{
								GetApp().GetDevice().GetMIDIManager().SendRawMIDI(data);
							}
						}
					}
					catch (NumberFormatException e)
					{
						L6Dbg.out.println(e);
					}
				}
				else if (command.equals("setchunksize"))
				{
					if (args.length < 1)
					{
						pl("You must specify chunk size!");
					}
					else
					{
						// AsInt accepts the size in decimal or with a 0x hex prefix.
						GetApp().GetDevice().GetMIDIManager().GetMIDIEngine().SetSysexChunkSize(AsInt(args[0]));
					}
				}
				else if (command.equals("setwaitmode"))
				{
					if (args.length < 1)
					{
						pl("You must specify a wait mode!");
					}
					else
					{
						// The wait mode is set statically on L6MIDIJava rather than on the current
						// device's engine.
						L6MIDIJava.SetSendWaitMode(AsInt(args[0]));
					}
				}
				else if (command.equals("setcoalesce"))
				{
					if (args.length < 1)
					{
						pl("You must specify true/false!");
					}
					else
					{
						GetApp().GetDevice().GetMIDIManager().GetMIDIEngine().SetCoalesceSysex(AsBool(args[0]));
					}
				}
				else if (command.equals("invoke"))
				{
					if (args.length < 2)
					{
						pl("You must specify both a class and method name!");
					}
					else
					{
						try
						{
							c = l6DebugNexusClass;
							if (c == null)
							{
								c = l6DebugNexusClass = class$("quasania.app.L6DebugNexus");
							}
							// Looks the class up by fully qualified name; only a public method
							// with no parameters is found, and a null receiver means a non-static
							// method fails and its error is printed.
							c = Class.forName(args[0]);
							Class[] clArgs = new Class[0];
							java.lang.reflect.Method method = c.getMethod(args[1], clArgs);
							Object[] objArgs = new Object[0];
							Object rv = method.invoke(null, objArgs);

							pl("Returned: " + rv);
						}
						catch (Exception e)
						{
							pl("Error: " + e.toString());
						}
					}
				}
				else if (command.equals("browser"))
				{
					GetApp().ShowToneTransfer(true);
				}
				else if (command.equals("properties"))
				{
					// Properties come out in the order of the underlying hash table, not sorted by
					// key.
					Properties props = System.getProperties();
					Enumeration propNames = props.keys();
					while (propNames.hasMoreElements())
					{
						String key = (String) propNames.nextElement();
						pl("  " + key + " = '" + props.getProperty(key) + "'");
					}
				}
				else if (command.equals("manifest"))
				{
					String[] names = L6EmbeddedUtils.GetManifest().GetNames();
					for (int x = 0; x < names.length; ++x)
					{
						pl(names[x]);
					}
				}
				else if (command.equals("codetree"))
				{
					// recognized, but does nothing
				}
				else if (command.equals("startmidilog"))
				{
					GetApp().StartMIDILogging();
				}
				else if (command.equals("stopmidilog"))
				{
					GetApp().StopMIDILogging();
				}
				else if (command.equals("modules"))
				{
					pl("Loaded modules:");
					// Each module is printed beside its index as reported by L6ModuleUtils.
					for (int x = 0; x < L6ModuleUtils.GetNumLoadedModules(); ++x)
					{
						IL6Module mod = L6ModuleUtils.GetLoadedModule(x);
						pl(" " +
							 x +
							 ": " +
							 mod.GetModuleName() +
							 " - version: " +
							 L6Version.ToString(mod.GetModuleVersion(), true));
					}
				}
				else if (command.equals("testdevs"))
				{
					GetApp().TestAllDeviceClasses();
				}
				else if (command.equals("darkbench"))
				{
					pl(":P");
				}
				else if (command.equals("midichan"))
				{
					if (args.length < 1)
					{
						pl("channel please.");
					}
					else
					{
						// The user types a 1-based channel and the manager gets it 0-based:
						// "midichan 1" sets channel 0 for both transmit and receive.
						int chan = (AsInt(args[0]) - 1);
						GetApp().GetDevice().GetMIDIManager().SetTransmitChannel(chan);
						GetApp().GetDevice().GetMIDIManager().SetReceiveChannel(chan);
					}
				}
				else if (command.equals("throwex"))
				{
					try
					{
						// Throws and catches a test exception so the L6Dbg.ex reporting path can
						// be seen working.
						Exception ex = new Exception("Test Exception");
						throw ex;
					}
					catch (Exception e)
					{
						L6Dbg.ex(e);
					}
				}
				else if (command.equals("help"))
				{
					pl("Some commands:");
					pl(" cls                - clear console");
					pl(" gc\t(iter)          - run garbage collector");
					pl(" version            - display version info");
					pl(" redirectstdout     - reroute System.out to this console");
					pl(" invoke (class) (method)- invoke a static method with no args");
					pl(" threads            - display some thread info");
					pl(" threadstates       - toggle thread state debugging");
					pl(" showmidi           - show the MIDI traffic console");
					pl(" clsmidi            - clear MIDI traffic console");
					pl(" sendmidi (data)    - send midi data (hex)");
					pl(" sendmidiw (data)   - send midi data (hex) (opens window)");
					pl(" midichan (chan)    - set the midi channel");
					pl(" properties         - dump system properties");
					pl(" startmidilog       - start logging midi");
					pl(" stopmidilog        - stop logging midi");
					pl(" setchunksize (size)- set MIDI chunk size");
					pl(" setwaitmode (mode) - set MIDI send wait multiplier");
					pl(" setcoalesce (bool) - enable/disable sysex coalesce");
					break t;
				}
				else if (!GetApp().ProcessDebugCommand(command, args))
				{
					pl("Unrecognized command '" + command + "'");
					break t;
				}
				// The labelled loop runs once; every branch leaves through this break.
				break t;
			}
		}
		catch (Exception e)
		{
			L6Dbg.ex(e);
		}
	}

	/**
	 * Get a reference to the app. This is just a good place to have it instead
	 * of casting each one.
	 */
	public static L6EditorApp GetApp() { return (L6EditorApp) L6EditorApp.GetAppInstance(); }

	/** Convert a string to a bool. */
	public static boolean AsBool(String value) { return (value.equals("true") || value.equals("1") || value.equals("on")); }

	/** Convert a string to an int. */
	public static int AsInt(String value)
	{
		try
		{
			// A "0x" prefix switches to hex, so "0x1F" and "31" both give 31; any parse failure
			// returns -1.
			if (value.startsWith("0x")) { return AsHexInt(value.substring(2)); }
			else { return Integer.parseInt(value); }
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}

	/** Convert a string to an float. */
	public static float AsFloat(String value)
	{
		try
		{
			// Text Float can't parse yields 0.0.
			return Float.parseFloat(value);
		}
		catch (NumberFormatException e)
		{
			return 0.0f;
		}
	}

	/** Convert a hex string to an int. */
	public static int AsHexInt(String value)
	{
		try
		{
			// Parses without a prefix: "ff" gives 255, and bad text gives -1.
			return Integer.parseInt(value, 16);
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}

	/**
	 * Do simple shell-style tokenization of a string into a word array.
	 * 
	 * @param text the input string.
	 * @param keep_quotes whether quote characters are kept in the tokens
	 * @return an array of tokenized words
	 */
	private static String[] Tokenize(String text, boolean keep_quotes)
	{
		// instring flips at every quote of either kind, so a quote opened with ' can be closed
		// with ". intoken marks that a word has begun, which lets an empty pair of quotes still
		// produce an empty token.
		boolean instring = false;
		boolean intoken = false;

		/* create arrays */
		char[] text_chars = new char[text.length()];
		text.getChars(0, text.length(), text_chars, 0);

		/* scan */
		Vector tokens_vec = new Vector();
		StringBuffer curtok = new StringBuffer("");
		for (int x = 0; x < text_chars.length; ++x)
		{
			char ch = text_chars[x];

			// case space
			if (ch == ' ')
			{
				// Spaces inside quotes belong to the token: say 'a b' c yields {"say", "a b",
				// "c"}. Only the space character separates words; tabs stay inside tokens.
				if (instring)
				{
					curtok.append(ch);
				}
				else if (intoken)
				{
					// Runs of spaces add no empty tokens because intoken is already false after
					// the first one.
					intoken = false;
					tokens_vec.add(curtok.toString());
					curtok.delete(0, curtok.length());
				}
			}

			// case quote
			else if (ch == '\'' || ch == '"')
			{
				intoken = true;
				if (keep_quotes)
				{
					curtok.append(ch);
				}
				instring = !instring;
			}

			// case normal char
			else
			{
				intoken = true;
				curtok.append(ch);
			}
		}
		// Flushes the last word, which has no trailing space to end it; an unclosed quote still
		// yields its text.
		if (intoken)
		{
			tokens_vec.add(curtok.toString());
		}

		/* final array */
		String[] tokens = (String[]) tokens_vec.toArray(new String[tokens_vec.size()]);
		return tokens;
	}

	public static void pl(String s)
	{
		// Output is dropped silently until OpenConsole has set the console.
		if (m_console != null)
		{
			m_console.Println(s);
		}
	}

	/**
	 * Same as pl but without a line break.
	 */
	public static void p(String s)
	{
		if (m_console != null)
		{
			m_console.Print(s);
		}
	}

	/** Get a secret hidden button to bring up the console. */
	public static JLabel CreateSecretLabel() { return new SecretLabel(); }

	/**
	 * Dummy label that implements secret button to show the debug console. This
	 * can be added into an app as an invisible way to bring it up.
	 * 
	 * Command is: seamonkey
	 */
	private static class SecretLabel extends JLabel
	{
		/** Input code to bring up console. */
		private char[] code = new char[] { 's', 'e', 'a', 'm', 'o', 'n', 'k', 'e', 'y' };

		/** Input code pointer. */
		private int ptr = 0;

		/** Constructor. */
		public SecretLabel()
		{
			// Empty text together with the empty paint below leaves the label invisible while it
			// still takes space and receives events.
			super("");

			/* get focus */
			setFocusable(true);

			/* commands */
			addKeyListener(new KeyAdapter()
			{
				public void keyTyped(KeyEvent e)
				{
					// ptr counts how many code letters have matched in a row; a wrong key resets
					// it to 0, so the word must be typed without mistakes.
					if (e.getKeyChar() == code[ptr])
					{
						++ptr;
						if (ptr >= code.length)
						{
							// Resetting before showing lets the word be typed again later to
							// reopen the console.
							ptr = 0;
							L6DebugNexus.ShowConsole();
						}
					}
					else
					{
						ptr = 0;
					}
				}
			});

			/* clicks */
			addMouseListener(new MouseAdapter()
			{
				public void mousePressed(MouseEvent e)
				{
					// Key events reach the label only while it has focus, so a click on it is
					// needed before typing.
					requestFocus();
				}
			});
		}

		/** Paint (does absolutely nothing). */
		public void paint(Graphics g)
		{}
	}

	/** Internal class pointer. */
	static Class l6DebugNexusClass;

	/**
	 * Loads a class by name and turns a missing class into NoClassDefFoundError, keeping the
	 * ClassNotFoundException as its cause.
	 */
	static Class class$(String x0)
	{
		try
		{
			return Class.forName(x0);
		}
		catch (ClassNotFoundException x1)
		{
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(x1);
		}
	}
}
