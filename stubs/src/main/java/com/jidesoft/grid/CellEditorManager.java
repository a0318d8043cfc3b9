// Stand-in for the commercial JIDE class com.jidesoft.grid.CellEditorManager, written from this
// project's callers.
package com.jidesoft.grid;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.CellEditor;

/**
 * Static registry of editor factories keyed by value type and {@link EditorContext}.
 */
public class CellEditorManager {

    private static final Map<List<Object>, CellEditorFactory> factories = new HashMap<>();

    /**
     * Registers the default editors under the null context. Registrations under other contexts
     * are kept.
     */
    public static void initDefaultEditor() {
        registerEditor(String.class, StringCellEditor::new, null);
        registerEditor(Boolean.class, BooleanCheckBoxCellEditor::new, null);
    }

    /** The last registration for a (type, context) pair wins. */
    public static void registerEditor(Class<?> type, CellEditorFactory factory, EditorContext context) {
        factories.put(Arrays.asList(type, context), factory);
    }

    /** A new editor for the pair, else for the type under the null context, else null. */
    static CellEditor getEditor(Class<?> type, EditorContext context) {
        CellEditorFactory f = factories.get(Arrays.asList(type, context));
        if (f == null) {
            f = factories.get(Arrays.asList(type, null));
        }
        return f == null ? null : f.create();
    }
}
