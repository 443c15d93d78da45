/*
 * Shows a modal dialog that records a bug note at the current selection. The constructor reads the
 * region coordinates from WorldState and the block, cell and height from InfoPanel. It shows them
 * as four labels above a free-text pane. The Add button passes those values and the typed text to
 * BugIndex, refreshes BugsPanel and disposes the dialog.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;

public final class AddBugDialog extends JDialog {
    public AddBugDialog(JFrame parent) {
        super(parent, "Add new bug.", true);
        this.setLayout(new BorderLayout());
        
        // The coordinates are copied once into final locals, which the button listener captures.
        // The stored bug therefore uses the position shown when the dialog opened, whatever
        // InfoPanel holds by the time Add is pressed.
        final byte regionX = WorldState.getInstance().region.regionX;
        final byte regionY = WorldState.getInstance().region.regionY;
        final short blockX = InfoPanel.getInstance().blockX;
        final short blockY = InfoPanel.getInstance().blockY;
        final byte cellX = InfoPanel.getInstance().cellX;
        final byte cellY = InfoPanel.getInstance().cellY;
        final int height = InfoPanel.getInstance().blockZ;
        final JTextPane descriptionPane = new JTextPane();
        
        JPanel selectionPanel = new JPanel();
        selectionPanel.setLayout(new GridLayout(4, 1));        
        selectionPanel.add(new JLabel("Region x: " + regionX + ", y: " + regionY + " "));
        selectionPanel.add(new JLabel("Block x: " + blockX + ", y: " + blockY + " "));
        selectionPanel.add(new JLabel("Cell x: " + cellX + ", y: " + cellY + " "));
        selectionPanel.add(new JLabel("Height: " + height));
        descriptionPane.setPreferredSize(new Dimension(300, 100));
        this.add(selectionPanel, BorderLayout.NORTH);
        this.add(descriptionPane, BorderLayout.CENTER);
        
        JButton saveBtn = new JButton("Add");
        saveBtn.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                // Every press of Add stores one bug, including one with empty text.
                BugIndex.getInstance().addBug(regionX, regionY, blockX, blockY, cellX, cellY, height, descriptionPane.getText());
                BugsPanel.getInstance().refresh();
                // Disposing comes after the store and the refresh, so the bugs list is already
                // updated when the dialog closes.
                AddBugDialog.this.dispose();               
            }
            
        });
        this.add(saveBtn, BorderLayout.SOUTH);
        // This fixed 200 by 200 size replaces a packed size, so the text pane gets whatever space
        // the labels and button leave.
        this.setSize(200, 200);
        
    }
    
}
