import java.io.File;

/**
 * WorldState stores data about currently loaded GeoMap
 * 
 * @see GeoMap
 */
public final class WorldState {

	public boolean loaded = false;

	public GeoMap region;

	/**
	 * self instance
	 */
	private static WorldState instance;

	/**
	 * @return instance
	 */
	public static WorldState getInstance()
	{
		if (instance == null)
		{
			instance = new WorldState();
		}

		return instance;
	}
	
	/**
	 * Loads world state
	 */
	public final void load(File file)
	{
		// loaded becomes true only after GeoMap construction returns.
		this.region = new GeoMap(file,FileUtils.isL2jFile(file));
		this.loaded = true;
	}

	/**
	 * cell coordinate to world coordinate
	 * 
	 * @param blockX coord.
	 * @param cellX coord.
	 * @return world x
	 */
	public final int toWorldX(int blockX, int cellX)
	{
		if (this.region == null)
		{
			return 0;
		}

		
		// A region spans 32768 units, a block 128 and a cell 16. For regionX 20, block 2, cell 3:
		// 4*32768 + 256 + 48 - 131072 = 304.
		return (region.regionX - 16) * 32768 + blockX * 128 + cellX * 16 - 131072;
	}

	/**
	 * cell coordinate to world coordinate
	 * 
	 * @param blockY coord.
	 * @param cellY coord.
	 * @return world y
	 */
	public final int toWorldZ(int blockY, int cellY)
	{
		if (this.region == null)
		{
			return 0;
		}

		// Same scheme as toWorldX, with region offset 10 and shift 262144.
		return (region.regionY - 10) * 32768 + blockY * 128 + cellY * 16 - 262144;
	}

	/**
	 * world coordinate to local coordinate  
	 * 
	 * @param worldX coord.
	 * @return local x
	 */
	public final int toLocalX(int worldX)
	{
		// Inverse of toWorldX down to cell level; >>4 divides by 16, rounding toward negative
		// infinity. World 304 in region 20 gives 19, i.e. block 2 * 8 + cell 3. Requires a loaded
		// region.
		return (worldX + 131072 - (region.regionX - 16) * 32768) >> 4;
	}

	/**
	 * world coordinate to local coordinate  
	 * 
	 * @param worldZ coord.
	 * @return local z
	 */
	public final int toLocalZ(int worldZ)
	{
		return (worldZ + 262144 - (region.regionY - 10) * 32768) >> 4;
	}

	/**
	 * check if given world coordinate is in current GeoMap  
	 * @param worldX world x coord.
	 * @return true if its in, otherwise false
	 */
	public final boolean isInRegionX(int worldX)
	{
		// Bounds cover exactly one region, inclusive; for regionX 16 that is -131072..-98305.
		int lowXBound = (region.regionX - 16) * 32768 - 131072;
		int highXBound = (region.regionX - 16 + 1) * 32768 - 131072 - 1;
		if (worldX >= lowXBound && worldX <= highXBound)
		{
			return true;
		}
		return false;
	}

	/**
	 * check if given world coordinate is in current GeoMap  
	 * @param worldZ world y coord.
	 * @return true if its in, otherwise false
	 */
	public final boolean isInRegionZ(int worldZ)
	{
		int lowYBound = (region.regionY - 10) * 32768 - 262144;
		int highYBound = (region.regionY - 10 + 1) * 32768 - 262144 - 1;
		if (worldZ >= lowYBound && worldZ <= highYBound)
		{
			return true;
		}
		return false;
	}
	

}
