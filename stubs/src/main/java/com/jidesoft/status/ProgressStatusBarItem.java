/*
 * Stand-in for the commercial JIDE class com.jidesoft.status.ProgressStatusBarItem,
 * written from this project's callers (only the members they use).
 */
package com.jidesoft.status;

import java.awt.CardLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Status bar item that shows either a status text or a progress bar.
 */
public class ProgressStatusBarItem extends JPanel {

    private final JLabel status = new JLabel(" ");
    private final JProgressBar progressBar = new JProgressBar();

    public ProgressStatusBarItem() {
        super(new CardLayout());
        setBorder(BorderFactory.createLoweredBevelBorder());
        add(status, "status");
        add(progressBar, "progress");
    }

    public void setIndeterminate(boolean indeterminate) {
        progressBar.setIndeterminate(indeterminate);
    }

    /** Shows the progress bar instead of the status text. */
    public void showProgress() {
        ((CardLayout) getLayout()).show(this, "progress");
    }

    /** Shows the given text instead of the progress bar. */
    public void setStatus(String text) {
        status.setText(text);
        ((CardLayout) getLayout()).show(this, "status");
    }
}
