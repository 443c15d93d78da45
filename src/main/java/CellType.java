/**
 * Directions a cell connects to, as the low four bits of a cell: E=1, W=2, S=4, N=8. FAKE stands
 * for a layer the cell does not have.
 */
public enum CellType {
	NONE(0), E(1), W(2), WE(3), S(4), SE(5), SW(6), SWE(7),
	N(8), NE(9), NW(10), NWE(11), NS(12), NSE(13), NSW(14), NSWE(15),
	FAKE(0);

	public final short mask;

	/**
	 * Cell icons are ikony/<iconName>_16.gif.
	 */
	public final String iconName;

	CellType(int mask) {
		this.mask = (short) mask;
		this.iconName = String.valueOf(mask);
	}

	public static CellType fromMask(int mask) {
		return values()[mask];
	}
}
