/*
 * Builds a panel of seventeen shape buttons plus a remove toggle, all in one ButtonGroup, and
 * keeps the current CellType in shape. A shape reaches shape by two paths. A DirectionButton click
 * sets shape and selectedButton through the static setters. A key press goes to handleKey, which
 * toggles per-side flags; updateSelection then turns those flags into a mask, a CellType and a
 * selected button. Automatic mode forces the choice to FAKE. The remove toggle sets removeMode,
 * and any shape button click clears it; handleKey leaves it unchanged.
 */
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

public final class DirectionPicker extends JPanel
{
    /**
     * Initialised before the button fields below, so each DirectionButton constructor already sees
     * FAKE here.
     */
    public CellType shape=CellType.FAKE;
    /**
     * Each button captures this picker as owner during field initialisation, before the
     * constructor body runs.
     */
    private DirectionButton
    seButton=new DirectionButton(this,CellType.SE),
    sweButton=new DirectionButton(this,CellType.SWE),
    swButton=new DirectionButton(this,CellType.SW),
    nseButton=new DirectionButton(this,CellType.NSE),
    nsweButton=new DirectionButton(this,CellType.NSWE),
    nswButton=new DirectionButton(this,CellType.NSW),
    neButton=new DirectionButton(this,CellType.NE),
    nweButton=new DirectionButton(this,CellType.NWE),
    nwButton=new DirectionButton(this,CellType.NW),
    nsButton=new DirectionButton(this,CellType.NS),
    nButton=new DirectionButton(this,CellType.N),
    fakeButton=new DirectionButton(this,CellType.FAKE),
    wButton=new DirectionButton(this,CellType.W),
    noneButton=new DirectionButton(this,CellType.NONE),
    eButton=new DirectionButton(this,CellType.E),
    weButton=new DirectionButton(this,CellType.WE),
    sButton=new DirectionButton(this,CellType.S);

    private JToggleButton removeButton=new JToggleButton();
    /**
     * The button updateSelection last chose; it starts on FAKE to match the initial shape.
     */
    private DirectionButton selectedButton=fakeButton;
    /**
     * Holds only the seventeen DirectionButtons, never removeButton, so the cast in
     * updateSelection's search always sees a DirectionButton.
     */
    private ArrayList buttons=new ArrayList();
    /**
     * While true, updateSelection ignores the side flags and picks FAKE; it starts true.
     */
    private boolean autoMode=true;
    private boolean northOn=false;
    private boolean southOn=false;
    private boolean eastOn=false;
    private boolean westOn=false;
    /**
     * Records that 's' last turned every side on, so the next 's' turns them all off; every other
     * key clears it.
     */
    private boolean allOn=false;

    /**
     * Set by the remove toggle and cleared through setRemoveMode when a shape button is clicked.
     */
    public boolean removeMode=false;

    public DirectionPicker()
    {
        setLayout(new FlowLayout());
        // One group for all eighteen toggles, removeButton included, so choosing remove mode takes
        // the selection away from the shape buttons.
        ButtonGroup group=new ButtonGroup();

        JPanel blockPanel=new JPanel();
        // The corner and three-way shapes; add order fills the grid row by row.
        blockPanel.setLayout(new GridLayout(3,3));

        seButton.setPreferredSize(new Dimension(25,25));
        sweButton.setPreferredSize(new Dimension(25,25));
        swButton.setPreferredSize(new Dimension(25,25));
        nseButton.setPreferredSize(new Dimension(25,25));
        nsweButton.setPreferredSize(new Dimension(25,25));
        nswButton.setPreferredSize(new Dimension(25,25));
        neButton.setPreferredSize(new Dimension(25,25));
        nweButton.setPreferredSize(new Dimension(25,25));
        nwButton.setPreferredSize(new Dimension(25,25));
        nsButton.setPreferredSize(new Dimension(25,25));
        nButton.setPreferredSize(new Dimension(25,25));
        fakeButton.setPreferredSize(new Dimension(25,25));
        wButton.setPreferredSize(new Dimension(25,25));
        noneButton.setPreferredSize(new Dimension(25,25));
        eButton.setPreferredSize(new Dimension(25,25));
        weButton.setPreferredSize(new Dimension(25,25));
        sButton.setPreferredSize(new Dimension(25,25));
        removeButton.setPreferredSize(new Dimension(25,25));


        // Each DirectionButton goes into the group for exclusive selection and into buttons for
        // the search in updateSelection.
        group.add(seButton);
        buttons.add(seButton);
        group.add(sweButton);
        buttons.add(sweButton);
        group.add(swButton);
        buttons.add(swButton);

        group.add(nseButton);
        buttons.add(nseButton);
        group.add(nsweButton);
        buttons.add(nsweButton);
        group.add(nswButton);
        buttons.add(nswButton);

        group.add(neButton);
        buttons.add(neButton);
        group.add(nweButton);
        buttons.add(nweButton);
        group.add(nwButton);
        buttons.add(nwButton);

        blockPanel.add(seButton);
        blockPanel.add(sweButton);
        blockPanel.add(swButton);

        blockPanel.add(nseButton);
        blockPanel.add(nsweButton);
        blockPanel.add(nswButton);

        blockPanel.add(neButton);
        blockPanel.add(nweButton);
        blockPanel.add(nwButton);

        JPanel removePanel=new JPanel();
        // The second grid holds the straight, single-side, FAKE and NONE shapes and the remove
        // toggle.
        removePanel.setLayout(new GridLayout(3,3));

        group.add(nsButton);
        buttons.add(nsButton);
        group.add(nButton);
        buttons.add(nButton);
        group.add(fakeButton);
        buttons.add(fakeButton);

        group.add(wButton);
        buttons.add(wButton);
        group.add(noneButton);
        buttons.add(noneButton);
        group.add(eButton);
        buttons.add(eButton);

        group.add(weButton);
        buttons.add(weButton);
        group.add(sButton);
        buttons.add(sButton);
        // removeButton joins the group but not buttons, so updateSelection can never resolve a
        // shape to it.
        group.add(removeButton);

        removePanel.add(nsButton);
        removePanel.add(nButton);
        removePanel.add(fakeButton);

        removePanel.add(wButton);
        removePanel.add(noneButton);
        removePanel.add(eButton);

        removePanel.add(weButton);
        removePanel.add(sButton);
        removePanel.add(removeButton);


        removeButton.setIcon(new ImageIcon("./ikony/usun.jpg"));
        removeButton.addActionListener(new ActionListener()
        {public final void actionPerformed(ActionEvent event)
        {
            // Only the flag changes; shape and selectedButton keep their last values.
            removeMode=true;

        }});
        removeButton.setToolTipText("Enable removing mode.");

        add(blockPanel);
        add(removePanel);

    }
    /**
     * Keys w, x, a and d toggle north, south, west and east, s switches all sides on or off, and q
     * flips automatic mode. Every key except q also leaves automatic mode. Any other key changes
     * no flag but still reruns updateSelection.
     */
    public final void handleKey(char key)
    {
        switch(key)
        {
            case 's':
            {
                // Example: starting fresh, 's' turns all four sides on and sets allOn; a second
                // 's' clears all four.
                if(allOn) {southOn=false;northOn=false;eastOn=false;westOn=false;allOn=false;}
                else      {southOn=true; northOn=true; eastOn=true; westOn=true; allOn=true;}
                autoMode=false;
            }break;
            // Both branches clear allOn, so a following 's' turns the sides on; the side flags
            // themselves are kept for when automatic mode is left.
            case 'q': {if(autoMode){autoMode=false;allOn=false;}else{autoMode=true;allOn=false;}}break;
            case 'a': {if(westOn) {westOn=false;}else{westOn=true;}autoMode=false;allOn=false;}break;
            case 'w': {if(northOn){northOn=false;} else{northOn=true;}autoMode=false;allOn=false;}break;
            case 'x': {if(southOn){southOn=false;}else{southOn=true;}autoMode=false;allOn=false;}break;
            case 'd': {if(eastOn) {eastOn=false;}else{eastOn=true;}autoMode=false;allOn=false;}break;

        }
        updateSelection();
    }

    private void updateSelection()
    {
        // Side flags are ignored here and the FAKE button is chosen.
        if(autoMode) {shape=CellType.FAKE;selectedButton.setSelected(false);selectedButton=fakeButton;selectedButton.setSelected(true);}
        else
        {
            // bits: 1=east, 2=west, 4=south, 8=north; set when that side is not toggled on
            short mask=0;
            // A side that is not on adds its bit. Example: with north and east on, only the W and
            // S bits are set; with all sides on the mask stays empty.
            if(!eastOn)  {mask|=CellType.E.mask;}
            if(!westOn)  {mask|=CellType.W.mask;}
            if(!southOn) {mask|=CellType.S.mask;}
            if(!northOn) {mask|=CellType.N.mask;}
            shape=CellType.fromMask(mask);
            // If no button's shape equals the result, the search finds nothing and selectedButton
            // keeps its old value.
            selectedButton.setSelected(false);
            for(Iterator i=buttons.iterator();i.hasNext();)
            {
                DirectionButton button=(DirectionButton)i.next();
                // Selecting the match through the shared group moves the selection to it; the
                // first match ends the search.
                if(button.shape==shape) {selectedButton=button;selectedButton.setSelected(true);break;}
            }
        }

    }

    /**
     * Static accessors used by DirectionButton's click handler.
     */
    public static CellType getShape(DirectionPicker picker)
    {
        return picker.shape;
    }

    /**
     * Changes only the field; which toggle looks selected is left to the group and the click.
     */
    public static void setShape(DirectionPicker picker,CellType shape)
    {
        picker.shape=shape;
    }

    /**
     * Records the clicked button so the next updateSelection starts from it.
     */
    public static void setSelectedButton(DirectionPicker picker,DirectionButton button)
    {
        picker.selectedButton=button;
    }

    public static void setRemoveMode(DirectionPicker picker,boolean removeMode)
    {
        picker.removeMode=removeMode;
    }

}
