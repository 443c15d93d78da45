/*
 * Supplies images for the GUI from one shared instance: a map of one layer of the loaded region,
 * and fixed icons read from ./ikony. getMapImage tries the image last made in memory, then a JPG
 * under ./img, and only then renders one from WorldState's region, saving the result to disk and
 * keeping it as the new in-memory copy.
 */
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public final class MapImageFactory {

    private static MapImageFactory instance = null;
    public BufferedImage cachedImage;
    public String cacheKey = "";

    public static MapImageFactory getInstance() {
        if (instance == null) {
            instance = new MapImageFactory();
        }

        return instance;
    }



    private static BufferedImage renderMap( byte layer, int size) {
    	
        WorldState st = WorldState.getInstance();
        if (!st.loaded) return null;
        GeoMap region = st.region;
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        int x, y;
        // Each pixel samples one cell: with size 512 the step is 4, so pixel (10, 3) shows cell
        // (40, 12).
        float step = 2048.0F / size;

        for (y = 0; y < size; y++)
        {
            for (x = 0; x < size; x++)
            {
                image.setRGB(x, y, Palette.toImageRgb(region.getCellAt((int)(x * step), (int)(y * step)).getHeight(layer)));
            }
        }

        return image;
    }

    public final BufferedImage getMapImage(byte layer, int size, boolean force)
    {	
    	
        GeoMap region;
        if ((region = WorldState.getInstance().region) == null) return null;

        // The same string is the disk path and the memory key, so region, layer and size each pick
        // a separate image.
        String key = "./img/Img_["+region.regionX+"_"+region.regionY+"]_L["+layer+"]_s["+size+"].jpg";

        // The image last generated in memory is returned unless force asks for a new one.
        if (cacheKey.equals(key) && !force)
     {

                return cachedImage;
       
        }

        File f = new File(key);
        if (f.exists() && !force)
        {
            try
            {
                // An image read from disk is returned without replacing the in-memory copy.
                BufferedImage img = ImageIO.read(f);
                System.out.println("ImageFactory: Read image from file: "+f.getName());
                return img;
            }
            catch (Exception e) { }
        }

        // Reached when force is set, no file exists, or reading failed; even if saving fails the
        // rendered image is kept in memory.
        BufferedImage img = renderMap(layer, size);
        try
        {
            ImageIO.write(img, "jpg", f);
            System.out.println("ImageFactory: Generated image and saved to file: "+f.getName());
        }
        catch (Exception e)
        {
            System.out.println("blad");
        }
        
        cachedImage = img;
        cacheKey = key;
        return img;

    }


    public final BufferedImage getMapBackground() {
        return loadIcon("mapC6.jpg");
    }

    public final BufferedImage getLogo() {
        return loadIcon("l2j.JPG");
    }

    public final BufferedImage getFrame() {
        return loadIcon("ramka.gif");
    }

    public final BufferedImage getPointer() {
        return loadIcon("pointer.gif");
    }

    public final BufferedImage getGeoImage() {
        return loadIcon("l2jgeo.gif");
    }

    /**
     * Returns null when the file is missing or unreadable; MapPanel draws nothing without a
     * background.
     */
    private static BufferedImage loadIcon(String img) {
        BufferedImage icon = null;
        try {
            icon = ImageIO.read(new File("./ikony/"+img));
        } catch (Exception ex) {
        }
        return icon;
    }
}
