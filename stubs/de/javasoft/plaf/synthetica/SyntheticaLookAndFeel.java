/*
 * Stand-in for the Synthetica look and feel, a licensed product that no registry serves. No licence
 * key exists for this project, so the stand-in refuses as an unlicensed copy does: creating the look
 * and feel throws, and MainFrame's catch keeps Swing's default look and feel.
 */
package de.javasoft.plaf.synthetica;

import java.text.ParseException;

import javax.swing.plaf.metal.MetalLookAndFeel;

public class SyntheticaLookAndFeel extends MetalLookAndFeel {

    public SyntheticaLookAndFeel() throws ParseException {
        throw new ParseException("Synthetica: no valid licence", 0);
    }

    public static void setFont(String name, int size) {
    }
}
