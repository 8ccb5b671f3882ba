// STAND-IN: not the JDK's Windows look and feel, which this platform's JDK lacks. It only lets
// TabletFrame compile and run; choosing LNF=windows gives the Metal look.
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.metal.MetalLookAndFeel;

public class WindowsLookAndFeel extends MetalLookAndFeel
{
}
