/**
 * A recorded bug position plus description; toString shows the position only, never the
 * description.
 */
public final class BugRecord
{
  public short regionX;
  public short regionY;
  public byte cellX;
  public byte cellY;
  public int z;
  public String description;
  
  public BugRecord(short regionX,short regionY,byte blockX,byte blockY,int z,String desc)
  {
    this.regionX=regionX;
    this.regionY=regionY;
    this.cellX=blockX;
    this.cellY=blockY;
    this.z=z;
    description=desc;
  }

  @Override
  public final String toString()
  {
    return "["+regionX+","+regionY+"]["+cellX+","+cellY+"]("+z+")";
  }
  
}
