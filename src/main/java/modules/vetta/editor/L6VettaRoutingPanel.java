/*
 * Builds the routing view of the Vetta editor as a 734x450 panel of LEDs, toggles, labels and
 * draggable icons, each tied to an editor value through m_editor.AddControl. Four drag managers
 * own the draggable icons and their drop targets: stomps, post FX, wah and volume. On a drop, a
 * manager rearranges models in the current L6Patch, marks it dirty and writes the icon's new slot
 * through SetParam. Their Update methods read those position values back to place icons, pick
 * images and, for post FX, lay out the connecting wires. OnInit must run before any Update call,
 * because it loads the images and creates the managers those calls use.
 */
package modules.vetta.editor;

import cmn.l6java.L6SP.L6Assets;
import cmn.l6java.core.L6ProgressSignal;
import cmn.l6java.gui.L6GUIUtils;
import cmn.l6java.gui.L6Image;
import cmn.l6java.gui.L6Panel;
import cmn.l6java.gui.components.L6ActionButton;
import cmn.l6java.gui.components.L6ImageLabel;
import cmn.l6java.gui.dnd.L6DataFlavors;
import cmn.l6java.gui.dnd.L6DnDUtils;
import cmn.l6java.gui.dnd.L6Transferables;
import cmn.l6java.gui.editorcontrols.L6ComboBox;
import cmn.l6java.gui.editorcontrols.L6LED;
import cmn.l6java.gui.editorcontrols.L6ParamLabel;
import cmn.l6java.gui.editorcontrols.L6ToggleButton;
import cmn.l6java.patch.L6AssociationFormat;
import cmn.l6java.patch.L6Model;
import cmn.l6java.patch.L6Patch;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.List;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JList;

import quasania.editor.L6EditorControlFactory;
import quasania.tonetranslation.L6TonePatcher;

/**
 * Routing page of L6VettaEditor; it also serves as the ActionListener for its three panel-switch
 * buttons.
 */
public class L6VettaRoutingPanel extends L6VettaEditor.VettaPanel implements ActionListener
{	
	public L6VettaRoutingPanel(L6VettaEditor pEditor)
	{
		super(pEditor);
	}

	/*** GUI ***/
	
	@Override
	public boolean OnInit(L6EditorControlFactory pControlFactory, L6ProgressSignal signal) 
	{
		// Builds every child control once. The image loads come first because CreateSmallToggle,
		// StompIcon, PostFXIcon and the managers all read m_routing_images. Always returns true.
		setOpaque(false); 
		SetSize(734,450);
 		// GetStompIconImage picks its frames out of this array; the other two-frame arrays are
 		// indexed as enabled ? 1 : 0.
 		m_routing_images.stomp_array = m_images.LoadImgArray("routing/stomp_grid.png",5,6);
		m_routing_images.stomp_pedal_down = m_images.LoadImg("routing/stomp_pedal_down.png");
		m_routing_images.sm_enable = m_images.LoadImgArray("routing/small_enable.png",1,2);
		m_routing_images.mod_icon = m_images.LoadImgArray("routing/button-mod.png",1,2);
		m_routing_images.pitch_icon = m_images.LoadImgArray("routing/button-pitch.png",1,2);
		m_routing_images.delay_icon = m_images.LoadImgArray("routing/button-delay.png",1,2);
		m_routing_images.verb_icon = m_images.LoadImgArray("routing/button-reverb.png",1,2);
		m_routing_images.loop_icon = m_images.LoadImgArray("routing/button-loop.png",1,2);
		m_routing_images.postfx_in = m_images.LoadImg("routing/input.png");
		m_routing_images.postfx_out = m_images.LoadImg("routing/output.png");
		m_routing_images.postfx_wire_in_par = m_images.LoadImg("routing/postfx_wire_in_par.png");
		m_routing_images.postfx_wire_in_chain  = m_images.LoadImg("routing/postfx_wire_in_chain.png");
		m_routing_images.postfx_wire_in_serchain = m_images.LoadImg("routing/postfx_wire_in_serchain.png");
		m_routing_images.postfx_wire_out_main = m_images.LoadImg("routing/postfx_wire_out_main.png");
		m_routing_images.postfx_wire_out_wide = m_images.LoadImg("routing/postfx_wire_out_wide.png");
		m_routing_images.postfx_wire_out_wide_ser = m_images.LoadImg("routing/postfx_wire_out_wide_ser.png");
		// Outer index is icon size (0 small, 1 large) and inner index is the frame;
		// WahVolIcon.UpdateImage indexes these as [minfix][expsmall].
		m_routing_images.vol_pedal = new L6Image [][]{m_images.LoadImgArray("routing/vol_pedal_icon_small.png",1,2),m_images.LoadImgArray("routing/vol_pedal_icon_large.png",1,2)};
		m_routing_images.wah_pedal = new L6Image [][]{m_images.LoadImgArray("routing/wah_pedal_icon_small.png",1,2),m_images.LoadImgArray("routing/wah_pedal_icon_large.png",1,2)};
		
		L6Image[] images;
		L6ImageLabel wire_in = null;
		L6ImageLabel wire_out = null;
		L6ParamLabel plabel = null;
		L6LED led = null;
		L6ToggleButton button = null;
		JLabel label = null;
		
		// Pattern repeated for each block: an image pair, registration with AddControl, a
		// double-click panel number and a hover text.
		led = new L6LED(m_images.LoadImgArray("routing/variax.png",1,2),0);
		Add(led,26,16);
		m_editor.AddDoubleClickPanelListener(led,11);
		m_editor.AddControl(11,led);
		m_editor.AddMouseoverDescription((Component)led,"Variax");		

		led = new L6LED(m_images.LoadImgArray("routing/gate.png",1,2),0);
		m_editor.AddDoubleClickPanelListener(led,7);
 		Add(led,87,71);
  		// The gate LED and its small toggle are registered under the same id, so both follow the
  		// same value.
  		m_editor.AddControl(720896,led);
 		button = CreateSmallToggle(720896);
		Add(button,94,103);
  		m_editor.AddMouseoverDescription((Component)led,"Noise Gate");
		
 		// A transparent JLabel with explicit 194x41 bounds is the double-click and hover area for
 		// the double tracker, next to its toggle and indicator LED.
 		label = new JLabel();
 		label.setOpaque(false);
 		Add(label,169,17,194,41);
 		m_editor.AddDoubleClickPanelListener(label,8);
 		m_editor.AddMouseoverDescription(label,"Double Tracker");
 		button = CreateSmallToggle(1376256); 		
 		Add(button,261,13);
 		led = new L6LED(null,m_images.LoadImg("routing/doubltracker-indicator.png"),0);
		m_editor.AddDoubleClickPanelListener(led,8);
 		Add(led,289,12);
		m_editor.AddControl(1376256,led);
		m_editor.AddMouseoverDescription((Component)led,"Double Tracker");
 
		images = m_images.LoadImgArray("routing/amp.png",1,2);
		
		// Four listeners shared between each amp's LED and its name labels. The first argument
		// picks amp 0 or 1 and the second whether the cab popup is wanted; they react only to
		// popup triggers.
		AmpModelPopupListener amp1_modelbyclick_listener =  new AmpModelPopupListener(0,false);
		AmpModelPopupListener amp2_modelbyclick_listener =  new AmpModelPopupListener(1,false);
		AmpModelPopupListener amp1_cabbyclick_listener =  new AmpModelPopupListener(0,true);
		AmpModelPopupListener amp2_cabbyclick_listener =  new AmpModelPopupListener(1,true);
		
 		led = new L6LED(images,0);
 		led.addMouseListener(amp1_modelbyclick_listener);
 		Add(led,35,147);
 		m_editor.AddControl(65536,led);
 		m_editor.AddDoubleClickPanelListener(led,1);
 		m_editor.AddMouseoverDescription((Component)led,"Amp 1");
  		button = CreateSmallToggle(65536);
		Add(button,39,150);    
		
		// led is reused here, so from this point it is the amp 2 LED, which is the component the
		// drop target below is attached to.
		led = new L6LED(images,0);
		led.addMouseListener(amp2_modelbyclick_listener);
 		Add(led,35,218); 
 		m_editor.AddControl(131072,led);		
 		m_editor.AddDoubleClickPanelListener(led,1);
 		m_editor.AddMouseoverDescription((Component)led,"Amp 2");
 		button = CreateSmallToggle(131072);
 		Add(button,39,221);
 		
 		// Dropping onto the amp 2 LED loads amp 2 from the first File of a file list or from the
 		// first L6Patch of an object list. Any other payload, an empty list or a first element of
 		// another type returns false.
 		L6DnDUtils.GenericDropTarget g_drop_target = 
 			L6DnDUtils.AddGenericDropTarget(led, led, 
 					new L6DnDUtils.GenericDropHandler(){
						@Override
						public boolean OnObjectDropped(Object companion,
								DropTargetDropEvent pDropEvent, Object data) {
		 					
		 					if (data instanceof List)
		 					{	
		 						List list = (List)data;
		 						
		 						if (list.size() > 0)
		 						{
		 							Object element = list.get(0);		 
		 							
		 							if (element instanceof File)
		 							{
		 								return m_editor.LoadAmp2((File)element);
		 							}			
		 						}
		 					}
		 					else if (data instanceof L6Transferables.TransferableObjectList.TransferableObjectListData)
		 					{
		 						Object[] objects = ((L6Transferables.TransferableObjectList.TransferableObjectListData)data).GetObjects();
		 						
		 						if ((data != null)&&(objects.length > 0)&&(objects[0] instanceof L6Patch))		 					
		 							return m_editor.LoadAmp2((L6Patch)objects[0]); 						 						
		 					}
		 					
							return false;
						}    		
 					}); 

 		// Both flavors are registered so that each payload shape handled in OnObjectDropped can
 		// reach it.
 		g_drop_target.AddFlavor(L6DataFlavors.OBJECTLIST);
 		g_drop_target.AddFlavor(DataFlavor.javaFileListFlavor);

 		// Four non-editable name labels, two per amp. The upper label of each pair opens the model
 		// popup and the lower one the cab popup, through the listeners created above.
 		plabel = new L6ParamLabel();
 		plabel.SetEditable(false);
 		plabel.setFont(m_small_routing_font);
 		plabel.SetTextAlign(0);
 		plabel.addMouseListener(amp1_modelbyclick_listener);
  		m_editor.AddMouseoverDescription(plabel);
		Add(plabel,35,190,141,14);
 		m_editor.AddControl(65537,plabel);
  		
  		plabel = new L6ParamLabel();
 		plabel.SetEditable(false);
 		plabel.setFont(m_small_routing_font);
 		plabel.SetTextAlign(0);
 		plabel.addMouseListener(amp1_cabbyclick_listener);
 		m_editor.AddMouseoverDescription(plabel);
		Add(plabel,35,202,141,14);
		m_editor.AddControl(196608,plabel);	
		
		plabel = new L6ParamLabel();
		plabel.SetEditable(false);
		plabel.setFont(m_small_routing_font);
		plabel.SetTextAlign(0);
		plabel.addMouseListener(amp2_modelbyclick_listener);
		m_editor.AddMouseoverDescription(plabel);
		Add(plabel,35,261,141,14);
		m_editor.AddControl(131073,plabel);		

		plabel = new L6ParamLabel();
		plabel.SetEditable(false);
		plabel.setFont(m_small_routing_font);
		plabel.SetTextAlign(0);
		plabel.addMouseListener(amp2_cabbyclick_listener);
		Add(plabel,35,273,141,14);
		m_editor.AddControl(262144,plabel);		

		// The three stomp icons start in a row at x 200, 300 and 400 only as placeholders;
		// StompIconManager.UpdatePositions later centres each one on the target whose id matches
		// its position value.
		m_stomp_icon_manager = new StompIconManager(this);
 		StompIcon panel = null;
		int b = 200;
		
		for (int a=0;a<3;a++)
		{
			panel = new StompIcon(a);			 			
			m_stomp_icon_manager.AddPanel(panel);
			Add(panel,b,0);	
			b+=100;
			m_editor.AddMouseoverDescription(panel,"Stomp " + (a+1));
		}
  	 			
		// Nine stomp slots: a row of three at y 77, one at y 109 and one at y 36. Dropping onto
		// the y 109 row passes false to FixVettaStompSlotOverlap in OnPanelDroppedOnTarget.
		m_stomp_icon_manager.AddTarget(new L6DraggablePanel.DropTarget(16908291,218,77,55,60));
		m_stomp_icon_manager.AddTarget(new L6DraggablePanel.DropTarget(16908292,278,77,55,60));
		m_stomp_icon_manager.AddTarget(new L6DraggablePanel.DropTarget(16908293,338,77,55,60));
		
 		m_stomp_icon_manager.AddTarget(new L6DraggablePanel.DropTarget(16908294,421,109,55,60));
 		m_stomp_icon_manager.AddTarget(new L6DraggablePanel.DropTarget(16908295,481,109,55,60));
 		m_stomp_icon_manager.AddTarget(new L6DraggablePanel.DropTarget(16908296,541,109,55,60));	
 		
 		m_stomp_icon_manager.AddTarget(new L6DraggablePanel.DropTarget(16908297,421,36,55,60));
 		m_stomp_icon_manager.AddTarget(new L6DraggablePanel.DropTarget(16908298,481,36,55,60));
 		m_stomp_icon_manager.AddTarget(new L6DraggablePanel.DropTarget(16908299,541,36,55,60));
 		
  		led = new L6LED(m_images.LoadImgArray("routing/tremolo.png",1,2),0);
 		Add(led,206,185); 
  		m_editor.AddControl(590080,led);
 		m_editor.AddMouseoverDescription((Component)led,"Tremolo");
 		m_editor.AddDoubleClickPanelListener(led,4);
 	    button = CreateSmallToggle(590080);
 		Add(button,269,216);

 		led = new L6LED(m_images.LoadImgArray("routing/compressor.png",1,2),0);
		Add(led,306,185); 
 		m_editor.AddControl(786688,led);
		m_editor.AddMouseoverDescription((Component)led,"Compressor");
		m_editor.AddDoubleClickPanelListener(led,5);
	    button = CreateSmallToggle(786688);
		Add(button,369,216);

		led = new L6LED(m_images.LoadImgArray("routing/eq.png",1,2),0);
 		Add(led,406,185); 
  		m_editor.AddControl(917760,led);
 		m_editor.AddMouseoverDescription((Component)led,"EQ");
 		m_editor.AddDoubleClickPanelListener(led,6);
	    button = CreateSmallToggle(917760);
		Add(button,469,216);
 		 		
 		// One input and one output wire label per post FX slot. They are indexed by slot target
 		// index in PostFXIconManager.UpdatePositions and stay at 0,0 until then.
 		m_postfx_wire_in = new L6ImageLabel[5];
 		m_postfx_wire_out = new L6ImageLabel[5];

 		for (int a=0;a<5;a++)
 		{
 			wire_in = new L6ImageLabel();
 			m_postfx_wire_in[a] = wire_in;
 			wire_out = new L6ImageLabel();
 			m_postfx_wire_out[a] = wire_out;
 			
 			Add(wire_in,0,0);
 			Add(wire_out,0,0);
 		}
  				
 		m_postfx_icon_manager = new PostFXIconManager(this);

 		// The first argument is the model value id, or -1 where the icon gets no model label. The
 		// second is the enable id, which also becomes the icon's id and selects its position, mode
 		// and bus ids.
 		PostFXIcon icon_1 = new PostFXIcon(1114112,1114113);
 		PostFXIcon icon_2 = new PostFXIcon(-1,1179648);
 		PostFXIcon icon_3 = new PostFXIcon(1245184,1245185);
 		PostFXIcon icon_4 = new PostFXIcon(1310720,1310721);
 		PostFXIcon icon_5 = new PostFXIcon(-1,1048576);
		
 		m_postfx_icon_manager.AddPanel(icon_1);
 		m_postfx_icon_manager.AddPanel(icon_2);
 		m_postfx_icon_manager.AddPanel(icon_3);
 		m_postfx_icon_manager.AddPanel(icon_4);
 		m_postfx_icon_manager.AddPanel(icon_5);

 		// The five slot targets are added first, so they hold target indices 0 to 4, the indices
 		// the wire arrays and m_panel_in_slot rely on. The six gap targets that follow get ids -1
 		// to -6 at x 50, 150, up to 550, between and around the slots.
 		m_postfx_icon_manager.AddTarget(new L6DraggablePanel.DropTarget(17104899,100,353,58,40));
 		m_postfx_icon_manager.AddTarget(new L6DraggablePanel.DropTarget(17104900,200,353,58,40));
 		m_postfx_icon_manager.AddTarget(new L6DraggablePanel.DropTarget(17104901,300,353,58,40));
 		m_postfx_icon_manager.AddTarget(new L6DraggablePanel.DropTarget(17104902,400,353,58,40));
 		m_postfx_icon_manager.AddTarget(new L6DraggablePanel.DropTarget(17104903,500,353,58,40));

 		// insertion points before, between and after the post FX slots
 		for (int a=1;a<=6;a++)
 			m_postfx_icon_manager.AddTarget(new L6DraggablePanel.DropTarget(-a,50+((a-1)*100),333,58,65,false));
  		
 	 	// Only the three icons with a model label get a model popup; types 1 to 3 are passed to
 	 	// the post FX panel's ShowModelPopup.
 	 	icon_1.addMouseListener(new PostFXModelPopupListener(1));
 		icon_3.addMouseListener(new PostFXModelPopupListener(2));
 		icon_4.addMouseListener(new PostFXModelPopupListener(3));
 	 	 		
 		Add(icon_1,100,345);
 		Add(icon_2,200,345);
 		Add(icon_3,300,345);
 		Add(icon_4,400,345);
 		Add(icon_5,500,345);

 		m_editor.AddMouseoverDescription(icon_1,"Modulation");
 		m_editor.AddMouseoverDescription(icon_2,"Pitch Shift");
 		m_editor.AddMouseoverDescription(icon_3,"Delay");
 		m_editor.AddMouseoverDescription(icon_4,"Reverb");
 		m_editor.AddMouseoverDescription(icon_5,"FX Loop");
 		
 		// Wah and volume each have a single icon and their own manager; the boolean picks which
 		// position value the manager reads and writes.
 		m_wah_icon_manager = new WahVolIconManager(this,true);
 		WahVolIcon wah_icon = new WahVolIcon(true);
 		m_wah_icon_manager.AddPanel(wah_icon);
 		Add(wah_icon,0,0);
 		m_wah_icon_manager.AddTarget(new L6DraggablePanel.DropTarget(16908290,137,75,27,57));
 		m_wah_icon_manager.AddTarget(new L6DraggablePanel.DropTarget(16908300,609,43,40,100));
 		m_editor.AddMouseoverDescription(wah_icon,"Wah Pedal");
 		
 		m_vol_icon_manager = new WahVolIconManager(this,false);
 		WahVolIcon vol_icon = new WahVolIcon(false); 
 		m_vol_icon_manager.AddPanel(vol_icon);
 		Add(vol_icon,0,0);
 		m_vol_icon_manager.AddTarget(new L6DraggablePanel.DropTarget(16908289,176,75,27,57));
 		m_vol_icon_manager.AddTarget(new L6DraggablePanel.DropTarget(16908301,656,43,40,100));
 		// The volume pedal has four possible places and the wah two. The target id is what gets
 		// written to the position value on a drop.
 		m_vol_icon_manager.AddTarget(new L6DraggablePanel.DropTarget(17104897,625,191,43,46));
 		m_vol_icon_manager.AddTarget(new L6DraggablePanel.DropTarget(17104907,583,289,40,100));
 		m_editor.AddMouseoverDescription(vol_icon,"Volume Pedal");
  		
 		// Each action button carries one of the k constants as its command, and actionPerformed
 		// maps that command to a panel number.
 		L6ActionButton button2 = new L6ActionButton(m_images.LoadImgArray("routing/button-globalparam.png",1,2),0,this,kGLOBALS);
 		Add(button2,308,405);
 		m_editor.AddMouseoverDescription(button2,"Show Global Parameters");
 	  
		button2 = new L6ActionButton(m_images.LoadImgArray("routing/button_enablebar.png",1,2),0,this,kENABLEBAR);
 		Add(button2,178,405);
 		m_editor.AddMouseoverDescription(button2,"Show Enable Bar");
 		
 		button2 = new L6ActionButton(m_images.LoadImgArray("routing/button_auxprogchng.png",1,2),0,this,kAUXPC);
		Add(button2,438,405);
		m_editor.AddMouseoverDescription(button2,"Show Aux Program Change Panel");

 		// The tempo label is kept in a field so SetTempoVisible can show or hide it; auto-hide is
 		// turned off on its core.
 		m_tempo = new L6ParamLabel();	
 		m_tempo.GetCore().SetAutoHide(false);
 		m_editor.AddControl(1441793,m_tempo);
 		// Position is derived from the current panel size: a 100x15 box placed 10 pixels in from
 		// the right and bottom edges.
 		Add(m_tempo,this.getWidth() - 100 - 10,this.getHeight() - 15 - 10,100,15);	
 		m_editor.AddMouseoverDescription(m_tempo);

 		// Order matters here. OutModeListRenderer uses the combo value as an index into this
 		// array, so value 0 shows the first image, 1 the second and 2 the third.
 		images = new L6Image[]{
 				m_images.LoadImg("routing/output-xlrandspeaker.png"),	
 				m_images.LoadImg("routing/output-speaker.png"),	
 				m_images.LoadImg("routing/output-xlr.png")
 		};
 		
 		// The output mode combo hides its arrow and uses the custom renderer, so the closed box
 		// shows only the mode image.
 		L6ComboBox mode_sbox = pControlFactory.CreateCombo(1441792,this,658,295,53,91);
 		mode_sbox.SetComboArrowShown(false);
 		mode_sbox.SetRenderer(new OutModeListRenderer(images),true,false);
 		m_editor.AddMouseoverDescription(mode_sbox);
 	    
  	    return true;
	}
	
	/**
	 * Switches to another editor panel according to the pressed button's command; any other
	 * command is ignored.
	 */
	public void actionPerformed(ActionEvent arg0) 
	{
		String command = arg0.getActionCommand();

		// The command is compared by reference, so it matches when the event carries the same
		// String constant that was handed to the button.
		if (command == kGLOBALS)
		{
			m_editor.ShowPanel(10);
		}
		else if (command == kENABLEBAR)
		{
			m_editor.ShowPanel(12);
		}
		else if (command == kAUXPC)
		{
			m_editor.ShowPanel(13);
		}
	}
	
	/**
	 * Renders output mode choices: text in the open list and an image in the closed combo box.
	 */
	private class OutModeListRenderer 
		 extends JLabel
		 implements L6ComboBox.ComboBoxListRenderer
	{
		private L6Image[] m_images = null;
		private L6Image m_cur_img = null;
		
		public OutModeListRenderer(L6Image[] pImgs)
		{
			m_images = pImgs;
			setBackground(new Color(255,255,255));
		}

		@Override
		public Component GetComboBoxListRendererComponent(JList list, L6AssociationFormat.ObjectValuePair o, int index,boolean isSelected) 
		{
			return Render(o,isSelected,true);
		}

		@Override
		public Component GetComboBoxSelectionRendererComponent(L6AssociationFormat.ObjectValuePair o) 
		{
			return Render(o,false,false);
		}
		
		/**
		 * The same JLabel is returned for every entry, so each branch resets opacity, text and
		 * icon. In the list, the entry's object text is shown. For the selection, the int value
		 * chooses an image, and null, missing or out-of-range values give no icon. For example,
		 * value 1 shows the second image.
		 */
		private Component Render(L6AssociationFormat.ObjectValuePair o,boolean isSelected,boolean in_list)
		{
			if (in_list)
			{
				setOpaque(false);
				SetIcon(null);
				setText(o.object.toString());
			}
			else
			{
     			setOpaque(in_list&&isSelected);
     			setText(null);
   				if ((o != null)&&(o.value != null)&&(m_images != null))
   				{
   					int a = o.value.GetAsInt();
   					if ((a >= 0)&&(a < m_images.length))
   						SetIcon(m_images[a]);
   					else
   						SetIcon(null);
   				}
   				else
   					SetIcon(null);
			}
			
			return this;
		}
		
		/**
		 * Keeps m_cur_img in step with the label's icon so that paint can draw the image itself.
		 */
		private void SetIcon(L6Image i)
		{
			setIcon(i);
			m_cur_img = i;
		}

	   	/**
	   	 * With an image set, paint draws it centred horizontally and resting on the bottom edge
	   	 * instead of using JLabel painting. For example, a 53-wide label and a 40-wide image give
	   	 * x = (53-40)/2 = 6. Without an image it falls back to super.paint for the text.
	   	 */
	   	public void paint(Graphics g)
	   	{	
            if (isOpaque()) 
            {
                g.setColor(getBackground());
                g.drawRect(0, 0, getWidth()-1, getHeight()-1);	                
            }
            
            if (m_cur_img != null)
            	m_cur_img.paintIcon(this, g, (getWidth() - m_cur_img.Width())/2, getHeight() - m_cur_img.Height());
            else
            	super.paint(g);
            
	   }
	}	
	
	/*** ICON DRAG / DROP ***/
	
  	private class Images
  	{
		L6Image[] stomp_array = null;
		L6Image stomp_pedal_down = null;
		L6Image[] sm_enable = null;
		L6Image postfx_in = null;
		L6Image postfx_out = null;
		L6Image[] mod_icon = null;
		L6Image[] pitch_icon = null;
		L6Image[] delay_icon = null;
		L6Image[] verb_icon = null;
		L6Image[] loop_icon = null;
		L6Image postfx_wire_in_par = null;
		L6Image postfx_wire_in_chain = null;
		L6Image postfx_wire_in_serchain = null;
		L6Image postfx_wire_out_main = null;
		L6Image postfx_wire_out_wide = null;
		L6Image postfx_wire_out_wide_ser = null;
		L6Image[][] wah_pedal = null;
		L6Image[][] vol_pedal = null;
  	}
  	   	
  	/**
  	 * Draggable stomp icon with a pedal toggle and a model name label. Its id is the ordinal
  	 * passed in, and that ordinal chooses the value ids it reads.
  	 */
  	class StompIcon
  		extends L6DraggablePanel
	{
 	    private int m_ord = 0;
 	    private int m_model_param_ID = 0;
 	    private int m_enable_param_ID = 0;
 	    private Point m_begin_loc = null;
 	    private L6Image m_img = null;
 	    
	   	public StompIcon(int ord)
	   	{
	   		super();
	   		id = ord;
	   		
	   		// Ordinals 1 and 2 have their own id pairs; 0 and any other value fall to the default
	   		// pair.
	   		switch(id)
	   		{
	   			case 1:
	   			{
	   				this.m_model_param_ID = 458755;
	   				m_enable_param_ID = 458752;
	   				break;
	   			}
	   			case 2:
	   			{
	   				this.m_model_param_ID = 524291;
	   				m_enable_param_ID = 524288;
	   				break;
	   			}
	   			default:
	   			{
	   				this.m_model_param_ID = 393219;
	   				m_enable_param_ID = 393216;
	   				break;
	   			}
	   		}   		
   		
	   		
			SetAbsoluteLayout();
			setOpaque(false);
			setBackground(Color.green);
			
			SetSize(64,96);

			// The pedal toggle's image array has an image only at index 1. The toggle is instant
			// and registered under the stomp's enable id.
			L6Image[] pedal_button_images = new L6Image[]
			                {
								null,
								m_routing_images.stomp_pedal_down,
								null,
			                };
			
			L6ToggleButton pedal_button = new L6ToggleButton(pedal_button_images,1);
			pedal_button.SetInstant(true);
			Add(pedal_button,11,49,55,55);
			
			m_editor.AddControl(m_enable_param_ID,pedal_button);
					
			L6ParamLabel l = new L6ParamLabel(); 
			l.SetAntiAliased(true);
			l.SetGhost(true);
			l.SetMultiLine(true);
			l.SetEditable(false);
			l.setFont(new Font("Verdana",Font.PLAIN,9));
			m_editor.AddControl(m_model_param_ID,l);
			Add(l,10,8,43,30); 

		}

	   	/**
	   	 * Brings the icon above its siblings before the base class starts the drag, so it stays
	   	 * visible over other icons while it moves.
	   	 */
	   	public void OnStartDrag() 
		{
			L6Panel.ToFront(this); 
			super.OnStartDrag();			
		}

		public void OnDoubleClick() 
		{
			m_editor.ShowPanel(2); 
		}
		
		/**
		 * Chooses the grid frame from the ordinal, the current model and the enable state, then
		 * repaints; called through StompIconManager.UpdateIcons.
		 */
		public void UpdateImage()
		{
			m_img = GetStompIconImage(id,m_editor.GetIntParam(m_model_param_ID),m_editor.GetBooleanParam(m_enable_param_ID));
			repaint();
		}
		
		/**
		 * super.paintComponent is not called, so only the chosen frame is drawn at the origin,
		 * behind the children.
		 */
		public void paintComponent(Graphics g)
	   	{
			if (m_img != null)
				m_img.paintIcon(this,g,0,0);
	   	}
	   	
		/**
		 * Only the left mouse button starts a drag.
		 */
		protected boolean CheckDragBegin(MouseEvent e)
		{
			return (e.getButton() == MouseEvent.BUTTON1);
		}
		
	   	/**
	   	 * Popup triggers open the stomp model popup and are not passed to super, so the drag
	   	 * handling never sees them.
	   	 */
	   	protected void processMouseEvent(MouseEvent e)  
	   	{
	   		if (e.isPopupTrigger())
			{
				m_editor.m_stomp_panel.ShowModelPopup(id,this,e.getX(),e.getY());
			}
			else
				super.processMouseEvent(e);			
	   	}
	}
  	
 	/**
 	 * The manager acts as its own drop handler, which the constructor sets through m_handler.
 	 */
 	class StompIconManager 
 		extends L6DraggablePanel.Manager
		implements L6DraggablePanel.Manager.Handler
	{	 		

  		public StompIconManager(Container cont)
 		{
 			super(null,cont);
 			m_handler = this;
 		}
 		
 		/**
 		 * With no target, or a drop back onto the icon's current slot, the icon snaps back to
 		 * where the drag began. Otherwise the models of the two slots swap in the patch, overlaps
 		 * are adjusted, the slots refresh, the patch is marked dirty and the new slot id is
 		 * written to the icon's position value.
 		 */
 		public void OnPanelDroppedOnTarget(
 							L6DraggablePanel.Manager manager,
							L6DraggablePanel panel,
							L6DraggablePanel.DropTarget target)
	 	{
	 		
	 			if (target == null)
	 			{
	 				panel.setLocation(panel.GetDragOrigin());
	 			}
	 			else
	 			{
	 				int pID;

	 				// Maps the ordinal to its position value id, the same mapping used in
	 				// UpdatePositions; 0 and unknown ordinals use the default.
	 				switch (panel.id)
	 				{
			   			case 1:
			   			{
			   				pID = 458753;
			   				break;
			   			}
			   			case 2:
			   			{
			   				pID = 524289;
			   				break;
			   			}
			   			default:
			   			{
			   				pID = 393217;
			   				break;
			   			}	 					
	 				}	
	 				
	 				int targetID = target.id;		 				
	 				int panelID;
	 				boolean needoverlaps = true; 	 				
		 			boolean needordinalswap = false;
	 				L6Model model1 = null;
	 				L6Model model2 = null;
	 				
	 				panelID = m_editor.GetParam(pID);
	 				L6Patch patch = m_editor.GetCurrentPatch();
					
					// panelID is the slot the icon occupies according to the editor's stored
					// value, not the panel's own id.
					if (targetID != panelID)
					{
						model1 = patch.GetModel(panelID);
						model2 = patch.GetModel(targetID);
						
						if ( (needordinalswap)&&
							 (model1 != null)&&
							 (model2 != null)&&				 					
							 (model1 != model2) )
						{
							int ord = model1.GetOrdinal();	
							model1.SetOrdinal(model2.GetOrdinal());
							model2.SetOrdinal(ord);
						}
						else
							needordinalswap = false;
						
						patch.SwapModels(panelID,targetID);
						
						// Targets 16908294 to 16908296, the row at y 109, pass false to
						// FixVettaStompSlotOverlap; every other slot passes true.
						if ( (targetID == 16908294)||
							 (targetID == 16908295)||
							 (targetID == 16908296) )
						{
							needoverlaps = false;
						}						

						L6TonePatcher.FixVettaStompSlotOverlap(patch,needoverlaps);
						m_editor.UpdateStompSlots(); 
						
	 					m_editor.SetDirtyStatus();
	 					
	 					if (needordinalswap)
	 						m_editor.SendEditBuffer(false);
	 					else
	 						m_editor.SetParam(pID,targetID,true);
 					}
		 			else
		 			{		 				
		 				panel.setLocation(panel.GetDragOrigin());	
		 			}
	 			}
	 	}
 		
 		/**
 		 * Positions first, then images.
 		 */
 		public void Update()
 		{
 			UpdatePositions();
 			UpdateIcons();
 		}
 		
 		/**
 		 * Centres each icon on the target whose id equals its position value; if no target
 		 * matches, the icon stays where it is. For example, a target at x 218 with width 55 and an
 		 * icon of width 64 give x = 218 + (55-64)/2 = 218 - 4 = 214, since integer division
 		 * truncates toward zero.
 		 */
 		public void UpdatePositions()
 		{
	 		int num = GetNumPanels();
	 		int num_targets = GetNumTargets();
	 		int panelID;
	 		int pID;

	 		for (int a=0;a<num;a++)
	 		{
	 			L6DraggablePanel panel = GetPanel(a); 			
	 			
	 			switch (panel.id)
	 			{
		   			case 1:
		   			{
		   				pID = 458753;
		   				break;
		   			}
		   			case 2:
		   			{
		   				pID = 524289;
		   				break;
		   			}
		   			default:
		   			{
		   				pID = 393217;
		   				break;
		   			}	 		
	 			}	
	 			
	 			panelID = m_editor.GetParam(pID);

		 		for (int b=0;b<num_targets;b++)
	 			{
		 			L6DraggablePanel.DropTarget target = GetTarget(b); 
		 			
		 			if (target.id == panelID)
		 			{
		 		 		int x = target.getX();
		 		 		int y = target.getY();

		 		 		x += ((target.getWidth() - panel.getWidth())/2);
		 		 		y += ((target.getHeight() - panel.getHeight())/2);
		 		 		
		 				panel.setLocation(x,y);
		 				break;
		 			}	 			
	 			}
		 	}

  		}
 		
 		/**
 		 * Refreshes every stomp icon's image from the current values.
 		 */
 		public void UpdateIcons()
 		{
 			int num = GetNumPanels();
 			GetNumTargets();
 			StompIcon panel = null;
 			
 	 		for (int a=0;a<num;a++)
 	 		{
 	 			panel = (StompIcon)GetPanel(a); 
 	 			panel.UpdateImage();
 	 		}	 			
 		}
 	 	
 	}
  	   	
 	/**
 	 * Draggable post FX icon with clickable input and output markers, an enable toggle and,
 	 * optionally, a model label. Its id is its enable value id.
 	 */
 	class PostFXIcon
 	 	extends L6DraggablePanel
 	 {
 	 	private int m_model_param_ID = 0;
 	 	private int m_enable_param_ID = 0;
 	 	private Point m_begin_loc = null;
 	 	private L6ImageLabel m_in_mode = null;
 	 	private L6ImageLabel m_out_mode = null;		
 	 	private L6Image m_img = null;
 	 	int posID;
 	 	int rmodeID;
 	 	int busID;
 	 	int current_target_index = 0;

 	   	public PostFXIcon(int model_param_id_initial,int enable_param_id)
 	   	{
 	   		super();
 	   		id = enable_param_id;
 	   		m_model_param_ID = model_param_id_initial;
 	   		m_enable_param_ID = enable_param_id;
 	   		int height,width;
 	   		
 	   		// The default case covers the modulation icon's enable id 1114113, since it has no
 	   		// case of its own, and any other id.
 	   		switch(id)
 	   		{
 	   			default:
 	   			{
 	   				posID = 1114116;
 	   				rmodeID = 1114114;
 	   				busID = 1114115;
 	   				break;
 	   			}
 	   			
 	   			case 1245185:
 	   			{
 	   				posID = 1245188;
 	   				rmodeID = 1245186;
 	   				busID = 1245187;
 	   				break;		 	   				
 	   			}
 	   			
 	   			case 1310721:
 	   			{
 	   				posID = 1310724;
 	   				rmodeID = 1310722;
 	   				busID = 1310723;
 	   				break;		 	   				
 	   			}
 	   			
 	   			case 1179648:
 	   			{
 	   				posID = 1179651;
 	   				rmodeID = 1179649;
 	   				busID = 1179650;
 	   				break;		 	   				
 	   			}
 	   			
 	   			case 1048576:
 	   			{
 	   				posID = 1048579;
 	   				rmodeID = 1048577;
 	   				busID = 1048578;
 	   				break;		 	   				
 	   			}
 	   		}

 	   
	   		SetAbsoluteLayout();
	   		setOpaque(false);
	   		width = 90;
	   		height = 62;

	   		SetSize(width,height);

	   		// The two markers sit at the left and right edges of the 90x62 icon. This panel is
	   		// their mouse listener, so mousePressed can react to clicks on them.
	   		m_in_mode = new L6ImageLabel(m_routing_images.postfx_in);
	   		m_out_mode = new L6ImageLabel(m_routing_images.postfx_out);
			
	   		Add(m_in_mode,0,0);			
			Add(m_out_mode,73,0);

			m_in_mode.addMouseListener(this);
			m_out_mode.addMouseListener(this);
			
			m_editor.AddMouseoverDescription(m_in_mode,rmodeID);
			m_editor.AddMouseoverDescription(m_out_mode,busID);
			
	 	  	Add(CreateSmallToggle(m_enable_param_ID),31,34);
			
	 	  	if (m_model_param_ID != -1)
	 	  	{
 	 	  		L6ParamLabel l = new L6ParamLabel(); 
 	 	  		l.SetAntiAliased(true);
 	 	  		l.SetGhost(true);
 	 	  		l.SetMultiLine(true);
 	 	  		l.SetEditable(false);
 	 	  		l.setFont(new Font("Verdana",Font.PLAIN,10));
 	 	  		m_editor.AddControl(m_model_param_ID,l);
 	 	  		// The model label spans the bottom 15 pixels and reaches 2 pixels past the left
 	 	  		// edge.
 	 	  		Add(l,-2,height - 15,width + 2,15); 
	 	  	}
		}

	
   		/**
   		 * A click on the input marker steps the mode down and wraps, 2 to 1 to 0 and then back to
   		 * 2, and any value outside 0..2 becomes 2. A click on the output marker toggles the bus
   		 * between 1 and 2, and any value outside 1..2 becomes 1. Both write the value, refresh the
   		 * status bar and redraw the wires. Other presses go to the base drag handling.
   		 */
   		public void mousePressed(MouseEvent e) 
   		{	      
   			Object o = e.getSource();
   			
   			if (o == m_in_mode)
       		{
 	 	  		int v = m_editor.GetParam(rmodeID);
 	 	  		v -= 1;
 				if ((v < 0)||(v > 2))
 					v = 2;
 	 	  		m_editor.SetParam(rmodeID,v,true);			
 	 	  		m_editor.MaybeUpdateStatusBar(rmodeID);
 	 	  		UpdatePostFXPositions();
       		}
   			else if (o == m_out_mode)
   	 		{
	 	  		int v = m_editor.GetParam(busID);
	 	  		v += 1;
				if ((v < 1)||(v > 2))
					v = 1;
	 	  		m_editor.SetParam(busID,v,true);			
	 	  		m_editor.MaybeUpdateStatusBar(busID);
	 	  		UpdatePostFXPositions();
   	 		}
	   		else
	   			super.mousePressed(e);
	   	}
	   	
	   	/**
	   	 * Same raise-to-front step as StompIcon.OnStartDrag.
	   	 */
	   	public void OnStartDrag() 
		{
			L6Panel.ToFront(this); 
			super.OnStartDrag();			
		}

		public void OnDoubleClick() 
		{
			m_editor.ShowPanel(3); 
		}
		
		/**
		 * The image depends only on the icon id and the enable state, not on the model.
		 */
		public void UpdateImage()
		{
			m_img = GetPostFXIconImage(id,m_editor.GetBooleanParam(m_enable_param_ID));
			repaint();
		}
		
		/**
		 * The image is drawn 15 pixels in, between the two markers.
		 */
		public void paintComponent(Graphics g)
	   	{
			if (m_img != null)
				m_img.paintIcon(this,g,15,0);
	   	}
	}
 	
  	class PostFXIconManager 
 	   	extends L6DraggablePanel.Manager
 		implements L6DraggablePanel.Manager.Handler
 	{
 		/**
 		 * Maps a slot target index (0-4) to the index of the panel occupying it. UpdatePositions
 		 * fills it and uses it to find the previous slot's icon.
 		 */
 		int m_panel_in_slot[] = new int[5];

 		public PostFXIconManager(Container cont)
 		{
 			super(null,cont);
 			m_handler = this;
 		}
 		
 		/**
 		 * A drop on a slot target swaps models, as the stomp manager does. A drop on a gap target
 		 * (negative id) unloads the model and rebuilds slots 17104899 to 17104903 in order, with
 		 * the model inserted at the gap. Either way the slots refresh, the patch is marked dirty
 		 * and the new slot id goes to the icon's position value.
 		 */
 		public void OnPanelDroppedOnTarget(
 							L6DraggablePanel.Manager manager,
 							L6DraggablePanel panel,
 							L6DraggablePanel.DropTarget target)
 		{
 			if (target == null)
 			{
 				panel.setLocation(panel.GetDragOrigin());
 			}
 			else
 			{
 				int pID;
 				
 				// Maps the enable id to its position value id, matching the constructor; the
 				// default covers the modulation icon.
 				switch(panel.id)
 				{
 				 	case 1179648:
 	 	   				pID = 1179651;
 	 	   				break;
 				 	
 				 	case 1245185:
 	 	   				pID = 1245188;
 	 	   				break;
 	 	   				
 	 	   			case 1310721:
 	 	   				pID = 1310724;
 	 	   				break;
 	 	   				
 	 	   			case 1048576:
 	 	   				pID = 1048579;
 	 	   				break;
 	 	   			
 				 	default:
 	 	   				pID = 1114116;
 	 	   				break;
 				}
 				
 				int panelID = m_editor.GetParam(pID);
				int targetID = target.id;
				L6Patch patch = m_editor.GetCurrentPatch();

				if (targetID != panelID)
				{
					if (targetID < 0)
					{
						// negative targets are gaps between the slots: repack the slots with the model inserted there
						L6Model model = patch.GetModel(panelID);
						
						if (model != null)
						{
							patch.UnloadModel(panelID);
							
							Vector<L6Model> vec = new Vector<L6Model>(5);
							L6Model m = null;		
							int index = -1;
											
							// index starts at -1 and drops by one after each check, so gap -n is
							// tested just before slot n and gap -6 after the last slot. For
							// example, targetID -3 gives slot 1, slot 2, the moved model, then
							// slot 3 onward, with empty slots skipped.
							if (targetID == index--)
								vec.add(model);		
							
							m = patch.GetModel(17104899);
							
							if (m != null)
								vec.add(m);		
													 
							if (targetID == index--)
								vec.add(model);						
							 
							m = patch.GetModel(17104900);
							
							if (m != null)
								vec.add(m);		

							if (targetID == index--)
								vec.add(model);							
							
							m = patch.GetModel(17104901);
							
							if (m != null)
								vec.add(m);		

							if (targetID == index--)
								vec.add(model);							
							
							m = patch.GetModel(17104902);
							
							if (m != null)
								vec.add(m);		

							if (targetID == index--)
								vec.add(model);							
							
							m = patch.GetModel(17104903);
							
							if (m != null)
								vec.add(m);		
							
							if (targetID == index--)
								vec.add(model);						
							
							// The packed list is written back from the first slot on; only as many
							// slots are loaded as there are models, at most five.
							int num = vec.size();
														
							if (num > 0)							
								patch.LoadModel(vec.get(0),17104899);
 							
 							if (num > 1)
 								patch.LoadModel(vec.get(1),17104900);
 							
 							if(num > 2) 							
 								patch.LoadModel(vec.get(2),17104901);
 							
 							if (num > 3)
 								patch.LoadModel(vec.get(3),17104902);
 							
 							if (num > 4)
 								patch.LoadModel(vec.get(4),17104903);			

							// After reloading, targetID becomes the slot the model landed in, so
							// the position value written below is a slot id rather than the gap
							// id.
							targetID = model.GetSlot();
						}						
					}
					else
					{				
						patch.GetModel(panelID);
						patch.GetModel(targetID);
						patch.SwapModels(panelID,targetID);		
					}
			
					m_editor.UpdatePostFXSlots();
 					m_editor.SetDirtyStatus();
 					m_editor.SetParam(pID,targetID,true);
 				}
	 			else
	 			{		 				
	 				panel.setLocation(panel.GetDragOrigin());	
	 			}
 			}
 		}

 		/**
 		 * Positions before images, both between SuspendAWT and ResumeAWT.
 		 */
 		public void Update()
 		{
			L6GUIUtils.SuspendAWT();
 			UpdatePositions();
 			UpdateIcons();
			L6GUIUtils.ResumeAWT();
 		}

 		/**
 		 * Works in two passes. First, each icon finds the target matching its position value,
 		 * recording the target index in the icon and the panel index in m_panel_in_slot. Then each
 		 * icon is placed on its target, with the row and the wires chosen from its mode and bus.
 		 */
 		public void UpdatePositions()
 		{
 	 		int num = GetNumPanels();
 	 		int num_targets = GetNumTargets();
 			int bus,mode;
 	 		PostFXIcon icon = null;
 	 		PostFXIcon prev_icon = null;
 	 		L6DraggablePanel.DropTarget target = null;
 	 		int x,xoff,y,yoff;
 	 		int prev_icon_model;

 	 		for (int a=0;a<num;a++)
 	 		{
 	 			icon = (PostFXIcon)GetPanel(a);
 	 				 			 			
 	 			int panelID = m_editor.GetParam(icon.posID);
 	 			m_editor.GetParam(icon.rmodeID);
 	 			m_editor.GetParam(icon.busID);
 	 			
 		 		// If no target matches, current_target_index keeps its earlier value.
 		 		for (int b=0;b<num_targets;b++)
 	 			{
 		 			target = GetTarget(b); 
 		 			
 		 			if (target.id == panelID)
 		 			{
 		 				icon.current_target_index = b;
 		 				m_panel_in_slot[b] = a;
 		 				break;
 		 			}	 			
 	 			}
 		 	}

 	  		for (int a=0;a<num;a++)
 	 		{
 	 			icon = (PostFXIcon)GetPanel(a);
 	 			int b = icon.current_target_index;

 	 			prev_icon = null;
 	 			
 				// prev_icon is the icon in the slot to the left; slot 0 has none.
 				if (b > 0)
 				{
 					prev_icon = (PostFXIcon)GetPanel(m_panel_in_slot[b-1]);
 				}
 				
 	 			target = GetTarget(b); 
 	 			
 	 			m_editor.GetParam(icon.posID);
 	 			mode = m_editor.GetParam(icon.rmodeID);
 	 			bus = m_editor.GetParam(icon.busID);
 	 			
 	 			x = target.getX();
 	 			xoff = x + ((target.getWidth() - icon.getWidth())/2);

 	 			// Mode 2 moves both the icon and its target 39 pixels down, from y 316 to 355.
 	 			// With a 40-high slot target and a 62-high icon, yoff is y - 11, so 305 or 344.
 	 			y = 316;
 	 			
 	 			if (mode == 2)
				{
 	 				y += 39;
				}
 	 			
 	 			yoff = y + ((target.getHeight() - icon.getHeight())/2);

 	 			prev_icon_model = 0;
 	 			
 	 			// Mode 0 is drawn as mode 1 in the first slot, and as mode 3 when the slot to its
 	 			// left is in mode 2. The remapped mode affects only the wire choice here, not the
 	 			// stored value.
 	 			if ((mode == 0)&&(prev_icon == null))
 					mode = 1;
 	 			else if ((mode == 0)&&(prev_icon != null))
 	 			{
 	 				prev_icon_model = m_editor.GetParam(prev_icon.rmodeID); 	 	    		 				
 	 				
 	 	    		if (prev_icon_model == 2)
 	 	   				mode = 3;
 	 			}

 	 			//input wire 
 				switch(mode)
 				{
 					// Each input wire variant has its own x offset from the target's left edge
 					// (34, 24 or 39 pixels). Any other mode, including 2, leaves the wire label
 					// with no image.
 					case 0:
 					{
 						m_postfx_wire_in[b].SetImage(m_routing_images.postfx_wire_in_chain);		
  						m_postfx_wire_in[b].setLocation(x - 34,332);
 						break;
 					}

 					case 1:
 					{
 						m_postfx_wire_in[b].SetImage(m_routing_images.postfx_wire_in_par);		
  						m_postfx_wire_in[b].setLocation(x - 24,332);
 						break;
 					}

 					case 3:
 					{
 						m_postfx_wire_in[b].SetImage(m_routing_images.postfx_wire_in_serchain);		
 						m_postfx_wire_in[b].setLocation(x - 39,332);
 						break;
 					}					
 					
 					default:
 					{
 						m_postfx_wire_in[b].SetImage(null);		
  						m_postfx_wire_in[b].setLocation(x - 24,332);
 						break;
 					}
 				};
 				
 				//output wire
 				switch(bus)
 				{
 					// Bus 2 uses a wide output wire at y 281, the ser variant when the mode is 2.
 					// Bus 1 uses the main wire at y 304, except in mode 2, where the image is
 					// cleared. Other bus values leave the output wire as it was.
 					case 2:
 					{
 						if (mode == 2)
 						{
 	 						m_postfx_wire_out[b].SetImage(m_routing_images.postfx_wire_out_wide_ser);		
 	 						m_postfx_wire_out[b].setLocation(x + 61,281);		  						
 						}
 						else
 						{
 	 						m_postfx_wire_out[b].SetImage(m_routing_images.postfx_wire_out_wide);		
 	 						m_postfx_wire_out[b].setLocation(x + 60,281);		  						
 						}
 						break;
 					}

 					case 1:
 					{
 						m_postfx_wire_out[b].SetImage(mode == 2? null:m_routing_images.postfx_wire_out_main);		
 						m_postfx_wire_out[b].setLocation(x + 60,304);		
 						break;
 					}
 				};
 				
 	 			// The slot target moves with the icon, so its drop area follows the row change
 	 			// made for mode 2.
 	 			target.setLocation(x,y);
 	 			icon.setLocation(xoff,yoff); 
 	 		}

  		}
 		
 		public void UpdateIcons()
 		{
 			int num = GetNumPanels();
 			GetNumTargets();
 			PostFXIcon panel = null;
 			
 	 		for (int a=0;a<num;a++)
 	 		{
 	 			panel = (PostFXIcon)GetPanel(a); 
 	 			panel.UpdateImage();
 	 		}	 			
 		}
 	 	
 	}
  	
  	/**
  	 * Icon class shared by the wah and volume pedals; id is 1 for the wah and 0 for volume. Its
  	 * look comes from SetBackground in UpdateImage rather than from a paintComponent override.
  	 */
  	class WahVolIcon
 		extends L6DraggablePanel
  	{
 	   	private boolean m_iswah = false;
 	   	
 	   	public WahVolIcon(boolean iswah)
 	   	{
 	   		super();
 	   		m_iswah = iswah;
 	   		
 	   		id = m_iswah? 1:0;
	   		
  			SetAbsoluteLayout();
	 		setOpaque(false);
	 		SetSize(30,60);
	 		
  		}
 	   	
	   	public void OnStartDrag() 
		{
			L6Panel.ToFront(this); 
			super.OnStartDrag();			
		}

		public void OnDoubleClick() 
		{
			m_editor.ShowPanel(9); 
		}

		/**
		 * expsmall picks frame 1 when the int value reads 0 and the boolean value is true. minfix
		 * picks the large image set unless the pedal sits at its small target: 16908290 for the
		 * wah, and 16908289 or 17104897 for volume, matching the 27-wide and 43-wide targets added
		 * in OnInit.
		 */
		public void UpdateImage()
		{
			boolean expsmall,minfix;
			int volpos;
			
			if (m_iswah)
			{
				expsmall = ((m_editor.GetIntParam(1638401) == 0)&&
						   m_editor.GetBooleanParam(1638400));
			
				minfix = m_editor.GetIntParam(1572864) != 16908290;
	 			
				SetBackground(m_routing_images.wah_pedal[minfix?1:0][expsmall?1:0],true);
			}
			else
			{
				expsmall = ((m_editor.GetIntParam(1638407) == 0)&&
						   m_editor.GetBooleanParam(1638406));

				volpos = m_editor.GetIntParam(1507328);
	    			
				minfix = volpos != 16908289;
				
				if (minfix)
					minfix = (volpos != 17104897);
				
				SetBackground(m_routing_images.vol_pedal[minfix?1:0][expsmall?1:0],true);
			}

	 		repaint();
	 		
		}	   	
 	}
  	
 	/**
 	 * Manager for one pedal; m_posID is the position value that its icon reads and that drops
 	 * write.
 	 */
 	class WahVolIconManager 
 		extends L6DraggablePanel.Manager
 		implements L6DraggablePanel.Manager.Handler
 	{		
 		private boolean m_iswah = false;
 		private int m_posID = -1;
 		
 		public WahVolIconManager(Container cont,boolean iswah)
 		{
 			super(null,cont);
 			m_iswah = iswah;
 			m_posID = m_iswah? 1572864:1507328;
 			m_handler = this;
 		}
 		
 		/**
 		 * Works like the stomp manager but has no overlap step; besides writing the new position,
 		 * it calls NotifyParamChange for it.
 		 */
 		public void OnPanelDroppedOnTarget(
 							L6DraggablePanel.Manager manager,
							L6DraggablePanel panel,
							L6DraggablePanel.DropTarget target
						)
 		{
 			if (target == null)
 			{
 				panel.setLocation(panel.GetDragOrigin());
 			}
 			else
 			{
				int panelID = m_editor.GetParam(m_posID);
				int targetID = target.id;

				L6Patch patch = m_editor.GetCurrentPatch();

	 			if (panelID != targetID)
	 			{

	 				patch.GetModel(panelID);
	 				patch.GetModel(targetID);
	 								 		 				
	 				patch.SwapModels(panelID,targetID);
	 				m_editor.UpdateWahVolSlots();
	 				m_editor.SetDirtyStatus();
	 				
	 				m_editor.SetParam(m_posID,targetID,true);			
	 				m_editor.NotifyParamChange(m_posID);
				}
	 			else
	 			{		 				
	 				panel.setLocation(panel.GetDragOrigin());	
	 			}

	 		}	
 		}
 		
 		/**
 		 * Unlike the other managers, this one refreshes images before positions, so the centring
 		 * in UpdatePositions reads the panel size after UpdateImage has set the background.
 		 */
 		public void Update()
 		{
			L6GUIUtils.SuspendAWT();
 			UpdateIcons();
 			UpdatePositions();
 			
			L6GUIUtils.ResumeAWT();
 		}

 		/**
 		 * Every panel here reads the same m_posID, since each manager holds a single icon.
 		 */
 		public void UpdatePositions()
 		{
 	 		int num = GetNumPanels();
 	 		int num_t = GetNumTargets();
 	 		int panelID;
 	 		WahVolIcon panel = null;
 	 		L6DraggablePanel.DropTarget t = null;
 			int x,y;
 	 		
 	 		for (int a=0;a<num;a++)
 	 		{
 	 			panel = (WahVolIcon)GetPanel(a);
 	 			panelID = m_editor.GetParam(m_posID);

 	 			for (int b=0;b<num_t;b++)
 	 			{
 	 				t = GetTarget(b); 
 		 			
 		 			if (t.id == panelID)
 		 			{
 		 		 		x = t.getX();
 		 		 		y = t.getY();

 		 		 		x += ((t.getWidth() - panel.getWidth())/2);
 		 		 		y += ((t.getHeight() - panel.getHeight())/2);
 		 		 		panel.setLocation(x,y);
 		 				break;
 		 			}	 			
 	 			}
 		 	}
 	 			
 	 	}

 		public void UpdateIcons()
 		{
 			int num = GetNumPanels();
 			GetNumTargets();
 			WahVolIcon panel = null;
 			
 	 		for (int a=0;a<num;a++)
 	 		{
 	 			panel = (WahVolIcon)GetPanel(a);
 	 			panel.UpdateImage();
 	 		}	 			
 		}
 	}
  	
    /**
     * isPopupTrigger is checked on press, release and click because Java platforms differ in which
     * mouse event reports the popup trigger.
     */
    private class PostFXModelPopupListener extends MouseAdapter
    {	   
    	int m_type = 0;
    	
    	public PostFXModelPopupListener(int type)
    	{
    		m_type = type;
    	}
    	
        public void mouseClicked(MouseEvent e)
        {	        	
        	ProcMouse(e);
        }
        
        public void mousePressed(MouseEvent e)
        {	        	
        	ProcMouse(e);
        }
        
        public void mouseReleased(MouseEvent e)
        {	        	
        	ProcMouse(e);        	
        }
        
        private void ProcMouse(MouseEvent e)
        {
    		if (e.isPopupTrigger())
    		{
    			m_editor.m_postfx_panel.ShowModelPopup(m_type,(Component)e.getSource(),e.getX(),e.getY());
    		}        	
        }
    }
    
    /**
     * Same popup pattern as PostFXModelPopupListener, but it asks the amp panel for the model or
     * cab popup of amp m_ord.
     */
    private class AmpModelPopupListener extends MouseAdapter
    {	   
    	int m_ord = 0;
    	boolean m_cab = false;
    	
    	public AmpModelPopupListener(int ord,boolean cab)
    	{
    		m_ord = ord;
    		m_cab = cab;
    	}
    	
        public void mouseClicked(MouseEvent e)
        {	        	
        	ProcMouse(e);
        }
        
        public void mousePressed(MouseEvent e)
        {	        	
        	ProcMouse(e);
        }
        
        public void mouseReleased(MouseEvent e)
        {	        	
        	ProcMouse(e);        	
        }
        
        private void ProcMouse(MouseEvent e)
        {
    		if (e.isPopupTrigger())
    		{
    			m_editor.m_amp_panel.ShowModelPopup(m_ord,m_cab,(Component)e.getSource(),e.getX(),e.getY());
    		}        	
        }
    }
    
    /**
     * Picks a frame from stomp_array: 10 times the ordinal, plus 5 when enabled, plus an offset of
     * 0 to 4 chosen by the model's family from L6Assets.GetFamily.
     */
    private L6Image GetStompIconImage(int iconid,int modelid,boolean enabled)
    {
    	int id;
    	int type = L6Assets.GetFamily(modelid);
    	
    	// each icon has a row of 10 images: 5 disabled, then 5 enabled
    	id = (10 * iconid) + (enabled? 5:0);
    	
    	// For example, ordinal 1, enabled, family 0 gives 10 + 5 + 2 = 17; families not listed add
    	// nothing.
    	switch(type)
    	{
    		case 655360:
    		{	    			
    			id += 3;
    			break;
    		}
    		
    		case 196608:
    		{	    			
    			id += 4;
    			break;
    		}
    		
    		case 0:
    		{	    			
    			id += 2;
    			break;
    		}
    		
    		case 327680:
    		{	    			
    			id += 1;
    			break;
    		}
    		
    		default:
    		{	    			
    			id += 0;
    			break;
    		}
    	}
    	
    	// Any index outside 0..35 falls back to frame 0.
    	if ((id < 0)||(id >= 36))
    		id = 0;
    	
    	return m_routing_images.stomp_array[id];
    }
 
    
    /**
     * Maps an enable id to its icon pair, using frame 1 when enabled; 1048576 and any unmatched id
     * get the loop icon.
     */
    private L6Image GetPostFXIconImage(int iconid,boolean enabled)
    {
    	switch(iconid)
    	{
    		case 1179648:
    		{	    			
    			return m_routing_images.pitch_icon[enabled? 1:0];
    		}
    			
    		case 1245185:
    		{	    			
    			return m_routing_images.delay_icon[enabled? 1:0];
    		}
    		
    		case 1310721:
    		{	    			
    			return m_routing_images.verb_icon[enabled? 1:0];
    		}
    		
    		case 1114113:
    		{	    			
    			return m_routing_images.mod_icon[enabled? 1:0];
    		}
    		
    		default:
    		{
    			return m_routing_images.loop_icon[enabled? 1:0];
    		}
    	}	    	
    } 
	
	/**
	 * Makes a small enable toggle, registers it under the given id with a hover text, and returns
	 * it for the caller to place.
	 */
	private L6ToggleButton CreateSmallToggle(int enable_io)
	{
		 L6ToggleButton button = new L6ToggleButton(m_routing_images.sm_enable,3);
		 m_editor.AddControl(enable_io,button);
		 m_editor.AddMouseoverDescription(button);
		 
		 return button;
	}
	
	/*** PUBLIC INTERFACE ***/

	public void Update()
	{
		// Refreshes all four managers from the current values; the managers exist only after
		// OnInit.
		m_stomp_icon_manager.Update();
		m_postfx_icon_manager.Update();
		m_wah_icon_manager.Update();
		m_vol_icon_manager.Update();		
	}
	public void UpdateStompPositions()
	{
		m_stomp_icon_manager.UpdatePositions();
	}
	
	public void UpdateStompIcons()
	{
		m_stomp_icon_manager.UpdateIcons();
	}
	
	public void UpdatePostFXPositions()
	{
		m_postfx_icon_manager.UpdatePositions();
	}
	
	public void UpdatePostFXIcons()
	{
		m_postfx_icon_manager.UpdateIcons();
	}
	
	public void UpdateWahIconPosition()
	{
		// Runs the full wah Update, so images are refreshed along with the position.
		m_wah_icon_manager.Update();
	}

	public void UpdateVolIconPosition()
	{
		m_vol_icon_manager.Update();
	}
	
	public void SetTempoVisible(boolean vis)
	{
		m_tempo.setVisible(vis);
	}
		
	/*** MEMBERS ***/
	
	private StompIconManager m_stomp_icon_manager = null;
	private PostFXIconManager m_postfx_icon_manager = null;
	private WahVolIconManager m_wah_icon_manager = null;
	private WahVolIconManager m_vol_icon_manager = null;
	private Font m_small_routing_font = new Font("Verdana",Font.PLAIN,10);
	/**
	 * Indexed by slot target index 0-4 and created in OnInit.
	 */
	private L6ImageLabel[] m_postfx_wire_in = null;
	private L6ImageLabel[] m_postfx_wire_out = null;
	private L6ParamLabel m_tempo = null;
	/**
	 * Action commands for the three panel buttons; actionPerformed compares against these same
	 * objects.
	 */
	final static private String kGLOBALS = "glb";
	final static private String kENABLEBAR = "enb";
	final static private String kAUXPC= "auxpc";
	/**
	 * Filled in OnInit. The nested icon classes read it in their constructors, so they must be
	 * created after the loads.
	 */
	private Images m_routing_images = new Images();	
}
