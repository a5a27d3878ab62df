/*
 * On macOS only, runs a background thread that listens on a loopback port and handles one short
 * text exchange per client. The client's greeting must match a fixed line, the server replies with
 * its own greeting, and then one command line is read and answered with ACK or NAK. The two
 * recognized commands each pass a URL to the editor app to load a patch, with a flag that differs
 * per command. MaybeStartInstance creates and starts the single static instance at most once, and
 * StopInstance asks it to stop. Clients are served one at a time on the listening thread.
 */
package quasania.app;

import cmn.l6java.core.L6Dbg;
import cmn.l6java.core.L6Thread;
import cmn.l6java.utils.L6StaticUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

public class L6CustomToneAppServer extends L6Thread
{
    private L6EditorApp m_app = null;

    /**
     * The candidate ports are START_PORT plus multiples of PORT_SKIP: 25050, 25067 and so on, up
     * to 25050+9*17=25203 over NUMBER_OF_TRIES attempts.
     */
    private final static int START_PORT = 25050;
    private final static int PORT_SKIP = 17;
    private final static int NUMBER_OF_TRIES = 10;

    /**
     * The client's first line must equal this string exactly.
     */
    private final static String HELO_COMMAND_STRING = "HELO NS/1.0 Client";
    private final static String HELO_RESPONSE_STRING = "HELO NS/1.0 Server *** Welcome to Line 6 Edit ***";

    private static L6CustomToneAppServer g_instance = null;


    public static void MaybeStartInstance(L6EditorApp app)
    {
        // On other systems nothing starts and g_instance stays null, so StopInstance does nothing.
        if (g_instance == null && L6StaticUtils.IsMacOS())
        {
            g_instance = new L6CustomToneAppServer(app);
            g_instance.Start();
        }        
    }


    public static void StopInstance()
    {
        if (g_instance != null)
        {
            // g_instance stays set after this, so a later MaybeStartInstance does not start a new
            // server.
            g_instance.Stop(0);
        }
    }


    private L6CustomToneAppServer(L6EditorApp app)
    {
        super("CustomToneAppServer");
        m_app = app;
    }


    public void Run()
    {
        // If no port can be bound, the thread returns before entering the loop.
        ServerSocket ssocket = FindFreeSocket();

        if (ssocket == null)
        {
            L6Dbg.pl("Could not create customtone app server socket!");
            return;
        }

        L6Dbg.pl("CustomTone app server: started on port " + ssocket.getLocalPort());

        // IsStopping is checked only after each accept returns or throws, and accept blocks until
        // a client connects.
        while (!IsStopping())
        {
            try {

                // wait for a client to connect
                Socket csocket = ssocket.accept();
                L6Dbg.pl("CustomTone app server: accepted client");

                if (csocket != null)
                {
                    // read in commands and execute
                    ExecuteClientCommands(csocket);
                }

                // and loop to wait for the next client
   
            } catch (Exception ex) {
                // ignore
            }
        }

        L6Dbg.pl("CustomTone app server has stopped");
    }


    private ServerSocket FindFreeSocket()
    {
        int port = START_PORT;
        ServerSocket ss = null;
        InetAddress address = null;
        int tries = 0;

        // create address for localhost
        try { 
            address = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
        } catch (UnknownHostException ex) {
            return null;
        }

        // try the ports until we find a free one
        while (true) {
            try {
                // A backlog of 0 makes ServerSocket use its default queue length.
                ss = new ServerSocket(port, 0, address);
                break;
            } catch (Exception ex) {
                ss = null;
                // Any exception, not only a port already in use, moves on to the next candidate
                // port.
                port += PORT_SKIP;
                if (++tries >= NUMBER_OF_TRIES)
                    break;
            }
        }

        return ss;
    }


    private void ExecuteClientCommands(Socket socket)
    {
        BufferedReader in = null;
        DataOutputStream out = null;
        String line = "";

        // TBD: Timeouts...

        try {
            in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            out = new DataOutputStream(socket.getOutputStream());

            // handshake
            line = in.readLine();
            // If the first line is missing or different, the connection closes without any reply.
            if (line == null || !line.equals(HELO_COMMAND_STRING))
            {
                L6Dbg.pl("CustomTone app server: Invalid client!");
                socket.close();
                return;
            }
            out.writeBytes(HELO_RESPONSE_STRING + "\r\n");
            out.flush();

            // command
            line = in.readLine();
            L6Dbg.pl("CustomTone app server: Client command: " + line);
            // The ACK branch has no flush of its own and relies on out.close() below, which
            // flushes before closing.
            if (line != null && ProcessCommand(line))
                out.writeBytes("ACK\r\n");
            else
            {
                L6Dbg.pl("CustomTone app server: Client command failed");
                out.writeBytes("NAK\r\n");
                out.flush();
            }

            // close socket
            in.close();
            // Closing a socket's stream also closes the socket, so the close below only repeats
            // it.
            out.close();

            try { if (socket != null) socket.close(); } catch (Exception ex2) {}

            L6Dbg.pl("CustomTone app server: Client disconnected");

        } catch (Exception ex) {

            // Any exception, including one from ProcessCommand, ends the exchange by closing the
            // socket, and no NAK is sent.
            try { if (socket != null) socket.close(); } catch (Exception ex2) {}
        }
    }


    private boolean ProcessCommand(String cmdline)
    {
        // The command line is split on whitespace. With fewer than two tokens, nextToken throws
        // NoSuchElementException, and the catch in ExecuteClientCommands handles it.
        StringTokenizer tok = new StringTokenizer(cmdline);
        String cmd = tok.nextToken();
        String arg1 = tok.nextToken();
        String arg2 = null;
        if (tok.hasMoreTokens())
            arg2 = tok.nextToken();

        // "DISPLAY DETAILS" followed by a URL loads the patch with the flag true. Tokens after the
        // third are ignored.
        if (cmd.equals("DISPLAY") && arg1.equals("DETAILS") && arg2 != null)
        {
            m_app.LoadPatchFromURL(arg2, true);
            return true;
        }
        else if (cmd.equals("SENDTO") && arg1.equals("EDITBUFFER"))
        {
            // "SENDTO EDITBUFFER" loads with the flag false, and this branch does not check
            // whether a third token was given.
            m_app.LoadPatchFromURL(arg2, false);
            return true;
        }
        else
            return false;
    }
}
