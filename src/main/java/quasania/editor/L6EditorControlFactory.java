/*
 * Builds knobs, combo boxes and labels for an editor panel and places each one on a
 * caller-supplied panel at the given pixel position. Parameter-bound controls are registered with
 * the wrapped editor under their parameter id. It takes its default label fonts from the editor
 * once, at construction. Combo boxes use the editor's shared base images, so LoadEditorBaseImages
 * should run before any combo is created.
 */
package quasania.editor;

import cmn.l6java.gui.L6Image;
import cmn.l6java.gui.L6Panel;
import cmn.l6java.gui.components.L6SimpleLabel;
import cmn.l6java.gui.editorcontrols.L6ComboBox;
import cmn.l6java.gui.editorcontrols.L6Knob;
import cmn.l6java.gui.editorcontrols.L6ParamLabel;

import java.awt.Color;
import java.awt.Font;

import javax.swing.SwingConstants;

/*
 * Factory class for common editor controls like knobs, combo boxes and labels
 */
public class L6EditorControlFactory 
{
	/**
	 * Editor that receives every parameter-bound control and supplies the shared combo images.
	 */
	private L6EditorGUIBase				m_editor = null;
	/**
	 * Copied from the editor at construction, so later editor font changes do not reach this
	 * factory, and changes made here do not reach the editor.
	 */
	private Font						m_default_label_font = null;
	private Font						m_default_static_label_font = null;

	public L6EditorControlFactory( L6EditorGUIBase editor )
	{
		m_editor = editor;
		m_default_label_font = m_editor.m_default_label_font;
		m_default_static_label_font = m_editor.m_default_static_label_font;
	}

	public L6Knob CreateKnob( int param_id, L6Panel panel, int px, int py, L6Image[] knob_images )
	{
		return CreateKnob( param_id, panel, px, py, false, knob_images );
	}

	/**
	 * When centered is true, px and py are the knob's center rather than its top-left corner; the
	 * knob is added to the panel first and then moved by SetCenterLocation.
	 */
	public L6Knob CreateKnob( int param_id, L6Panel panel, int px, int py, boolean centered, L6Image[] knob_images )
	{
		final L6Knob knob = new L6Knob( knob_images );
		m_editor.AddControl( param_id, knob );
		if( centered )
		{
			panel.Add( knob );
			knob.SetCenterLocation( px, py );
		}
		else
		{
			panel.Add( knob, px, py );
		}
		return knob;
	}

	public L6ComboBox CreateCombo( int param_id, L6Panel panel, int px, int py, int width, int height )
	{
		// The three combo images are static and stay null until LoadEditorBaseImages has loaded
		// them.
		final L6ComboBox combo = new L6ComboBox( m_editor.m_base_images.m_combo_closed, m_editor.m_base_images.m_combo_pressed, m_editor.m_base_images.m_combo_open );
		m_editor.AddControl( param_id, combo );
		panel.Add( combo, px, py, width, height );
		return combo;
	}
	
	/**
	 * Registers the combo without placing it, so the caller must add it to a panel.
	 */
	public L6ComboBox CreateCombo( int param_id )
	{
		final L6ComboBox combo = new L6ComboBox( m_editor.m_base_images.m_combo_closed, m_editor.m_base_images.m_combo_pressed, m_editor.m_base_images.m_combo_open );
		m_editor.AddControl( param_id, combo );
		return combo;
	}
	
	public L6ComboBox CreateCombo( int param_id, L6Panel panel, int px, int py, int width, int height, int max_height, L6ComboBox.ComboBoxListRenderer renderer )
	{
		final L6ComboBox combo = new L6ComboBox( m_editor.m_base_images.m_combo_closed, m_editor.m_base_images.m_combo_pressed, m_editor.m_base_images.m_combo_open );
		m_editor.AddControl( param_id, combo );
		panel.Add( combo, px, py, width, height );
		// A null renderer keeps the combo's own renderer, but max_height is applied in every case.
		if( renderer != null )
			combo.SetRenderer( renderer );
		combo.SetMaxHeight( max_height );
		return combo;
	}
	
	/**
	 * Affects only labels created after this call.
	 */
	public void SetDefaultLabelFont( Font font )
	{
		m_default_label_font = font;
	}

	public void SetDefaultStaticLabelFont( Font font )
	{
		m_default_static_label_font = font;
	}
	
	public L6ParamLabel CreateParamLabel( int param_id, L6Panel panel, int px, int py, int width, int height )
	{
		return CreateParamLabel( param_id, panel, px, py, width, height, null, null );
	}

	public L6ParamLabel CreateParamLabel( int param_id, L6Panel panel, int px, int py, int width, int height, Color back_color, Font font )
	{
		final L6ParamLabel label = new L6ParamLabel();
		// Without a back color the label's opacity is left as it was created, so only colored
		// labels are made opaque.
		if( back_color != null )
		{
			label.setBackground( back_color );
			label.SetOpaque( true );
		}
		m_editor.AddControl( param_id, label );
		if( font != null )
			label.setFont( font );
		else
			label.setFont( m_default_label_font );
		panel.Add( label, px, py, width, height );
		return label;
	}

	/**
	 * Always non-opaque and centered; text_color is used as given, with no default for null.
	 */
	public L6ParamLabel CreateParamLabelTransparent( int param_id, L6Panel panel, int px, int py, int width, int height, boolean use_aa, Color text_color, Font font )
	{
		final L6ParamLabel label = new L6ParamLabel();

		label.SetOpaque( false );
		label.SetAntiAliased( use_aa );
		label.setForeground( text_color );
		label.SetTextAlign( SwingConstants.CENTER );
		if( font != null )
			label.setFont( font );
		else
			label.setFont( m_default_label_font );
		m_editor.AddControl( param_id, label );
		panel.Add( label, px, py, width, height );
		return label;
	}
	
	public L6SimpleLabel CreateAALabel( L6Panel panel, int px, int py, int width, int height, String text )
	{
		return CreateAALabel( panel, px, py, width, height, text, null, null );
	}
	
	/**
	 * Static text is not registered with the editor, so it never shows a parameter value; a null
	 * font or color falls back to the static default font or black.
	 */
	public L6SimpleLabel CreateAALabel( L6Panel panel, int px, int py, int width, int height, String text, Color color, Font font )
	{
		if( font == null )
			font = m_default_static_label_font;
		if( color == null )
			color = Color.black;

		final L6SimpleLabel label = new L6SimpleLabel( text, font, true );
		label.SetTextAlign( SwingConstants.CENTER );
		label.setForeground( color );
		panel.Add( label, px, py, width, height );
		return label;
	}
}
