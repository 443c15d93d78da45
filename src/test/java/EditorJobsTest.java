/*
 * Each test drives the editor window built by GeoEditor.main through the Editor helper, usually on
 * a region that RegionFiles writes, and checks the result in three places: the InfoPanel labels,
 * the cell list selection, and the cells of WorldState's current region. Widgets are found by
 * text, tooltip or border title, so a renamed button breaks the lookup rather than the assertion.
 * Modal dialogs are answered through Editor.run, which takes one answer per dialog in the order
 * the dialogs open. The frame, panels and world are shared by every test, so resetTools restores
 * the tools after each test, and any test that changes other shared state restores it itself.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import org.junit.After;
import org.junit.Test;

/**
 * One test a job of the editor, each through the window that GeoEditor.main opens, on a region
 * written by RegionFiles.
 */
public class EditorJobsTest {
    /**
     * Both panels are fetched through getInstance, and the tests both look up tools and read
     * labels through these references.
     */
    private final ToolsPanel tools = ToolsPanel.getInstance();
    private final InfoPanel info = InfoPanel.getInstance();
    private GeoEditorFrame frame;

    /** Puts the tools back as the program starts with them, for the next test. */
    @After
    public void resetTools() throws Exception {
        // Editor.check clicks a box only when its state differs, so these three steps are harmless
        // when a test never touched the boxes.
        Editor.check(Editor.find(Editor.titled(tools, "Height"), JCheckBox.class, b -> true), false);
        Editor.check(Editor.find(Editor.titled(tools, "BlockType"), JCheckBox.class, b -> true), false);
        Editor.check(Editor.button(tools, "weirdColors"), false);
        Editor.edt(() -> {
            Editor.button(tools, "Flat").doClick();
            // The shape button for FAKE is the shape the program starts with, so tests that pick
            // another shape do not leak it into the next test.
            Editor.find(tools, DirectionButton.class, b -> b.shape == CellType.FAKE).doClick();
            Editor.find(Editor.titled(tools, "Height"), JTextField.class, f -> true).setText("0");
            // Layer 0 is restored because later tests select cells expecting edits to land on
            // layer 0.
            GeoEditorFrame.getLayerList(GeoEditorFrame.getInstance()).setSelectedIndex(0);
        });
    }

    /**
     * Reads the model directly rather than the view, so assertions see what an edit stored even if
     * nothing has been repainted.
     */
    private static LayerStack cellAt(int x, int y) {
        return WorldState.getInstance().region.getCellAt(x, y);
    }

    @Test
    public void startShowsTabsMenuAndTools() throws Exception {
        frame = Editor.start();
        assertTrue(frame.isShowing());
        // The tab order is fixed: index 0 is the editor, 1 the maps, 2 the region map.
        assertEquals("Editor", frame.mainTabs.getTitleAt(0));
        assertEquals("Maps", frame.mainTabs.getTitleAt(1));
        assertEquals("RegionMap", frame.mainTabs.getTitleAt(2));
        assertEquals("File", frame.getJMenuBar().getMenu(0).getText());
        assertNotNull(Editor.menuItem(frame, "Open"));
        assertNotNull(Editor.menuItem(frame, "Save"));
        JTabbedPane toolTabs = Editor.find(frame.editorPanel, JTabbedPane.class, t -> true);
        assertEquals("Edit", toolTabs.getTitleAt(0));
        assertEquals("Bugs", toolTabs.getTitleAt(1));
    }

    @Test
    public void openShowsRegionInEveryView() throws Exception {
        // Both file formats go through the same checks, so the .l2j reader and the conv.dat reader
        // must give the same cells.
        for (String name : new String[] {"20_21.l2j", "20_21_conv.dat"}) {
            frame = Editor.open(name);
            // The title keeps the file name up to its first dot: "20_21.l2j" gives [20_21], and
            // "20_21_conv.dat" gives [20_21_conv].
            assertTrue(frame.getTitle().endsWith("[" + name.substring(0, name.indexOf('.')) + "]"));
            // One list entry per cell of the 2048 x 2048 region, which makes the list index y *
            // 2048 + x.
            assertEquals(2048 * 2048, frame.cellList.getModel().getSize());
            assertEquals(2, GeoEditorFrame.getLayerList(frame).getModel().getSize());
            // The mini map shows the region, near its lowest colour once read back from JPEG.
            int want = Palette.toImageRgb(RegionFiles.FLAT), got = frame.miniMap.getBaseImage().getRGB(0, 0);
            // Shifts 0, 8 and 16 pick the blue, green and red bytes, each allowed to differ by up
            // to 32.
            for (int shift = 0; shift < 24; shift += 8) assertEquals(want >> shift & 0xff, got >> shift & 0xff, 32);
            assertNotNull(MapView.getImage(frame.mapPanel));
            // Cell (8,0) is the first cell of block (1,0), which the written region makes complex.
            Editor.select(8, 0);
            assertEquals("C", info.blockTypeLabel.getText().trim());
            assertEquals("-800", info.worldZLabel.getText());
            // Cell (16,0) lies in block (2,0), whose cells carry two layers.
            assertEquals(2, cellAt(16, 0).getLayerCount());
        }
    }

    @Test
    public void selectingCellFillsInfoPanelAndMovesCursor() throws Exception {
        frame = Editor.open("20_21.l2j");
        // Cell (9,1) is block (1,0) and cell (1,1) within it, since 9 = 1 * 8 + 1 and 1 = 0 * 8 +
        // 1.
        Editor.select(9, 1);
        assertEquals("1 0 C", info.xLabel.getText() + " " + info.yLabel.getText() + " " + info.blockTypeLabel.getText().trim());
        assertEquals("1 1 NSWE", info.cellXLabel.getText() + " " + info.cellYLabel.getText() + " " + info.selectionLabel.getText());
        // 144 = 9 * 16 and 98320 = 98304 + 1 * 16, so world positions step 16 units per cell from
        // an origin that depends on the region.
        assertEquals("144 98320 -800", info.worldXLabel.getText() + " " + info.worldYLabel.getText() + " " + info.worldZLabel.getText());
        // Flat blocks enter the z range at their own height, not halved.
        assertEquals("-3008 -800", info.minZLabel.getText() + " " + info.maxZLabel.getText());
        Editor.select(1000, 1000);
        // The mini map click test below shows four cells per mini map pixel, so cell 1000 falls at
        // pixel 250; the stored cursor position sits 8 pixels before it.
        assertEquals(250 - 8, frame.miniMap.cursorX);
        assertEquals(250 - 8, frame.miniMap.cursorY);
        // A ctrl-click on the selected cell empties the selection, which leaves nothing to show.
        Editor.edt(frame.cellList::clearSelection);
    }

    @Test
    public void heightEditSetsCellAndWidensRange() throws Exception {
        frame = Editor.open("20_21.l2j");
        JPanel height = Editor.titled(tools, "Height");
        JTextField field = Editor.find(height, JTextField.class, f -> true);
        // With the Height box checked, selecting a cell writes the field's height into it; without
        // the check the selection only shows the cell.
        Editor.check(Editor.find(height, JCheckBox.class, b -> true), true);
        Editor.edt(() -> field.setText("-4000"));
        Editor.select(9, 1);
        assertEquals(-4000, cellAt(9, 1).getHeight((byte) 0));
        // The minimum drops to -4000 from the -3008 seen in the previous test, so an edit widens
        // the range at once.
        assertEquals("-4000", info.minZLabel.getText());
        // Text that is not a number keeps the last height.
        Editor.edt(() -> field.setText("4x"));
        Editor.select(10, 1);
        assertEquals(-4000, cellAt(10, 1).getHeight((byte) 0));
    }

    @Test
    public void fillChangesBlockType() throws Exception {
        frame = Editor.open("20_21.l2j");
        JPanel types = Editor.titled(tools, "BlockType");
        Editor.check(Editor.find(types, JCheckBox.class, b -> true), true);
        Editor.edt(() -> Editor.button(types, "Complex").doClick());
        // Cell (100,100) lies in block (12,12), and the fill converts the whole block.
        Editor.select(100, 100);
        assertEquals(BlockType.COMPLEX, cellAt(100, 100).block.type);
        // Cell (101,101) is in the same block, and after the conversion it still holds the height
        // the flat block had.
        assertEquals(RegionFiles.FLAT, cellAt(101, 101).getHeight((byte) 0));
        // From multilevel only layer 0 of each cell stays.
        Editor.select(16, 0);
        assertEquals(BlockType.COMPLEX, cellAt(16, 0).block.type);
        assertEquals(1, cellAt(16, 0).getLayerCount());
        // Cell (15,7) is also in block (1,0), and after the change to flat it reads the block's
        // former complex height, which shows that every cell takes one height.
        Editor.edt(() -> Editor.button(types, "Flat").doClick());
        Editor.select(9, 1);
        assertEquals(BlockType.FLAT, cellAt(9, 1).block.type);
        assertEquals(RegionFiles.COMPLEX, cellAt(15, 7).getHeight((byte) 0));
    }

    @Test
    public void shapeButtonsAndKeysSetCellShape() throws Exception {
        frame = Editor.open("20_21.l2j");
        // Shape buttons are told apart by the CellType they carry, not by their text.
        Editor.edt(() -> Editor.find(tools, DirectionButton.class, b -> b.shape == CellType.NE).doClick());
        Editor.select(9, 1);
        assertEquals(CellType.NE, cellAt(9, 1).getConnection((byte) 0));
        // 'w' turns north on, which leaves the bits of the other three sides: SWE.
        Editor.edt(() -> {
            // The key event is handed straight to the listeners on the event thread rather than
            // posted to the queue, so the shape has changed before the next select.
            KeyEvent w = new KeyEvent(frame.cellList, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_W, 'w');
            for (KeyListener l : frame.cellList.getKeyListeners()) l.keyReleased(w);
        });
        Editor.select(10, 1);
        assertEquals(CellType.SWE, cellAt(10, 1).getConnection((byte) 0));
        // A multilevel cell without the current layer gets it as its new top layer.
        JList<?> layers = GeoEditorFrame.getLayerList(frame);
        // Cell (17,0), in the multilevel block (2,0), starts with one layer, so layer 1 is the one
        // it lacks.
        Editor.edt(() -> layers.setSelectedIndex(1));
        Editor.select(17, 0);
        assertEquals(2, cellAt(17, 0).getLayerCount());
        assertEquals(CellType.SWE, cellAt(17, 0).getConnection((byte) 1));
        // On a layer past that one the user is asked, and the layer is switched.
        Editor.edt(() -> {
            Editor.button(frame, "Adds new empty layer.").doClick();
            layers.setSelectedIndex(2);
        });
        // Index 18 is cell (18,0); the selection runs through Editor.run because it opens a Yes/No
        // dialog that would otherwise block.
        List<String> asked = Editor.run(() -> frame.cellList.setSelectedIndex(18), Editor.click("Yes"));
        assertTrue(asked.get(0).endsWith("added only to layer: 1. Do you wanna continue ?"));
        // After Yes the current layer drops from 2 to 1, the layer the cell could take.
        assertEquals(1, frame.currentLayer);
        assertEquals(2, cellAt(18, 0).getLayerCount());
    }

    @Test
    public void removeModeRemovesLayerOnlyOnMultilevel() throws Exception {
        frame = Editor.open("20_21.l2j");
        Editor.edt(() -> {
            // Layer 1 is selected so that removing mode has a layer to remove from the two-layer
            // cells.
            Editor.button(tools, "Enable removing mode.").doClick();
            GeoEditorFrame.getLayerList(frame).setSelectedIndex(1);
        });
        Editor.select(16, 0);
        assertEquals(1, cellAt(16, 0).getLayerCount());
        // One click, a press and a release, on a flat cell tells this once.
        List<String> said = Editor.run(() -> click(frame.cellList, 100 * 16 + 8, 8), Editor.click("OK"));
        assertEquals("You can delete cells only on MULTILEVEL blocks.", said.get(0));
    }

    @Test
    public void layersAreSelectedAddedAndRemoved() throws Exception {
        frame = Editor.open("20_21.l2j");
        JList<?> layers = GeoEditorFrame.getLayerList(frame);
        Editor.edt(() -> layers.setSelectedIndex(1));
        assertEquals(1, frame.currentLayer);
        // Layer 1 of this region holds only -600, so its range is a single value.
        assertEquals("-600 -600", info.minZLabel.getText() + " " + info.maxZLabel.getText());
        Editor.edt(() -> Editor.button(frame, "Adds new empty layer.").doClick());
        assertEquals(3, layers.getModel().getSize());
        // The added layer has no height yet: its range keeps the start extremes.
        Editor.edt(() -> layers.setSelectedIndex(2));
        // 32767 and -32768 are the short extremes, the minimum starting high and the maximum low
        // until a height lowers or raises them.
        assertEquals("32767 -32768", info.minZLabel.getText() + " " + info.maxZLabel.getText());
        // The remove button is matched on part of its tooltip, which is why String.valueOf guards
        // buttons that have none.
        AbstractButton remove = Editor.find(frame, AbstractButton.class,
                b -> String.valueOf(b.getToolTipText()).contains("Removes last layer"));
        assertEquals("Do you really wanna delete layer: 2 ?", Editor.run(remove::doClick, Editor.click("Yes")).get(0));
        assertEquals(2, layers.getModel().getSize());
        // No leaves the layer count as it was, so only Yes removes a layer.
        Editor.run(remove::doClick, Editor.click("No"));
        assertEquals(2, layers.getModel().getSize());
        Editor.run(remove::doClick, Editor.click("Yes"));
        assertEquals(1, layers.getModel().getSize());
        // Removing layer 1 takes it from the two-layer cells too, not only from the layer list.
        assertEquals(1, cellAt(16, 0).getLayerCount());
        // With only layer 0 left, the remove button shows a refusal instead of the question.
        assertEquals("Layer0 can't be removed.", Editor.run(remove::doClick, Editor.click("OK")).get(0));

        // A region without multilevel blocks shows its layer 0, and "+" adds layer 1.
        frame = Editor.open(RegionFiles.write(new File(Editor.DIR, "20_22.l2j"), true, false));
        assertEquals(1, layers.getModel().getSize());
        Editor.edt(() -> Editor.button(frame, "Adds new empty layer.").doClick());
        assertEquals(2, layers.getModel().getSize());
    }

    @Test
    public void fixBlockTypesReportsChangedBlocks() throws Exception {
        frame = Editor.open("20_21.l2j");
        // Editor.run collects the message of the option pane it answers.
        List<String> said = Editor.run(() -> Editor.button(tools, "Fix block types").doClick(), Editor.click("OK"));
        assertEquals("Changed blocktype for 1 block(s)", said.get(0));
        // Block (3,0) is the one block this region has with the wrong type, and it becomes
        // complex; block (2,0) stays multilevel.
        assertEquals(BlockType.COMPLEX, cellAt(24, 0).block.type);
        assertEquals(BlockType.MULTILEVEL, cellAt(16, 0).block.type);
    }

    /**
     * The one-element array carries the colour out of the lambda that runs on the event thread.
     */
    private Color cellColor(int x, int y) throws Exception {
        Color[] color = new Color[1];
        // Asks the renderer for cell (x,y) as neither selected nor focused, so the background is
        // the cell's own colour and not a highlight.
        Editor.edt(() -> color[0] = frame.cellList.getCellRenderer().getListCellRendererComponent(frame.cellList,
                cellAt(x, y), y * 2048 + x, false, false).getBackground());
        return color[0];
    }

    @Test
    public void weirdColorsAndRefreshRepaint() throws Exception {
        // A region of its own, since Refresh re-generates the images kept for its name.
        frame = Editor.open("21_21.l2j");
        Color plain = cellColor(9, 1);
        Editor.check(Editor.button(tools, "weirdColors"), true);
        // The weirdColors box changes how the renderer colours the same cell.
        assertNotEquals(plain, cellColor(9, 1));
        JPanel height = Editor.titled(tools, "Height");
        Editor.check(Editor.find(height, JCheckBox.class, b -> true), true);
        Editor.edt(() -> Editor.find(height, JTextField.class, f -> true).setText("-912"));
        int before = frame.miniMap.getBaseImage().getRGB(0, 0);
        // With the Height box checked, selecting (0,0) writes -912 into it; the mini map pixel
        // (0,0) changes only after Refresh rebuilds the image.
        Editor.select(0, 0);
        Editor.edt(() -> Editor.button(tools, "Refresh").doClick());
        assertNotEquals(before, frame.miniMap.getBaseImage().getRGB(0, 0));
    }

    /** A press and a release of the left button, as one click of the mouse gives. */
    private static void click(JComponent c, int x, int y) {
        for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED})
            c.dispatchEvent(new MouseEvent(c, id, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
    }

    /**
     * Calls the mouse listeners directly, with no button modifiers, since only their reaction to
     * the press is tested.
     */
    private static void press(JComponent c, int x, int y) throws Exception {
        Editor.edt(() -> {
            MouseEvent e = new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false);
            for (MouseListener l : c.getMouseListeners()) l.mousePressed(e);
        });
    }

    @Test
    public void clicksOnMiniMapAndMapsSelectCells() throws Exception {
        frame = Editor.open("20_21.l2j");
        // Pixel (100,50) selects cell (400,200), four cells per mini map pixel.
        press(frame.miniMap, 100, 50);
        assertEquals(200 * 2048 + 400, frame.cellList.getSelectedIndex());
        MapView maps = frame.mapPanel;
        JList<?> mapLayers = Editor.find(maps, JList.class, l -> true);
        // The zoom and map layer live on in the shared map view, so the finally block restores
        // 2048 and layer 0 even when an assertion fails.
        try {
            Editor.edt(() -> Editor.button(maps, "1024").doClick());
            assertEquals(1024, MapView.getImage(maps).getWidth());
            // The panel that listens to the mouse is the map image itself; at width 1024, pixel
            // (100,50) selects cell (200,100), two cells per pixel.
            press(Editor.find(maps, JPanel.class, p -> p.getMouseListeners().length > 0), 100, 50);
            assertEquals(100 * 2048 + 200, frame.cellList.getSelectedIndex());
            Editor.edt(() -> mapLayers.setSelectedIndex(1));
            assertEquals(1, MapView.getLayer(maps));
            // Refresh rebuilds the image at the zoom chosen before, so it stays 1024 wide.
            Editor.edt(() -> Editor.button(maps, "refresh").doClick());
            assertEquals(1024, MapView.getImage(maps).getWidth());
        } finally {
            Editor.edt(() -> {
                mapLayers.setSelectedIndex(0);
                Editor.button(maps, "2048").doClick();
            });
        }
    }

    @Test
    public void regionMapFramesLoadedRegion() throws Exception {
        frame = Editor.open("17_12.l2j");
        // The pointer position is private, so the test reads it through reflection.
        java.lang.reflect.Field x = MapPanel.class.getDeclaredField("pointerX");
        java.lang.reflect.Field y = MapPanel.class.getDeclaredField("pointerY");
        x.setAccessible(true);
        y.setAccessible(true);
        // One 80-pixel square a region, counted from region 16_10.
        assertEquals(80 + 5, x.getInt(frame.regionMapPanel));
        // Region 17_12 gives (17 - 16) * 80 + 5 and (12 - 10) * 80 + 1.
        assertEquals(2 * 80 + 1, y.getInt(frame.regionMapPanel));
    }

    @Test
    public void xyGoSelectsCellInRegionOnly() throws Exception {
        frame = Editor.open("20_21.l2j");
        JPanel go = Editor.titled(info, "xyGO");
        JTextField x = Editor.find(go, JTextField.class, f -> true);
        // The second field is found as the first text field that is not x.
        JTextField y = Editor.find(go, JTextField.class, f -> f != x);
        Editor.edt(() -> {
            x.setText("144");
            y.setText("98320");
            Editor.button(go, "GO").doClick();
        });
        // World (144, 98320) leads back to cell (9,1), index 2048 + 9, the inverse of the labels
        // checked earlier.
        assertEquals(2048 + 9, frame.cellList.getSelectedIndex());
        // World y 0 lies outside region 20_21, so GO shows a message instead of selecting.
        Editor.edt(() -> y.setText("0"));
        List<String> said = Editor.run(() -> Editor.button(go, "GO").doClick(), Editor.click("OK"));
        assertEquals("Coords out of region !!.", said.get(0));
    }

    private void save(File file, String filter) throws Exception {
        // The directory is created and any old file removed, so existence and size checks
        // afterwards see only this save.
        file.getParentFile().mkdirs();
        file.delete();
        Editor.run(() -> Editor.menuItem(frame, "Save").doClick(), Editor.chooser(file, filter));
    }

    /** Saves through File > Save with this filter, reopens the file and compares the cells. */
    private void assertSaveReopensSameCells(File saved, String filter) throws Exception {
        // The region read before saving is kept, since reopening makes WorldState hold the region
        // read from the saved file.
        GeoMap a = WorldState.getInstance().region;
        save(saved, filter);
        Editor.open(saved);
        GeoMap b = WorldState.getInstance().region;
        assertEquals(a.regionX + "_" + a.regionY, b.regionX + "_" + b.regionY);
        // The 40 x 16 corner covers blocks 0 to 4 across and 0 to 1 down, which includes the
        // complex and multilevel blocks the written regions use.
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 16; y++) {
                LayerStack p = a.getCellAt(x, y), q = b.getCellAt(x, y);
                assertEquals(p.block.type, q.block.type);
                assertEquals(p.getLayerCount(), q.getLayerCount());
                for (byte l = 0; l < p.getLayerCount(); l++) assertEquals(p.getRaw(l), q.getRaw(l));
            }
        }
    }

    @Test
    public void saveWritesL2jAndRefusesWrongName() throws Exception {
        frame = Editor.open("20_21.l2j");
        File wrong = new File(Editor.DIR, "l2j/20_21.dat");
        // The L2j filter with a .dat name is refused, and nothing is written.
        save(wrong, "L2j");
        assertFalse(wrong.exists());
        // A write that fails is told, not taken for a save.
        assertTrue(Editor.run(() -> Editor.menuItem(frame, "Save").doClick(), Editor.chooser(Editor.full("full.l2j"), "L2j"),
                Editor.click("OK")).get(0).startsWith("File not saved"));
        assertSaveReopensSameCells(new File(Editor.DIR, "l2j/20_21.l2j"), "L2j");
    }

    @Test
    public void savedConvDatReopensWithSameCells() throws Exception {
        frame = Editor.open("20_21_conv.dat");
        assertSaveReopensSameCells(new File(Editor.DIR, "conv/20_21_conv.dat"), "L2Off");
    }

    private void close() {
        // A closing event is what the window's close button sends, so the frame's own close
        // handling runs.
        frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
    }

    @Test
    public void closingWithRegionAsksToSave() throws Exception {
        frame = Editor.open("20_21.l2j");
        Editor.run(this::close, Editor.click("Cancel"));
        // Cancel aborts the close, leaving the window displayable.
        assertTrue(frame.isDisplayable());
        Editor.run(this::close, Editor.click("No"));
        assertFalse(frame.isDisplayable());
        // Editor.start shows the editor again for the rest of the test.
        Editor.start();
        // A save that fails keeps the window open.
        Editor.run(this::close, Editor.click("Yes"), Editor.chooser(Editor.full("full.l2j"), "L2j"), Editor.click("OK"));
        assertTrue(frame.isDisplayable());
        File saved = new File(Editor.DIR, "closed/20_21.l2j");
        saved.getParentFile().mkdirs();
        saved.delete();
        Editor.run(this::close, Editor.click("Yes"), Editor.chooser(saved, "L2j"));
        assertFalse(frame.isDisplayable());
        assertTrue(saved.length() > 0);
        // The window is shown again so later tests find the editor running.
        Editor.start();
    }

    @Test
    public void bugsAreLoadedVisitedAddedSavedAndDeleted() throws Exception {
        frame = Editor.open("20_21.l2j");
        BugsPanel bugs = BugsPanel.getInstance();
        File file = new File(Editor.DIR, "bugs.txt");
        // The first line is a comment, followed by two bugs in region 20_21 and one in region 5_6.
        Files.write(file.toPath(), ("# region x;y;block x;y;cell x;y;z;text\n"
                + "20;21;1;0;1;1;-800;hole\n20;21;2;0;0;0;-900;stairs\n5;6;0;0;0;0;0;far\n").getBytes());
        List<String> report = Editor.run(() -> Editor.button(bugs, "load").doClick(),
                Editor.chooser(file, "none"), Editor.click("OK"));
        // The report counts bugs and distinct regions: 3 bugs over 20_21 and 5_6.
        assertEquals("Read 3 bugs in 2 regions.", report.get(0));
        AbstractButton go = Editor.button(bugs, "GO!");
        // The loaded region has bugs, but none is selected yet: GO does nothing.
        Editor.edt(go::doClick);
        assertEquals(-1, frame.cellList.getSelectedIndex());
        // The two lists differ by model: the bug list uses EntryListModel, and the region list
        // does not.
        JList<?> regions = Editor.find(bugs, JList.class, l -> !(l.getModel() instanceof EntryListModel));
        JList<?> list = Editor.find(bugs, JList.class, l -> l.getModel() instanceof EntryListModel);
        JTextPane text = Editor.find(bugs, JTextPane.class, t -> true);
        Editor.edt(() -> regions.setSelectedIndex(0));
        assertEquals("[5,6] far", regions.getSelectedValue() + " " + text.getText());
        // GO refuses a bug whose region is not the one loaded.
        assertEquals("Selected bug doesn't lay on current region", Editor.run(go::doClick, Editor.click("OK")).get(0));
        Editor.edt(() -> regions.setSelectedIndex(1));
        // Selecting region 20_21 lists its two bugs and shows the first one's text, "hole".
        assertEquals(2, list.getModel().getSize());
        assertEquals("hole", text.getText());
        Editor.edt(go::doClick);
        // The "hole" bug sits at block (1,0) and cell (1,1), which is cell (9,1), index 2048 + 9.
        assertEquals(2048 + 9, frame.cellList.getSelectedIndex());
        // The add dialog is answered by a lambda that types two lines and clicks Add, returning
        // null because it is not an option pane.
        Editor.run(() -> Editor.button(bugs, "add").doClick(), d -> {
            Editor.find(d, JTextPane.class, t -> true).setText("new\nline");
            Editor.button(d, "Add").doClick();
            return null;
        });
        assertEquals(3, list.getModel().getSize());
        // The new entry is labelled by block, cell and height of the selected cell (9,1) at -800.
        assertEquals("[1,0][1,1](-800)", list.getModel().getElementAt(2));
        File saved = new File(Editor.DIR, "bugs-saved.txt");
        Editor.run(() -> Editor.button(bugs, "save").doClick(), Editor.chooser(saved, "none"));
        // A description of several lines is saved on its record's line.
        List<String> lines = Files.readAllLines(saved.toPath());
        // The newline typed in the dialog becomes a space, so the record keeps one line.
        assertEquals("20;21;1;0;1;1;-800;new line", lines.get(3));
        assertEquals(4, lines.size());
        assertTrue(Editor.run(() -> Editor.button(bugs, "save").doClick(), Editor.chooser(Editor.full("full.txt"), "none"),
                Editor.click("OK")).get(0).startsWith("Bugs not saved"));
        // Deselecting the bug and its region, as a ctrl-click does, leaves del nothing to delete.
        Editor.edt(() -> {
            list.clearSelection();
            regions.clearSelection();
            Editor.button(bugs, "del").doClick();
        });
        assertEquals(3, list.getModel().getSize());
        // Deleting the first bug leaves two, and the text pane moves on to "stairs".
        Editor.edt(() -> {
            list.setSelectedIndex(0);
            Editor.button(bugs, "del").doClick();
        });
        assertEquals(2, list.getModel().getSize());
        assertEquals("stairs", text.getText());
        // Adding needs a selected cell and a loaded region; GO needs the region.
        info.blockX = -1;
        assertEquals("You have to select cell to add bug.",
                Editor.run(() -> Editor.button(bugs, "add").doClick(), Editor.click("OK")).get(0));
        WorldState world = WorldState.getInstance();
        GeoMap region = world.region;
        // Clearing the region and the loaded flag stands for a start with no geodata, and the
        // finally block puts both back for the tests after.
        world.region = null;
        world.loaded = false;
        try {
            assertEquals("Geodata not loaded. Can't add bug.",
                    Editor.run(() -> Editor.button(bugs, "add").doClick(), Editor.click("OK")).get(0));
            assertEquals("You have to load geo file before using this option.",
                    Editor.run(go::doClick, Editor.click("OK")).get(0));
        } finally {
            world.region = region;
            world.loaded = true;
        }
    }

    @Test
    public void memoryLabelUpdates() throws Exception {
        Editor.start();
        // The label is emptied so the loop waits for a fresh update rather than seeing an old one.
        Editor.edt(() -> info.memoryLabel.setText(""));
        // Polls for up to 50 * 100 ms, since the label is updated apart from any action of the
        // test.
        for (int i = 0; i < 50 && !info.memoryLabel.getText().endsWith("MB"); i++) Thread.sleep(100);
        assertTrue(info.memoryLabel.getText().matches("\\d+MB"));
    }
}
