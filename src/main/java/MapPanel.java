/*
 * Swing panel drawing the region map background and, after setPointer, a frame image over the
 * position worked out from the given coordinates.
 */
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public final class MapPanel extends JPanel
{ 
    private         BufferedImage background    = null;
    private         BufferedImage pointer       = null;
    private         int           pointerX      = -1;
    private         int           pointerY      = -1;

    public MapPanel()
    {
        setPreferredSize(new Dimension(890, 1310));

        background  = MapImageFactory.getInstance().getMapBackground();
        pointer     = MapImageFactory.getInstance().getFrame();
    }
    
    @Override
    public final void paintComponent(Graphics g)
    {
        // With no background image nothing is painted, not even the panel's default fill.
        if (background == null) return;

        super.paintComponent(g);
        g.drawImage(background, 0, 0, background.getWidth(), background.getHeight(), this);

        if (pointerX != -1)
        {
        	g.drawImage(pointer, pointerX, pointerY, pointer.getWidth(), pointer.getHeight(), this);
        }
    }

    public final void setPointer(int cellX, int cellY)
    {
        // Shifts by 16 and 10, scales by one eleventh of the background width and one sixteenth of
        // its height (integer division), then adds 5 and 1: cellX 20 on an 880-wide background
        // gives 4 * 80 + 5 = 325.
        pointerX = cellX - 16;
        pointerY = cellY - 10;

        pointerX *= background.getWidth()/11;
        pointerY *= background.getHeight()/ 16;

        pointerX += 5;
        pointerY += 1;


        repaint();
    }
}
