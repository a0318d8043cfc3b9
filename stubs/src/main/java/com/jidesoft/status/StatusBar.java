/*
 * Stand-in for the commercial JIDE class com.jidesoft.status.StatusBar,
 * written from this project's callers (only the members they use).
 */
package com.jidesoft.status;

import com.jidesoft.swing.JideBoxLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * A horizontal bar of status items; items are added with the JideBoxLayout constraints
 * "fix", "flexible" or "vary".
 */
public class StatusBar extends JPanel {

    public StatusBar() {
        setLayout(new JideBoxLayout(this, JideBoxLayout.X_AXIS));
        setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    }
}
