/**
 * Entry point whose only work is requesting the GeoEditorFrame instance.
 */
public class GeoEditor
{
    public static void main(String[] args)
    {
        GeoEditorFrame.getInstance();
    }

}
