/*
 * Runs the Vetta editor end to end through L6DeviceJobsDriver. The program starts once for the
 * Vetta, opens the unit's first tone and waits for the editor, and every test then works on that
 * same app, editor and tone, so any change one test makes carries into the next. For that reason
 * each test reads the tone's current EQ mode, stomp slot or amp 2 and cab 2 models first and picks
 * values that differ from them. Helpers find controls by parameter id, send mouse events on the
 * event dispatch thread and, once the app is idle, read the unit's edit buffer to check that a
 * change reached the unit.
 */
package quasania.app;

import static org.junit.jupiter.api.Assertions.*;
import static quasania.app.L6DeviceJobsDriver.*;

import cmn.l6java.gui.editorcontrols.IL6Control;
import cmn.l6java.gui.editorcontrols.L6Knob;
import cmn.l6java.gui.editorcontrols.L6LED;
import cmn.l6java.io.iff.L6IFFUtils;
import cmn.l6java.patch.L6ParamMap;
import cmn.l6java.patch.L6Patch;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import modules.vetta.device.L6VettaParamMap;
import modules.vetta.editor.L6DraggablePanel;
import modules.vetta.editor.L6VettaEditor;
import modules.vetta.editor.L6VettaRoutingPanel;

/**
 * The Vetta editor's jobs, run from the program's start against the stand-in Vetta unit.
 */
public class L6VettaEditorJobsTest
{
    /**
     * Parameter ids as the param map and the editor's controls use them; the two STOMP_SLOT values
     * are values of STOMP1_POSITION.
     */
    private static final int AMP1_ENABLE = 65536;
    private static final int AMP1_DRIVE = 65538;
    private static final int AMP2_ENABLE = 131072;
    private static final int EQ_ENABLE = 917760;
    private static final int EQ_MODEL = 917761;
    private static final int EQ_4BAND = 34340865;
    private static final int STOMP1_POSITION = 393217;
    private static final int STOMP_SLOT_POST_FIRST = 16908297;	// drop target at (421, 36)
    private static final int STOMP_SLOT_PRE_FIRST = 16908291;	// drop target at (218, 77)

    /**
     * Set once in StartProgram and shared by all tests, so tests can run in any order only because
     * each one reads the tone's state before changing it.
     */
    private static L6EditorApp g_app;

    @BeforeAll
    static void StartProgram() throws Exception
    {
        g_app = Start("Vetta", 196616, new File(System.getProperty("user.home"), "vetta-editor-tones"));
        DoubleClickTone(DeviceTree(g_app), 0, 0);
        WaitIdle(g_app);
        // The null check is needed because m_editor is not set until the double-click on the tone
        // has been handled.
        WaitFor("the editor", () -> g_app.m_editor != null && g_app.m_editor.isShowing());
    }

    @AfterAll
    static void StopProgram()
    {
        Stop(g_app);
    }

    static L6VettaRoutingPanel Routing()
    {
        // The predicate accepts any candidate, so this returns the first routing panel Find
        // reaches in the editor.
        return Find(g_app.m_editor, L6VettaRoutingPanel.class, p -> true);
    }

    // the panel window the editor shows under this title
    static Frame PanelWindow(String title) throws Exception
    {
        // A one-element array carries the matching frame out of the lambda; the assignment inside
        // the return always yields true, since w is not null.
        Frame[] f = new Frame[1];
        WaitFor("window " + title, () -> {
            // Only showing frames count, and a title matches by its ending, e.g. "Amps" matches a
            // title ending in " - Amps".
            for (Window w : Window.getWindows())
                if (w instanceof Frame && w.isShowing() && ((Frame)w).getTitle().endsWith(" - " + title))
                    return (f[0] = (Frame)w) != null;
            return false;
        });
        return f[0];
    }

    static <T extends Component> T Control(Container root, Class<T> cls, int param_id)
    {
        // The predicate casts every candidate to IL6Control, so cls must be a control class.
        return Find(root, cls, c -> ((IL6Control)c).GetCore().GetID() == param_id);
    }

    static void DoubleClick(Component c) throws Exception
    {
        // Sends a single MOUSE_CLICKED event with click count 2 at the centre, e.g. (20, 10) on a
        // 40 by 20 component, with no press or release; invokeAndWait returns only after it has
        // been handled.
        EventQueue.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
            c.getWidth() / 2, c.getHeight() / 2, 2, false, MouseEvent.BUTTON1)));
    }

    static void Mouse(Component c, int id, int x, int y) throws Exception
    {
        // Press and drag events carry BUTTON1_DOWN_MASK so that drag handlers see the button held,
        // while the release carries none.
        EventQueue.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(),
            (id == MouseEvent.MOUSE_RELEASED) ? 0 : InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1)));
    }

    static L6Patch UnitEditBuffer() throws Exception
    {
        // Waiting for idle first makes the unit's edit buffer reflect every change already sent to
        // it.
        WaitIdle(g_app);
        return g_app.GetDevice().GetPatchManager().RequestEditBuffer();
    }

    @Test
    public void DeviceMapOpensTheVettaEditorWithTheRoutingPanel()
    {
        assertTrue(g_app.m_editor instanceof L6VettaEditor);
        assertTrue(Routing().isShowing());
    }

    @Test
    public void AmpPanelKnobChangesTheToneAndTheUnit() throws Exception
    {
        // Double-clicking the amp 1 enable LED opens the Amps panel window, which PanelWindow then
        // waits for.
        DoubleClick(Control(Routing(), L6LED.class, AMP1_ENABLE));
        Frame amps = PanelWindow("Amps");
        DragKnob(Control(amps, L6Knob.class, AMP1_DRIVE), 60);
        WaitIdle(g_app);

        L6ParamMap map = g_app.GetDevice().GetParamMap();
        float drive = map.GetParamValueFloat(g_app.m_editor.GetCurrentPatch(), AMP1_DRIVE);
        // The 0.02 tolerance absorbs the rounding of a pixel drag; the tighter 0.01 check shows
        // that the unit holds the tone's value.
        assertEquals(0.4f, drive, 0.02f);
        assertEquals(drive, map.GetParamValueFloat(UnitEditBuffer(), AMP1_DRIVE), 0.01f);
    }

    @Test
    public void EQButtonsCopySwapResetAndInvertTheBandsOfTheCurrentMode() throws Exception
    {
        DoubleClick(Control(Routing(), L6LED.class, EQ_ENABLE));
        Frame eq = PanelWindow("EQ");
        L6VettaEditor ed = (L6VettaEditor)g_app.m_editor;
        // the first gain of EQ 1 and EQ 2 in the tone's EQ mode
        boolean four_band = ed.GetParam(EQ_MODEL) == EQ_4BAND;
        int eq1 = four_band ? 917508 : 917504, eq2 = four_band ? 983044 : 983040;
        EventQueue.invokeAndWait(() -> {
            ed.SetFloatParam(eq1, 3.0f, true, true);
            ed.SetFloatParam(eq2, -6.0f, true, true);
        });

        // Worked trace: the gains start at 3 and -6; swap gives -6 and 3; c21 copies EQ 2 into EQ
        // 1, giving 3 and 3; i2 inverts EQ 2 to -3; c12 copies EQ 1 back, giving 3 and 3; z1
        // zeroes EQ 1, giving 0 and 3.
        Click(Button(eq, "swap"));
        WaitIdle(g_app);
        assertEquals(-6.0f, ed.GetFloatParam(eq1), 0.01f);
        assertEquals(3.0f, ed.GetFloatParam(eq2), 0.01f);

        Click(Button(eq, "c21"));
        WaitIdle(g_app);
        assertEquals(3.0f, ed.GetFloatParam(eq1), 0.01f);

        Click(Button(eq, "i2"));
        WaitIdle(g_app);
        assertEquals(-3.0f, ed.GetFloatParam(eq2), 0.01f);
        assertEquals(3.0f, ed.GetFloatParam(eq1), 0.01f);

        Click(Button(eq, "c12"));
        WaitIdle(g_app);
        assertEquals(3.0f, ed.GetFloatParam(eq2), 0.01f);

        Click(Button(eq, "z1"));
        WaitIdle(g_app);
        assertEquals(0.0f, ed.GetFloatParam(eq1), 0.01f);
        assertEquals(3.0f, ed.GetFloatParam(eq2), 0.01f);
    }

    @Test
    public void DraggingAStompIconToAnotherSlotMovesTheStompInTheToneAndTheUnit() throws Exception
    {
        L6VettaEditor ed = (L6VettaEditor)g_app.m_editor;
        // the first stomp icon stands for stomp 1
        L6DraggablePanel icon = Find(Routing(), L6DraggablePanel.class, p -> p.getClass().getSimpleName().equals("StompIcon"));
        boolean in_post = ed.GetParam(STOMP1_POSITION) == STOMP_SLOT_POST_FIRST;
        // The target is always the slot the stomp is not in, so the test moves it whichever slot
        // the tone starts in; tx and ty are that slot's drop point.
        int slot = in_post ? STOMP_SLOT_PRE_FIRST : STOMP_SLOT_POST_FIRST;
        int tx = in_post ? 218 : 421, ty = in_post ? 77 : 36;

        // grab the icon at (5, 5) and drag it so it covers the target
        int dx = tx - icon.getX(), dy = ty - icon.getY();
        // The two drag offsets dx / 2 and dx - dx / 2 add up to dx even when dx is odd, e.g. 7
        // splits into 3 and 4.
        Mouse(icon, MouseEvent.MOUSE_PRESSED, 5, 5);
        Mouse(icon, MouseEvent.MOUSE_DRAGGED, 5 + dx / 2, 5 + dy / 2);
        Mouse(icon, MouseEvent.MOUSE_DRAGGED, 5 + dx - dx / 2, 5 + dy - dy / 2);
        Mouse(icon, MouseEvent.MOUSE_RELEASED, 5 + dx - dx / 2, 5 + dy - dy / 2);
        WaitIdle(g_app);

        // The new slot must show up both in the editor's tone and in the unit's edit buffer.
        assertEquals(slot, ed.GetParam(STOMP1_POSITION));
        assertEquals(slot, g_app.GetDevice().GetParamMap().GetParam(UnitEditBuffer(), STOMP1_POSITION));
    }

    @Test
    public void DroppingAToneFileOnTheAmp2LEDLoadsAmp2AndCab2FromItIntoTheToneAndTheUnit() throws Exception
    {
        L6VettaEditor ed = (L6VettaEditor)g_app.m_editor;
        L6ParamMap map = g_app.GetDevice().GetParamMap();
        // a tone file whose amp 1 and cab 1 differ from the tone's amp 2 and cab 2
        L6Patch src = (L6Patch)ed.GetCurrentPatch().clone();
        // The new model is always the other one of the pair, e.g. 131081 when amp 2 is 131080 and
        // 131080 in any other case, so the load always changes amp 2; cab works the same way.
        int amp = (ed.GetParam(L6VettaParamMap.AMP2_MODEL) == 131080) ? 131081 : 131080;
        int cab = (ed.GetParam(L6VettaParamMap.CAB2_MODEL) == 16908300) ? 16908301 : 16908300;
        // Both SetParam calls must succeed; because of &&, cab 1 is not set if setting amp 1
        // fails.
        assertTrue(map.SetParam(src, L6VettaParamMap.AMP1_MODEL, amp) && map.SetParam(src, L6VettaParamMap.CAB1_MODEL, cab));
        File file = new File(System.getProperty("user.home"), "Amp Source.l6t");
        L6IFFUtils.SaveFile(file, src);

        // the drop a file manager makes: a file list, handed to the LED's drop target
        DropTarget target = Control(Routing(), L6LED.class, AMP2_ENABLE).getDropTarget();
        // Offers only the file-list flavor, with a list holding the one saved file.
        Transferable files = new Transferable()
        {
            public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] { DataFlavor.javaFileListFlavor }; }
            public boolean isDataFlavorSupported(DataFlavor f) { return DataFlavor.javaFileListFlavor.equals(f); }
            public Object getTransferData(DataFlavor f) { return Arrays.asList(file); }
        };
        // dropComplete stores its flag here, so done[0] shows whether the drop handler reported
        // success.
        boolean[] done = new boolean[1];
        // Subclassing lets the event run without a drag session: the flavors and transferable come
        // from files, acceptDrop and rejectDrop do nothing, and the drop lands at (5, 5) as a
        // copy.
        DropTargetDropEvent drop = new DropTargetDropEvent(target.getDropTargetContext(), new Point(5, 5),
            DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY_OR_MOVE)
        {
            public DataFlavor[] getCurrentDataFlavors() { return files.getTransferDataFlavors(); }
            public Transferable getTransferable() { return files; }
            public void acceptDrop(int action) {}
            public void rejectDrop() {}
            public void dropComplete(boolean ok) { done[0] = ok; }
        };
        // Calls the drop target directly on the event dispatch thread.
        EventQueue.invokeAndWait(() -> target.drop(drop));
        WaitIdle(g_app);

        assertTrue(done[0]);
        // The file's amp 1 and cab 1 models must land in the tone's amp 2 and cab 2, and then in
        // the unit.
        assertEquals(amp, ed.GetParam(L6VettaParamMap.AMP2_MODEL));
        assertEquals(cab, ed.GetParam(L6VettaParamMap.CAB2_MODEL));
        L6Patch unit = UnitEditBuffer();
        assertEquals(amp, map.GetParam(unit, L6VettaParamMap.AMP2_MODEL));
        assertEquals(cab, map.GetParam(unit, L6VettaParamMap.CAB2_MODEL));
    }
}
