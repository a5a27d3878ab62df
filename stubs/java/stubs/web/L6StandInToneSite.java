// Stands in for the online tone site (its dispatch page, support and account pages) that the
// program browses, downloads tones from and uploads tones to. Loopback only.
//
// Start:  java -cp target/classes:target/test-classes stubs.web.L6StandInToneSite
//              <tones folder> <user> <MD5 hex of the password> [port]
// then set the program's pref app.server to the printed host (127.0.0.1:<port>).
package stubs.web;

import cmn.l6java.patch.L6Bundle;
import cmn.l6java.patch.L6Patch;
import cmn.l6java.patch.L6PatchUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The tone site on 127.0.0.1. Pages, as the program builds its URLs:
 * <ul>
 * <li>DISPATCH?page=customtone: the tone files of the folder, each a ttw_filetype=l6file link;
 * <li>DISPATCH?page=download&amp;ttw_filetype=l6file&amp;ttw_filename=NAME/FILE: the file;
 * <li>DISPATCH?page=submit&amp;pass=HASH&amp;user=USER (multipart POST, part "patchdata"):
 *     OK, FAILED_BADLOGIN or FAILED_BADTONEDATA; an accepted tone is saved in the folder;
 * <li>DISPATCH?page=support and ACCOUNT_PAGE: plain pages.
 * </ul>
 */
public class L6StandInToneSite
{
    public static final String DISPATCH_PAGE = "/dispatch/line6edit.html";
    public static final String ACCOUNT_PAGE = "/account/newAccount/";

    private final File m_dir;
    private final String m_user;
    private final String m_passhash;
    private HttpServer m_server = null;

    public static void main(String[] args) throws IOException
    {
        if (args.length < 3)
        {
            System.err.println("usage: L6StandInToneSite <tones folder> <user> <MD5 hex of the password> [port]");
            System.exit(2);
        }
        L6StandInToneSite site = new L6StandInToneSite(new File(args[0]), args[1], args[2]);
        site.Start(args.length > 3 ? Integer.parseInt(args[3]) : 0);
        System.out.println("Tone site on http://" + site.GetHost() + DISPATCH_PAGE + "?page=customtone");
        System.out.println("Set the program's pref app.server to " + site.GetHost());
    }

    public L6StandInToneSite(File tones_dir, String user, String passhash)
    {
        m_dir = tones_dir;
        m_user = user;
        m_passhash = passhash;
    }

    /**
     * @param port 0 for a free port
     */
    public void Start(int port) throws IOException
    {
        m_dir.mkdirs();
        m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        m_server.createContext(DISPATCH_PAGE, this::OnDispatch);
        m_server.createContext(ACCOUNT_PAGE, ex -> Reply(ex, 200, "text/html",
            Page("New account", "<p>Accounts are made by whoever starts this site.</p>")));
        m_server.start();
    }

    public void Stop()
    {
        if (m_server != null) m_server.stop(0);
        m_server = null;
    }

    /** The value for the program's pref app.server. */
    public String GetHost()
    {
        return "127.0.0.1:" + m_server.getAddress().getPort();
    }

    public String GetDownloadURL(String file_name)
    {
        String base = file_name.contains(".") ? file_name.substring(0, file_name.lastIndexOf('.')) : file_name;
        return "http://" + GetHost() + DISPATCH_PAGE + "?page=download&ttw_filetype=l6file&ttw_filename="
            + Enc(base) + "/" + Enc(file_name);
    }

    //--------------------------------------------------------------------------

    private void OnDispatch(HttpExchange ex) throws IOException
    {
        try
        {
            Map<String, String> q = ParseQuery(ex.getRequestURI().getRawQuery());
            String page = q.getOrDefault("page", "");
            switch (page)
            {
            case "customtone":
                Reply(ex, 200, "text/html", ListPage(q));
                break;
            case "download":
                OnDownload(ex, q);
                break;
            case "submit":
                OnSubmit(ex, q);
                break;
            case "support":
                Reply(ex, 200, "text/html", Page("Support",
                    "<p>Support page for version " + Esc(q.getOrDefault("appver", "(none given)")) + ".</p>"));
                break;
            default:
                Reply(ex, 404, "text/plain", "No page '" + page + "'\n");
            }
        }
        catch (Exception e)
        {
            Reply(ex, 500, "text/plain", e.toString() + "\n");
        }
    }

    private String ListPage(Map<String, String> q)
    {
        StringBuilder b = new StringBuilder();
        File[] files = m_dir.listFiles(f -> f.isFile() && IsToneFileName(f.getName()));
        if (files == null) files = new File[0];
        Arrays.sort(files);
        if (q.containsKey("user")) b.append("<p>Signed in as ").append(Esc(q.get("user"))).append("</p>\n");
        b.append("<p>").append(files.length).append(" tone file(s):</p>\n<ul>\n");
        for (File f : files)
        {
            b.append("<li><a href=\"").append(GetDownloadURL(f.getName())).append("\">")
             .append(Esc(f.getName())).append("</a></li>\n");
        }
        b.append("</ul>\n");
        return Page("Tones", b.toString());
    }

    private void OnDownload(HttpExchange ex, Map<String, String> q) throws IOException
    {
        String name = q.getOrDefault("ttw_filename", "");
        name = name.substring(name.lastIndexOf('/') + 1);
        File f = new File(m_dir, name);
        if (name.length() == 0 || name.contains("\\") || !f.isFile() || !IsToneFileName(name))
        {
            Reply(ex, 404, "text/plain", "No tone file '" + name + "'\n");
            return;
        }
        byte[] data = Files.readAllBytes(f.toPath());
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, data.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(data); }
    }

    private void OnSubmit(HttpExchange ex, Map<String, String> q) throws IOException
    {
        byte[] body = ReadAll(ex.getRequestBody());

        if (!m_user.equals(q.get("user")) || !m_passhash.equalsIgnoreCase(q.getOrDefault("pass", "")))
        {
            Reply(ex, 200, "text/plain", "FAILED_BADLOGIN\nUnknown user or wrong password.\n");
            return;
        }

        String ctype = ex.getRequestHeaders().getFirst("Content-type");
        int bi = (ctype == null) ? -1 : ctype.indexOf("boundary=");
        Part part = (bi == -1) ? null : FindPart(body, ctype.substring(bi + 9).trim(), "patchdata");
        if (part == null)
        {
            Reply(ex, 200, "text/plain", "FAILED_BADTONEDATA\nNo patchdata part in the request.\n");
            return;
        }

        String tone_name;
        try
        {
            Object obj = L6PatchUtils.LoadPatchObject(new ByteArrayInputStream(part.data));
            if (!(obj instanceof L6Patch))
            {
                Reply(ex, 200, "text/plain", "FAILED_BADTONEDATA\nThe data is a " +
                      ((obj instanceof L6Bundle) ? "bundle" : "file") + ", not a tone.\n");
                return;
            }
            tone_name = ((L6Patch)obj).GetName();
        }
        catch (Exception e)
        {
            Reply(ex, 200, "text/plain", "FAILED_BADTONEDATA\nThe data is not a tone: " + e.getMessage() + "\n");
            return;
        }

        String file_name = (part.file_name == null) ? "" : new File(part.file_name.replace('\\', '/')).getName();
        if (!IsToneFileName(file_name)) file_name = "Uploaded.l6t";
        File dest = new File(m_dir, file_name);
        for (int i = 2; dest.exists(); i++)
            dest = new File(m_dir, file_name.substring(0, file_name.lastIndexOf('.')) + " " + i + ".l6t");
        Files.write(dest.toPath(), part.data);

        Reply(ex, 200, "text/plain", "OK\nThe tone '" + tone_name + "' from " + q.get("user") +
              " is listed as " + dest.getName() + ".\n");
    }

    //--------------------------------------------------------------------------

    private static class Part
    {
        String file_name;
        byte[] data;
    }

    /** The part of a multipart body whose Content-Disposition names field. */
    private static Part FindPart(byte[] body, String boundary, String field)
    {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = IndexOf(body, delim, 0);
        while (pos != -1)
        {
            int head_start = pos + delim.length + 2;       // skip CRLF after the delimiter
            int head_end = IndexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head_start);
            if (head_end == -1) return null;
            int next = IndexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), head_end);
            if (next == -1) return null;

            String head = new String(body, head_start, head_end - head_start, StandardCharsets.ISO_8859_1);
            if (head.contains("name=\"" + field + "\""))
            {
                Part p = new Part();
                int fi = head.indexOf("filename=\"");
                if (fi != -1) p.file_name = head.substring(fi + 10, head.indexOf('"', fi + 10));
                p.data = Arrays.copyOfRange(body, head_end + 4, next);
                return p;
            }
            pos = next + 2;
        }
        return null;
    }

    private static int IndexOf(byte[] data, byte[] pat, int from)
    {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pat.length; i++)
        {
            for (int j = 0; j < pat.length; j++)
                if (data[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static boolean IsToneFileName(String name)
    {
        String n = name.toLowerCase();
        return n.endsWith(".l6t") || n.endsWith(".l6b") || n.endsWith(".l6c");
    }

    private static Map<String, String> ParseQuery(String raw)
    {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String kv : raw.split("&"))
        {
            int eq = kv.indexOf('=');
            if (eq == -1) m.put(Dec(kv), "");
            else m.put(Dec(kv.substring(0, eq)), Dec(kv.substring(eq + 1)));
        }
        return m;
    }

    private static String Enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }
    private static String Dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    private static String Esc(String s)
    {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String Page(String title, String body)
    {
        return "<html><head><title>" + Esc(title) + "</title></head><body><h2>" + Esc(title) + "</h2>\n"
            + body + "</body></html>\n";
    }

    private static byte[] ReadAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void Reply(HttpExchange ex, int code, String type, String text) throws IOException
    {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, data.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(data); }
    }
}
