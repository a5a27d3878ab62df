package cmn.l6java.net;

import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.net.Authenticator;
import java.net.PasswordAuthentication;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Answers the password requests of HTTP servers and proxies. Proxy credentials come from the
 * http(s).proxyUser / http(s).proxyPassword properties when set; otherwise the user is asked.
 */
public class L6NetAuthenticator extends Authenticator {

    /**
     * Installs an L6NetAuthenticator for all URL connections of the VM.
     */
    public static void SetAsDefaultAuthenticator() {
        Authenticator.setDefault(new L6NetAuthenticator());
    }

    protected PasswordAuthentication getPasswordAuthentication() {
        if (getRequestorType() == RequestorType.PROXY) {
            String scheme = "https".equalsIgnoreCase(getRequestingProtocol()) ? "https" : "http";
            String user = System.getProperty(scheme + ".proxyUser");
            String pass = System.getProperty(scheme + ".proxyPassword");
            if (user != null && pass != null)
                return new PasswordAuthentication(user, pass.toCharArray());
        }

        if (GraphicsEnvironment.isHeadless())
            return null;

        JTextField user_field = new JTextField(20);
        JPasswordField pass_field = new JPasswordField(20);
        JPanel panel = new JPanel(new GridLayout(0, 1));
        String prompt = getRequestingPrompt();
        panel.add(new JLabel(getRequestingHost() + (prompt != null && prompt.length() > 0 ? " (" + prompt + ")" : "")));
        panel.add(new JLabel("User name:"));
        panel.add(user_field);
        panel.add(new JLabel("Password:"));
        panel.add(pass_field);

        String title = (getRequestorType() == RequestorType.PROXY) ? "Proxy Authentication" : "Authentication";
        int result = JOptionPane.showConfirmDialog(null, panel, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        if (result != JOptionPane.OK_OPTION)
            return null;

        return new PasswordAuthentication(user_field.getText(), pass_field.getPassword());
    }

}
