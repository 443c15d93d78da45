import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;

/**
 * BugIndex stores all bugs read from a bug file in a 32x32 grid of lists
 * 
 * @see BugRecord
 *
 */
public final class BugIndex {

	/**
	 * self instance
	 */
	private static BugIndex instance = new BugIndex();
	
	/**
	 * @param mapX
	 * @param mapY
	 * @return list of bugs at particular map x,y
	 */
	public final ArrayList getBugs(int mapX, int mapY) {
		// Returns null, not an empty list, for a slot that holds no bugs; indexes outside 0..31
		// throw ArrayIndexOutOfBoundsException.
		return this.grid[mapX][mapY];
	}

	/**
	 * remove a bug from array
	 * 
	 * @param mapX map code of a bug
	 * @param mapY map code of a bug
	 * @param index index number to remove
	 */
	public final void removeBug(int mapX, int mapY, int index) {
		grid[mapX][mapY].remove(index);
		// An emptied slot goes back to null, so every reader can treat null as "no bugs here" and
		// never meets an empty list.
		if (grid[mapX][mapY].isEmpty()) grid[mapX][mapY] = null;
	}

	/**
	 * Pull bug data from the given file.
	 * 
	 * Each line holds the map x,y of a region, the bug's position in it,
	 * its height and a description. Empty lines and lines starting with # are skipped.
	 * 
	 * @return summary of how many bugs and regions were read
	 */
	public final String loadBugs(File file) {
		LineNumberReader lnr = null;
		int bugCount = 0;
		int regionCount = 0;
		try {
			lnr = new LineNumberReader(new BufferedReader(new FileReader(file)));
			int parsed = 0;
			String line = "";
			while ((line = lnr.readLine()) != null) {
				if (line.trim().length() == 0 || line.startsWith("#")) continue;
				parsed = parseLine(line);
				if(parsed>0)
				{
					if(parsed == 2)
					{
						regionCount++;
					}
					bugCount++;
				}
			}
		} catch (Exception e) {
			// Reading stops at the first failing line; bugs read before it stay in the grid. lnr
			// is null only when the file could not be opened.
			if(lnr!=null)
			{
				System.out.println("Error in "+file.getName()+" file in row number: "+lnr.getLineNumber());
			}
			else
			{
				System.out.println("No "+file.getName()+" file found.");
			}
		} finally {
			try {
				lnr.close();
			} catch (Exception e) {
			}
		}
		return "Read "+bugCount+" bugs in "+regionCount+" regions.";
	}

	/**
	 * @return 0 if the line is too short, 2 if it opened a new region, otherwise 1
	 */
	private int parseLine(String line)
	{
		int result = 0;

		// Lines with fewer than eight ';' fields are skipped; only parts[7] is kept, so a
		// description holding ';' keeps just its first piece.
		if (line.split(";").length < 8)
		{
			return 0;
		}
		String parts[] = line.split(";");

		// Map x,y must parse as bytes and fall in 0..31; anything else throws, which ends the
		// whole load at this line.
		int rx = Byte.parseByte(parts[0]);
		int ry = Byte.parseByte(parts[1]);
		int blockX = Short.parseShort(parts[2]);
		int blockY = Short.parseShort(parts[3]);
		int cellX = Short.parseShort(parts[4]);
		int cellY = Short.parseShort(parts[5]);
		int z = Integer.parseInt(parts[6]);
		String description = parts[7];

		if (grid[rx][ry] == null)
		{
			grid[rx][ry] = new ArrayList();
			// Counts as a new region only when this load creates the slot, so slots that already
			// held bugs are not counted again.
			result++;
		}

		// Cell x,y are parsed as short but narrowed to byte, so values outside -128..127 wrap,
		// e.g. 200 is stored as -56.
		grid[rx][ry].add(new BugRecord((short) blockX, (short) blockY, (byte) cellX, (byte) cellY, z, description));
		result++;
		return result;
	}
	
	/**
	 * add a new bug into array
	 *
	 * @param mapX coord.
	 * @param mapY coord.
	 * @param blockX coord.
	 * @param blockY coord.
	 * @param cellX coord.
	 * @param cellY coord.
	 * @param z coord.
	 * @param desc of a bug
	 */
	public final void addBug(short mapX, short mapY, short blockX, short blockY,byte cellX, byte cellY, int z, String desc)
	{
		if (grid[mapX][mapY] == null) grid[mapX][mapY] = new ArrayList();
		
		grid[mapX][mapY].add(new BugRecord(blockX, blockY, cellX, cellY, z, desc));
	}

	/**
	 * save bugs into the given file
	 * @param file target file
	 * @throws IOException when the file can't be written; it is closed either way
	 */
	public final void saveBugs(File file) throws IOException
	{
		if(!file.exists()) file.createNewFile();
		try (BufferedWriter out = new BufferedWriter(new FileWriter(file)))
		{
			for (int x = 0; x < 32; x++)
			{
				for (int y = 0; y < 32; y++)
				{
					if(grid[x][y] != null)
					{
						for (BugRecord geobug : (ArrayList<BugRecord>)grid[x][y])
						{
							// Fields are written in the order parseLine reads them, so a saved
							// file can be loaded back; line breaks in a description become spaces,
							// so each bug keeps one line.
							out.write(x + ";" + y +
									";" + geobug.blockX +
									";" + geobug.blockY +
									";" + geobug.cellX +
									";" + geobug.cellY +
									";" + geobug.z +
									";" + geobug.description.replaceAll("\\R", " ") +
									"\n");
						}
					}
				}
			}
			out.flush();
		}
	}

	/**
	 * self instance 
	 * @return instance
	 */
	public static BugIndex getInstance() {
		return instance;
	}

	/**
	 * 32x32 slots indexed by map x,y; a slot stays null until its first bug is added.
	 */
	private ArrayList[][] grid = new ArrayList[32][32];
	/**
	 * No public access to constructor
	 */
	private BugIndex() {
	}
}
