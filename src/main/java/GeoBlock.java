/**
 * Holds one 8x8-cell block of the geodata grid, either as one shared LayerStack when FLAT or as an
 * 8x8 grid of stacks otherwise, and converts between those forms. The loader fills it through
 * setFlat or setSubBlocks, which also record its grid position, and getCell then hides which form
 * is in use. The public type field is shared state: LayerStack reads it to decode and edit every
 * value, so changing it with setType or checkLayers changes how the stored shorts read.
 */
public final class GeoBlock
{
	private LayerStack[][]	subBlocks;
	private short blockX;
	private short blockY;
	private LayerStack	flatCell;
	
    /**
     * For FLAT blocks every coordinate returns the same stack, so an edit through any cell changes
     * the whole block; otherwise cX and cY must be 0 to 7.
     */
    public final LayerStack getCell(byte cX, final byte cY)
    {
        if (type == BlockType.FLAT)
            return flatCell;
        else
            return subBlocks[cX][cY];
    }
    
    public BlockType type; 
	
	public final void setSubBlocks(final short x, final short y, final BlockType type, final LayerStack[][] subBlocks)
    {
		this.blockX = x;
		this.blockY = y;
        this.type = type;
        this.subBlocks = subBlocks;
    }

    public final void setFlat(final short x, final short y, final BlockType type, final LayerStack flatCell)
    {
    	this.blockX = x;
    	this.blockY = y;
        this.type = type;
        this.flatCell = flatCell;
    }
    
    /**
     * Returns 1 only when it demotes a MULTILEVEL block whose 64 cells all hold one layer, so
     * fixBlockTypes can sum the results; a FLAT block is not inspected.
     */
    public final byte checkLayers()
    {
        if (type == BlockType.FLAT)
            return 0;

        byte maxLayers = 0;
        for (int rx = 0; rx < 8; rx++)
        {
            for (int ry = 0; ry < 8; ry++)
            {
                    byte layers = subBlocks[rx][ry].getLayerCount();
                    if (layers > maxLayers) maxLayers = layers;
            }
        }

        if (maxLayers == 1 && type == BlockType.MULTILEVEL)
        {
            System.out.println("Wrong block Type: MULTILEVEL. Changing to COMPLEX [" + blockX + "," + blockY + "]");
            type = BlockType.COMPLEX;
            return 1;
        }
        else return 0;
    }
    
    /**
     * Does nothing if the type is unchanged. For FLAT, height becomes the raw cell value.
     */
    public final void setType(BlockType newType, short height)
    {
    	if(this.type == newType)
    	{
    		return;
    	}
        switch (newType)
        {
	    	case FLAT:
	    	{
	    		// The grid is dropped and one stack holds height as is, without the doubling the
	    		// other types use.
	    		this.type = newType;
	    		this.subBlocks = null;
				this.flatCell = new LayerStack();
				this.flatCell.setSingleCell(height, this);
				System.out.println("Zmieniono typ na FLAT");
	    	} break;
	    	
	    	case COMPLEX:
	    	{
	    		if(type == BlockType.FLAT)
	    		{		
	    			this.type = newType;
					this.flatCell = null;
					this.subBlocks = new LayerStack[8][8];
					for(int x = 0; x < 8; x++)
						{	
							for(int y = 0; y < 8; y++)
							{
								this.subBlocks[x][y] = new LayerStack();
								// Doubled because heights outside flat blocks are stored twice
								// their size; the flag bits are then replaced with the CellType.NSWE
								// mask.
								this.subBlocks[x][y].setSingleCell((short) (height * 2), this);
								this.subBlocks[x][y].setConnection(CellType.NSWE, (byte)0);
							}
						}
						System.out.println("Zmienione typ z FLAT na COMPLEX");
					
	    		}
	    		else
	    		{
	    			this.type = newType;
	    			for(int x = 0; x < 8; x++)
	    			{
	    				for(int y = 0; y < 8; y++)
	    				{
	    					// Leaving MULTILEVEL drops every layer above 0 in each of the 64
	    					// stacks.
	    					this.subBlocks[x][y].keepFirstLayer();
	    				}
	    			}
	    			System.out.println("Zmieniono typ z MULTI na COMPLEX");
	    		}
	    	} break;
	    	
	    	case MULTILEVEL:
	    	{
	    		if(this.type == BlockType.FLAT)
	    		{
	    			this.type = newType;
	    			this.flatCell = null;
	    			this.subBlocks = new LayerStack[8][8];
	    			
	    			for(int x = 0; x < 8; x++)
					{	
						for(int y = 0; y < 8; y++)
						{
							this.subBlocks[x][y] = new LayerStack();
							this.subBlocks[x][y].setSingleCell((short) (height * 2), this);
							this.subBlocks[x][y].setConnection(CellType.NSWE, (byte)0);
							
						}
					}
	    			System.out.println("Zmieniono typ z FLAT na MULTI");
	    		}
	    		else
	    		{
	    			// Otherwise the existing stacks are kept as they are and only the type
	    			// changes.
	    			this.type = newType;
	    			System.out.println("Zmieniono typ z COMPLEX na MULTI");
	    		}
	    	} break;
        	}
    	}
    
}
