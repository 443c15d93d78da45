/*
 * Buffered stream whose writeShort puts the low byte first, as GeoMap reads; write keeps only an
 * int's low 8 bits, so 0x0193 becomes 0x93 then 0x01.
 */
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class LittleEndianOutput extends BufferedOutputStream
{
    public LittleEndianOutput(OutputStream stream) {
        super(stream);
    }

    public final void writeByte(byte b) throws IOException {
        write(b);
    }

    public final void writeShort(short s) throws IOException {
        write(s);
        write(s >> 8);
    }

}
