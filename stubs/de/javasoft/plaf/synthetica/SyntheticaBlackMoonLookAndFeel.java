/*
 * Stand-in for Synthetica's BlackMoon theme: see SyntheticaLookAndFeel. Unlicensed, it refuses.
 */
package de.javasoft.plaf.synthetica;

import java.text.ParseException;

public class SyntheticaBlackMoonLookAndFeel extends SyntheticaLookAndFeel {

    public SyntheticaBlackMoonLookAndFeel() throws ParseException {
        super();
    }
}
