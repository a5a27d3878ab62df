/*
 * Base for a device editor window: it places controls on its panel, registers them with the
 * parameter router, and shows mouseover text in an optional status bar. Images shared by all
 * editor instances are loaded once into static fields by LoadEditorBaseImages, which must run
 * before combos are created. Each component given to AddMouseoverDescription gets a map entry and
 * the shared mouse listener. On mouse enter that entry becomes the current one, and
 * UpdateStatusBar builds its text through OnSetStatusBarText. Callers refresh the text after value
 * changes through MaybeUpdateStatusBar.
 */
package quasania.editor;

import cmn.l6java.core.IL6ErrorHandler;
import cmn.l6java.core.L6ObjectRef;
import cmn.l6java.core.L6ValueUnionRef;
import cmn.l6java.device.L6Device;
import cmn.l6java.gui.L6Image;
import cmn.l6java.gui.L6ImageLoader;
import cmn.l6java.gui.L6Panel;
import cmn.l6java.gui.components.L6SimpleLabel;
import cmn.l6java.gui.editorcontrols.IL6Control;
import cmn.l6java.gui.editorcontrols.L6ComboBox;
import cmn.l6java.gui.editorcontrols.L6Knob;
import cmn.l6java.gui.editorcontrols.L6ParamLabel;
import cmn.l6java.patch.L6ParamDefinition;
import cmn.l6java.patch.L6ParamFormat;
import cmn.l6java.utils.L6PreferenceManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.IdentityHashMap;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

/**
 * Base class for a GUI device editor. Provides a general framework for implementing
 * device editors that use this library's editor controls.
 * 
 */
public abstract class L6EditorGUIBase extends L6Editor 
{
	// Standard images
	public 		BaseImages				m_base_images = new BaseImages();

	/**
	 * Package-visible so L6EditorControlFactory can copy them at its construction; null until a
	 * setter runs.
	 */
	Font m_default_label_font = null;
	Font m_default_static_label_font = null;
	
	// Status bar
	private JLabel									m_status_bar_label = null;
	/**
	 * Keyed by component reference identity, so registering the same component again replaces its
	 * entry.
	 */
	private IdentityHashMap							m_mouseover_map = new IdentityHashMap();
	/**
	 * Entry for the component under the mouse, or null when none is.
	 */
	private MouseoverMapEntry						m_current_mouseover_entry = null;
	/**
	 * One listener instance is shared by every registered component and keeps the press and inside
	 * state for all of them.
	 */
	private StatusBarMouseoverListener				m_statusbar_mouseover_listener = new StatusBarMouseoverListener();

	// Auto-resizing allowed flag
	private boolean									m_allow_resize = false;

	// Prefs keys
	public static final String						PREFKEY_ALLOW_RESIZE = "editor.allow_resize";

	// Temporary work vars
	private L6ValueUnionRef							m_temp_vref = new L6ValueUnionRef();
	/**
	 * Scratch holders reused on every generic parameter lookup in GetMouseoverText for the value
	 * and its definition.
	 */
	private L6ObjectRef								m_temp_oref = new L6ObjectRef();

	/*
	 * Constructor
	 */
	public L6EditorGUIBase( L6Editor.EditorHandler editor_handler, IL6ErrorHandler error_handler, L6PreferenceManager prefs, L6Device device, String dev_name )
	{
		// Base init
		super( editor_handler, error_handler, prefs, device, dev_name );

		// Load preferences
		m_allow_resize = GetPrefs().GetBooleanProperty( PREFKEY_ALLOW_RESIZE, false );
		// With resizing allowed, the panel is wrapped in a scroll pane so that content larger than
		// the window can still be reached.
		if( m_allow_resize)
		{

			// Create ScrollPane for GUI
			final JScrollPane scroll_pane = new JScrollPane( GetPanel() );

			// Set content pane to be the scroller
			this.setContentPane( scroll_pane );
		}

		// Set drawing area to grab focus on click
		GetPanel().SetGrabFocus( true );
	}

	/*
	 * Loads the basic editor images used by the controls in the controls factory
	 */
	protected void LoadEditorBaseImages( L6Editor.ImageLoader loader )
	{
		// Create image loader based on this base class
		final L6ImageLoader.InnerClassImageLoader image_loader = loader.Derive( L6EditorGUIBase.class, "images/" );

		// Load common editor images
		if( BaseImages.m_black_32x32_knob == null )
			BaseImages.m_black_32x32_knob = image_loader.LoadImgArray( "black_knob_32x32_shadow.png", 4, 12 );
		// Each image, including the knob strip above, is loaded only while its static field is
		// still null, so all editor instances share a single copy.
		if( BaseImages.m_combo_closed == null )
			BaseImages.m_combo_closed = image_loader.LoadImg( "combo_closed.png" );
		if( BaseImages.m_combo_pressed == null )
			BaseImages.m_combo_pressed = image_loader.LoadImg( "combo_pressed.png" );
		if( BaseImages.m_combo_open == null )
			BaseImages.m_combo_open = image_loader.LoadImg( "combo_open.png" );
		if( BaseImages.m_submit_button == null )
			BaseImages.m_submit_button = image_loader.LoadImgArray( "submit.png", 1, 2 );
	}

	/*
	 * Sets the editor background image and sizes the window to fit.
	 */
	protected void SetBackground( L6Image img )
	{
		// Change base panel to absolute layout
		GetPanel().SetAbsoluteLayout();
		// The layout and background are set before pack() so that the window size is computed from
		// them.
		GetPanel().SetBackground( img, true, true );

		// Size window to fit its contents
		pack();

		// Set window resiziability
		this.setResizable( m_allow_resize );
	}

	/*
	 * Creates and adds a knob to the panel, assumes regular top-left positioning
	 */
	protected L6Knob CreateKnob( int param_id, L6Panel panel, int px, int py, L6Image[] knob_images )
	{
		// Plain top-left placement, the same as passing centered false.
		return CreateKnob( param_id, panel, px, py, false, knob_images );
	}

	/*
	 * Creates and adds a knob to the panel, allows passing in placement policy
	 */
	protected L6Knob CreateKnob( int param_id, L6Panel panel, int px, int py, boolean centered, L6Image[] knob_images )
	{
		// Works like the factory's CreateKnob, but registers through this editor's AddControl.
		final L6Knob knob = new L6Knob( knob_images );
		AddControl( param_id, knob );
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

	/*
	 * Creates and adds a combo box to the panel
	 */
	protected L6ComboBox CreateCombo( int param_id, L6Panel panel, int px, int py, int width, int height )
	{
		// The combo images are static and stay null until LoadEditorBaseImages has run.
		final L6ComboBox combo = new L6ComboBox( m_base_images.m_combo_closed, m_base_images.m_combo_pressed, m_base_images.m_combo_open );
		GetParamRouter().AddControl( param_id, combo );
		panel.Add( combo, px, py, width, height );
		return combo;
	}

	/*
	 * Creates and adds a combo box to the panel
	 */
	protected L6ComboBox CreateCombo( int param_id, L6Panel panel, int px, int py, int width, int height, int max_height, L6ComboBox.ComboBoxListRenderer renderer )
	{
		final L6ComboBox combo = new L6ComboBox( m_base_images.m_combo_closed, m_base_images.m_combo_pressed, m_base_images.m_combo_open );
		GetParamRouter().AddControl( param_id, combo );
		panel.Add( combo, px, py, width, height );
		if( renderer != null )
			combo.SetRenderer( renderer );
		// The max height is always applied; a null renderer keeps the default.
		combo.SetMaxHeight( max_height );
		return combo;
	}
	
	/*
	 * Sets the default parameter label font
	 */
	protected void SetDefaultLabelFont( Font default_label_font )
	{
		// Only labels created afterwards, and factories constructed afterwards, pick up the new
		// font.
		m_default_label_font = default_label_font;
	}

	/*
	 * Sets the default static text label font
	 */
	protected void SetDefaultStaticLabelFont( Font default_label_font )
	{
		m_default_static_label_font = default_label_font;
	}
	
	/*
	 * Creates and adds a parameter label to the panel
	 */
	protected L6ParamLabel CreateParamLabel( int param_id, L6Panel panel, int px, int py, int width, int height )
	{
		return CreateParamLabel( param_id, panel, px, py, width, height, null, null );
	}

	/*
	 * Creates and adds a parameter label to the panel
	 */
	protected L6ParamLabel CreateParamLabel( int param_id, L6Panel panel, int px, int py, int width, int height, Color back_color, Font font )
	{
		final L6ParamLabel label = new L6ParamLabel();
		if( back_color != null )
		{
			label.setBackground( back_color );
			label.SetOpaque( true );
		}
		// Registration happens before the font is chosen; a null font falls back to the default
		// label font, which may itself still be null.
		GetParamRouter().AddControl( param_id, label );
		if( font != null )
			label.setFont( font );
		else
			label.setFont( m_default_label_font );
		panel.Add( label, px, py, width, height );
		return label;
	}

	/*
	 * Creates a transparent parameter label to the panel
	 */
	protected L6ParamLabel CreateParamLabelTransparent( int param_id, L6Panel panel, int px, int py, int width, int height, boolean use_aa, Color text_color, Font font )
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
		// The label is styled first and then registered and placed; text_color is not defaulted.
		GetParamRouter().AddControl( param_id, label );
		panel.Add( label, px, py, width, height );
		return label;
	}
	
	/*
	 * Creates an antialiased label for static text
	 */
	protected L6SimpleLabel CreateAALabel( L6Panel panel, int px, int py, int width, int height, String text )
	{
		return CreateAALabel( panel, px, py, width, height, text, null, null );
	}
	
	/*
	 * Creates an antialiased label for static text
	 */
	protected L6SimpleLabel CreateAALabel( L6Panel panel, int px, int py, int width, int height, String text, Color color, Font font )
	{
		// Null font and color fall back to the static default font and black.
		if( font == null )
			font = m_default_static_label_font;
		if( color == null )
			color = Color.black;

		// Not registered with the router, so the label stays static text.
		final L6SimpleLabel label = new L6SimpleLabel( text, font, true );
		label.SetTextAlign( SwingConstants.CENTER );
		label.setForeground( color );
		panel.Add( label, px, py, width, height );
		return label;
	}

	protected void SetStatusBarComponent( JLabel p_status_bar_label )
	{
		// While this is null, OnSetStatusBarText shows nothing.
		m_status_bar_label = p_status_bar_label;
	}
	
	protected void MaybeUpdateStatusBar( IL6Control control )
	{
		// Refreshes only when the given control belongs to the entry currently under the mouse.
		if( (m_current_mouseover_entry != null) && m_current_mouseover_entry.Matches( control ) )
			UpdateStatusBar();
	}
	
	public void MaybeUpdateStatusBar( int param_id )
	{
		// An id of -1 forces a refresh regardless of the entry. For example,
		// MaybeUpdateStatusBar(-1) always redraws the text, while MaybeUpdateStatusBar(7) redraws
		// it only if the current entry matches id 7.
		if( (param_id == -1) || ((m_current_mouseover_entry != null) && m_current_mouseover_entry.Matches( param_id )) )
			UpdateStatusBar();
	}
	
	public void AddMouseoverDescription( Component coponent, String description )
	{
		// Text-only entry: with no control and paramID left at -1, GetMouseoverText returns just
		// the description.
		final MouseoverMapEntry entry = new MouseoverMapEntry();
		entry.static_text = description;
		entry.control = null;
		m_mouseover_map.put( coponent, entry );
		coponent.addMouseListener( m_statusbar_mouseover_listener );
	}
	
	public void AddMouseoverDescription( IL6Control control, String description )
	{
		final MouseoverMapEntry entry = new MouseoverMapEntry();
		// Keyed by the control's component, because mouse events name that component as their
		// source.
		final Component coponent = control.GetComponent();
		entry.static_text = description;
		entry.control = control;
		m_mouseover_map.put( coponent, entry );
		coponent.addMouseListener( m_statusbar_mouseover_listener );
	}

	public void AddMouseoverDescription( IL6Control control )
	{
		// Registers the control's own component, with no static text.
		AddMouseoverDescription( control.GetComponent(), control );
	}
	
	public void AddMouseoverDescription( Component coponent, IL6Control control )
	{
		final MouseoverMapEntry entry = new MouseoverMapEntry();
		// With no static text, the description comes from the parameter definition's description
		// or name.
		entry.static_text = null;
		entry.control = control;
		m_mouseover_map.put( coponent, entry );
		coponent.addMouseListener( m_statusbar_mouseover_listener );
	}
	
	public void AddMouseoverDescription( Component coponent, int param_id )
	{
		final MouseoverMapEntry entry = new MouseoverMapEntry();
		entry.static_text = null;
		entry.control = null;
		// Only the id is stored; the control is looked up from the router the first time the text
		// is needed.
		entry.paramID = param_id;
		m_mouseover_map.put( coponent, entry );
		coponent.addMouseListener( m_statusbar_mouseover_listener );
	}
	
	// virtual
	protected void OnSetStatusBarText( String text )
	{
		// Overridable hook; by default it writes to the status label when one is set, and a null
		// text clears it.
		if( m_status_bar_label != null )
			m_status_bar_label.setText( text );
	}
	
	protected void UpdateStatusBar()
	{
		// With no current entry, the status bar gets null text.
		String text = null;
		if( m_current_mouseover_entry != null )
			text = m_current_mouseover_entry.GetMouseoverText();
		OnSetStatusBarText( text );
	}
	
	private void UpdateStatusBarForSource( Object source )
	{
		if( source == null )
		{
			m_current_mouseover_entry = null;
			UpdateStatusBar();
		}
		else
		{
			// An unregistered source gives a null entry, which clears the text.
			m_current_mouseover_entry = (MouseoverMapEntry)m_mouseover_map.get( source );
			UpdateStatusBar();
		}
	}

	/**
	 * Helper class for status bar mouseover text for controls
	 *
	 */
	private class MouseoverMapEntry
	{
		public String					static_text = null;
		public IL6Control				control = null;
		/**
		 * -1 means no parameter id was given.
		 */
		public int						paramID = -1;
		
		public String GetMouseoverText()
		{
			// This branch is taken when a control is known, or when the entry is text-only.
			if( (control != null) || (paramID == -1) )
			{
				String text;
				if( control != null )
				{
					// For example, static text "Cutoff" and a formatted value "1.2 kHz" give
					// "Cutoff   (1.2 kHz)".
					if( static_text != null )
						text = static_text + "   (" + control.GetCore().GetFormattedValue( 0, true ) + ")";
					else
					{
						final L6ParamDefinition param_def = control.GetCore().GetParamDefinition();
						String descr = "";
						if( param_def != null )
						{
							descr = param_def.GetDescription();
							// A missing description falls back to the parameter name; a missing
							// definition leaves an empty description before the value.
							if(  descr == null )
								descr = control.GetCore().GetParamDefinition().GetName();
						}
						text = descr + "   (" + control.GetCore().GetFormattedValue( 0, true ) + ")";
					}
				}
				else
				{
					text = static_text;
				}
				return text;
			}
			else
			{
				// The result is stored in the control field, so once a control is found, later
				// calls take the first branch and Matches compares controls.
				control = GetParamRouter().GetControl( paramID );
				if( control == null )
				{
					// No associated control, just get the param in a generic way and show the value
					GetParamMap().GetParam( GetCurrentPatch(), paramID, m_temp_vref, m_temp_oref );
					final L6ParamDefinition param_def = (L6ParamDefinition)m_temp_oref.Get();
					final L6ParamFormat param_format = (param_def == null) ? null : param_def.GetFormat();
					// Without a format, no value suffix is added, so the text is just the
					// description or the static text.
					final String value = (param_format == null) ? "" : "   (" + param_format.ToString( m_temp_vref, param_def, 0 ) + ")";
					final String text;
					if( static_text != null )
						text = static_text + value;
					else
					{
						String descr = "";
						if( param_def != null )
						{
							descr = param_def.GetDescription();
							if(  descr == null )
								descr = param_def.GetName();
						}
						text = descr + value;
					}
					return text;
				}
				else
				{
					String text;
					if( static_text != null )
						text = static_text + "   (" + control.GetCore().GetFormattedValue( 0, true ) + ")";
					else
					{
						final L6ParamDefinition param_def = control.GetCore().GetParamDefinition();
						String descr = "";
						if( param_def != null )
						{
							descr = param_def.GetDescription();
							if(  descr == null )
								descr = control.GetCore().GetParamDefinition().GetName();
						}
						text = descr + "   (" + control.GetCore().GetFormattedValue( 0, true ) + ")";
					}
					return text;
				}
			}
		}
		
		public boolean Matches( IL6Control a_control )
		{
			// A text-only entry compares its id of -1 with the control's id.
			if( control == null )
				return a_control.GetCore().GetID() == paramID;
			else
				return a_control == control;
		}

		public boolean Matches( int param_id )
		{
			// Compares the stored id, or the id of the control once it is known.
			if( control == null )
				return param_id == paramID;
			else
				return control.GetCore().GetID() == param_id;
		}
	}
	
	/**
	 * Helper class as MouseListener to update status bar text
	 *
	 */
	private class StatusBarMouseoverListener	implements MouseListener
	{
		/**
		 * Both drag flags are set on every press and cleared on every release, so they always hold
		 * the same value.
		 */
		boolean		m_dragging = false;
		/**
		 * True while the mouse is inside one of the registered components.
		 */
		boolean		m_inside = false;
		
		boolean		m_dragging_statusbar_control = false;

		public void mouseClicked( MouseEvent e )
		{
		}

		public void mouseEntered( MouseEvent e )
		{
			m_inside =  true;
			// While a button is held, entering another component keeps the text of the control
			// being dragged.
			if( !m_dragging_statusbar_control )
				UpdateStatusBarForSource( e.getSource() );
		}
	
		public void mouseExited( MouseEvent e )
		{
			m_inside =  false;
			// Leaving during a drag keeps the text, so a value being dragged stays visible.
			if( !m_dragging && !m_dragging_statusbar_control )
				UpdateStatusBarForSource( null );
		}
	
		public void mousePressed( MouseEvent e )
		{
			m_dragging = true;
			m_dragging_statusbar_control = true;
		}
	
		public void mouseReleased( MouseEvent e )
		{
			m_dragging = false;
			m_dragging_statusbar_control = false;
			// Releasing outside the components clears the text that was kept during the drag.
			if( !m_inside )
				UpdateStatusBarForSource( null );
		}
	}

	/**
	 * Base set of images used by the base editor class
	 *
	 */
	public static class BaseImages
	{
		/**
		 * Static, so these fields are shared by all editors and filled by LoadEditorBaseImages.
		 */
		public static L6Image[]      m_black_32x32_knob = null;

		public static L6Image		 m_combo_closed = null;
		public static L6Image		 m_combo_pressed = null;
		public static L6Image		 m_combo_open = null;

		public static L6Image[]		 m_submit_button = null;
	}
}
