/*
 * Stand-in for the commercial JIDE class com.jidesoft.wizard.WelcomeWizardPage,
 * written from this project's callers (only the members they call or override).
 */
package com.jidesoft.wizard;

/**
 * First page of a wizard. The content helpers (initContentPane, addText, addComponent, addSpace)
 * are inherited from {@link AbstractWizardPage}; {@link WizardDialog} sets the button defaults.
 */
public class WelcomeWizardPage extends AbstractWizardPage {

    public WelcomeWizardPage(String title, String description) {
        super(title, description);
    }
}
