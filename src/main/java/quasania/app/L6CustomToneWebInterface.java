/*
 * Builds the web addresses for an online tone service and uploads a patch to it as a multipart
 * HTTP POST, then turns the server's text reply into a result code and a message for the user. A
 * static block installs the default network authenticator and picks the release or debug host.
 * Most URL builders read the shared static HOST, DISPATCH_PAGE and APP_VERSION_STRING, so a setter
 * call changes every URL built after it. The dialog-level UploadTone reads the login preferences,
 * runs the network-level UploadTone on a worker thread while a progress dialog is shown, decodes
 * the reply, and loops back to a login dialog when credentials are missing or rejected.
 */
package quasania.app;

import cmn.l6java.core.IL6MessageDisplayer;
import cmn.l6java.core.L6Buffer;
import cmn.l6java.core.L6Dbg;
import cmn.l6java.core.L6ObjectRef;
import cmn.l6java.core.L6StringUtils;
import cmn.l6java.core.L6Thread;
import cmn.l6java.core.L6Version;
import cmn.l6java.device.L6ProductConstants;
import cmn.l6java.gui.L6Dialog;
import cmn.l6java.gui.L6MsgDialog;
import cmn.l6java.gui.L6Panel;
import cmn.l6java.io.iff.L6IFFParser;
import cmn.l6java.net.L6NetAuthenticator;
import cmn.l6java.patch.L6MetaTagSet;
import cmn.l6java.patch.L6Patch;
import cmn.l6java.patch.L6PatchMetaTagWrapper;
import cmn.l6java.utils.L6PreferenceManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class L6CustomToneWebInterface
   {
   /**
    * Copied from the app config when the class loads, and used once by the static block to choose
    * the starting host.
    */
   private static boolean RELEASE = L6EditorAppConfig.RELEASE;

   public static final String PREFKEY_ONLINE_USERNAME = "online.username";
   public static final String PREFKEY_ONLINE_PASSWORDHASH = "online.passwordhash";
   public static final String PREFKEY_USE_INTEGRATED_BROWSER = "online.use_integrated_browser";
   public static boolean PREFDEF_USE_INTEGRATED_BROWSER = true;

   /**
    * When true, the upload prints the submit URL, with the password hash masked as "****", and
    * every reply line to standard output.
    */
   public static boolean OPT_PRINT_UPLOAD_TRAFFIC = false;

   public static String HOST_RELEASE = "www.tonevendor.example";
   public static String HOST_DEBUG = "dsstaging.tonevendor.example";
   /**
    * Current host for the dispatch, support, account and custom-tone URLs; set by the static block
    * and replaceable through SetDispatchHost.
    */
   public static String HOST = HOST_RELEASE;

   public static String DISPATCH_PAGE = "/dispatch/line6edit.html";
   public static String ACCOUNT_PAGE = "/account/newAccount/";
   public static String SOFTWARE_PAGE = "/software/";

   /**
    * String.matches needs the whole URL to match, so the leading and trailing ".*" in each
    * alternative let a host pattern appear anywhere in the URL.
    */
   public static String CUSTOMTONE_INTERNAL_REGEX =
      "(.*tonesite\\.example.*)|(.*tonevendor\\.example.*customtone.*)|(.*tonevendor\\.example.*dispatch.*)|(.*(nw|ds)ttw\\.tonevendor\\.example.*)|(.*(nw|ds)staging\\.tonevendor\\.example.*dispatch.*)";

   /**
    * Runs once, on first use of the class, so HOST is already chosen before any URL builder runs.
    */
   static
      {
      // set the default authenticator
      L6NetAuthenticator.SetAsDefaultAuthenticator();
      SetDispatchHostMode(RELEASE);
      }

   public static void SetDispatchHost(String dispatch_host)
      {
      HOST = dispatch_host;
      }

   public static void SetDispatchHostMode(boolean release)
      {
      SetDispatchHost(release ? HOST_RELEASE : HOST_DEBUG);
      }

   public static void SetDispatchPage(String dispatch_page)
      {
      // Appended straight after the host, so the path should begin with "/".
      DISPATCH_PAGE = dispatch_page;
      }

   /**
    * Null means no "&appver=" parameter is added to the dispatch URLs.
    */
   private static String APP_VERSION_STRING = null;

   public static void SetAppVersion(int version)
      {
      // Zero clears the version, so URLs built later leave out the appver parameter.
      if (version == 0)
         {
         APP_VERSION_STRING = null;
         }
      else
         {
         APP_VERSION_STRING = L6Version.ToString(version);
         }
      }

   public static String GetSupportURL()
      {
      StringBuffer buf = new StringBuffer(128);
      buf.append("http://");
      buf.append(HOST);
      buf.append(DISPATCH_PAGE);
      buf.append("?page=support");
      if (APP_VERSION_STRING != null) buf.append("&appver=" + APP_VERSION_STRING);
      return buf.toString();
      }

   /**
    * Uses ACCOUNT_PAGE with no query string, so the app version is never added here.
    */
   public static String GetRegisterNewUserURL()
      {
      StringBuffer buf = new StringBuffer(128);
      buf.append("http://");
      buf.append(HOST);
      buf.append(ACCOUNT_PAGE);
      return buf.toString();
      }

   public static String GetSoftwareUpdatesURL()
      {
      return GetSoftwareUpdatesURL(L6EditorAppConfig.APP_NAME);
      }

   /**
    * The host is written into the string, so SetDispatchHost does not change this URL.
    */
   public static String GetSoftwareUpdatesURL(String name)
      {
      String args = "";
      // A null name gives the bare software index; any other name is URL-encoded before it is
      // added as a parameter.
      if (name != null)
         {
         args = "index.html?submit=Show&name=" + L6StringUtils.EncodeURL(name);
         }
      return "http://www.tonevendor.example/software/" + args;
      }

   /**
    * A URL ending in ".zip" returns false before the pattern is tried, even if its host matches; a
    * null url throws NullPointerException from endsWith.
    */
   public static boolean IsCustomtoneInternalPage(String url)
      {
      if (url.endsWith(".zip")) return false;
      return url.matches(CUSTOMTONE_INTERNAL_REGEX);
      }

   /**
    * A product id of -1 leaves out midi_id, and a null user or pass leaves out that parameter;
    * values are appended as given. Example: product 5, user "a", pass null gives
    * "...?page=customtone&midi_id=5&user=a".
    */
   public static String GetCustomToneURL(int product_id, String user, String pass)
      {
      StringBuffer buf = new StringBuffer(128);
      buf.append("http://");
      buf.append(HOST);
      buf.append(DISPATCH_PAGE);
      buf.append("?page=customtone");

      if (product_id != -1)
         {
         buf.append("&midi_id=");
         buf.append(product_id);
         }

      if (user != null)
         {
         buf.append("&user=");
         buf.append(user);
         }

      if (pass != null)
         {
         buf.append("&pass=");
         buf.append(pass);
         }

      if (APP_VERSION_STRING != null) buf.append("&appver=" + APP_VERSION_STRING);

      return buf.toString();
      }

   /**
    * Unlike GetCustomToneURL, pass and user are always appended, pass first; a null argument is
    * appended as the text "null" by StringBuffer.
    */
   public static String GetSubmitToneURL(String user, String pass)
      {
      StringBuffer buf = new StringBuffer(128);
      buf.append("http://");
      buf.append(HOST);
      buf.append(DISPATCH_PAGE);
      buf.append("?page=submit");

      buf.append("&pass=");
      buf.append(pass);

      buf.append("&user=");
      buf.append(user);

      if (APP_VERSION_STRING != null) buf.append("&appver=" + APP_VERSION_STRING);

      return buf.toString();
      }

   /**
    * Returns true only for an "OK" or OK-prefixed reply and false for a failed reply, an
    * unexpected error or a cancelled login dialog; an IOException goes to the caller. The loop
    * repeats only when credentials are missing or the server rejects them.
    */
   public static boolean UploadTone(Frame frame, final L6PreferenceManager prefs, final L6Patch patch) throws IOException
      {
      final StringBuffer message_buf = new StringBuffer(128);
      String message = null;

      while (true)
         {
         message = null;
         // Cleared on every pass so server text from an earlier attempt does not appear in this
         // attempt's alert.
         message_buf.setLength(0);

         // get the login info
         final String username = prefs.GetStringProperty(PREFKEY_ONLINE_USERNAME);
         // Read again on every pass so credentials entered in the login dialog are used by the
         // next attempt.
         final String passwordhash = prefs.GetStringProperty(PREFKEY_ONLINE_PASSWORDHASH);

         final UploadProgressDialog progress_dlg = new UploadProgressDialog(frame);

         // Carries either the reply string or the exception from the worker thread back to this
         // thread.
         final L6ObjectRef response_ref = new L6ObjectRef(null);

         // Missing or empty credentials skip the network and go straight to the login dialog
         // below.
         if (username == null || passwordhash == null || username.equals("") || passwordhash.equals(""))
            {
            message = "Please enter your Tonevendor.example username and password:";
            }
         else
            {
            try
               {
               final L6Thread upload_thread = new L6Thread("Upload thread")
                  {
                  public void Run()
                     {
                     try
                        {
                        // Runs on the worker thread; message_buf is filled here and read by the
                        // calling thread only after the response is taken.
                        final String response = UploadTone(username, passwordhash, patch, message_buf, progress_dlg);
                        response_ref.Set(response);
                        }
                     catch (Exception ex)
                        {
                        response_ref.Set(ex);
                        }
                     // Called whether the upload returned or threw, and after the result is
                     // stored, so the dialog closes once the outcome is ready.
                     progress_dlg.Hide();
                     }
                  };
               upload_thread.Start();
               // The response is read right after this call returns, so this relies on Show not
               // returning until the worker's Hide closes the dialog.
               progress_dlg.Show();

               // A String, which is null when the HTTP status was not OK or the body was empty, or
               // an Exception.
               Object response = response_ref.Get();

               if (response instanceof Exception)
                  {
                  // Rethrown so the catch blocks below sort it: an IOException goes to the caller,
                  // anything else is shown as an alert.
                  throw (Exception)response;
                  }

               // A null reply decodes to RESPONSE_FAILED_UNKNOWN, with message_buf holding the
               // HTTP status message.
               switch (DecodeResponseString((String)response))
                  {
                  case RESPONSE_FAILED_UNKNOWN:
                     L6MsgDialog.ShowAlert(frame, "Tone Upload Error",
                                           "An error occurred:\n\n" + message_buf.toString());
                     return false;

                  case RESPONSE_FAILED_BADLOGIN:
                     // The break leaves only the switch; the message set here sends control to the
                     // login dialog and then round the loop again.
                     message = "Login failed! Please try again:";
                     break;

                  case RESPONSE_OK:
                     L6MsgDialog.ShowAlert(frame, "Tone Upload",
                                           "The tone '" + patch.GetName() + "' was successfully uploaded.");
                     return true;

                  case RESPONSE_OK_UNKNOWN:
                     // Any reply starting with "OK" other than exactly "OK"; the server's own text
                     // is shown as it came.
                     L6MsgDialog.ShowAlert(frame, "Tone Upload", message_buf.toString());
                     return true;

                  case RESPONSE_FAILED_BADTONEDATA:
                     L6MsgDialog.ShowAlert(frame, "Tone Upload Error",
                                           "There is a problem with the tone you have tried to upload:\n\n" +
                                           message_buf.toString());
                     return false;
                  }
               }
            catch (IOException ioe)
               {
               // Network failures are handed to the caller instead of being shown here.
               throw ioe;
               }
            catch (Exception ex)
               {
               // Any other exception is logged and reported, and the upload counts as failed.
               L6Dbg.ex(ex);
               L6MsgDialog.ShowAlert(frame, "Tone Upload Error",
                                     "An error occurred:\n\n" + ex);
               return false;
               }
            }

         // ask for login info again; give up if the dialog is cancelled
         if (message != null)
            {
            // A false result from Show ends the loop; otherwise the next pass reads the
            // credentials from prefs again and retries.
            if (!L6EditorAppPreferencesDialog.CreateLoginPrefsDialog(frame, message, prefs).Show())
               {
               break;
               }
            }
         }

      // Reached only when the login dialog is cancelled.
      return false;
      }

   /**
    * Result codes from DecodeResponseString: negative values are failures, 0 and 1 are success.
    */
   public static final int RESPONSE_FAILED_BADLOGIN  = -3;
   public static final int RESPONSE_FAILED_BADTONEDATA = -2;
   public static final int RESPONSE_FAILED_UNKNOWN   = -1;
   public static final int RESPONSE_OK               = 0;
   public static final int RESPONSE_OK_UNKNOWN       = 1;

   private static final String OK_PREFIX = "OK";
   private static final String FAIL_PREFIX = "FAILED";
   private static final String STR_RESPONSE_FAILED_BADLOGIN = FAIL_PREFIX + "_BADLOGIN";
   private static final String STR_RESPONSE_FAILED_BADTONEDATA = FAIL_PREFIX + "_BADTONEDATA";
   private static final String STR_RESPONSE_OK = OK_PREFIX;

   /**
    * Separates the multipart parts; it must match the boundary named in the Content-type header.
    */
   private static final String HTTP_POST_BOUNDARY = "7d1fbfe5050c";
   private static final String HTTP_POST_TWOHYPHENS = "--";
   /**
    * Multipart framing uses CRLF line ends.
    */
   private static final String HTTP_POST_LINEEND = "\r\n";

   /**
    * Posts the patch as the file field "patchdata" and returns the first non-empty reply line, or
    * null when the status is not 200 or the body is empty. Fills message_buf with the text meant
    * for the user, and throws IOException on connect, write or read failure.
    */
   public static String UploadTone(String username, String passwordhash, L6Patch patch, StringBuffer message_buf, IL6MessageDisplayer progress_dlg) throws IOException
      {
      String patchname = patch.GetName();
      String filename = patchname + ".l6t";

      HttpURLConnection cnxn = null;
      DataOutputStream out = null;
      String response_string = null;

      ////////////////////////////////////////////////////////////////////////////////////////////////
      // connect to URL & initialize HTTP connection
      ////////////////////////////////////////////////////////////////////////////////////////////////

      if (progress_dlg != null) progress_dlg.SetMessage("Connecting to server...");
      String submit_url = GetSubmitToneURL(username, passwordhash);
      // Builds a second URL with "****" in place of the hash so the printed line does not show it.
      if (OPT_PRINT_UPLOAD_TRAFFIC) System.out.println("Submit URL: " + GetSubmitToneURL(username, "****"));
      URL submit = new URL(submit_url);
      cnxn = (HttpURLConnection)submit.openConnection();
      cnxn.setRequestMethod("POST");
      // Needed before getOutputStream so the connection sends a request body.
      cnxn.setDoOutput(true);
      cnxn.setUseCaches(false);

      cnxn.setRequestProperty("Connection", "Keep-Alive");
      cnxn.setRequestProperty("Accept-Charset", "iso-8859-1,*,utf-8");
      cnxn.setRequestProperty("Accept-Language", "en");
      // The boundary named here must be the same one written between the parts below.
      cnxn.setRequestProperty("Content-type", "multipart/form-data; boundary=" + HTTP_POST_BOUNDARY);

      out = new DataOutputStream (cnxn.getOutputStream ());

      if (progress_dlg != null) progress_dlg.SetMessage("Uploading tone...");

      ////////////////////////////////////////////////////////////////////////////////////////////////
      // stream the tone data
      ////////////////////////////////////////////////////////////////////////////////////////////////

      // write patchdata parameter
      out.writeBytes(HTTP_POST_TWOHYPHENS + HTTP_POST_BOUNDARY + HTTP_POST_LINEEND);
      out.writeBytes("Content-Disposition: form-data; name=\"patchdata\"; filename=\"" + filename + "\"");
      out.writeBytes(HTTP_POST_LINEEND);
      out.writeBytes("Content-Type: application/l6t");
      out.writeBytes(HTTP_POST_LINEEND);
      // The blank line ends the part headers; the raw tone bytes follow.
      out.writeBytes(HTTP_POST_LINEEND);

      // The whole patch is serialised into memory first, then rewound so reading starts at byte 0.
      L6Buffer patchdata = new L6Buffer(4096, true);
      new L6IFFParser(patchdata).WriteDocument(patch);
      patchdata.Seek(0);

      byte[] buf = new byte [4096];
      int sofar = 0;
      int total = patchdata.GetSize();
      // Copies in chunks of up to 4096 bytes until ReadBytes returns 0; sofar counts the bytes
      // sent.
      while (true)
         {
         int read = patchdata.ReadBytes(buf);
         if (read == 0) break;
         out.write(buf, 0, read);
         out.flush();
         sofar += read;
         }
      // end the POST parameter with a line break
      out.writeBytes(HTTP_POST_LINEEND);

      // The closing boundary carries a trailing "--" to end the multipart body.
      out.writeBytes(HTTP_POST_TWOHYPHENS + HTTP_POST_BOUNDARY + HTTP_POST_TWOHYPHENS + HTTP_POST_LINEEND);
      out.flush();
      // The body must be complete before getResponseCode, which finishes the request and reads the
      // status.
      out.close();

      ////////////////////////////////////////////////////////////////////////////////////////////////
      // read the response header
      ////////////////////////////////////////////////////////////////////////////////////////////////

      if (progress_dlg != null) progress_dlg.SetMessage("Waiting for response...");
      int response_code = cnxn.getResponseCode();
      if (response_code != HttpURLConnection.HTTP_OK)
         {
         // For a non-200 status only the status text is kept and response_string stays null.
         message_buf.append(cnxn.getResponseMessage());
         }
      else
         {
         // read the stream
         BufferedReader br = new BufferedReader(new InputStreamReader(cnxn.getInputStream()));

         response_string = br.readLine();

         // Skips blank lines before the first content line; stays null if the stream ends first.
         while("".equals(response_string)){response_string = br.readLine();}

         if (OPT_PRINT_UPLOAD_TRAFFIC) System.out.println("response_string = '" + response_string + "'");

         // if the first line is a status line, get the second line
         if (response_string == null ||
             response_string.startsWith(FAIL_PREFIX) ||
             response_string.startsWith(OK_PREFIX))
            {
            // Example: reply "FAILED_BADLOGIN", then "Wrong password" puts "FAILED_BADLOGIN\nWrong
            // password" in message_buf; a lone "OK" line reads null here and adds nothing.
            String response_line = br.readLine();
            // the 1st line is only added if a non-empty 2nd line follows it
            if (OPT_PRINT_UPLOAD_TRAFFIC) System.out.println("response line = '" + response_line + "'");
            if (response_line == null || response_line.equals(""))
               {
               // don't add the 1st line
               }
            else
               {
               message_buf.append(response_string);
               message_buf.append('\n');
               message_buf.append(response_line);
               }
            }
         else
            {
            // A first line without a status prefix becomes the start of the message and is still
            // returned, where it decodes to RESPONSE_FAILED_UNKNOWN.
            message_buf.append(response_string);
            }

         // if any more lines, append them to message_buf
         int numlines = 0;
         String response_line;
         while ((response_line = br.readLine()) != null)
            {
            if (OPT_PRINT_UPLOAD_TRAFFIC) System.out.println("response line = '" + response_line + "'");
            // A newline goes before each later non-empty line; the first line read here gets none,
            // so it joins directly onto the text already in message_buf.
            if (numlines > 0 && response_line.length() > 0)
               {
               message_buf.append('\n');
               }
            numlines++;
            message_buf.append(response_line);
            }

         br.close();
         }

      return response_string;
      }

   /**
    * Exact matches are tested before the prefix test, so "OK" gives RESPONSE_OK, "OK_QUEUED" gives
    * RESPONSE_OK_UNKNOWN and "FAILED_X" gives RESPONSE_FAILED_UNKNOWN.
    */
   private static int DecodeResponseString(String response_string)
      {
      if (response_string == null)
         {
         return RESPONSE_FAILED_UNKNOWN;
         }
      else if (response_string.equals(STR_RESPONSE_OK))
         {
         return RESPONSE_OK;
         }
      else if (response_string.equals(STR_RESPONSE_FAILED_BADLOGIN))
         {
         return RESPONSE_FAILED_BADLOGIN;
         }
      else if (response_string.equals(STR_RESPONSE_FAILED_BADTONEDATA))
         {
         return RESPONSE_FAILED_BADTONEDATA;
         }
      else if (response_string.startsWith(OK_PREFIX))
         {
         return RESPONSE_OK_UNKNOWN;
         }
      else
         {
         return RESPONSE_FAILED_UNKNOWN;
         }
      }

   private static boolean IsBlank(String token)
      {
      return L6StringUtils.IsEmptyString(token, true);
      }

   /**
    * Appends one line per blank required field and returns true only when nothing was appended;
    * comparing against the saved length means text already in buf does not count. Example: buf
    * holds "x" and the name is blank, so a line is appended and the result is false.
    */
   public static boolean VerifyPatchToUpload(L6Patch patch, StringBuffer buf)
      {
      L6MetaTagSet meta = patch.GetValidMeta();
      int saved_buflen = buf.length();
      int midi_id = patch.GetTargetMIDIID();

      String name = patch.GetName();
      String author = L6PatchMetaTagWrapper.GetAuthor(meta);
      String band = L6PatchMetaTagWrapper.GetBand(meta);
      String comments = L6PatchMetaTagWrapper.GetComments(meta);
      String guitarist = L6PatchMetaTagWrapper.GetGuitarist(meta);
      String pickup_position = L6PatchMetaTagWrapper.GetPickupPosition(meta);
      String pickup_style = L6PatchMetaTagWrapper.GetPickupStyle(meta);
      String song = L6PatchMetaTagWrapper.GetSong(meta);
      String style = L6PatchMetaTagWrapper.GetStyle(meta);

      if (IsBlank(name)) buf.append("'Name' field is blank\n");
      if (IsBlank(author)) buf.append("'Author' field is blank\n");

      // For a Variax target only the name and author are required.
      if (!L6ProductConstants.IsVariax(midi_id))
         {
         if (IsBlank(pickup_position)) buf.append("'Pickup Position' field is blank\n");
         if (IsBlank(pickup_style)) buf.append("'Pickup Style' field is blank\n");
         if (IsBlank(style)) buf.append("'Style' field is blank\n");
         }

      return buf.length() == saved_buflen;
      }

   /**
    * SetMessage and Hide may be called from the worker thread; they store state under the dialog's
    * lock and post the dialog itself to the Swing event thread, where run applies that state.
    */
   private static class UploadProgressDialog
      extends L6Dialog
      implements Runnable, IL6MessageDisplayer
      {
      private String m_msg = null;
      private JLabel m_label = new JLabel("", JLabel.CENTER);
      /**
       * Once set, every later run hides the dialog instead of updating the label.
       */
      private boolean m_hide = false;

      public UploadProgressDialog(Frame frame)
         {
         super(frame, "Upload", true);

         // The user cannot close it; only Hide from the upload ends it.
         SetWidgetClosable(false);

         L6Panel panel = GetPanel();
         panel.SetBorderLayout();
         panel.Add(m_label, BorderLayout.CENTER);

         panel.setPreferredSize(new Dimension(200, 40));
         setUndecorated(true);
         panel.setBorder(BorderFactory.createLineBorder(Color.black, 1));
         pack();
         }

      public void OnAction(ActionEvent event)
         {
         }

      public void Show()
         {
         show();
         }

      public void Hide()
         {
         synchronized (this)
            {
            m_hide = true;
            // Posted to the event thread so the hide happens there rather than on the worker
            // thread.
            SwingUtilities.invokeLater(this);
            }
         }

      public void run()
         {
         synchronized (this)
            {
            if (m_hide)
               {
               hide();
               }
            else
               {
               // Shows the latest stored message, so several quick SetMessage calls may display
               // only the last text.
               m_label.setText(m_msg);
               }
            }
         }

      public void SetMessage(String msg)
         {
         synchronized (this)
            {
            m_msg = msg;
            SwingUtilities.invokeLater(this);
            }
         }
      }
   }
