/*
 * Swing list model showing the labels " L0", " L1" and so on for setSize entries; setSize notifies
 * listeners of the change.
 */
import javax.swing.AbstractListModel;

public final class LevelListModel extends AbstractListModel {

    public int size;

    public final Object getElementAt(int index) {
        return " L" + index;
    }

    public final int getSize() {
        return size;
    }

    public final void setSize(byte newSize) {
        size = newSize;
        fireContentsChanged(this, 0, size);
    }

}
