package system;

import com.ibm.icu.text.Transliterator;

import org.beldatec.common.Config;

/**
 * Language of the UI text: the text is written in Traditional Chinese and shown in Simplified
 * Chinese when the config setting lang is SC.
 */
public class Lang {

    // null until first read; the converter stays null unless lang is SC
    private static String gLang;
    private static Transliterator gConverter;

    public static synchronized String set(String text) {
        if (gLang == null) {
            // With no database reachable the setting reads "" and the text stays as is.
            gLang = Config.getS(Config.lang);
            // "SC" is SystemCode.LANG__SC, not named here: loading SystemCode runs Lang.set
            if (gLang.equals("SC")) {
                gConverter = Transliterator.getInstance("Hant-Hans");
            }
        }
        return gConverter == null ? text : gConverter.transliterate(text);
    }
}
