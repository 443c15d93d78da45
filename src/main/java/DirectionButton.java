/*
 * A toggle button tied to one CellType and to the DirectionPicker that owns it. Clicking it writes
 * its shape into the picker, records itself as the picker's selected button and turns the picker's
 * remove mode off.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

public final class DirectionButton extends JToggleButton
{
    public CellType shape;
    public final DirectionPicker owner;
    public DirectionButton(final DirectionPicker owner,CellType shape)
    {
        super();
        this.owner=owner;
        this.shape=shape;
        // FAKE gets no icon; every other shape loads a 16-pixel GIF named after its iconName from
        // the ikony folder, relative to the working directory.
        if(shape!=CellType.FAKE) this.setIcon(new ImageIcon("ikony/"+shape.iconName+"_16.gif"));
        // During the picker's field initialisation its shape is still FAKE, so the FAKE button
        // starts selected.
        if(DirectionPicker.getShape(owner)==shape) this.setSelected(true);
        this.addActionListener(new ActionListener()
        {
            public final DirectionButton button=DirectionButton.this;
            public final void actionPerformed(ActionEvent event)
            {
                DirectionPicker.setShape(DirectionButton.getOwner(button),DirectionButton.getShape(button));
                DirectionPicker.setSelectedButton(DirectionButton.getOwner(button),button);
                DirectionPicker.setRemoveMode(DirectionButton.getOwner(button),false);
            }
        });
    }

    public static CellType getShape(DirectionButton button)
    {
        return button.shape;
    }

    public static DirectionPicker getOwner(DirectionButton button)
    {
        return button.owner;
    }

}
