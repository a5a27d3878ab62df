/*
 * Links an editor control to L6SharcToneEditor: every change of the control it listens to passes
 * that control's current integer value to the editor's SetCurrentVariaxFamily. The editor is fixed
 * at construction.
 */
package modules.sharctone.editor;

import cmn.l6java.gui.editorcontrols.IL6Control;
import cmn.l6java.gui.editorcontrols.IL6ControlChangeListener;

// ===========================================================================
// Switches the editor's current Variax family when the control changes
class VariaxFamilyListener implements IL6ControlChangeListener
{
	private final L6SharcToneEditor m_editor;

	// ----------------------------------------------------------------------

	VariaxFamilyListener(L6SharcToneEditor editor)
	{
		m_editor = editor;
	}

	// ----------------------------------------------------------------------

	public void OnControlChange(IL6Control control)
	{
		m_editor.SetCurrentVariaxFamily(control.GetCore().GetIntValue());
	}
}
