/*
 * Checks how Palette maps a height to an editor colour and an image RGB, either from the palette
 * files in the working directory or from its built-in colours. Each case writes the files it
 * needs, loads Palette afresh through its own class loader, sets the range 0 to 100, and calls the
 * static methods by reflection. The files are deleted after each case, so a case that writes none
 * sees the built-in colours.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

/**
 * Palette reads paletteEdit.txt and paletteImg.txt from the working directory once, when its class
 * starts, so each case loads a Palette class of its own.
 */
public class PaletteTest {
    private static final File EDIT = new File("paletteEdit.txt"), IMG = new File("paletteImg.txt");

    @After
    public void removeFiles() {
        EDIT.delete();
        IMG.delete();
    }

    private static Class<?> freshPalette() throws Exception {
        URL classes = Palette.class.getProtectionDomain().getCodeSource().getLocation();
        // A null parent makes this loader define Palette again from the classes location, running
        // its static setup anew; the new class is not the test's Palette, so every call goes
        // through reflection.
        Class<?> palette = Class.forName("Palette", true, new URLClassLoader(new URL[] {classes}, null));
        palette.getMethod("setRange", short.class, short.class).invoke(null, (short) 0, (short) 100);
        return palette;
    }

    private static Color editorColor(Class<?> palette, int value) throws Exception {
        return (Color) palette.getMethod("editorColor", short.class).invoke(null, (short) value);
    }

    @Test
    public void paletteFilesReplaceBuiltInColours() throws Exception {
        // The comment line and the blank line are skipped, leaving two colours, blue for the low
        // end and red for the top.
        Files.write(EDIT.toPath(), "# blue to red\n0 0 255\n\n255 0 0\n".getBytes());
        Files.write(IMG.toPath(), "10 20 30\n".repeat(28).getBytes());
        Class<?> palette = freshPalette();
        assertEquals(new Color(0, 0, 255), editorColor(palette, 10));
        assertEquals(new Color(255, 0, 0), editorColor(palette, 100));
        // 0x0a141e is 10, 20, 30 packed as red, green and blue.
        assertEquals(0x0a141e, palette.getMethod("toImageRgb", short.class).invoke(null, (short) 50));
    }

    @Test
    public void shortImagePaletteAndWideRangeStayInBounds() throws Exception {
        Files.write(IMG.toPath(), "0 0 0\n100 100 100\n200 200 200\n".getBytes());
        Class<?> palette = freshPalette();
        Method toImageRgb = palette.getMethod("toImageRgb", short.class);
        // Three rows give two bands over the range 0..100; its top takes the middle row.
        assertEquals(0x323232, toImageRgb.invoke(null, (short) 25));
        assertEquals(0x646464, toImageRgb.invoke(null, (short) 100));
        // A span above 32767 puts 0 halfway.
        palette.getMethod("setRange", short.class, short.class).invoke(null, (short) -20000, (short) 20000);
        // Value 0 lands at the middle of -20000..20000 and takes the middle row, 0x646464.
        assertEquals(0x646464, toImageRgb.invoke(null, (short) 0));
        // The editor colour comes from the built-in editor colours, since no paletteEdit.txt
        // exists in this case.
        assertEquals(new Color(60, 220, 60), editorColor(palette, 0));
    }

    @Test
    public void missingEmptyOrMalformedFileFallsBack() throws Exception {
        Color builtIn = new Color(20, 20, 100);
        assertEquals(builtIn, editorColor(freshPalette(), 0));
        // A file with only a comment and a line of two numbers both fall back; the content is the
        // assertion message, so a failure names the file.
        for (String content : new String[] {"# only a comment\n", "1 2\n"}) {
            Files.write(EDIT.toPath(), content.getBytes());
            assertEquals(content, builtIn, editorColor(freshPalette(), 0));
        }
    }
}
