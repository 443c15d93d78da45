/**
 * Kind of an 8x8 block; the ordinals are the type byte of an .l2j file.
 */
public enum BlockType {
	FLAT,
	COMPLEX,
	MULTILEVEL
}
