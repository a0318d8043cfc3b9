/*
 * Stand-in for the commercial JIDE class com.jidesoft.wizard.WelcomeWizardPage,
 * written from this project's callers (only the members they call or override).
 */
package com.jidesoft.wizard;

import com.jidesoft.dialog.ButtonEvent;

/**
 * First page of a wizard. The content helpers (initContentPane, addText, addComponent, addSpace)
 * are inherited from {@link AbstractWizardPage}.
 */
public class WelcomeWizardPage extends AbstractWizardPage {

    public WelcomeWizardPage(String title, String description) {
        super(title, description);
    }

    /** BACK disabled, NEXT shown and enabled, FINISH hidden, CANCEL enabled. */
    public void setupWizardButtons() {
        fireButtonEvent(ButtonEvent.DISABLE_BUTTON, "BACK");
        fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "NEXT");
        fireButtonEvent(ButtonEvent.HIDE_BUTTON, "FINISH");
        fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "CANCEL");
    }
}
