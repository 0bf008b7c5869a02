/*
 * Stand-in for the host platform's field property: name, display name and must-input flag.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * getDisplayName never gives null here; a null display name becomes a LocaleString holding null.
 */
public class FieldProp implements IDataEntityProperty {

    private final String name;
    private final LocaleString displayName;
    private final boolean mustInput;

    public FieldProp(String name, String displayName, boolean mustInput) {
        this.name = name;
        this.displayName = new LocaleString(displayName);
        this.mustInput = mustInput;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName;
    }

    @Override
    public boolean isMustInput() {
        return mustInput;
    }
}
