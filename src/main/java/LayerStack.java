/**
 * Stores the layers of one cell as packed shorts, lowest index first, and decodes and edits them
 * according to the type of the owning GeoBlock. For any type but FLAT, heights are stored doubled
 * beside the flag bits; FLAT values are read without doubling and always report NSWE.
 */
public final class LayerStack
{
    // Each entry keeps the height in the upper 12 bits and the NSWE flags in the lower 4 bits
    private short[] cells;
    public GeoBlock block;

    public final void setSingleCell(short cellData, GeoBlock parent)
    {
        cells = new short[1];
        cells[0] = cellData;
        this.block = parent;
    }

    /**
     * Keeps the given array itself, so later writes to it show here.
     */
    public final void setCells(short[] inputCells, GeoBlock parent)
    {
        this.cells = inputCells;
        this.block = parent;
    }

    // Outside flat blocks the stored height is doubled
    public final short getHeight(byte layer)
    {
        // Missing layers read as Short.MIN_VALUE. Example: raw 0x0193 masks to 400, giving 200
        // outside FLAT and 400 in FLAT; the short cast before the shift keeps negative heights
        // negative.
        if (cells.length < layer + 1)
            return Short.MIN_VALUE;
        if (block.type != BlockType.FLAT)
            return (short) ((short) (cells[layer] & 0xfff0) >> 1);
        return (short) (cells[layer] & 0xfff0);
    }

    public final short getRaw(byte layer)
    {
        if (cells.length < layer + 1)
            return Short.MIN_VALUE;
        return cells[layer];
    }

    public final void setHeight(byte layer, short height)
    {
        if (block.type != BlockType.FLAT)
        {
            // Keeps the flag bits and rounds the doubled height down to a multiple of 16: heights
            // 200 and 205 both store 0x190 and read back as 200.
            cells[layer] = (short) (cells[layer] & 0xf | height << 1 & 0xfff0);
            return;
        }
        cells[layer] = height;
    }

    public final CellType getConnection(byte layer)
    {
        if (cells.length < layer + 1)
            return CellType.FAKE;
        if (block.type == BlockType.FLAT)
            return CellType.NSWE;
        return CellType.fromMask(cells[layer] & 0xf);
    }

    /**
     * Returns 0 after replacing the flag bits; for a missing layer it returns the stack size in a
     * MULTILEVEL block and -2 otherwise.
     */
    public final int setConnection(CellType nswe, byte layer)
    {
        if (layer + 1 > cells.length)
        {
            if (block.type == BlockType.MULTILEVEL)
                return cells.length;
            return -2;
        }
        cells[layer] = (short) (cells[layer] & 0xfff0 | nswe.mask);
        return 0;
    }

    public final void addLayer(CellType nswe, int height)
    {
        short[] newCells = new short[cells.length + 1];
        for (int i = 0; i < cells.length; i++)
        {
            newCells[i] = cells[i];
        }
        newCells[newCells.length - 1] = (short) (height << 1 & 0xfff0 | nswe.mask);
        cells = newCells;
    }

    public final byte getLayerCount()
    {
        return (byte) cells.length;
    }

    public final void keepFirstLayer()
    {
        short first = cells[0];
        cells = new short[1];
        cells[0] = first;
    }

    /**
     * Drops the top entry when the stack has more than layer entries; layer only decides whether
     * anything is removed.
     */
    public final void removeLastLayer(byte layer)
    {
        if (layer + 1 > cells.length)
            return;
        short[] newCells = new short[cells.length - 1];
        for (int i = 0; i < newCells.length; i++)
        {
            newCells[i] = cells[i];
        }
        cells = newCells;
    }

    /**
     * Removes index layer, shifting higher entries down ([a,b,c] becomes [a,c] for 1);
     * single-entry stacks and out-of-range indexes are left alone.
     */
    public final void removeLayer(byte layer)
    {
        if (cells.length != 1 && cells.length - 1 >= layer)
        {
            short[] newCells = new short[cells.length - 1];
            for (int i = 0; i < layer; i++)
            {
                newCells[i] = cells[i];
            }
            for (int i = layer + 1; i < cells.length; i++)
            {
                newCells[i - 1] = cells[i];
            }
            cells = newCells;
        }
    }
}
