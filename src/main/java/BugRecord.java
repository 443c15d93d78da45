/**
 * Holds a map location as block and cell coordinates plus height z, with a free-text description.
 */
public final class BugRecord
{
  public short blockX;
  public short blockY;
  public byte cellX;
  public byte cellY;
  public int z;
  public String description;
  
  public BugRecord(short blockX,short blockY,byte cellX,byte cellY,int z,String desc)
  {
    this.blockX=blockX;
    this.blockY=blockY;
    this.cellX=cellX;
    this.cellY=cellY;
    this.z=z;
    description=desc;
  }

  @Override
  public final String toString()
  {
    // Prints block, cell and z only; the description is left out.
    return "["+blockX+","+blockY+"]["+cellX+","+cellY+"]("+z+")";
  }
  
}
