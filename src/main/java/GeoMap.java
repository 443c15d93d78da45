/*
 * Loads one region of geodata, a 256x256 grid of GeoBlocks covering 2048x2048 cells, from an .l2j
 * or .dat file, and writes it back in either layout. The constructor walks the memory-mapped file
 * with an absolute offset, builds each block's LayerStacks bound to that block, and feeds every
 * decoded height into HeightRange and layerCount. save walks the blocks in the same x-major order,
 * so a written file reads back into the same positions. getCellAt turns absolute cell coordinates
 * into a block and an in-block cell.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public final class GeoMap
{
    
    /**
     * Per-layer minimum and maximum of decoded heights, grown on demand; both arrays always have
     * count entries, and each slot starts at the opposite extreme so its first update sets both
     * min and max.
     */
    private static final class HeightRange
    {
        private short[] minValues = new short[]{Short.MAX_VALUE};

        private short[] maxValues = new short[]{Short.MIN_VALUE};

        private byte count = 1;

        /**
         * A layer that no update has reached yet keeps the start extremes.
         */
        public final short getMin(byte layer) {

            return layer < count ? minValues[layer] : Short.MAX_VALUE;
        }

        public final short getMax(byte layer)
        {
                return layer < count ? maxValues[layer] : Short.MIN_VALUE;
        }

        /**
         * Grows both arrays when layer is past count, copying old slots and filling new ones with
         * the extremes, then widens the slot; returns true only if min or max moved. Example: with
         * count 1, update(2, 50) makes three slots, sets min[2] and max[2] to 50 and returns true;
         * repeating it returns false.
         */
        public final boolean update(byte layer, short height)
        {
            boolean hasChanged = false;

            if (layer + 1 > count)
            {
                short[] mins = new short[layer+1];
                short[] maxs = new short[layer+1];

                for (byte i = 0; i < count; i++)
                {
                    mins[i] = minValues[i];
                    maxs[i] = maxValues[i];
                }

                for (byte i = count; i < layer+1; i++)
                {
                    mins[i] = Short.MAX_VALUE;
                    maxs[i] = Short.MIN_VALUE;
                }

                minValues = mins;
                maxValues = maxs;

                count = (byte)(layer + 1);
            }

            if (height < minValues[layer])
            {
                minValues[layer] = height;
                hasChanged = true;
            }

            if (height > maxValues[layer])
            {
                maxValues[layer] = height;
                hasChanged = true;
            }

            return hasChanged;
        }
    }
    
    /**
     * Indexed [x][y]; the constructor fills every slot, and save and fixBlockTypes read all 65,536
     * without null checks.
     */
    private GeoBlock[][] blocks;

    public GeoBlock getBlock(short x, short y) {
        return blocks[x][y];
    }

    /**
     * Comes from the file name for .l2j and from the first byte for .dat; save writes it back, and
     * it is part of the image cache key.
     */
    public byte regionX;

    public byte regionY;

    // Every cell has a layer 0, so a region starts with one layer.
    public byte layerCount = 1;

    /**
     * Written unchanged after the two region bytes of a .dat file; the .dat reader skips these 16
     * bytes without reading them.
     */
    private static final byte[] HEADER = {-128, 0, 16, 0, 11, 80, 31, 0, 30, -5, 0, 0, 81, -123, 0, 0};

    private HeightRange heightRange = new HeightRange();


    /**
     * Maps the whole file read-only and little-endian. A file that can't be read throws, so no
     * region with blocks left null is made.
     */
    public GeoMap(File file, boolean isL2j)
    {
        blocks = new GeoBlock[256][256];
        // Absolute byte offset of the next field; get(skip) and getShort(skip) leave the buffer's
        // own position untouched.
        int           skip       = 0;

        long startTime = System.currentTimeMillis();
        try (RandomAccessFile raf = new RandomAccessFile(file, "r"))
        {
            FileChannel  roChannel = raf.getChannel();
            int          size      = (int)roChannel.size();
            MappedByteBuffer     buffer    = roChannel.map(FileChannel.MapMode.READ_ONLY, 0, size).load();
            // Shorts are stored low byte first, the same order LittleEndianOutput writes.
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            heightRange = new HeightRange();

            if (isL2j)
            {
                // File names look like XX_YY.l2j
                String name = file.getName().substring(0, file.getName().indexOf("."));
                // For "22_19.l2j" the name is "22_19": characters 0-1 give 22 and 3-4 give 19; a
                // name that doesn't parse throws and is rethrown below.
                regionX = Byte.parseByte(name.substring(0, 2));
                regionY = Byte.parseByte(name.substring(3, 5));
                System.out.print("Wczytywanie "+regionX+"_"+regionY+".l2j\n");

                // Blocks come x-major: all 256 y blocks of column 0, then column 1, and so on;
                // save keeps this order.
                for (short ix = 0; ix < 256; ix++) {
                    for (short iy = 0; iy < 256; iy++) {
                        blocks[ix][iy] = new GeoBlock();

                        LayerStack myCell;
                        byte cellCount;

                        // The type byte indexes BlockType.values(); save writes 0, 1 and 2, so
                        // FLAT, COMPLEX and MULTILEVEL must stay in that order for files to read
                        // back.
                        BlockType type = BlockType.values()[buffer.get(skip)];
                        skip++;

                        if (type == BlockType.FLAT)
                        {
                            // A flat block is the type byte and one short, 3 bytes in all.
                            short bt = buffer.getShort(skip);
                            skip +=2;
                            myCell = new LayerStack();
                            myCell.setSingleCell(bt, blocks[ix][iy]);
                            // The type decides how the height is decoded, so it is given first.
                            blocks[ix][iy].setFlat(ix, iy, type, myCell);
                            heightRange.update((byte)0, myCell.getHeight((byte)0));

                        }
                        else if (type == BlockType.COMPLEX)
                        {
                            // A complex block holds 64 shorts, 128 bytes after the type byte, read
                            // x-major within the block.
                            LayerStack[][] cells = new LayerStack[8][8];
                            for (byte x = 0; x < 8; x++)
                            {
                                for (byte y = 0; y < 8; y++)
                                {
                                    short bt = buffer.getShort(skip);
                                    skip += 2;

                                    cells[x][y] = new LayerStack();
                                    cells[x][y].setSingleCell(bt, blocks[ix][iy]);
                                    // The block's type is not set until after this loop; getHeight
                                    // decodes any type but FLAT as doubled, so this still reads as
                                    // a COMPLEX height.
                                    heightRange.update((byte)0, cells[x][y].getHeight((byte)0));
                                }
                            }
                            blocks[ix][iy].setSubBlocks(ix,iy, type, cells);
                        }
                        else
                        {
                            // Each multilevel cell is a count byte followed by that many shorts,
                            // so a cell with 3 layers takes 7 bytes. layerCount grows to the
                            // largest count seen, and each layer index feeds its own height range.
                            LayerStack[][] cells = new LayerStack[8][8];
                            for (byte x = 0; x < 8; x++)
                            {
                                for (byte y = 0; y < 8; y++)
                                {
                                    cellCount = buffer.get(skip);
                                    skip++;
                                    short[] heights = new short[cellCount];
                                    if (cellCount > layerCount)
                                        layerCount = cellCount;
                                    for (int i = 0; i != cellCount; i++)
                                    {
                                        heights[i] = buffer.getShort(skip );
                                        skip = skip + 2;
                                    }
                                    cells[x][y] = new LayerStack();
                                    cells[x][y].setCells(heights, blocks[ix][iy]);
                                    for (byte i = 0; i < heights.length; i++)
                                        heightRange.update(i, cells[x][y].getHeight(i));
                                }
                            }
                            blocks[ix][iy].setSubBlocks(ix, iy, type, cells);
                        }
                    }
                }
            }
            else
            {     
                System.out.print("Wczytywanie *.dat\n");

                // Relative reads from position 0 take the two region bytes; skip then jumps past
                // them and the 16-byte header.
                regionX = buffer.get();
                regionY = buffer.get();
                skip += 18;

                for (short ix = 0; ix < 256; ix++) {
                    for (short iy = 0; iy < 256; iy++) {
                        blocks[ix][iy] = new GeoBlock();
                        BlockType type;
                        LayerStack myCell;
                        byte cellCount;

                        // 0 marks a flat block, 64 a complex one, anything else a multilevel one
                        short b = buffer.getShort(skip );
                        // The marker here is a 2-byte short, where .l2j uses one byte.
                        skip +=2;
                        if (b != 0)
                        {
                            if (b == 64)
                                type = BlockType.COMPLEX;
                            else
                                type = BlockType.MULTILEVEL;
                        }
                        else
                        {
                        	type = BlockType.FLAT;
                        }

                        if (type == BlockType.FLAT)
                        {
                            short bt = buffer.getShort(skip);
                            skip +=2;
                            // Advances past the second short, making a flat .dat block 6 bytes.
                            buffer.getShort(skip);
                            skip +=2;
                            myCell = new LayerStack();
                            myCell.setSingleCell(bt, blocks[ix][iy]);
                            // The type decides how the height is decoded, so it is given first.
                            blocks[ix][iy].setFlat(ix,iy, type, myCell);
                            heightRange.update((byte)0, myCell.getHeight((byte)0));

                        }
                        else if (type == BlockType.COMPLEX)
                        {
                            LayerStack[][] cells = new LayerStack[8][8];
                            for (byte x = 0; x < 8; x++)
                            {
                                for (byte y = 0; y < 8; y++)
                                {
                                    short bt = buffer.getShort(skip);
                                    skip += 2;
                                   
                                    cells[x][y] = new LayerStack();
                                    cells[x][y].setSingleCell(bt, blocks[ix][iy]);
                                    heightRange.update((byte)0, cells[x][y].getHeight((byte)0));
                                }
                            }
                            blocks[ix][iy].setSubBlocks(ix,iy, type, cells);
                        }
                        else
                        {
                            LayerStack[][] cells = new LayerStack[8][8];
                            for (byte x = 0; x < 8; x++)
                            {
                                for (byte y = 0; y < 8; y++)
                                {
                                    // The layer count is stored as a short here; only its low byte
                                    // is kept.
                                    cellCount = (byte) buffer.getShort(skip);
                                    skip += 2;
                             
                                    short[] heights = new short[cellCount];
                                    if (cellCount > layerCount)
                                        layerCount = cellCount;
                                    for (int i = 0; i != cellCount; i++)
                                    {
                                        heights[i] = buffer.getShort(skip );
                                        skip = skip + 2;
                                    }
                                    cells[x][y] = new LayerStack();
                                    cells[x][y].setCells(heights, blocks[ix][iy]);
                                    for (byte i = 0; i < heights.length; i++)
                                        heightRange.update(i, cells[x][y].getHeight(i));
                                }
                            }
                            blocks[ix][iy].setSubBlocks(ix, iy, type, cells);
                        }
                    }
                }
            }
           
            long timeSpent = System.currentTimeMillis() - startTime;
            System.out.print("Czas Odczytu: "+timeSpent+"\n");
            // Requests a collection before sampling heap use; the figure is total minus free
            // memory divided by 1048576, shown as whole MB.
            System.gc();
            System.out.println("used mem: "+(( Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory() ) / 1048576L)+"MB");

        }
        catch (Exception e) 
        {
        	// Any failure, such as a missing file, an unknown type index or a truncated buffer, is
        	// printed and then rethrown wrapped.
        	e.printStackTrace();
        	throw new IllegalArgumentException(e);
        }
    }

    /**
     * Writes the l2j layout, or with isL2j false the _conv.dat layout that the reader takes. Every
     * block must be loaded. A failed write throws to the caller; the file is closed either way.
     */
    public final void save(File file, boolean isL2j) throws IOException
    {
        // Holds the start time until it is turned into elapsed milliseconds after the write.
        long timeSpent = System.currentTimeMillis();

        try (LittleEndianOutput out = new LittleEndianOutput(new FileOutputStream(file))) {
            System.out.print(isL2j ? "Zapisywanie *.l2j\n" : "Zapisywanie *.dat\n");
            // A _conv.dat starts with the region bytes and the header, 18 bytes in all.
            if (!isL2j)
            {
                out.writeByte(regionX);
                out.writeByte(regionY);
                out.write(HEADER);
            }

            // Same x-major order as the constructor, so each block returns to its slot when read
            // back.
            for (short bx = 0; bx < 256; bx++)
            {
                for (short by = 0; by < 256; by++)
                {
                    GeoBlock block = blocks[bx][by];

                    if (block.type != BlockType.FLAT)
                    {
                        if (block.type == BlockType.COMPLEX)
                        {
                            // .l2j uses type byte 1; .dat uses the short 64, which its reader maps
                            // to COMPLEX.
                            if (isL2j) out.writeByte((byte)1); else out.writeShort((short)64);

                            for (byte cx = 0; cx < 8; cx++)
                            {
                                for (byte cy = 0; cy < 8; cy++)
                                {
                                    // Raw values go out, not decoded heights, so flag bits and the
                                    // doubled scale survive unchanged: a raw 0x0193 is written as
                                    // the bytes 0x93, 0x01.
                                    out.writeShort(block.getCell(cx, cy).getRaw((byte)0));
                                }
                            }
                        }
                        else
                        {
                            // Any type short but 0 and 64 reads back as multilevel.
                            if (isL2j) out.writeByte((byte)2); else out.writeShort((short)128);

                            for (byte cx = 0; cx < 8; cx++)
                            {
                                for (byte cy = 0; cy < 8; cy++)
                                {
                                    LayerStack cell = block.getCell(cx, cy);
                                    byte layerC = cell.getLayerCount();
                                    // Count byte (a short in _conv.dat), then that many raw
                                    // shorts, matching the readers.
                                    if (isL2j) out.writeByte(layerC); else out.writeShort(layerC);

                                    for (byte nl = 0; nl != layerC; nl++)
                                    {
                                        out.writeShort(cell.getRaw(nl));
                                    }
                                }
                            }
                        }
                    }
                    else
                    {
                        // Flat block: marker 0, then the single raw value of its shared stack.
                        if (isL2j) out.writeByte((byte)0); else out.writeShort((short)0);
                        out.writeShort(block.getCell((byte)0, (byte)0).getRaw((byte)0));
                        // _conv.dat holds a second short that its reader drops.
                        if (!isL2j) out.writeShort(block.getCell((byte)0, (byte)0).getRaw((byte)0));
                    }
                }

            }
            // Pushes the buffered bytes out before the time is taken; closing would flush them as
            // well.
            out.flush();

            timeSpent = System.currentTimeMillis() - timeSpent;
            System.out.print("Czas Zapisu: "+timeSpent+"\n");
            System.gc();
        }
    }

    public final short getMinHeight(byte layer) {
        return heightRange.getMin(layer);
    }

    /**
     * Widens the range of one layer with a height, growing the layer slots if needed; true means
     * the min or max moved.
     */
    public final boolean updateHeightRange(byte layer, short height)
    {
        return heightRange.update(layer, height);
    }

    public final short getMaxHeight(byte layer) {
        return heightRange.getMax(layer);
    }

  
    /**
     * x and y are absolute cells, 0 to 2047. Example: (1000, 17) is block (125, 2), cell (0, 1);
     * in a FLAT block all 64 cells give the same stack.
     */
    public final LayerStack getCellAt(int x, int y) {
        GeoBlock block = getBlock((short)(x / 8), (short)(y / 8));
        return block.getCell((byte)(x % 8), (byte)(y % 8));
    }

    /**
     * Calls removeLastLayer for each of the 4,194,304 coordinates, so a stack holding more than
     * layer entries loses its top one, then lowers layerCount by one whether or not any stack
     * changed. Example: layer 2 shortens only stacks of 3 or more layers.
     */
    public final void removeTopLayer(byte layer)
    {
        for (int x = 0; x < 2048; x++)
        {
            for (int y = 0; y < 2048; y++)
            {
                getCellAt(x, y).removeLastLayer(layer);
            }
        }
        layerCount--;
    }

    /**
     * Only raises the counter; no cell is changed here.
     */
    public final void incrementLayers() {
        layerCount++;
    }
    /**
     * Turns each MULTILEVEL block of single-layer cells into COMPLEX, through checkLayers, and
     * returns how many it changed.
     */
    public final int fixBlockTypes()
    {
        int changed = 0;
        for (int x = 0; x < 256; x++)
        {
            for (int y = 0; y < 256; y++)
            {
                // checkLayers gives 1 for each demoted block and 0 otherwise.
                changed+= blocks[x][y].checkLayers();
            }
        }
        return changed;
    }

}
