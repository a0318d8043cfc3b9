/*
 * Stand-in for the commercial JIDE class com.jidesoft.wizard.WizardStyle,
 * written from this project's callers (only the members they use).
 */
package com.jidesoft.wizard;

/**
 * Global wizard style switch. The project always sets 2 and nothing depends on it, so it does nothing.
 */
public class WizardStyle {

    public static void setStyle(int style) {
    }
}
