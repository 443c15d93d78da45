/*
 * Swing list model over a replaceable ArrayList. A null list reads as empty, and setItems notifies
 * listeners across the new size.
 */
import java.util.ArrayList;

import javax.swing.AbstractListModel;

public final class EntryListModel extends AbstractListModel {
    public ArrayList items = null;
            
    public Object getElementAt(int index) {
        if (this.items == null) return "";
        
        return items.get(index).toString();
    }

    public int getSize() {
        if (this.items == null) return 0;
        
        return this.items.size();
    }

    public void setItems(ArrayList items) {
        this.items = items;
        fireContentsChanged(this, 0, this.getSize());
    }
}
