import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * InfoPanel shows information about loaded region + fast navigation between block cells. 
 * 
 *
 */
public final class InfoPanel extends JPanel {
	
	/**
	 *  self instance 
	 *  @return instance of InfoPanel 
	 */
	public static InfoPanel getInstance() {
		return instance;
	}

	/**
	 * world x entered in the xyGO field
	 */
	public int selectedX = 0;

	/**
	 * world y entered in the xyGO field
	 */
	public int selectedY = 0;

	/**
	 * Start at -1 until a setter runs.
	 */
	public short blockX = -1;
	public short blockY = -1;
	public byte cellX = -1;
	public byte cellY = -1;
	public int blockZ = 0;

	/**
	 * x of selected block
	 */
	public JLabel xLabel = new JLabel("0");
	/**
	 * y of selected block
	 */
	public JLabel yLabel = new JLabel("0");
	/**
	 * x of a cell inside a block
	 */
	public JLabel cellXLabel = new JLabel("0");
	/**
	 * y of a cell inside a block
	 */
	public JLabel cellYLabel = new JLabel("0");
	/**
	 * x coordinate in game world
	 */
	public JLabel worldXLabel = new JLabel("0");
	/**
	 * y coordinate in game world
	 */
	public JLabel worldYLabel = new JLabel("0");
	/**
	 * z coordinate in game world
	 */
	public JLabel worldZLabel = new JLabel("0");
	/**
	 * type of a block (see {@link BlockType BlockType}) 
	 */
	public JLabel blockTypeLabel = new JLabel("   ");
	/**
	 * type of selected cell (see {@link CellType CellType})
	 */
	public JLabel selectionLabel = new JLabel(" ");
	/**
	 * min z towards a selected block cell 
	 */
	public JLabel minZLabel = new JLabel("0");
	/**
	 * max z towards a selected block cell 
	 */
	public JLabel maxZLabel = new JLabel("0");
	/**
	 * how much currently allocated memory is in use
	 */
	public JLabel memoryLabel = new JLabel();

	
	/**
	 * Sets block x to info panel 
	 * @param n number
	 */
	public final void setBlockX(int n)
	{
		xLabel.setText(String.valueOf(n));
		// Narrowed to short, so values over 32767 wrap, e.g. 40000 is stored as -25536.
		blockX = (short) n;
	}	

	/**
	 * Sets block y info
	 * @param n number
	 */
	public final void setBlockY(int n)
	{
		yLabel.setText(String.valueOf(n));
		blockY = (short) n;
	}

	/**
	 * sets cell x
	 * @param n number
	 */
	public final void setCellX(int n)
	{
		cellXLabel.setText(String.valueOf(n));
		// Narrowed to byte, so values over 127 wrap, e.g. 200 is stored as -56.
		cellX = (byte) n;
	}

	/**
	 * sets cell y 
	 * @param n int value
	 */
	public final void setCellY(int n)
	{
		cellYLabel.setText(String.valueOf(n));
		cellY = (byte) n;
	}

	/**
	 * sets information about currently selected cell type 
	 * @param ct cell type
	 */
	public final void setSelection(CellType ct)
	{
		selectionLabel.setText(ct.toString());
	}

	/**
	 * sets minimal z coord. of selected block
	 * @param z coord.
	 */
	public final void setMinZ(int z)
	{
		minZLabel.setText(String.valueOf(z));
	}

	/**
	 * sets maximal z coord. of selected block
	 * @param z coord.
	 */
	public final void setMaxZ(int z)
	{
		maxZLabel.setText(String.valueOf(z));
	}

	/**
	 * shows world x coord. of the selection
	 * @param worldX coord.
	 */
	public final void setWorldX(int worldX)
	{
		this.worldXLabel.setText(String.valueOf(worldX));
	}

	/**
	 * shows world y coord. of the selection
	 * 
	 * @param worldY coord.
	 */
	public final void setWorldY(int worldY)
	{
		this.worldYLabel.setText(String.valueOf(worldY));
	}

	/**
	 * shows world z coord. of the selection and remembers it
	 * 
	 * @param worldZ coord.
	 */
	public final void setWorldZ(int worldZ)
	{
		this.worldZLabel.setText(String.valueOf(worldZ));
		blockZ = worldZ;
	}

	/**
	 * sets a type of a block
	 * 
	 * @param blockType block type
	 */
	public final void setBlockType(BlockType blockType)
	{
		// Shows only the first letter of the type name; the tooltip below lists the letters M, C
		// and F.
		this.blockTypeLabel.setText(" "+blockType.toString().substring(0,1)+" ");
	}

	/**
	 * self instance
	 */
	private static InfoPanel instance = new InfoPanel();

	/**
	 * Constructor prepares panel layout 
	 * 
	 */
	private InfoPanel() {

		
	
		// The daemon thread rewrites memoryLabel about once a second for the life of the program.
		new MemoryMonitor(this, memoryLabel).start();
		
		final JTextField xField = new JTextField("0");
		final JTextField yField = new JTextField("0");
		final JButton goButton = new JButton("GO");
		
		xField.setPreferredSize(new Dimension(50, 25));
		yField.setPreferredSize(new Dimension(50, 25));
		
		// changedUpdate only reports attribute changes, which plain text fields do not make, so
		// only insert and remove matter. Text that does not parse (empty, "-", letters) leaves
		// selectedX at its last parsed value.
		xField.getDocument().addDocumentListener(
			new DocumentListener() 
			{

				public void changedUpdate(DocumentEvent e) {
				}				

				public void removeUpdate(DocumentEvent e) {
					try
					{
						selectedX  = Integer.parseInt(xField.getText());
					}
					catch (Exception ex)
					{
					}
				}

				public void insertUpdate(DocumentEvent e) {
					try
					{
						selectedX  = Integer.parseInt(xField.getText());
					}
					catch (Exception ex)
					{
					}
				}
			}			
		);

		// Same rule as the x field: unparsable text keeps the previous selectedY.
		yField.getDocument().addDocumentListener(
			new DocumentListener() 
			{

				public void changedUpdate(DocumentEvent e) {
				}				

				public void removeUpdate(DocumentEvent e) {
					try
					{
						selectedY  = Integer.parseInt(yField.getText());
					}
					catch (Exception ex)
					{
					}
				}

				public void insertUpdate(DocumentEvent e) {
					try
					{
						selectedY  = Integer.parseInt(yField.getText());
					}
					catch (Exception ex)
					{
					}
				}
			}			
		);

		goButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent arg0) {
						// Nothing to navigate before a region is loaded; WorldState.region would
						// be null.
						if (!WorldState.getInstance().loaded) return;
						// The panel's y is checked against WorldState's z axis, which is the
						// second horizontal axis there.
						if (!WorldState.getInstance().isInRegionX(selectedX) || !WorldState.getInstance().isInRegionZ(selectedY))
						{
							JOptionPane.showMessageDialog(GeoEditorFrame.getInstance(), "Coords out of region !!.", "close", JOptionPane.ERROR_MESSAGE);
							return;
						}
						// Converts world coords to cell indexes within the region, 0..2047, since
						// a region is 32768 units and a cell 16.
						int toX = WorldState.getInstance().toLocalX(selectedX);
						int toY = WorldState.getInstance().toLocalZ(selectedY);
						// The cell list is row-major with 2048 cells per row; local (10, 3) gives
						// index 3*2048+10 = 6154.
						int go = toY*2048;
						GeoEditorFrame.getInstance().cellList.setSelectedIndex(go+toX);
						GeoEditorFrame.getInstance().cellList.scrollRectToVisible(GeoEditorFrame.getInstance().cellList.getCellBounds(go+toX, go+toX));
					}
				}
			);
		
		this.setBorder(BorderFactory.createLoweredBevelBorder());

		JPanel p1 = new JPanel();
		JPanel p2 = new JPanel();
		JPanel p5 = new JPanel();
		JPanel p3 = new JPanel();
		JPanel p4 = new JPanel();

		p1.setLayout(new FlowLayout(FlowLayout.LEFT));
		p2.setLayout(new FlowLayout(FlowLayout.LEFT));
		p5.setLayout(new FlowLayout(FlowLayout.LEFT));
		p3.setLayout(new FlowLayout(FlowLayout.LEFT));
		p4.setLayout(new FlowLayout(FlowLayout.LEFT));
		this.setLayout(new FlowLayout(FlowLayout.LEFT));

		p1.setBorder(BorderFactory.createTitledBorder("Block Info"));
		p1.add(new JLabel("x: "));
		this.xLabel.setPreferredSize(new Dimension(25, 10));
		p1.add(this.xLabel);
		p1.add(new JLabel(" y: "));
		this.yLabel.setPreferredSize(new Dimension(25, 10));
		p1.add(this.yLabel);
		blockTypeLabel.setBorder(BorderFactory.createRaisedBevelBorder());
		blockTypeLabel.setBackground(Color.red);
		blockTypeLabel.setToolTipText("<html>Shows type of selected block.<br> <UL> <LI> <b>M</b> - Multilevel<LI> <b>C</b> - Complex <LI> <b>F</b> - Flat</UL>");
		p1.setPreferredSize(new Dimension(140, 60));
		p1.add(blockTypeLabel);


		p2.setBorder(BorderFactory.createTitledBorder("Cell info"));
		p2.add(new JLabel(" x: "));
		p2.add(cellXLabel);
		p2.add(new JLabel(" y: "));
		p2.add(cellYLabel);
		p2.add(selectionLabel);
		p2.setPreferredSize(new Dimension(130, 60));

		p5.setBorder(BorderFactory.createTitledBorder("z diff"));
		p5.add(new JLabel(" min: "));
		p5.add(minZLabel);
		p5.add(new JLabel(" max: "));
		p5.add(maxZLabel);
		p5.setPreferredSize(new Dimension(190,60));

		p3.setBorder(BorderFactory.createTitledBorder("world coords"));
		p3.add(new JLabel(" x: "));
		p3.add(worldXLabel);
		p3.add(new JLabel(" y: "));
		p3.add(worldYLabel);
		p3.add(new JLabel(" z: "));
		p3.add(worldZLabel);
		p3.setPreferredSize(new Dimension(210, 60));

		p4.setBorder(BorderFactory.createTitledBorder("xyGO"));
		p4.add(new JLabel(" x:"));
		p4.add(xField);
		p4.add(new JLabel(" y: "));
		p4.add(yField);
		p4.add(goButton);
		p4.setPreferredSize(new Dimension(220, 60));

		this.add(p1);
		this.add(p2);
		this.add(p5);
		this.add(p3);
		this.add(p4);
		
		JPanel memPanel = new JPanel();
		// Two rows: memory label on top, collector button below.
		memPanel.setLayout(new GridLayout(2,1));
		memPanel.add(memoryLabel);
		
		JButton gcButton = new JButton();
		// The path is relative to the working directory; if the file is absent the button shows no
		// icon.
		gcButton.setIcon(new ImageIcon("./ikony/bin.gif"));
		gcButton.setPreferredSize(new Dimension(15,20));
		gcButton.setToolTipText("<html>Run <i>garbage collector</i> by clicking that button.");
		gcButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Only a request to the JVM; the effect shows in memoryLabel at its next
				// one-second update.
				System.gc();
			}
		});
		memPanel.add(gcButton);
		
		this.add(memPanel);
	}
}
