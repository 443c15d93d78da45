import java.io.BufferedOutputStream;
import java.io.OutputStream;

public final class LittleEndianOutput extends BufferedOutputStream
{
    public LittleEndianOutput(OutputStream stream) {
        super(stream);
    }

    public final void writeByte(byte b) {
        try {
            write(b);
        } catch (Exception e) {}
    }

    public final void writeShort(short s) {
        try {
            // Low byte first, then high byte; write(int) keeps only the lowest eight bits of each
            // value.
            write(s);
            write(s >> 8);
        } catch (Exception e) {}
    }

}
