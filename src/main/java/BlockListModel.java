import javax.swing.AbstractListModel;

/**
 * 
 * This cell List Model is used only by cell list 
 *
 */
public final class BlockListModel extends AbstractListModel {

	/**
	 * the containing region
	 */
	public GeoMap region;
	
	/**
	 * refreshes list when new region is loaded
	 */
	public final void refresh()
	{
		region = WorldState.getInstance().region;
		this.fireContentsChanged(this, 0, this.getSize());		
	}
	
	
	public final Object getElementAt(final int index) {
		// Row-major index: 6154 maps to x 10, y 3.
		short x = (short) (index % 2048);
		short y = (short) (index / 2048);
		return region.getCellAt(x, y);
	}

	public final int getSize() {
		// Size depends on the loaded flag, so refresh must have set region before rows are read.
		if (WorldState.getInstance().loaded) return 2048 * 2048;
		else return 0;
	}
	


}
