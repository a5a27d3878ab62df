/*
 * Finds an installed external executable by checking up to three candidates: a path read from the
 * registry (Windows only), the last-run path stored in the tool's XML prefs file, and a fixed
 * default install location under the applications directory. It returns the first candidate in
 * that order that exists on disk, or null if none does.
 */
package quasania.app;

import cmn.l6java.core.L6Dbg;
import cmn.l6java.io.xml.L6StructuredXMLDocument;
import cmn.l6java.utils.L6StaticUtils;
import cmn.l6java.utils.platform.L6PlatformUtils;

import java.io.File;

public class L6Line6MonkeyLauncher {

  private L6Line6MonkeyLauncher() {}


  /*
  ****************************************************************************************************
  * Find installed Line 6 Monkey.
  ****************************************************************************************************
  */
  public static File FindMonkeyEXE()
  {
  File m_prefer_path = null;
  File m_last_run_path = null;
  File m_last_install_path = null;
  File m_prefs_path;
  File apps_dir = L6PlatformUtils.GetApplicationsDirectory();


  // The prefs file location is built on both platforms, while the registry lookup below runs only
  // on Windows.
  m_prefs_path = new File(L6PlatformUtils.GetApplicationDataDirectory(), "Line 6/Line 6 Monkey/monkey.prefs");


  // Default files.
  //
  if (L6StaticUtils.IsMacOS())
  {
    m_last_install_path = new File(apps_dir, "Line6/Line 6 Monkey.app");
  }
  else // windows 
  {
    m_last_install_path = new File(apps_dir, "Line6/Tools/Line 6 Monkey/Line 6 Monkey.exe");

    // -2147483646 = HKEY_LOCAL_MACHINE
    L6PlatformUtils.Win32RegValue rv = new L6PlatformUtils.Win32RegValue(
      -2147483646,
      "SOFTWARE\\Line 6\\Line 6 Monkey",
      "Install_Path");

    // A null result leaves the registry candidate unset, so it is skipped during probing.
    String path = rv.GetString();
    if (path != null)
    {
      m_prefer_path = new File(path);
    }
  }


  // Check the file pointed by prefs first...
  //
  if (m_prefs_path.exists())
  {
  String path;
  L6StructuredXMLDocument monkeyprefs;

    // Any throwable raised while reading or querying the prefs is logged and swallowed, so the
    // search falls through to the remaining candidates.
    try
    {
      monkeyprefs = new L6StructuredXMLDocument();
      monkeyprefs.Read(m_prefs_path);
      path = monkeyprefs.FindElement("monkey.main.last_run_path").GetData();
      if (path != null)
      {
        m_last_run_path = new File(path);
      }
    }
    catch (Throwable e)
    {
      L6Dbg.ex(e);
    }
  }


  // Probe Line 6 Monkey location
  if (m_prefer_path != null && m_prefer_path.exists())
  {
    return m_prefer_path;
  }
  else if (m_last_run_path != null && m_last_run_path.exists())
  {
    return m_last_run_path;
  }
  else if (m_last_install_path != null && m_last_install_path.exists())
  {
    return m_last_install_path;
  }
  else
  {
    return null;
  }
}


}
