// Stand-in for the commercial JIDE class com.jidesoft.grid.EditorContext, written from this
// project's callers.
package com.jidesoft.grid;

import com.jidesoft.converter.AbstractContext;

/**
 * Key that selects the editor and renderer of a property. Contexts are equal when their names are.
 */
public class EditorContext extends AbstractContext {

    public EditorContext(String name) {
        super(name);
    }
}
