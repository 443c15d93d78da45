/*
 * Draws each cell-list entry, a LayerStack, on one reused label whose border, background and icon
 * are all set on every call. The background is gray when selected, otherwise the editor colour for
 * the current layer's height. A thin black border marks the outer edges of each 8x8 block in the
 * 2048-wide grid.
 */
import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public final class TileRenderer extends JLabel implements	ListCellRenderer
{
	public TileRenderer()
	{
	}
	@Override
	public final Component getListCellRendererComponent(JList list,
			Object value,
			int index,
			boolean isSelected,
			boolean cellHasFocus)
	{

		CellType cType = ((LayerStack) value).getConnection(GeoEditorFrame.getInstance().currentLayer);
		short height = ((LayerStack) value).getHeight(GeoEditorFrame.getInstance().currentLayer);

		// Position inside the 8x8 block, used to draw the block borders.
		short cubeX = (short) ((index % 2048) % 8);
		short cubeY = (short) ((index / 2048 % 8));
		setBorder(BorderFactory.createMatteBorder(cubeY == 0 ? 1 : 0, cubeX == 0 ? 1 : 0, cubeY == 7 ? 1 : 0, cubeX == 7 ? 1 : 0, Color.BLACK));
		if (isSelected) {
			setBackground(Color.gray);
		} else {
			setBackground(Palette.editorColor(height));
		}
		// Fake cells show fake.gif. Flat blocks show the NSWE icon whatever their connection, and
		// other blocks show their connection's icon.
		if (cType != CellType.FAKE) {
			if(((LayerStack) value).block.type != BlockType.FLAT) {
				setIcon(new ImageIcon("ikony/" + cType.iconName + "_16.gif"));		
			}
			else				
			{
				setIcon(new ImageIcon("ikony/" + CellType.NSWE.iconName + "_16.gif"));		
			}
		} else {
			setIcon(new ImageIcon("ikony/fake.gif"));
		}
		setOpaque(true);
		return this;
	}
}
