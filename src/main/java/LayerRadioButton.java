/*
 * Radio button labelled with an image size; clicking it stores that size in its MapView, rebuilds
 * the image for the view's current layer at that size and repaints.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JRadioButton;

public final class LayerRadioButton extends JRadioButton {

	public MapView owner;
	
	public int imageSize;
	
	public LayerRadioButton(MapView view, int size) {
		super(String.valueOf(size));
		owner = view;
		imageSize = size;
		addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent evt)
					{
						// The size must be stored first, because the next line reads it back
						// through getImageSize.
						MapView.setImageSize(getOwner(LayerRadioButton.this), LayerRadioButton.this.imageSize);
						MapView.setImage(getOwner(LayerRadioButton.this), MapImageFactory.getInstance().getMapImage((byte)MapView.getLayer(getOwner(LayerRadioButton.this)), MapView.getImageSize(getOwner(LayerRadioButton.this)), false));
						getOwner(LayerRadioButton.this).repaint();
					}
				}
			);
	}
	
	public static MapView getOwner(LayerRadioButton button) {
		return button.owner;
	}
	
}
