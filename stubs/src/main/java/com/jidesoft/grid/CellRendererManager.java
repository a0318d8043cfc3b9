// Stand-in for the commercial JIDE class com.jidesoft.grid.CellRendererManager, written from this
// project's callers.
package com.jidesoft.grid;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.TableCellRenderer;

/**
 * Static registry of cell renderers keyed by value type and {@link EditorContext}.
 */
public class CellRendererManager {

    private static final Map<List<Object>, TableCellRenderer> renderers = new HashMap<>();

    public static void registerRenderer(Class<?> type, TableCellRenderer renderer, EditorContext context) {
        renderers.put(Arrays.asList(type, context), renderer);
    }

    /** The renderer registered for the pair, else null. */
    static TableCellRenderer getRenderer(Class<?> type, EditorContext context) {
        return renderers.get(Arrays.asList(type, context));
    }
}
