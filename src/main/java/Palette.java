/*
 * Maps short cell values to colours using two palettes that are loaded once, when the class
 * initialises. Each palette comes from a text file, or from built-in defaults if the file is
 * missing, empty or malformed. Both mapping methods read the shared static range set by setRange,
 * and editorColor also reads the wrap flag. Callers should set the range before mapping, since the
 * defaults are min 0 and span 1.
 */
import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.LineNumberReader;

public final class Palette {
	/**
	 * Values below this map to 0 in toImageRgb and to black in editorColor.
	 */
	private static short minValue = 0;
	/**
	 * The whole span max - min.
	 */
	private static int valueSpan = 1;

	/**
	 * Used by editorColor as equal-width bands over the span.
	 */
	private static Color[] editorColors;
	/**
	 * Rows of red, green and blue, blended pairwise by toImageRgb.
	 */
	private static short[][] imageColors;
	/**
	 * When set, editorColor cycles through its colours ten times across the span.
	 */
	private static boolean wrapValues = false;
	static {
		// Each call leaves its array non-null, because every failure path falls back to the
		// defaults.
		loadPalette(PaletteType.EDITOR_PALETETE);
		loadPalette(PaletteType.IMAGE_PALETTE);
		System.out.println("Palette: Loaded Editor palette: " + editorColors.length + " colors");
		System.out.println("Palette: Loaded Img palette: " + imageColors.length + " colors");
	}
	public static void setWrap(final boolean w){
		wrapValues = w;
	}
	public static void setRange(final short min, final short max){
		minValue = min;
		// Spans up to 65535 are kept whole. A zero span becomes 1 so that later divisions by it
		// cannot divide by zero.
		valueSpan = max - min;
		// For example, setRange(100, 2800) gives a span of 2700.
		if(valueSpan == 0)
			valueSpan = 1;
	}
	// Interpolates between two neighbouring entries of the image palette.
	public static int toImageRgb(final short value) {
		// Returns 0, which packs to black.
		if (value < minValue) {
			return 0;
		}
		short rval = 0;
		short gval = 0;
		short bval = 0;
		// The span is split into bands, one for each pair of neighbouring entries: 27 for the
		// built-in 28. For example, a span of 2700 gives bands of 100, so an offset of 250 gives
		// f = 2.5, halfway between entries 2 and 3.
		int step = valueSpan / (imageColors.length - 1);
		{
			float f = (value - minValue) / (float)(step);
			// Clamping keeps index f + 1 at the last entry. With f at exactly the one before it the
			// fraction is zero, so values above the range take that entry (26 of the built-in 28).
			if( f > imageColors.length - 2) f = imageColors.length - 2;
			short r0 = imageColors[(int)(f)][0];
			short r1 = imageColors[(int)(f) + 1][0];
			short g0 = imageColors[(int)(f)][1];
			short g1 = imageColors[(int)(f) + 1][1];
			short b0 = imageColors[(int)(f)][2];
			short b1 = imageColors[(int)(f) + 1][2];
			// Each channel is a linear blend by the fractional part of f. With the built-in
			// palette, f = 2.5 blends red 255 and 144 into 199.5, which the cast truncates to 199,
			// while blue stays at 255.
			rval = (short)((r0 + (f - (int)(f)) * (r1 - r0)));
			gval = (short)((g0 + (f - (int)(f)) * (g1 - g0)));
			bval = (short)((b0 + (f - (int)(f)) * (b1 - b0)));
		}
		// Packs as 0xRRGGBB with no alpha bits set.
		return ((rval  << 16) | (gval << 8) | bval) ;
	}

	/**
	 * Picks one colour by band, with no blending between entries.
	 */
	public static Color editorColor(final short value){
		if ((value - minValue) < 0) {
			return Color.black;
		}
		int index = 0;
		float f;
		float logicalValue = (value - minValue);
		int span = valueSpan;
		// The cycle is a tenth of the span. With a span of 2000 and 20 colours, an offset of 450
		// becomes 50 within a cycle of 200, so f = 20 * 0.25 = 5 and index 5 is used.
		if(wrapValues){
			span /= 10;
			logicalValue = (short)(logicalValue % (span));
		}
		// Without wrapping, a span of 2000 and an offset of 150 give f = 20 * 0.075 = 1.5, which
		// selects index 1.
		f = editorColors.length * (logicalValue / span);
		index = (int)(f);		
		// An offset equal to the span gives f equal to the array length, so it is pinned to the
		// last colour.
		if (index > editorColors.length - 1) {
			index = editorColors.length - 1;
		}		
		return editorColors[index];

	}


	/**
	 * Reads the file in two passes. The first counts non-empty lines not starting with '#' to size
	 * the array, and the second parses those same lines in order.
	 */
	private static void loadPalette(final PaletteType paletteType) {
      LineNumberReader reader = null;
		try {
			File f = null;
			if(paletteType == PaletteType.EDITOR_PALETETE)
				f = new File("paletteEdit.txt");
			else
				f = new File("paletteImg.txt");
			String line = "";
			reader = new LineNumberReader(new BufferedReader(new FileReader(f)));
			int count = 0;
			while ((line = reader.readLine()) != null) {
				if (!line.equals("") && !line.startsWith("#")) { 
					count++;
				}
			}
			if (count == 0) {
                System.out.println("Palette: Empty palette" + (paletteType == PaletteType.EDITOR_PALETETE ? "Edit" : "Img") + ".txt file. Using default palette." );
				loadDefaultPalette(paletteType);
				return;
			}
			if(paletteType == PaletteType.EDITOR_PALETETE)
				editorColors = new Color[count];
			else
				imageColors = new short[count][3];
			// Reopening rewinds the file for the second pass.
			reader.close();
			reader = new LineNumberReader(new BufferedReader(new FileReader(f)));
			count = 0;
			while ((line = reader.readLine()) != null) {
				if (!line.equals("") && !line.startsWith("#")) { 
					Short[] rgb = new Short[3];
					for (int i = 0; i < 3; i++) {
						// The first three single-space-separated tokens are parsed and any further
						// tokens are ignored. A double space yields an empty token, which fails
						// parsing and triggers the defaults.
						rgb[i] = Short.parseShort(line.split(" ")[i]);
					}
					if(paletteType == PaletteType.EDITOR_PALETETE)
						editorColors[count] = new Color(rgb[0], rgb[1], rgb[2]);
					else{
						imageColors[count][0] = rgb[0];
						imageColors[count][1] = rgb[1];
						imageColors[count][2] = rgb[2];						
					}
					count++;
				}
			}
		} catch (Exception ex) {
			// A null reader means the file could not be opened, so only the log message differs
			// between these two branches.
			if (reader != null) {
				System.out.println("Palette: Wrong format in palette" + (paletteType == PaletteType.EDITOR_PALETETE ? "Edit" : "Img") +  ".txt file. Using default palette");
				loadDefaultPalette(paletteType);
			} else {
				System.out.println("Palette: No palette" + (paletteType == PaletteType.EDITOR_PALETETE ? "Edit" : "Img") +  ".txt file. Using standard palette");
				loadDefaultPalette(paletteType);
			}
         } finally {
            try {
               // When the reader is null, the resulting NullPointerException is swallowed by the
               // empty catch.
               reader.close();
            } catch (Exception ex) {}
         }
	}

	/**
	 * Replaces the whole array, including one left partly filled by a failed parse: 20 editor
	 * colours or 28 image colours.
	 */
	private static void loadDefaultPalette(final PaletteType paletteType) {
		if(paletteType == PaletteType.EDITOR_PALETETE){
			editorColors = new Color[20];
			editorColors[0]  = new Color(20, 20, 100);
			editorColors[1]  = new Color(20, 20, 150);
			editorColors[2]  = new Color(50, 50, 150);
			editorColors[3]  = new Color(50, 50, 200);
			editorColors[4]  = new Color(50, 80, 220);
			editorColors[5]  = new Color(50, 140, 220);
			editorColors[6]  = new Color(50, 180, 200);
			editorColors[7]  = new Color(50, 200, 180);
			editorColors[8]  = new Color(50, 220, 140);
			editorColors[9]  = new Color(50, 220, 80);
			editorColors[10] = new Color(60, 220, 60);
			editorColors[11] = new Color(60, 240, 40);
			editorColors[12] = new Color(60, 240, 10);
			editorColors[13] = new Color(80, 240, 10);
			editorColors[14] = new Color(100, 240, 0);
			editorColors[15] = new Color(120, 220, 0);
			editorColors[16] = new Color(150, 200, 0);
			editorColors[17] = new Color(170, 200, 0);
			editorColors[18] = new Color(180, 200, 20);
			editorColors[19] = new Color(200, 200, 20);
		}else {
			imageColors = new short[28][3];
			imageColors[0][0] =160; imageColors[0][1] =160;imageColors[0][2] = 192;
			imageColors[1][0] =224; imageColors[1][1] =160; imageColors[1][2] = 255;
			imageColors[2][0] =255; imageColors[2][1] =255;	imageColors[2][2] =255;
			imageColors[3][0] =144; imageColors[3][1] =144; imageColors[3][2] = 255;
			imageColors[4][0] =112;	imageColors[4][1] = 128; imageColors[4][2] = 144;
			imageColors[5][0] =112;	imageColors[5][1] = 192; imageColors[5][2] =224;
			imageColors[6][0] =224;	imageColors[6][1] = 255; imageColors[6][2] =	255;
			imageColors[7][0] =112;	imageColors[7][1] = 196; imageColors[7][2] =196;
			imageColors[8][0] =112;	imageColors[8][1] = 144; imageColors[8][2] =	112;
			imageColors[9][0] =96;	imageColors[9][1] =225;	imageColors[9][2] =192;
			imageColors[10][0] =232;	imageColors[10][1] =255;	imageColors[10][2] =248;
			imageColors[11][0] =128;	imageColors[11][1] =216;	imageColors[11][2] =96;
			imageColors[12][0] =80;	imageColors[12][1] =128;	imageColors[12][2] =	80;
			imageColors[13][0] =128;	imageColors[13][1] =208;	imageColors[13][2] =128;
			imageColors[14][0] =248;	imageColors[14][1] =255;	imageColors[14][2] =232;
			imageColors[15][0] =192;	imageColors[15][1] =224;	imageColors[15][2] =0;
			imageColors[16][0] =128;	imageColors[16][1] =128;	imageColors[16][2] =64;
			imageColors[17][0] =240;	imageColors[17][1] =224;	imageColors[17][2] =	0;
			imageColors[18][0] =255;	imageColors[18][1] =255;	imageColors[18][2] =232;
			imageColors[19][0] =255;	imageColors[19][1] =160;	imageColors[19][2] =	0;
			imageColors[20][0] =160;	imageColors[20][1] =128;	imageColors[20][2] =112;
			imageColors[21][0] =255;	imageColors[21][1] =96;	imageColors[21][2] =96;
			imageColors[22][0] =255;	imageColors[22][1] =240;	imageColors[22][2] =240;
			imageColors[23][0] =255;	imageColors[23][1] =64;	imageColors[23][2] =160;
			imageColors[24][0] =128;	imageColors[24][1] =64;	imageColors[24][2] =128;
			imageColors[25][0] =255;	imageColors[25][1] =128;	imageColors[25][2] =	255;
			imageColors[26][0] =255;	imageColors[26][1] =255;	imageColors[26][2] =255;
			imageColors[27][0] =128;	imageColors[27][1] =128;	imageColors[27][2] = 255;
		}
	}
}
