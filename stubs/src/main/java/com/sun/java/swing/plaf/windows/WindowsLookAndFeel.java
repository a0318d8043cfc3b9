/*
 * Stand-in for the JDK's Windows look and feel, which exists only in Windows builds of the JDK.
 * jide-oss 3.6.18 (BasicStyledLabelUI) tests "UIManager.getLookAndFeel() instanceof
 * WindowsLookAndFeel" on every paint, which elsewhere throws NoClassDefFoundError. On Windows the
 * JDK's own class is used, because its module owns the package.
 */
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.basic.BasicLookAndFeel;

public abstract class WindowsLookAndFeel extends BasicLookAndFeel {
}
