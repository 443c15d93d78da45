/**
 * Chooses which palette Palette loads, and therefore which file is read and which array is filled.
 */
public enum PaletteType {
	IMAGE_PALETTE,
	EDITOR_PALETETE
}
