// STAND-IN: not the old Mac look and feel, which this platform's JDK lacks. It only lets
// TabletFrame compile and run; choosing LNF=mac gives the Metal look.
package com.sun.java.swing.plaf.mac;

import javax.swing.plaf.metal.MetalLookAndFeel;

public class MacLookAndFeel extends MetalLookAndFeel
{
}
