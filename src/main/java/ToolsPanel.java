/*
 * Assembles the editor's tool strip: a DirectionPicker, actions to fix block types, switch colour
 * wrapping and refresh the minimap, and options for height editing, fill and brush block type. The
 * panel keeps no settings of its own. Each listener writes straight into fields of the
 * GeoEditorFrame singleton (editMode, currentHeight, fillMode, brushMode), or calls the WorldState
 * region or Palette. A single instance is built when the class loads.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public final class ToolsPanel extends JPanel
{
    /**
     * Built when the class loads; the private constructor keeps this the single instance.
     */
    private static ToolsPanel instance=new ToolsPanel();

    public static ToolsPanel getInstance() {return instance;}

    /**
     * Public field; this panel creates the picker and places it first in the layout.
     */
    public DirectionPicker picker;

    private ToolsPanel()
    {
        picker=new DirectionPicker();
        JButton fixButton=new JButton("Fix block types");
        fixButton.addActionListener(new ActionListener()
        {
            public final void actionPerformed(ActionEvent event)
            {

                GeoMap region=WorldState.getInstance().region;
                // With no region loaded the button does nothing and shows no dialog.
                if(region==null) return;
                // The count returned, zero included, is reported in the dialog.
                int count=region.fixBlockTypes();
                JOptionPane.showMessageDialog(ToolsPanel.this,"Changed blocktype for "+count+" block(s)","close",JOptionPane.INFORMATION_MESSAGE);
            }
        });
        fixButton.setToolTipText("<html>"+"Checks content of all blocks and if nessesary <br> change block type to COMPLEX (from MULTILEVEL)");

        JCheckBox wrapBox=new JCheckBox("weirdColors");
        wrapBox.addActionListener(new ActionListener(){public final void actionPerformed(ActionEvent event)
        {
            // Changes only the Palette wrap flag; the repaint redraws the frame with it at once.
            Palette.setWrap(((JCheckBox)event.getSource()).isSelected());
            GeoEditorFrame.getInstance().repaint();
        }});
        wrapBox.setToolTipText("<html>"+"Display more different colors<br>on short z diff.<br>(don't use in normal work, only to see z-diff precisly)");

        JButton refreshButton=new JButton("Refresh");
        refreshButton.addActionListener(new ActionListener()
        {public final void actionPerformed(ActionEvent event)
        {
            GeoEditorFrame.getInstance().refreshMiniMap();
        }});
        refreshButton.setToolTipText("Re-generate image of current layer on minimap.");
        final JCheckBox enablerBox=new JCheckBox("enable");
        // Only clicks update editMode; the unchecked start is not pushed to the frame.
        enablerBox.setSelected(false);
        enablerBox.addActionListener(new ActionListener()
        {public final void actionPerformed(ActionEvent event)
        {
            GeoEditorFrame.getInstance().editMode=((JCheckBox)event.getSource()).isSelected();
        }});
        final JTextField heightField=new JTextField("0");
        // Reparses the whole text on each insertion or deletion. Text that is not a valid short,
        // such as empty or above 32767, is ignored, and currentHeight keeps its last good value.
        // For example, typing 1 then 2 and deleting the 2 sets 1, 12, then 1. The initial "0" is
        // never sent.
        heightField.getDocument().addDocumentListener(new DocumentListener()
        {
            public final void insertUpdate(DocumentEvent documentEvent)
            {
                try
                {
                    GeoEditorFrame.getInstance().currentHeight=Short.parseShort(heightField.getText());
                }
                catch(Exception e){}
            }
            public final void removeUpdate(DocumentEvent documentEvent)
            {
                try
                {
                    GeoEditorFrame.getInstance().currentHeight=Short.parseShort(heightField.getText());
                }
                catch(Exception e){}
            }
            // Plain text fields fire this only for attribute changes, which leave the text
            // unchanged, so nothing is parsed.
            public final void changedUpdate(DocumentEvent documentEvent)
            {

            }
        });
        final JCheckBox fillBox=new JCheckBox("enable");
        fillBox.setSelected(false);
        // As with height editing, fillMode follows the box only after it is clicked.
        fillBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                GeoEditorFrame.getInstance().fillMode=((JCheckBox)e.getSource()).isSelected();
            }
        });

        // The three radio buttons are exclusive through this group; each click writes its
        // BlockType to brushMode.
        ButtonGroup group=new ButtonGroup();
        JRadioButton flatButton    =new JRadioButton("Flat");
        JRadioButton complexButton =new JRadioButton("Complex");
        JRadioButton multiButton   =new JRadioButton("Multilevel");
        flatButton.addActionListener(new ActionListener()
        {public final void actionPerformed(ActionEvent event)
        {GeoEditorFrame.getInstance().brushMode=BlockType.FLAT;}}
        );
        complexButton.addActionListener(new ActionListener()
        {public final void actionPerformed(ActionEvent event)
        {GeoEditorFrame.getInstance().brushMode=BlockType.COMPLEX;}}
        );
        multiButton.addActionListener(new ActionListener()
        {public final void actionPerformed(ActionEvent event)
        {GeoEditorFrame.getInstance().brushMode=BlockType.MULTILEVEL;}}
        );
        // Flat is selected here, but brushMode is set only on a click, so this start is not pushed
        // to the frame.
        flatButton.setSelected(true);
        group.add(flatButton);
        group.add(complexButton);
        group.add(multiButton);

        setLayout(new FlowLayout(FlowLayout.LEFT));
        add(picker);
        JPanel heightPanel=new JPanel();
        heightPanel.setLayout(new BorderLayout());
        heightPanel.setBorder(BorderFactory.createTitledBorder("Height"));
        heightPanel.add(enablerBox,BorderLayout.NORTH);
        heightPanel.add(heightField,BorderLayout.SOUTH);

        JPanel blockTypePanel=new JPanel();
        // Four rows: the fill toggle, then the three block types.
        blockTypePanel.setLayout(new GridLayout(4,1));
        blockTypePanel.setBorder(BorderFactory.createTitledBorder("BlockType"));
        blockTypePanel.add(fillBox);
        blockTypePanel.add(flatButton);
        blockTypePanel.add(complexButton);
        blockTypePanel.add(multiButton);

        JPanel optPanel=new JPanel();
        optPanel.setLayout(new BorderLayout());
        // Height options sit above the block type options.
        optPanel.add(heightPanel,BorderLayout.NORTH);
        optPanel.add(blockTypePanel,BorderLayout.CENTER);

        JPanel miscPanel=new JPanel();
        miscPanel.setLayout(new GridLayout(3, 1));
        miscPanel.add(fixButton);
        miscPanel.add(wrapBox);
        miscPanel.add(refreshButton);
        // With a left-aligned flow, the picker, misc buttons and options appear left to right in
        // this add order.
        add(miscPanel);
        add(optPanel);




    }

}
