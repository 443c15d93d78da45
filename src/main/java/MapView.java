/*
 * Singleton panel showing one layer of the loaded map as an image, with a layer list, a scrollable
 * canvas, size buttons and a refresh button. Each control stores a layer or a size, then fetches
 * an image from MapImageFactory for the current layer and size, and repaints. Canvas clicks are
 * scaled to 2048-cell coordinates and select the matching cell list entry.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class MapView extends JPanel {

	private static MapView instance;
	
	public static MapView getInstance() {
		if(instance == null) {
			instance = new MapView();
		}
		return instance;
	}	
	
	private BufferedImage cachedImage = null;

	private LevelListModel layerModel = new LevelListModel();
	private JList layerList = new JList(layerModel);
	/**
	 * Nothing is drawn until an image has been set. The image is drawn at its own size, so smaller
	 * sizes leave the rest of the 2048-square canvas as plain background.
	 */
	private JPanel canvas = new JPanel()
	{
		public final void paintComponent(Graphics g)
		{
			if(cachedImage == null) return;
			super.paintComponent(g);
			g.drawImage(cachedImage, 0, 0, cachedImage.getWidth(), cachedImage.getHeight(), this);
		}
	};
	private int imageSize = 2048;
	private int layer = 0;
	
	private MapView() 
	{
		setLayout(new BorderLayout());
		canvas.setPreferredSize(new Dimension(2048, 2048));
		canvas.addMouseListener(new MouseAdapter() {
			public final void mousePressed(MouseEvent e) {
				if(getImage(MapView.this) == null) return;
				// Scales a click back to cell units: with a 1024-wide image, coef is 2.0, so a
				// click at (100, 50) gives x 200, y 100 and list index 100*2048+200 = 205000.
				float coef = 2048 / (float)getImage(MapView.this).getWidth();
				int x = (int) (e.getX()*coef);
				int y = (int) (e.getY()*coef);
				int go = y*2048;
				GeoEditorFrame.getInstance().cellList.setSelectedIndex(go+x);
				GeoEditorFrame.getInstance().cellList.scrollRectToVisible(GeoEditorFrame.getInstance().cellList.getCellBounds(go+x, go+x));
			}
		});
		// Set before the listener is added, so this initial selection does not trigger an image
		// build; it matches the default layer 0.
		layerList.setSelectedIndex(0);
		layerList.addListSelectionListener(new ListSelectionListener()
			{
				public final void valueChanged(ListSelectionEvent evt)
				{
					setLayerValue(MapView.this, ((JList)evt.getSource()).getSelectedIndex());
					setImage(MapView.this, MapImageFactory.getInstance().getMapImage((byte)getLayer(MapView.this), getImageSize(MapView.this), false));
					repaint();
				}
			});
		
		JScrollPane listScroller = new JScrollPane(layerList);
		listScroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		listScroller.setPreferredSize(new Dimension(50, 500));
		add(listScroller, BorderLayout.EAST);

		JScrollPane scroller = new JScrollPane(canvas);
		scroller.setPreferredSize(new Dimension(900, 770));
		add(scroller, BorderLayout.CENTER);

		ButtonGroup bgrp = new ButtonGroup();
		
		JRadioButton rb1 = new LayerRadioButton(MapView.this, 768);
		JRadioButton rb2 = new LayerRadioButton(MapView.this, 1024);
		JRadioButton rb3 = new LayerRadioButton(MapView.this, 1280);
		JRadioButton rb4 = new LayerRadioButton(MapView.this, 1536);
		JRadioButton rb5 = new LayerRadioButton(MapView.this, 1792);
		JRadioButton rb6 = new LayerRadioButton(MapView.this, 2048);
		
		JButton refreshB = new JButton("refresh");
		refreshB.setToolTipText("Re-generate image of current layer");
		refreshB.addActionListener(new ActionListener()
		{
			public final void actionPerformed(ActionEvent e)
			{
				// Passes true where the layer list and size buttons pass false, matching the
				// tooltip's request to re-generate the image.
				setImage(MapView.this, MapImageFactory.getInstance().getMapImage((byte)getLayer(MapView.this), getImageSize(MapView.this), true));
				repaint();
			}
		});
		
		// Matches the default imageSize of 2048, so the selected button agrees with the size in
		// use before any click.
		rb6.setSelected(true);

		bgrp.add(rb1);
		bgrp.add(rb2);
		bgrp.add(rb3);
		bgrp.add(rb4);
		bgrp.add(rb5);
		bgrp.add(rb6);

		JPanel rpanel = new JPanel();
		rpanel.setLayout(new FlowLayout(FlowLayout.LEFT));

		rpanel.add(rb1);
		rpanel.add(rb2);
		rpanel.add(rb3);
		rpanel.add(rb4);
		rpanel.add(rb5);
		rpanel.add(rb6);
		rpanel.add(refreshB);
		rpanel.setPreferredSize(new Dimension(960, 30));
		add(rpanel, BorderLayout.SOUTH);
	}

	public final void setLayerCount(byte layerCount)
	{
		// The layer list's selected index becomes the layer number, so the model's size limits
		// which layers can be chosen.
		layerModel.setSize(layerCount);
	}

	public final void loadImage()
	{
		 cachedImage = MapImageFactory.getInstance().getMapImage((byte)0, imageSize, false);
	}

	/**
	 * These static accessors give the anonymous listeners and LayerRadioButton access to the
	 * private fields.
	 */
	public static void setImage(MapView view, BufferedImage image) {
		view.cachedImage = image;
	}

	public static void setImageSize(MapView view, int size) {
		view.imageSize = size;
	}

	public static void setLayerValue(MapView view, int layerIndex) {
		view.layer = layerIndex;
	}

	public static BufferedImage getImage(MapView view) {
		return view.cachedImage;
	}

	public static int getImageSize(MapView view) {
		return view.imageSize;
	}

	public static int getLayer(MapView view) {
		return view.layer;
	}
	
}
