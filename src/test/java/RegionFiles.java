import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Writes a small test region in either format: block (0,0) and every other block flat at -3008,
 * block (1,0) complex at -800, blocks (2,0) and (3,0) multilevel at -900 with a second layer at
 * -600 on cell (0,0) of block (2,0) only, so block (3,0) is one that "Fix block types" changes.
 * Without multilevel blocks, blocks (2,0) and (3,0) are flat as well.
 */
final class RegionFiles {
    static final short FLAT = -3008, COMPLEX = -800, LOW = -900, HIGH = -600;

    /** A non-flat cell: height doubled above the four NSWE bits. */
    static short cell(int height, int nswe) {
        return (short) ((height << 1) & 0xfff0 | nswe);
    }

    static File write(File file, boolean l2j, boolean multilevel) throws IOException {
        ByteBuffer b = ByteBuffer.allocate(1 << 20).order(ByteOrder.LITTLE_ENDIAN);
        // _conv.dat names its region inside; the l2j reader takes it from the name XX_YY.
        String name = file.getName();
        if (!l2j) b.put(Byte.parseByte(name.substring(0, 2))).put(Byte.parseByte(name.substring(3, 5))).put(new byte[16]);
        for (int bx = 0; bx < 256; bx++) {
            for (int by = 0; by < 256; by++) {
                int type = by != 0 || bx == 0 || bx > (multilevel ? 3 : 1) ? 0 : bx == 1 ? 1 : 2;
                if (l2j) b.put((byte) type); else b.putShort((short) (type * 64));
                if (type == 0) {
                    b.putShort(FLAT);
                    if (!l2j) b.putShort(FLAT);
                }
                for (int c = 0; type != 0 && c < 64; c++) {
                    if (type == 1) { b.putShort(cell(COMPLEX, 15)); continue; }
                    int layers = bx == 2 && c == 0 ? 2 : 1;
                    if (l2j) b.put((byte) layers); else b.putShort((short) layers);
                    b.putShort(cell(LOW, 15));
                    if (layers == 2) b.putShort(cell(HIGH, 15));
                }
            }
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array(), 0, b.position());
        }
        return file;
    }
}
