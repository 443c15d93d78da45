import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public final class GridClickListener extends MouseAdapter {
	public final MiniMapPanel owner;
	public GridClickListener(final MiniMapPanel o) {
		owner = o;
	}
	@Override
	public final void mousePressed(final MouseEvent e) {
		// Clicks do nothing until an image exists.
		if(owner.getBaseImage() == null) return;
		// Grid cells per image pixel. For example, width 512 gives 4, so a click at (10, 3)
		// selects 40 + 12 * 2048 = 24616.
		float ff = 2048 / (float)owner.getBaseImage().getWidth();
		int xx = e.getX();
		int yy = e.getY();
		if(xx >= owner.getImageSize())
			xx = owner.getImageSize() - 1;
		if(yy >= owner.getImageSize())
			yy = owner.getImageSize() - 1;
		// Map the click on the scaled image to a cell of the 2048x2048 grid.
		xx *= ff;
		yy *=ff;
		int clickedIndex = xx + yy * 2048;
		GeoEditorFrame.getInstance().cellList.setSelectedIndex(clickedIndex);
		GeoEditorFrame.getInstance().cellList.scrollRectToVisible(GeoEditorFrame.getInstance().
				cellList.getCellBounds(clickedIndex, clickedIndex));
	}
}
