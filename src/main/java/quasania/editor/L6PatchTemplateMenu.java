/*
 * Shows a folder of patch templates as a menu. Each subdirectory becomes a nested menu of the same
 * kind. Each file whose IFF type is L6TE or L6PA becomes an item named after the file without its
 * extension. Update rebuilds the contents from disk, menuSelected runs it only when m_needs_update
 * is set, and every command here sets that flag so the next opening rebuilds. Items and commands
 * call the PatchTemplateMenuHandler with the chosen file or this menu's folder.
 */
package quasania.editor;

import cmn.l6java.core.L6Dbg;
import cmn.l6java.io.L6FileUtils;
import cmn.l6java.io.iff.L6IFFUtils;
import cmn.l6java.io.iff.L6IFF_FCC;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class L6PatchTemplateMenu extends JMenu implements MenuListener, ActionListener
{
  public interface PatchTemplateMenuHandler
  {
    public void OnPatchTemplateMenuSelectTemplate(File template_file);
    public void OnPatchTemplateMenuCreateTemplate(File dir);
    public void OnPatchTemplateMenuNewFolder(File dir);
  }
  
  private File m_dir = null;
  /**
   * True only for the menu built by the public constructor; submenus pass false and get no Refresh
   * command.
   */
  private boolean m_root = false;
  /**
   * Starts true so the menu is filled the first time it is opened.
   */
  private boolean m_needs_update = true;
  private PatchTemplateMenuHandler m_handler = null;
  private static final String kNEW_FOLDER = "newf";
  private static final String kOPEN_FOLDER = "open";
  private static final String kCREATE_TEMPLATE = "crea";
  private static final String kREFRESH = "refr";
  
  public L6PatchTemplateMenu(File dir, String name, PatchTemplateMenuHandler handler)
  {
    this(dir, name, true, handler);
  }
  
  private L6PatchTemplateMenu(File dir, String name, boolean root, PatchTemplateMenuHandler handler)
  {
    super(name);
    m_dir = dir;
    m_root = root;
    m_handler = handler;
    addMenuListener(this);
  }
  
  public void Update()
  {
    try
    {
      // Clears first, so an early return below leaves the menu empty, without the extra commands.
      removeAll();
      
      if (m_dir == null)
        return;
      
      // A missing folder flags a retry on the next opening. listFiles returns null for it, so the
      // menu stays empty.
      if (m_dir.exists() == false)
        m_needs_update = true;
      
      File files[] = m_dir.listFiles();
      if (files == null)
        return;
      
      int loaded_count = 0;
      for (int i = 0; i < files.length; i++)
      {
        if (files[i].isDirectory())
        {
          // DIR WE WANT IT JUST THE SAME EXCEPT ONE LEVEL DOWN
          L6PatchTemplateMenu pt_menu = new L6PatchTemplateMenu(files[i], files[i].getName(), false, m_handler);
          add(pt_menu);
          
          // Each submenu is filled at once, so this call scans the whole tree under m_dir.
          pt_menu.Update();
          loaded_count++;
        }
        else
        {
          // FILE LOAD A MENU ITEM 
          int iff_type32 = L6IFFUtils.GetIFFFileType32(files[i]);
         
          if (iff_type32 == L6IFF_FCC.L6TE ||
              iff_type32 == L6IFF_FCC.L6PA)
          {
            String name = L6FileUtils.GetNameWithoutExtension(files[i]);
            
            add( new TemplateMenuItem(files[i], name) );
            loaded_count++;
          }
        }
      }
      
      // For example, a folder holding only non-template files shows a disabled "(Empty)" entry
      // above the commands.
      if (loaded_count == 0)
      {
        JMenuItem item = new JMenuItem("(Empty)");
        item.setEnabled(false);
        add(item);
      }
      
      // ADD EXTRA BITS
      this.addSeparator();
      AddActionMenuItem("Create Template", kCREATE_TEMPLATE).setMnemonic(KeyEvent.VK_C);
      AddActionMenuItem("New Folder", kNEW_FOLDER).setMnemonic(KeyEvent.VK_N);
      AddActionMenuItem("Manage Templates", kOPEN_FOLDER).setMnemonic(KeyEvent.VK_O);

      if (m_root)
        AddActionMenuItem("Refresh", kREFRESH).setMnemonic(KeyEvent.VK_R);
    }
    catch (Exception e)
    {
      L6Dbg.ex(e);
    }
  }
  
  private JMenuItem AddActionMenuItem(String text, String cmd)
  {
    JMenuItem item = new JMenuItem(text);
    item.setActionCommand(cmd);
    item.addActionListener(this);
    
    add(item);
    
    return item;
  }
  
  @Override
  public void menuCanceled(MenuEvent e)
  {
  }
  
  @Override
  public void menuDeselected(MenuEvent e)
  {
  }
  
  @Override
  public void menuSelected(MenuEvent e)
  {
    // The flag is cleared before Update, so a missing folder that Update flags stays flagged.
    if (m_needs_update)
    {
      m_needs_update = false;
      Update();
    }
  }
  
/**
 * Item for one template file; choosing it passes the file to the outer menu's handler, or does
 * nothing if there is no handler.
 */
private class TemplateMenuItem extends JMenuItem implements ActionListener
{
  public File m_file = null;
  
  public TemplateMenuItem(File file, String text)
  {
    super(text);
    m_file = file;
    addActionListener(this);
  }

  public void actionPerformed(ActionEvent e)
  {
    if (m_handler != null)
      m_handler.OnPatchTemplateMenuSelectTemplate(m_file);
  }
}
  
  public void actionPerformed(ActionEvent e)
  {
    String cmd = e.getActionCommand();
    
    // Commands are compared by reference with the same constants given to AddActionMenuItem.
    if (cmd == kCREATE_TEMPLATE)
    {
      if (m_handler != null)
        m_handler.OnPatchTemplateMenuCreateTemplate(m_dir);
      
      // Flags a rebuild so changes the handler makes in the folder show the next time the menu
      // opens.
      m_needs_update = true;
    }
    else if (cmd == kNEW_FOLDER)
    {
      if (m_handler != null)
        m_handler.OnPatchTemplateMenuNewFolder(m_dir);
      
      m_needs_update = true;
    }
    else if (cmd == kOPEN_FOLDER)
    {
      cmn.l6java.utils.platform.L6PlatformUtils.OpenShellWindow(m_dir);
      m_needs_update = true;
    }
    else if (cmd == kREFRESH)
    {
      // Refresh only sets the flag; the rebuild happens when the menu is next opened.
      m_needs_update = true;
    }
  }
}
