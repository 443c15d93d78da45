/*
 * Turns a mouse press on the owner's minimap image into a cell index in a 2048 by 2048 grid. It
 * then selects that cell in the editor frame's cell list and scrolls the list to show it.
 */
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public final class GridClickListener extends MouseAdapter {
	public final MiniMapPanel owner;
	public GridClickListener(final MiniMapPanel o) {
		owner = o;
	}
	@Override
	public final void mousePressed(final MouseEvent e) {
		if(owner.getBaseImage() == null) return;
		// A 512-pixel-wide image gives 4 cells per pixel, so a click at pixel column 10 lands in
		// grid column 40.
		float cellsPerPixel = 2048 / (float)owner.getBaseImage().getWidth();
		int x = e.getX();
		int y = e.getY();
		if(x >= owner.getImageSize())
			x = owner.getImageSize() - 1;
		if(y >= owner.getImageSize())
			y = owner.getImageSize() - 1;
		// Map the click on the scaled image to a cell of the 2048x2048 grid.
		x *= cellsPerPixel;
		y *=cellsPerPixel;
		int clickedIndex = x + y * 2048;
		GeoEditorFrame.getInstance().cellList.setSelectedIndex(clickedIndex);
		GeoEditorFrame.getInstance().cellList.scrollRectToVisible(GeoEditorFrame.getInstance().
				cellList.getCellBounds(clickedIndex, clickedIndex));
	}
}
