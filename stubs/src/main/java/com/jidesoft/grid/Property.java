// Stand-in for the commercial JIDE class com.jidesoft.grid.Property, written from this project's
// callers.
package com.jidesoft.grid;

import com.jidesoft.converter.ConverterContext;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the property tree shown by {@link PropertyTable}. Subclasses keep the value.
 */
public abstract class Property {

    private final String name;
    private final Class<?> type;
    private String description;
    private String displayName;
    private String category;
    private EditorContext editorContext;
    private ConverterContext converterContext;
    private Property parent;
    private final List<Property> children = new ArrayList<>();
    /** Whether the children are shown; new nodes start expanded. */
    boolean expanded = true;

    protected Property(String name, String description, Class<?> type) {
        this.name = name;
        this.description = description;
        this.type = type;
    }

    public abstract Object getValue();

    public abstract void setValue(Object value);

    public boolean hasValue() {
        return getValue() != null;
    }

    public String getName() {
        return name;
    }

    /** The parent's full name, a dot and the name; just the name at top level. */
    public String getFullName() {
        return parent == null ? name : parent.getFullName() + "." + name;
    }

    public Class<?> getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** The display name, or the name when none is set. */
    public String getDisplayName() {
        return displayName != null ? displayName : name;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /** Null (the default) means the value is not editable. */
    public EditorContext getEditorContext() {
        return editorContext;
    }

    public void setEditorContext(EditorContext editorContext) {
        this.editorContext = editorContext;
    }

    public ConverterContext getConverterContext() {
        return converterContext;
    }

    public void setConverterContext(ConverterContext converterContext) {
        this.converterContext = converterContext;
    }

    public Property getParent() {
        return parent;
    }

    public void addChild(Property child) {
        child.parent = this;
        children.add(child);
    }

    public void removeChild(Property child) {
        if (children.remove(child)) {
            child.parent = null;
        }
    }

    public int getChildrenCount() {
        return children.size();
    }

    public Property getChildAt(int index) {
        return children.get(index);
    }
}
