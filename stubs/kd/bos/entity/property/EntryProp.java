/*
 * Stand-in for the host platform's entry property: a sub-table whose rows are of its item type.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityType;

public class EntryProp extends FieldProp {

    private final IDataEntityType itemType;

    public EntryProp(String name, String displayName, boolean mustInput, IDataEntityType itemType) {
        super(name, displayName, mustInput);
        this.itemType = itemType;
    }

    public IDataEntityType getItemType() {
        return itemType;
    }
}
