/*
 * Draws the mini map, a base image with a pointer image drawn over it. It starts with the
 * factory's logo. resetImage and loadImage replace the base with a 512-pixel map image of a layer.
 * moveCursor turns a grid column and row (0 to 2047) into a clamped pixel position for the
 * pointer. Mouse clicks go to a GridClickListener given this panel.
 */
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public final class MiniMapPanel extends JPanel {
    private BufferedImage baseImage = null;
    private BufferedImage cursorImage = null;
    
    private int imageSize = 512; // Side length of the mini map image in pixels.
    
    public int cursorX = 0;
    public int cursorY = 0;
    
    public MiniMapPanel(GeoEditorFrame parent) {
        addMouseListener(new GridClickListener(this));
        this.setPreferredSize(new Dimension(this.imageSize, this.imageSize));
        this.baseImage = MapImageFactory.getInstance().getLogo();
        this.cursorImage = MapImageFactory.getInstance().getPointer();
        repaint();
    }
    
    public void paintComponent(Graphics g) {
        // Without a base image nothing is painted, not even the background.
        if (this.baseImage == null)
            return;
            
        super.paintComponent(g);
        g.drawImage(this.baseImage, 0, 0, baseImage.getWidth(), baseImage.getHeight(), this);
        if (this.cursorImage == null)
            return;
        
        g.drawImage(this.cursorImage, this.cursorX, this.cursorY, cursorImage.getWidth(), cursorImage.getHeight(), this);
    }
    
    public void resetImage() {
        baseImage = MapImageFactory.getInstance().getMapImage((byte)0, imageSize, false);
        repaint();
    }

    public void loadImage(byte layer, boolean revalidate) {
        baseImage = MapImageFactory.getInstance().getMapImage(layer, imageSize, revalidate);
        repaint();
    }

    public void moveCursor(int x, int y) {
        // The position is scaled by 512 / 2048, so x = 1024 gives fX = 256; for a 16-pixel
        // pointer, mX is then 248.
        int fX = (int)(imageSize*(x/2048f));
        int fY = (int)(imageSize*(y/2048f));

        int mX = fX - cursorImage.getWidth()/2;
        int mY = fY - cursorImage.getHeight()/2;

        // Negative positions are clamped to 0, so the pointer stays inside the left and top edges.
        if (mX < 0)
            mX = 0;

        if (mY < 0)
            mY = 0;

        // The right and bottom bounds are imageSize minus half the pointer size. For example, with
        // a 16-pixel pointer, x = 2047 gives 503 and the limit is 504.
        if (mX > imageSize - cursorImage.getWidth()/2)
            mX = imageSize - cursorImage.getWidth()/2;

        if (mY > imageSize - cursorImage.getHeight()/2)
            mY = imageSize - cursorImage.getHeight()/2;

        cursorX = mX;
        cursorY = mY;
        repaint();
    }

    public BufferedImage getBaseImage() {
        return baseImage;
    }
    
    public int getImageSize() {
        return imageSize;
    }
    
       
}
