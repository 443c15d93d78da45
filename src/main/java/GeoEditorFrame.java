/*
 * Builds the editor's main window, a lazily created singleton that shows itself at the end of its
 * constructor. A grid JList of LayerStack cells is the working surface. Each settled selection
 * applies remove, edit, fill or shape placement to the selected cell on the current layer, then
 * updates InfoPanel, the coordinate labels and the mini map cursor. The layer list sets
 * currentLayer and reloads the mini map for it. The File menu and the window-close prompt load or
 * save the region through WorldState and GeoMap, then resync layers, map views and the height
 * palette. Static accessors take the frame explicitly, and the anonymous listeners reach its state
 * through them.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

public final class GeoEditorFrame extends JFrame {
    // Singleton pattern
    private static GeoEditorFrame instance = null;

    /**
     * The frame is created on the first call. Because the constructor ends with setVisible(true),
     * that first call also shows the window.
     */
    public static GeoEditorFrame getInstance() {
        if (instance == null) instance = new GeoEditorFrame();
        return instance;
    }      
        
    // Gui components.
    private BlockListModel cellModel = new BlockListModel();
    /**
     * Each element is a LayerStack, as the selection handler's cast shows. The list index encodes
     * the cell position as row * 2048 + column.
     */
    public JList cellList = new JList(cellModel);
    /**
     * Shared InfoPanel singleton, which the selection handler and refreshInfo update with
     * coordinates and height range.
     */
    private InfoPanel infoPanel = InfoPanel.getInstance();
    /**
     * Row count comes from syncLayers, which sets it to the region's layer count.
     */
    private LevelListModel layerModel = new LevelListModel();
    private JList layerList = new JList(layerModel);
    private JPanel sidePanel = new JPanel();
    
    // Current state of gui.
    public byte currentLayer = 0;
    /**
     * Height written into a cell in edit mode and used when a shape is added through the picker.
     */
    public short currentHeight = 0;
    /**
     * When true, selecting a non-FAKE cell writes currentHeight into it on the current layer.
     */
    public boolean editMode = false;
    /**
     * Block type applied by fill mode.
     */
    public BlockType brushMode = BlockType.FLAT;
    /**
     * When true, selecting a non-FAKE cell sets its whole block to brushMode, using the cell's
     * layer-0 height.
     */
    public boolean fillMode = false;
    
    // Shape picker of the Edit tab.
    private DirectionPicker directionPicker = ToolsPanel.getInstance().picker;
    
    // Main container panels.
    public JTabbedPane mainTabs = new JTabbedPane();
    public JPanel editorPanel = new JPanel();
    public MapView mapPanel = MapView.getInstance();
    public JScrollPane gridScroll;
    /**
     * The mini map gets grid row and column from the selection handler, and reloads its image on
     * layer changes and file loads.
     */
    public MiniMapPanel miniMap = new MiniMapPanel(this);
    public MapPanel regionMapPanel = new MapPanel();
    
    // World coordinate labels.
    public JLabel xLabel = new JLabel();
    /**
     * Show the world coordinates of the last selected cell.
     */
    public JLabel yLabel = new JLabel();
    
    /**
     * Wires the window, grid, layer list, side panels, tabs and menu in this order and shows the
     * frame last. Every listener is attached before it can fire.
     */
    public GeoEditorFrame() {
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // With no world loaded the window closes at once; otherwise the user picks Yes
                // (save, then close), No (close) or Cancel.
                if (!WorldState.getInstance().loaded)
                    dispose();
                else {
                    // Make sure if user is not closing app. by accident ;)
                    int confirm = JOptionPane.showConfirmDialog(GeoEditorFrame.this, "Do you wanna save file before closing ? ", "Closing app.", JOptionPane.YES_NO_CANCEL_OPTION);                    
                    // Cancel, or closing the prompt, matches neither case, so the window stays
                    // open.
                    switch (confirm) {
                    case JOptionPane.YES_OPTION:
                       // The window is disposed only when the save dialog is approved, the name
                       // passes the chosen filter and the save succeeds. Cancelling the chooser
                       // leaves the window open.
                       JFileChooser chooser = new JFileChooser();
                       chooser.setCurrentDirectory(new File("."));
                       // Only the two geodata filters are offered. Both accept directories so the
                       // user can still navigate folders.
                       chooser.setAcceptAllFileFilterUsed(false);
                       chooser.addChoosableFileFilter(new FileFilter() {
                            public boolean accept(File f) {
                                if (f.isDirectory()) 
                                    return true;                         
                                // A file matches when FileUtils.getTail returns "_conv.dat"; a
                                // null tail rejects it.
                                String tail = FileUtils.getTail(f);
                                if (tail != null)
                                    return tail.equals("_conv.dat");

                                return false;
                            }

                            public String getDescription() {
                                return "L2Off Geodata Files - *_conv.dat";
                            }
                       });
                       // Kept in a variable so the identity check at save time can tell which
                       // format the user picked.
                       FileFilter l2jFilter = new FileFilter() {
                           public boolean accept(File f) {
                                if (f.isDirectory()) 
                                    return true;
                                String extension = FileUtils.getExtension(f);
                                if (extension != null)
                                    return extension.equals("l2j");

                                return false;
                            }

                            public String getDescription() {
                                return "L2j Geodata Files - *.l2j";
                            }
                       };
                       chooser.addChoosableFileFilter(l2jFilter);
                       
                       int state = chooser.showSaveDialog(GeoEditorFrame.this);
                       if (state == JFileChooser.APPROVE_OPTION) {
                           File file = chooser.getSelectedFile();
                           FileFilter filter = chooser.getFileFilter();
                           // The typed name is checked against the selected filter. A name it
                           // rejects prints a message and returns, so the window stays open and
                           // nothing is written.
                           if (!filter.accept(file)) {
                               System.out.print("Wrong File Name!\n");
                               return;
                           }
                           
                           GeoMap geoMap = WorldState.getInstance().region;
                           // With no region there is nothing to save, and the window is still
                           // disposed below.
                           if (geoMap != null) {
                               try {
                                   if (!file.exists()) 
                                       file.createNewFile();

                                   // The second argument is true only when the L2j filter was
                                   // selected; otherwise the L2Off format is written.
                                   geoMap.save(file, filter == l2jFilter);
                               }catch (Exception ex) {
                                   // A failed save is told and keeps the window open.
                                   System.out.println(ex);
                                   JOptionPane.showMessageDialog(GeoEditorFrame.this, "File not saved: " + ex, "Error.", JOptionPane.ERROR_MESSAGE);
                                   return;
                               }
                           }
                           dispose();
                       }
                    break;
                    case JOptionPane.NO_OPTION:
                        dispose();
                    break;
                    }
                }          
            }
        });
              
        this.setTitle("");
        // Without this, Swing would hide the frame before the prompt could offer Cancel.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE); // Disable default close operation cuz we want to confirm if user is not accidentally closing app ;)
        setSize(980,800); 
        editorPanel.setLayout(new BorderLayout());
        setLayout(new BorderLayout());
        /********************************************/
        /*                cellList                  */
        /********************************************/
        cellList.setLayoutOrientation(JList.HORIZONTAL_WRAP);
        // Each tile is 16 by 16 pixels.
        cellList.setFixedCellWidth(16);
        cellList.setFixedCellHeight(16);
        // With HORIZONTAL_WRAP the column count is the list size divided by the visible row count.
        // For 2048 * 2048 stacks this gives rows of 2048, which the index arithmetic in the
        // selection handler expects.
        cellList.setVisibleRowCount(2048); 
        cellList.setBorder(BorderFactory.createLineBorder(Color.BLACK)); 
        TileRenderer renderer = new TileRenderer();
        cellList.setCellRenderer(renderer);
        cellList.addKeyListener(new KeyListener() {

            public void keyPressed(KeyEvent e) {
            }

            public void keyTyped(KeyEvent e) {
            }

            // Keys typed while the grid has focus are passed to the picker as characters.
            public void keyReleased(KeyEvent e) {
                // getKeyChar is forwarded even for keys without a character, so the picker decides
                // what to ignore.
                GeoEditorFrame.getDirectionPicker(GeoEditorFrame.this).handleKey(e.getKeyChar());
            }
        });
        cellList.addListSelectionListener(new ListSelectionListener(){
            public void valueChanged(ListSelectionEvent e){
                // The selected value and index are read before the adjusting check, and the index
                // is used only after a non-null stack is found.
                LayerStack stack = (LayerStack)((JList)e.getSource()).getSelectedValue();         
                int selectedCellIndex = ((JList)e.getSource()).getSelectedIndex();
                // A click selects on press and again on release, so only the settled selection is
                // handled; a ctrl-click that empties it leaves no cell to handle.
                if (e.getValueIsAdjusting() || stack == null) return;
                // Handle removal mode
                if (GeoEditorFrame.getDirectionPicker(GeoEditorFrame.this).removeMode) {
                    // Cells can be removed only from MULTILEVEL blocks. Remove mode returns in
                    // both branches, so no edit runs and the info panel is not updated.
                    if (stack.block.type == BlockType.MULTILEVEL)
                        stack.removeLayer(GeoEditorFrame.getCurrentLayer(GeoEditorFrame.this));
                    else
                        JOptionPane.showMessageDialog(GeoEditorFrame.this, "You can delete cells only on MULTILEVEL blocks.", "Wrong block type.", JOptionPane.INFORMATION_MESSAGE);
                    
                    return;
                }
                
                // A FAKE connection on the current layer skips edit and fill, but shape placement
                // below still runs.
                if (stack.getConnection(GeoEditorFrame.getCurrentLayer(GeoEditorFrame.this)) != CellType.FAKE) {
                    if (GeoEditorFrame.isEditMode(GeoEditorFrame.this)) {
                        // The range is widened by currentHeight before the height is written. When
                        // updateHeightRange returns true, the palette and the info panel min/max
                        // are reloaded for the current layer and the frame is repainted.
                        if (WorldState.getInstance().region.updateHeightRange(GeoEditorFrame.getCurrentLayer(GeoEditorFrame.this), GeoEditorFrame.getCurrentHeight(GeoEditorFrame.this))) {
                            Palette.setRange(WorldState.getInstance().region.getMinHeight(GeoEditorFrame.getCurrentLayer(GeoEditorFrame.this)), WorldState.getInstance().region.getMaxHeight(GeoEditorFrame.getCurrentLayer(GeoEditorFrame.this)));
                            GeoEditorFrame.getInfoPanel(GeoEditorFrame.this).setMinZ(WorldState.getInstance().region.getMinHeight(GeoEditorFrame.getCurrentLayer(GeoEditorFrame.this)));
                            GeoEditorFrame.getInfoPanel(GeoEditorFrame.this).setMaxZ(WorldState.getInstance().region.getMaxHeight(GeoEditorFrame.getCurrentLayer(GeoEditorFrame.this)));
                            GeoEditorFrame.this.repaint();
                        }
                        stack.setHeight(GeoEditorFrame.getCurrentLayer(GeoEditorFrame.this), GeoEditorFrame.getCurrentHeight(GeoEditorFrame.this));
                    }
                    if (GeoEditorFrame.isFillMode(GeoEditorFrame.this)) {
                        // Fill uses the stack's layer-0 height whatever the current layer is.
                        stack.block.setType(GeoEditorFrame.getBrushMode(GeoEditorFrame.this), stack.getHeight((byte)0));
                        GeoEditorFrame.this.repaint(); // Repaint to refresh the mini map.
                    }
                }
                if (GeoEditorFrame.getDirectionPicker(GeoEditorFrame.this).shape != CellType.FAKE) {
                    // 0 means the shape was set on the current layer; only a returned layer greater
                    // than 0 is a new top layer to add. Below 0 nothing is placed.
                    int newLayer = stack.setConnection(GeoEditorFrame.getDirectionPicker(GeoEditorFrame.this).shape, GeoEditorFrame.getCurrentLayer(GeoEditorFrame.this));  
                    if (newLayer > 0) {
                        boolean work = true;
                        // The shape would land on another layer than the one selected, so the user
                        // confirms first. No leaves the cell as it is.
                        if (newLayer != GeoEditorFrame.getCurrentLayer(GeoEditorFrame.this)) {
                            // Ask user if he wants to place item on the new layer.
                            int confirm = JOptionPane.showConfirmDialog(GeoEditorFrame.this, "You are operating on layer: " + GeoEditorFrame.getCurrentLayer(GeoEditorFrame.this) + ", but new value could be added only to layer: " + newLayer + ". Do you wanna continue ?", "Warning", JOptionPane.YES_NO_OPTION);
                            if (confirm != JOptionPane.YES_OPTION)
                                work = false;
                        }
                        if (work) {
                            if (newLayer != GeoEditorFrame.getCurrentLayer(GeoEditorFrame.this)) {
                                // currentLayer is set before the list selection changes. The layer
                                // list handler, which fires on setSelectedIndex, then sets it
                                // again, reloads the mini map for the new layer and refreshes the
                                // height range.
                                GeoEditorFrame.setCurrentLayer(GeoEditorFrame.this, (byte)newLayer);
                                GeoEditorFrame.getLayerList(GeoEditorFrame.this).setSelectedIndex(newLayer);
                            }
                            
                            // The new layer gets the picker's shape at currentHeight. The range
                            // update after it mirrors the edit-mode path.
                            stack.addLayer(GeoEditorFrame.getDirectionPicker(GeoEditorFrame.this).shape, GeoEditorFrame.getCurrentHeight(GeoEditorFrame.this));
                            if (WorldState.getInstance().region.updateHeightRange(GeoEditorFrame.getCurrentLayer(GeoEditorFrame.this), GeoEditorFrame.getCurrentHeight(GeoEditorFrame.this))) {
                                Palette.setRange(WorldState.getInstance().region.getMinHeight(GeoEditorFrame.getCurrentLayer(GeoEditorFrame.this)), WorldState.getInstance().region.getMaxHeight(GeoEditorFrame.getCurrentLayer(GeoEditorFrame.this)));
                                GeoEditorFrame.getInfoPanel(GeoEditorFrame.this).setMinZ(WorldState.getInstance().region.getMinHeight(GeoEditorFrame.getCurrentLayer(GeoEditorFrame.this)));
                                GeoEditorFrame.getInfoPanel(GeoEditorFrame.this).setMaxZ(WorldState.getInstance().region.getMaxHeight(GeoEditorFrame.getCurrentLayer(GeoEditorFrame.this)));
                                GeoEditorFrame.this.repaint();
                            }
                        }
                    }
                }
                
                // Update info panel.
                int blockX = (selectedCellIndex / 8) % 256;
                int blockY = (selectedCellIndex/2048)/8;               
                int cellX = selectedCellIndex % 8;
                int cellY = (selectedCellIndex/2048)%8;
                
                GeoEditorFrame.getInfoPanel(GeoEditorFrame.this).setBlockX(blockX);
                GeoEditorFrame.getInfoPanel(GeoEditorFrame.this).setBlockY(blockY);
                GeoEditorFrame.getInfoPanel(GeoEditorFrame.this).setBlockType(stack.block.type);
                GeoEditorFrame.getInfoPanel(GeoEditorFrame.this).setCellX(cellX);
                GeoEditorFrame.getInfoPanel(GeoEditorFrame.this).setCellY(cellY);
                // Height and connection are read on the current layer after any change above, so
                // the panel shows the result of this click.
                GeoEditorFrame.getInfoPanel(GeoEditorFrame.this).setWorldZ(stack.getHeight(GeoEditorFrame.getCurrentLayer(GeoEditorFrame.this)) );
                GeoEditorFrame.getInfoPanel(GeoEditorFrame.this).setSelection(stack.getConnection(GeoEditorFrame.getCurrentLayer(GeoEditorFrame.this)));
                // The world Y label takes its value from WorldState.toWorldZ.
                int worldX = WorldState.getInstance().toWorldX(blockX, cellX);
                int worldY = WorldState.getInstance().toWorldZ(blockY, cellY);
                GeoEditorFrame.this.xLabel.setText(worldX + "");
                GeoEditorFrame.this.yLabel.setText(worldY + "");
                GeoEditorFrame.getInfoPanel(GeoEditorFrame.this).setWorldX(worldX);
                GeoEditorFrame.getInfoPanel(GeoEditorFrame.this).setWorldY(worldY);
                // Passes column and row (0 to 2047), which the mini map scales to its image size.
                GeoEditorFrame.this.miniMap.moveCursor(selectedCellIndex % 2048, selectedCellIndex / 2048);
            }            
        });
        // gridScroll is assigned here because the layout code at the end of the constructor places
        // it in the center of the editor panel.
        gridScroll = new JScrollPane(cellList);
        // gridScroll is added to the layout below.
        
        // Init layer select list control.
        layerList.setSelectedIndex(0); // First one is selected by default.
        layerList.addListSelectionListener(new ListSelectionListener(){
           public void valueChanged(ListSelectionEvent e) {
               // The selected row becomes currentLayer. The mini map then loads that layer with
               // revalidate false, and refreshCells reapplies that layer's height range to the
               // palette and info panel.
               GeoEditorFrame.setCurrentLayer(GeoEditorFrame.this, (byte)((JList)e.getSource()).getSelectedIndex());
               GeoEditorFrame.this.miniMap.loadImage(GeoEditorFrame.getCurrentLayer(GeoEditorFrame.this), false);
               GeoEditorFrame.refreshCells(GeoEditorFrame.this);
               GeoEditorFrame.this.repaint();
           } 
        });
        // Sizes the layer list and map view to the region's layer count, or to one layer when
        // nothing is loaded.
        syncLayers();
        
        /********************************************/
        /*                levels picker             */
        /********************************************/
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        JScrollPane scroll = new JScrollPane(layerList);
        scroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);        
        // Button bar..
        JButton addBtn = new JButton();
        addBtn.setPreferredSize(new Dimension(15, 15));
        // The icon path is resolved against the working directory.
        addBtn.setIcon(new ImageIcon("./ikony/plus.gif"));
        addBtn.setToolTipText("Adds new empty layer.");
        addBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                GeoMap region = WorldState.getInstance().region;
                if (region == null)
                    return;
                
                // A new empty layer is added to the region, then the layer list and map view are
                // resized to match.
                region.incrementLayers();
                refreshLayers(GeoEditorFrame.this);
            }
        });
        JButton upBtn = new JButton(); // Not implemented yet :/
        upBtn.setPreferredSize(new Dimension(15, 15));
        JButton downBtn = new JButton();
        downBtn.setIcon(new ImageIcon("./ikony/minus.gif"));
        downBtn.setPreferredSize(new Dimension(15, 15));
        downBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                GeoMap region = WorldState.getInstance().region;
                if (region == null)
                    return;
                
                // Only the top layer can be removed. With layerCount 3 the target is layer 2, with
                // layerCount 1 it is layer 0 and is refused, and with layerCount 0 it is -1 and is
                // only printed.
                byte lastLayer = (byte)(region.layerCount - 1);
                if (lastLayer < 0) {
                    System.out.println("LastLayer < 0 !!!");
                    return;
                }
                if (lastLayer == 0) {
                    
                    JOptionPane.showMessageDialog(GeoEditorFrame.this, "Layer0 can't be removed.", "Warning.", JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                // Make sure if user is not pressing this by accident ;)
                int confirm = JOptionPane.showConfirmDialog(GeoEditorFrame.this, "Do you really wanna delete layer: " + lastLayer + " ?", "Layer deletion",JOptionPane.YES_NO_OPTION);
                if (confirm == JOptionPane.YES_OPTION) {
                    // The layer list is resynced after removal so it shrinks by one row.
                    region.removeTopLayer(lastLayer);
                    refreshLayers(GeoEditorFrame.this);
                }
            }
        });
        downBtn.setToolTipText("<html>Removes last layer from layers list.<br>Whole data that is placed on that layer<br>will be removed.<br><b>Be carefull with that function!</b>");
        JTabbedPane toolsTab = new JTabbedPane();
        // Fixed preferred sizes keep the side panel at about 315 pixels wide: the 270-pixel mini
        // map plus the 45-pixel layer column.
        toolsTab.setPreferredSize(new Dimension(315,320));
        ToolsPanel toolsPanel = ToolsPanel.getInstance();
        BugsPanel bugsPanel = BugsPanel.getInstance();
        toolsTab.add("Edit",toolsPanel);
        toolsTab.add("Bugs",bugsPanel);
        sidePanel.setLayout(new BorderLayout());
        
        JPanel sidePanelHelper = new JPanel();
        sidePanelHelper.setLayout(new BorderLayout());
        sidePanelHelper.setPreferredSize(new Dimension(315, 270));        
        
        // The mini map panel prefers 512 pixels, so it scrolls inside this 270-pixel viewport.
        JScrollPane miniMapScroll = new JScrollPane(miniMap);
        miniMapScroll.setPreferredSize(new Dimension(270, 270));
        scroll.setPreferredSize(new Dimension(45,255));        
        JPanel minMapLeft = new JPanel();
        minMapLeft.setLayout(new BorderLayout());
        JPanel buttonPanel = new JPanel();
        // setSize has no effect under minMapLeft's BorderLayout; the button row takes its size
        // from the layout.
        buttonPanel.setSize(new Dimension(45, 15));
        buttonPanel.setLayout(new GridLayout(1, 3));
        buttonPanel.add(addBtn);
        buttonPanel.add(upBtn);
        buttonPanel.add(downBtn);
        minMapLeft.add(buttonPanel, BorderLayout.SOUTH);
        minMapLeft.add(scroll, BorderLayout.CENTER);
        minMapLeft.setPreferredSize(new Dimension(45, 270));
        
        sidePanelHelper.add(miniMapScroll, BorderLayout.CENTER);
        sidePanelHelper.add(minMapLeft, BorderLayout.WEST);

        sidePanel.add(sidePanelHelper, BorderLayout.NORTH);       
        JScrollPane toolsScroll = new JScrollPane(toolsTab);
        toolsScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        sidePanel.add(toolsScroll, BorderLayout.CENTER);
       /*****************************************/
        
        panel.add(this.gridScroll, BorderLayout.CENTER);    
        panel.add(sidePanel, BorderLayout.EAST);
        JScrollPane infoScroll = new JScrollPane(infoPanel);
        // InfoPanel scrolls horizontally only, and keeps its own height.
        infoScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        editorPanel.add(infoScroll, BorderLayout.SOUTH);
        editorPanel.add(panel, BorderLayout.CENTER);
        // Add tabs
        mainTabs.add("Editor", editorPanel);
        // The Maps tab shows the MapView singleton, which also receives the layer count in
        // syncLayers.
        mainTabs.add("Maps", mapPanel);
        mainTabs.add("RegionMap", new JScrollPane(regionMapPanel));
        // Menu start
        JMenuBar bar = new JMenuBar();
        JMenu mainMenu = new JMenu("File");
        JMenuItem openItem = new JMenuItem("Open");
        JMenuItem saveItem = new JMenuItem("Save");
        // Open offers the same two filters as save, but any approved file is passed to
        // WorldState.load regardless of the filter selected.
        openItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JFileChooser chooser = new JFileChooser();
                chooser.setCurrentDirectory(new File("."));
                chooser.setAcceptAllFileFilterUsed(false);
                chooser.addChoosableFileFilter(new FileFilter() {
                    public boolean accept(File f) {
                        if (f.isDirectory()) 
                            return true;
                        
                        String tail = FileUtils.getTail(f);
                        if (tail != null)
                            return tail.equals("_conv.dat");

                        return false;
                    }

                    public String getDescription() {
                        return "L2Off Geodata Files - *_conv.dat";
                    }
                });
                chooser.addChoosableFileFilter(new FileFilter() {
                    public boolean accept(File f) {
                        if (f.isDirectory()) 
                            return true;
                        
                        String extension = FileUtils.getExtension(f);
                        if (extension != null)
                            return extension.equals("l2j");

                        return false;
                    }

                    public String getDescription() {
                        return "L2j Geodata Files - *.l2j";
                    }
                });
                int state = chooser.showOpenDialog(GeoEditorFrame.this);
                if (state == JFileChooser.APPROVE_OPTION) {
                    File file = chooser.getSelectedFile();
                     if (file == null) return;
                     //load
                     System.out.println("Przed zaladowaniem: " + ((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory())/(1024*1024)) + "MB");
                     // The load must finish before the views below read
                     // WorldState.getInstance().region. A file that can't be read is told, and the
                     // region already loaded stays.
                     try {
                         WorldState.getInstance().load(file);
                     } catch (RuntimeException ex) {
                         JOptionPane.showMessageDialog(GeoEditorFrame.this, "File not loaded: " + ex.getMessage(), "Error.", JOptionPane.ERROR_MESSAGE);
                         return;
                     }
                     // After a successful load the views are refreshed in this order: cell grid,
                     // layer list and height range, map tab, mini map, region pointer, then the
                     // title. Every step reads the newly loaded region.
                     GeoEditorFrame.getCellModel(GeoEditorFrame.this).refresh();
                     
                     refreshLayers(GeoEditorFrame.this);
                     
                     mapPanel.loadImage();
                     // resetImage loads layer 0, while currentLayer keeps its previous value.
                     miniMap.resetImage();
                     
                     regionMapPanel.setPointer(WorldState.getInstance().region.regionX, WorldState.getInstance().region.regionY);
                     
                     // The title uses the name up to the first '.', or all of a name without one.
                     // For example, "22_22_conv.dat" gives "[22_22_conv]".
                     String shortName = file.getName().replaceFirst("\\..*", "");
                     GeoEditorFrame.this.setTitle("[" + shortName + "]");
                     System.out.println("Po zaladowaniu: " + ((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory())/(1024*1024)) + "MB");
                }
            }
        });
         // Saves like the close prompt does, but never disposes. A rejected name prints a message,
         // and a failed save shows an error dialog.
         saveItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               JFileChooser chooser = new JFileChooser();
               chooser.setCurrentDirectory(new File("."));
               chooser.setAcceptAllFileFilterUsed(false);
               chooser.addChoosableFileFilter(new FileFilter() {
                    public boolean accept(File f) {
                        if (f.isDirectory()) 
                            return true;                         
                        String tail = FileUtils.getTail(f);
                        if (tail != null)
                            return tail.equals("_conv.dat");

                        return false;
                    }

                    public String getDescription() {
                        return "L2Off Geodata Files - *_conv.dat";
                    }
               });
               FileFilter l2jFilter = new FileFilter() {
                    public boolean accept(File f) {
                         if (f.isDirectory()) 
                            return true;
                        String extension = FileUtils.getExtension(f);
                        if (extension != null)
                            return extension.equals("l2j");

                        return false;
                    }

                    public String getDescription() {
                        return "L2j Geodata Files - *.l2j";
                    }
               };
               chooser.addChoosableFileFilter(l2jFilter);
               
               int state = chooser.showSaveDialog(GeoEditorFrame.this);
               if (state == JFileChooser.APPROVE_OPTION) {
                    File file = chooser.getSelectedFile();
                    FileFilter filter = chooser.getFileFilter();

                    if (!filter.accept(file)) {
                        System.out.print("Wrong File Name!\n");
                        return;
                    }

                    GeoMap geoMap = WorldState.getInstance().region;
                    if (geoMap != null) {
                        try {
                            if (!file.exists()) 
                                file.createNewFile();

                            // The save format follows the filter identity: L2j when l2jFilter is
                            // selected, L2Off otherwise.
                            geoMap.save(file, filter == l2jFilter);
                        }catch (Exception ex) {
                            System.out.println(ex);
                            JOptionPane.showMessageDialog(GeoEditorFrame.this, "File not saved: " + ex, "Error.", JOptionPane.ERROR_MESSAGE);
                        }
                    }
               }
            }
        });        
        mainMenu.add(openItem);
        mainMenu.add(saveItem);        
        bar.add(mainMenu);
        // Menu end
        this.setJMenuBar(bar);
        this.add(this.mainTabs, BorderLayout.CENTER);
        // Set logo
        setIconImage(MapImageFactory.getInstance().getGeoImage());
        this.setVisible(true);
    }

    /**
     * Uses one layer when no region is loaded. It updates the layer list model and MapView with
     * the same count, then refreshes the height range.
     */
    private void syncLayers() {
        byte layerCount = 1; // By default show only one layer.
        GeoMap region = WorldState.getInstance().region;
        if (region != null)
                layerCount = region.layerCount;

        layerModel.setSize(layerCount);
        // set on mapPanel as well
        mapPanel.setLayerCount(layerCount);

        refreshInfo();
    }
    
    
    /**
     * Sets the palette range and the info panel min/max from the region's heights on currentLayer.
     * With no region loaded, all three keep their previous values.
     */
    private void refreshInfo() {
        GeoMap region = WorldState.getInstance().region;
        if (region != null) {
            Palette.setRange(region.getMinHeight(this.currentLayer), region.getMaxHeight(this.currentLayer));
            this.infoPanel.setMaxZ(region.getMaxHeight(this.currentLayer));
            this.infoPanel.setMinZ(region.getMinHeight(this.currentLayer));
        }     
    }
    
    /**
     * Every title, including the empty one set in the constructor, gets the fixed editor prefix;
     * the open handler appends the file name in brackets.
     */
    public void setTitle(String newTitle) {     
         super.setTitle("L2j GeoEditor v1.6 (by Tovan) " + newTitle);
    }
    
    public void refreshMiniMap() {
        // Passes true for revalidate, unlike the layer list handler, which passes false.
        miniMap.loadImage(currentLayer, true);
    }

    /**
     * These static accessors take the frame explicitly, and the anonymous listeners call them with
     * GeoEditorFrame.this.
     */
    public static DirectionPicker getDirectionPicker(GeoEditorFrame instance) {
        return instance.directionPicker;
    }

    public static byte getCurrentLayer(GeoEditorFrame instance) {
        return instance.currentLayer;
    }

    public static boolean isEditMode(GeoEditorFrame instance) {
        return instance.editMode;
    }

    public static short getCurrentHeight(GeoEditorFrame instance) {
        return instance.currentHeight;
    }

    public static InfoPanel getInfoPanel(GeoEditorFrame instance) {
        return instance.infoPanel;
    }

    public static boolean isFillMode(GeoEditorFrame instance) {
        return instance.fillMode;
    }

    public static BlockType getBrushMode(GeoEditorFrame instance) {
        return instance.brushMode;
    }

    public static void setCurrentLayer(GeoEditorFrame instance, byte newLayer) {
        instance.currentLayer = newLayer;
    }

    public static JList getLayerList(GeoEditorFrame instance) {
        return instance.layerList;
    }

    /**
     * Refreshes only the height range through refreshInfo; the grid itself is repainted by the
     * callers.
     */
    public static void refreshCells(GeoEditorFrame instance) {
        instance.refreshInfo();
    }

    /**
     * Resyncs the layer count and height range after layers are added, removed or loaded.
     */
    public static void refreshLayers(GeoEditorFrame instance) {
        instance.syncLayers();
    }

    public static BlockListModel getCellModel(GeoEditorFrame instance) {
        return instance.cellModel;
    }
}
