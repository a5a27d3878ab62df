package cmn.l6java.net;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Network helpers.
 */
public final class L6NetUtils {

    private L6NetUtils() {}

    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;

    /**
     * Opens a connection to url with connect and read timeouts, so a dead server cannot block
     * the caller forever. The caller then reads getInputStream().
     */
    public static URLConnection OpenURLConnection(URL url) throws IOException {
        URLConnection con = url.openConnection();
        con.setConnectTimeout(CONNECT_TIMEOUT_MS);
        con.setReadTimeout(READ_TIMEOUT_MS);
        con.setUseCaches(false);
        return con;
    }

}
