package quasania.app;

import static org.junit.jupiter.api.Assertions.*;
import static quasania.app.L6DeviceJobsDriver.*;

import cmn.l6java.io.iff.L6IFFUtils;
import cmn.l6java.patch.L6Patch;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.web.L6StandInToneSite;

/**
 * The local server the program starts on Mac OS only: a client's HELO and DISPLAY DETAILS with a
 * tone URL on the stand-in site gets ACK and the tone opens in the editor. This class runs in its
 * own JVM, which pretends to be Mac OS from before the program's classes load.
 */
public class L6CustomToneAppServerTest
{
    private static L6StandInToneSite g_site;
    private static File g_site_dir;
    private static L6EditorApp g_app;

    @BeforeAll
    static void StartProgramAsOnMacOS() throws Exception
    {
        // the JDK picks its font and socket code by os.name on first use: let it see this system
        new java.net.ServerSocket(0).close();
        if (!java.awt.GraphicsEnvironment.isHeadless())
            java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
        System.setProperty("os.name", "Mac OS X");

        File home = new File(System.getProperty("user.home"), "app-server");
        g_site_dir = new File(home, "site");
        g_site = new L6StandInToneSite(g_site_dir, "tester", "00");
        g_site.Start(0);
        g_app = Start("PODxt", 196610, new File(home, "tones"));
    }

    @AfterAll
    static void StopProgram()
    {
        // The server is stopped on its own, since Stop only disposes windows.
        L6CustomToneAppServer.StopInstance();
        Stop(g_app);
        // The site may be null if setup failed before it was created.
        if (g_site != null) g_site.Stop();
    }

    /** Sends the lines to the server on the first port that greets as it does; returns its answers. */
    private static String Talk(String... lines) throws Exception
    {
        // Candidate ports step by 17 from 25050: 25050, 25067, up to 25203 when k is 9.
        for (int k = 0; k < 10; k++)
        {
            try (Socket s = new Socket("127.0.0.1", 25050 + 17 * k))
            {
                // A silent port then fails readLine with a timeout, which is an IOException and so
                // moves on to the next port.
                s.setSoTimeout(10000);
                OutputStream out = s.getOutputStream();
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                // The client greets first; only a server that answers with its own HELO is taken,
                // so other listeners on these ports are skipped.
                out.write((lines[0] + "\r\n").getBytes("ISO-8859-1"));
                String helo = in.readLine();
                if (helo == null || !helo.startsWith("HELO NS/1.0 Server"))
                    continue;
                StringBuilder answers = new StringBuilder(helo);
                for (int i = 1; i < lines.length; i++)
                {
                    out.write((lines[i] + "\r\n").getBytes("ISO-8859-1"));
                    answers.append('\n').append(in.readLine());
                }
                return answers.toString();
            }
            catch (java.io.IOException e)
            {
                // not this port
            }
        }
        fail("no local server found");
        // Unreachable, since fail throws, but the method must return something.
        return null;
    }

    @Test
    public void DisplayDetailsOfAToneURLGetsAckAndOpensTheTone() throws Exception
    {
        // A clone, so renaming does not touch the current tone.
        L6Patch tone = (L6Patch)g_app.GetDevice().GetPatchManager().GetCurrentPatch().clone();
        tone.SetName("From Page");
        L6IFFUtils.SaveFile(new File(g_site_dir, "From Page.l6t"), tone);

        // The answer to DISPLAY DETAILS is the last line, after the server's HELO.
        String answers = Talk("HELO NS/1.0 Client", "DISPLAY DETAILS " + g_site.GetDownloadURL("From Page.l6t"));

        assertTrue(answers.endsWith("\nACK"), answers);
        // The tone opens after the answer is sent, so it is polled for.
        WaitFor("the tone in the editor", () -> g_app.m_editor.GetCurrentPatch() != null
                                               && "From Page".equals(g_app.m_editor.GetCurrentPatch().GetName()));
    }

    @Test
    public void AnUnknownCommandGetsNak() throws Exception
    {
        assertTrue(Talk("HELO NS/1.0 Client", "SHOW ME").endsWith("\nNAK"));
    }
}
