/*
 * Resolves typed names and catalogue designations to objects in a CelestialObject list, and
 * converts Bayer labels between three written forms: a Greek letter with a superscript digit
 * ("α²"), an asterisk shorthand with a Latin letter ("*a2") and a spelled name ("alpha 2"). The
 * conversions rely on tables that line up by index: GREEKLETTERS, CORRESPONDINGLETTERS and
 * GREEKLETTERNAMES by letter position, and SUPERSCRIPTS by digit value. findObject drives the
 * lookup. It tries exact names first, then solar-system and Milky Way names, then each designation
 * form through an is/get pair that parses the input and a find helper that scans the list. All
 * members are static and no method writes to the fields, so calls may come in any order.
 */
package de.zalnenex.livestarchart;

import astronomy.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Finder {
    /**
     * Position i here lines up with position i in CORRESPONDINGLETTERS and GREEKLETTERNAMES, so a
     * search in one string gives the index into the others; reordering or extending only one of
     * them breaks latinToGreek, toBayer and GreekLetterToGreekLetterName.
     */
    public static final String GREEKLETTERS = "αβγδεζηθικλμνξοπρστυφχψω";
    /**
     * Latin shorthand for the Greek letter at the same index, e.g. 'q' sits at index 7 and maps to
     * 'θ', 'j' at 20 maps to 'φ' and 'c' at 21 maps to 'χ'.
     */
    private static final String CORRESPONDINGLETTERS = "abgdezhqiklmnxoprstujcyw";
    /**
     * SUPERSCRIPTS[d] is the raised form of digit d, used for the component number in labels such
     * as "α²".
     */
    private static final char[] SUPERSCRIPTS = new char[]{'⁰', '¹', '²', '³', '⁴', '⁵', '⁶', '⁷', '⁸', '⁹'};
    /**
     * Spelled names in GREEKLETTERS order; startsWithGreekLetterName returns the first index whose
     * name prefixes the input.
     */
    public static final String[] GREEKLETTERNAMES = new String[]{
            "alpha", "beta", "gamma", "delta", "epsilon", "zeta", "eta", "theta", "iota", "kappa", "lambda", "mu", "nu", "xi", "omicron",
            "pi", "rho", "sigma", "tau", "upsilon", "phi", "chi", "psi", "omega"};

    /**
     * Returns the spelled name by a linear search through GREEKLETTERS, or the character itself as
     * a one-character string when it is not one of the 24 lowercase letters, so 'Γ' comes back
     * unchanged.
     */
    public static String GreekLetterToGreekLetterName(char greekLetter) {
        for (int i = 0; i < GREEKLETTERS.length(); i++) {
            if (GREEKLETTERS.charAt(i) == greekLetter) {
                return GREEKLETTERNAMES[i];
            }
        }
        return "" + greekLetter;
    }

    /**
     * Expands a Bayer label into words: the first character becomes its Greek name and a second
     * character, if present, follows after a space, with superscript digits turned back into plain
     * digits, e.g. "β³" gives "beta 3" and "αx" gives "alpha x". Characters after the second are
     * dropped, and an empty input is returned as is.
     */
    public static String bayerToGreekLetterName(String bayer) {
        if (!bayer.isEmpty()) {
            String name = GreekLetterToGreekLetterName(bayer.charAt(0));
            if (bayer.length() > 1) {
                if (bayer.charAt(1) == SUPERSCRIPTS[0]) {
                    bayer = name + " 0";
                } else if (bayer.charAt(1) == SUPERSCRIPTS[1]) {
                    bayer = name + " 1";
                } else if (bayer.charAt(1) == SUPERSCRIPTS[2]) {
                    bayer = name + " 2";
                } else if (bayer.charAt(1) == SUPERSCRIPTS[3]) {
                    bayer = name + " 3";
                } else if (bayer.charAt(1) == SUPERSCRIPTS[4]) {
                    bayer = name + " 4";
                } else if (bayer.charAt(1) == SUPERSCRIPTS[5]) {
                    bayer = name + " 5";
                } else if (bayer.charAt(1) == SUPERSCRIPTS[6]) {
                    bayer = name + " 6";
                } else if (bayer.charAt(1) == SUPERSCRIPTS[7]) {
                    bayer = name + " 7";
                } else if (bayer.charAt(1) == SUPERSCRIPTS[8]) {
                    bayer = name + " 8";
                } else if (bayer.charAt(1) == SUPERSCRIPTS[9]) {
                    bayer = name + " 9";
                } else {
                    bayer = name + " " + bayer.charAt(1);
                }
            } else {
                bayer = name;
            }
        }
        return bayer;
    }

    /**
     * Maps a Latin shorthand letter to its Greek letter through the shared index, e.g. 'b' to "β";
     * the test is case-sensitive, so 'B' or any unmapped character is returned unchanged as a
     * string.
     */
    public static String latinToGreek(char latin) {
        for (int i = 0; i < CORRESPONDINGLETTERS.length(); i++) {
            if (CORRESPONDINGLETTERS.charAt(i) == latin) {
                return GREEKLETTERS.substring(i, i + 1);
            }
        }
        return "" + latin;
    }

    /**
     * Returns the index of the first Greek name that the lowercased input begins with, or -1; this
     * is a plain prefix test, so text after the name, as in "alpha2" or "Alpha Cen", still gives
     * index 0.
     */
    public static int startsWithGreekLetterName(String name) {
        String lowerName = name.toLowerCase();
        for (int i = 0; i < GREEKLETTERNAMES.length; i++) {
            if (lowerName.startsWith(GREEKLETTERNAMES[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Normalises a typed Bayer label to a Greek letter plus an optional superscript digit. Two
     * styles are accepted: asterisk shorthand such as "*a2", giving "α²", and a spelled name such
     * as "Beta 1", giving "β¹". Input matching neither style is returned trimmed.
     */
    public static String toBayer(String b) {
        final String trimmed = b.trim();
        String result = trimmed;
        // Asterisk form: the character directly after '*' goes through latinToGreek.
        if (result.length() >= 2 && result.startsWith("*")) {
            result = Finder.latinToGreek(trimmed.charAt(1));
            if (trimmed.length() >= 3) {
                final String suffix = trimmed.substring(2).trim();
                // A single trailing digit becomes a superscript; a longer suffix or a single
                // non-digit is appended as typed, e.g. "*b Cyg" gives "βCyg".
                if (suffix.length() == 1) {
                    switch (suffix.charAt(0)) {
                        case '0': {
                            result += SUPERSCRIPTS[0];
                            break;
                        }
                        case '1': {
                            result += SUPERSCRIPTS[1];
                            break;
                        }
                        case '2': {
                            result += SUPERSCRIPTS[2];
                            break;
                        }
                        case '3': {
                            result += SUPERSCRIPTS[3];
                            break;
                        }
                        case '4': {
                            result += SUPERSCRIPTS[4];
                            break;
                        }
                        case '5': {
                            result += SUPERSCRIPTS[5];
                            break;
                        }
                        case '6': {
                            result += SUPERSCRIPTS[6];
                            break;
                        }
                        case '7': {
                            result += SUPERSCRIPTS[7];
                            break;
                        }
                        case '8': {
                            result += SUPERSCRIPTS[8];
                            break;
                        }
                        case '9': {
                            result += SUPERSCRIPTS[9];
                            break;
                        }
                        default: {
                            result += suffix;
                            break;
                        }
                    }
                }
                else {
                    result += suffix;
                }
            }
        }
        // Spelled-name form. A string starting with '*' never matches a name, so this step
        // overrides the result only for input that skipped the asterisk branch.
        int idx = startsWithGreekLetterName(b.trim());
        if (idx >= 0) {
            result = "" + GREEKLETTERS.charAt(idx);
            // the name prefix was matched case-insensitively, so cut it off by length
            String rest = trimmed.substring(GREEKLETTERNAMES[idx].length()).trim();
            // Applies the same digit rule to the text after the name, e.g. "gamma 2" leaves rest
            // "2" and yields "γ²", while "alpha" leaves an empty rest and yields "α".
            if (rest.length() == 1) {
                switch (rest.charAt(0)) {
                    case '0': {
                        result += SUPERSCRIPTS[0];
                        break;
                    }
                    case '1': {
                        result += SUPERSCRIPTS[1];
                        break;
                    }
                    case '2': {
                        result += SUPERSCRIPTS[2];
                        break;
                    }
                    case '3': {
                        result += SUPERSCRIPTS[3];
                        break;
                    }
                    case '4': {
                        result += SUPERSCRIPTS[4];
                        break;
                    }
                    case '5': {
                        result += SUPERSCRIPTS[5];
                        break;
                    }
                    case '6': {
                        result += SUPERSCRIPTS[6];
                        break;
                    }
                    case '7': {
                        result += SUPERSCRIPTS[7];
                        break;
                    }
                    case '8': {
                        result += SUPERSCRIPTS[8];
                        break;
                    }
                    case '9': {
                        result += SUPERSCRIPTS[9];
                        break;
                    }
                    default: {
                        result = result + rest;
                        break;
                    }
                }
            }
            else {
                result = result + rest;
            }
        }
        return result;
    }

    /**
     * Returns the index of the first constellation abbreviation that the lowercased input ends
     * with, or -1; the input is not trimmed, so trailing whitespace prevents a match.
     */
    public static int endsWithCnsName(final String name) {
        final String lowerName = name.toLowerCase();
        for (int i = 0; i < Constellations.CnsShortNames.length; ++i) {
            if (lowerName.endsWith(Constellations.CnsShortNames[i].toLowerCase())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A Bayer candidate needs more than three characters after trimming and must end in an
     * abbreviation from Constellations.CnsShortNames.
     */
    private static boolean isBayer(final String s) {
        return s.trim().length() > 3 && Finder.endsWithCnsName(s) >= 0;
    }

    private static String getBayer(final String s) {
        // Treats the last three characters as the abbreviation and trims what remains, so "α Cen"
        // yields "α"; input that fails isBayer yields an empty string.
        return isBayer(s) ? s.substring(0, s.length() - 3).trim() : "";
    }

    /**
     * Returns the abbreviation as spelled in the list rather than as typed, because findBayer
     * compares constellations with exact, case-sensitive equality.
     */
    private static String getBayerCns(final String s) {
        final int idx = Finder.endsWithCnsName(s);
        return (idx >= 0) ? Constellations.CnsShortNames[idx] : "";
    }

    /**
     * Parses a prefix followed by a number, ignoring case and spaces after the prefix, e.g.
     * ("NGC", "ngc 224") gives 224 and ("M", "M31") gives 31. It returns 0 when the prefix is
     * absent or the rest is not an integer, as with ("M", "Mars"), and the is* wrappers count only
     * positive values as a hit.
     */
    private static int getCatWithNumber(final String catName, final String s) {
        int number = 0;
        final String trimmed = s.trim();
        final String prefix = catName.toLowerCase();
        if (trimmed.toLowerCase().startsWith(prefix)) {
            // A NumberFormatException from a non-numeric remainder, or from one too large for an
            // int, is swallowed and leaves number at 0.
            try {
                number = Integer.valueOf(trimmed.substring(prefix.length(), trimmed.length()).trim());
            } catch (NumberFormatException ex) {
            }
        }
        return number;
    }

    /**
     * Each is/get pair calls getCatWithNumber with the same prefix, so a catalogue number of zero
     * or less counts as absent.
     */
    private static boolean isNGC(final String s) {
        return getCatWithNumber("NGC", s) > 0;
    }

    private static int getNGC(final String s) {
        return getCatWithNumber("NGC", s);
    }

    private static boolean isSAO(final String s) {
        return getCatWithNumber("SAO", s) > 0;
    }

    private static int getSAO(final String s) {
        return getCatWithNumber("SAO", s);
    }

    private static boolean isHR(final String s) {
        return getCatWithNumber("HR", s) > 0;
    }

    private static int getHR(final String s) {
        return getCatWithNumber("HR", s);
    }

    private static boolean isHD(final String s) {
        return getCatWithNumber("HD", s) > 0;
    }

    private static int getHD(final String s) {
        return getCatWithNumber("HD", s);
    }

    /**
     * The one-letter prefix also accepts input such as "Mu Cen" or "Mars", but the remainder fails
     * to parse and the result is false.
     */
    private static boolean isMessier(final String s) {
        return getCatWithNumber("M", s) > 0;
    }

    private static int getMessier(final String s) {
        return getCatWithNumber("M", s);
    }

    /**
     * A Flamsteed designation is one to three digits, optional whitespace and exactly three
     * letters, with nothing around them because matches tests the whole string, e.g. "61 Cyg". The
     * letters must also equal a listed abbreviation, ignoring case.
     */
    private static boolean isFlamsteed(final String s) {
        if (s.matches("\\d{1,3}\\s*[a-zA-Z]{3}")) {
            final String cns = s.substring(s.length() - 3, s.length()).trim();
            for (final String c : Constellations.CnsShortNames) {
                if (c.toLowerCase().equals(cns.toLowerCase())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int getFlamsteed(final String s) {
        // Parsing cannot throw here because isFlamsteed has already required the leading part to
        // be one to three digits, so "61 Cyg" yields 61.
        return isFlamsteed(s) ? Integer.valueOf(s.substring(0, s.length() - 3).trim()) : 0;
    }

    /**
     * Like getBayerCns, returns the list's own spelling so that findFlamsteed's case-sensitive
     * comparison with getCns() matches input typed in any case.
     */
    private static String getFlamsteedCns(final String s) {
        if (isFlamsteed(s)) {
            final String cns = s.substring(s.length() - 3, s.length()).trim();
            for (final String shortName : Constellations.CnsShortNames) {
                if (shortName.toLowerCase(Locale.getDefault()).equals(cns.toLowerCase(Locale.getDefault()))) {
                    return shortName;
                }
            }
        }
        return "";
    }

    /**
     * Resolves a constellation ignoring case. It tries, in order, the abbreviation, then
     * getLongCnsName with the flag true, then with false, scanning the whole list each time; the
     * first pass with a hit decides, and null means no match.
     */
    public static Constellation isCns(final String s) {
        final String lowerName = s.toLowerCase(Locale.getDefault());
        for (final Constellation cns : Constellations.cnsList) {
            if (lowerName.equals(cns.getShortName().toLowerCase(Locale.getDefault()))) {
                return cns;
            }
        }
        for (final Constellation cns : Constellations.cnsList) {
            if (lowerName.equals(Constellations.getLongCnsName(cns.getShortName(), true).toLowerCase(Locale.getDefault()))) {
                return cns;
            }
        }
        for (final Constellation cns : Constellations.cnsList) {
            if (lowerName.equals(Constellations.getLongCnsName(cns.getShortName(), false).toLowerCase(Locale.getDefault()))) {
                return cns;
            }
        }
        return null;
    }

    /**
     * Matches, ignoring case but without trimming, the Milky Way name returned for an empty
     * language code, its name in the default locale's language, or the fixed spellings "milkyway"
     * and "galactic center".
     */
    public static boolean isMilkyWay(final String s) {
        final String lowerName = s.toLowerCase(Locale.getDefault());
        return lowerName.equals(MilkyWay.getMilkyWayName("").toLowerCase(Locale.getDefault())) ||
                lowerName.equals(MilkyWay.getMilkyWayName(Locale.getDefault().getLanguage()).toLowerCase(Locale.getDefault())) ||
                lowerName.equals("milkyway") ||
                lowerName.equals("galactic center");
    }

    /**
     * Returns the first index from 0 to 10 whose util.getObjectName matches, ignoring case. The
     * default naming is tried first, then the default locale's language; -1 means no match, and
     * findObject maps the indices to objects.
     */
    private static int isSolarSystemObject(final String s) {
        final String lowerName = s.toLowerCase(Locale.getDefault());
        for (int i = 0; i <= 10; ++i) {
            if (lowerName.equals(util.getObjectName(i).toLowerCase(Locale.getDefault()))) {
                return i;
            }
        }
        for (int i = 0; i <= 10; ++i) {
            if (lowerName.equals(util.getObjectName(i, Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault())).toLowerCase(Locale.getDefault()))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Each find helper scans the list in order and returns the first object of the required type
     * whose catalogue field equals the number, or null.
     */
    private static CelestialObject findMessier(final List<CelestialObject> objectList, final int messier) {
        for (final CelestialObject c : objectList) {
            if (c instanceof DeepSkyObject && ((DeepSkyObject) c).Messier == messier) {
                return c;
            }
        }
        return null;
    }

    private static CelestialObject findNGC(final List<CelestialObject> objectList, final int ngc) {
        for (final CelestialObject c : objectList) {
            if (c instanceof DeepSkyObject && ((DeepSkyObject) c).NGC == ngc) {
                return c;
            }
        }
        return null;
    }

    private static CelestialObject findHR(final List<CelestialObject> objectList, final int hr) {
        for (final CelestialObject c : objectList) {
            if (c instanceof FixedStar && ((FixedStar) c).HR == hr) {
                return c;
            }
        }
        return null;
    }

    private static CelestialObject findHD(final List<CelestialObject> objectList, final int hd) {
        for (final CelestialObject c : objectList) {
            if (c instanceof FixedStar && ((FixedStar) c).HD == hd) {
                return c;
            }
        }
        return null;
    }

    private static CelestialObject findSAO(final List<CelestialObject> objectList, final int sao) {
        for (final CelestialObject c : objectList) {
            if (c instanceof FixedStar && ((FixedStar) c).SAO == sao) {
                return c;
            }
        }
        return null;
    }

    /**
     * Both the number and the constellation must match, and the constellation is compared exactly.
     */
    private static CelestialObject findFlamsteed(final List<CelestialObject> objectList, final int flamsteed, final String cns) {
        for (final CelestialObject c : objectList) {
            if (c instanceof FixedStar && ((FixedStar) c).Flamsteed == flamsteed && ((FixedStar) c).getCns().equals(cns)) {
                return c;
            }
        }
        return null;
    }

    /**
     * A blank label returns null at once; otherwise the label is compared exactly as passed,
     * without conversion through toBayer.
     */
    private static CelestialObject findBayer(final List<CelestialObject> objectList, final String bayer, final String cns) {
        if (!bayer.trim().isEmpty()) {
            for (final CelestialObject c : objectList) {
                if (c instanceof FixedStar && ((FixedStar) c).Bayer.equals(bayer) && ((FixedStar) c).getCns().equals(cns)) {
                    return c;
                }
            }
            // second try with additional index '1'
            for (final CelestialObject c : objectList) {
                // Lets a label without a number, such as "α" in "Cen", find a star stored as "α¹"
                // when no star is stored as plain "α".
                if (c instanceof FixedStar && ((FixedStar) c).Bayer.equals(bayer + SUPERSCRIPTS[1]) && ((FixedStar) c).getCns().equals(cns)) {
                    return c;
                }
            }
        }
        return null;
    }

    private static CelestialObject findMilkyWay(final List<CelestialObject> objectList) {
        for (final CelestialObject c : objectList) {
            if (c instanceof MilkyWay) {
                return c;
            }
        }
        return null;
    }

    /**
     * Collects candidates for a partial name: first every object whose name starts with the text,
     * ignoring case, then deep-sky objects whose OtherNames contain it. An object hit by both
     * loops is added twice, and within each loop the order follows the list.
     */
    private static List<CelestialObject> findByName(final List<CelestialObject> objectList, final String name) {
        final List<CelestialObject> res = new ArrayList<>();
        for (final CelestialObject co : objectList) {
            if (co.getName().toLowerCase().startsWith(name.toLowerCase())) {
                res.add(co);
            }
        }
        for (final CelestialObject co : objectList) {
            if (co instanceof DeepSkyObject) {
                if (((DeepSkyObject) co).OtherNames.toLowerCase().indexOf(name.toLowerCase()) > 0) {
                    res.add(co);
                }
            }
        }
        return res;
    }

    /**
     * Returns the first object matched by a series of steps, from exact names to catalogue
     * designations, or null. Earlier steps win, so an object whose display name equals the input
     * is found before any designation is parsed.
     */
    public static CelestialObject findObject(final List<CelestialObject> objectList, final String objectName) {
        CelestialObject c = null;
        // Step 1: the full display name, ignoring case and surrounding spaces in the input.
        String key = objectName.toLowerCase().trim();
        for (final CelestialObject co : objectList) {
            if (key.equals(co.getName().toLowerCase())) {
                return co;
            }
        }

        // Step 2: a deep-sky object's whole OtherNames string must equal the input, not merely
        // contain it.
        key = objectName.toLowerCase().trim();
        for (final CelestialObject co : objectList) {
            if (co instanceof DeepSkyObject) {
                if (key.equals(((DeepSkyObject) co).OtherNames.toLowerCase())) {
                    return co;
                }
            }
        }

        // Step 3: the variable-star name, compared case-sensitively after trimming.
        key = objectName.trim();
        for (final CelestialObject co : objectList) {
            if (co instanceof FixedStar) {
                if (key.equals(((FixedStar) co).VarName)) {
                    return co;
                }
            }
        }

        // Step 4: solar-system names. Indices 0, 1 and 3 to 7 select the Planet with that ID, 9
        // the Sun and 10 the Moon. Once one of these names matches, the method returns here even
        // if the object is missing from the list, so later steps are skipped. Indices 2 and 8 fall
        // through to the next steps.
        int idx = isSolarSystemObject(objectName);
        if (idx >= 0) {
            switch (idx) {
                case 0:
                case 1:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7: {
                    for (final CelestialObject co : objectList) {
                        if (co instanceof Planet && ((Planet) co).getID() == idx) {
                            return co;
                        }
                    }
                    return null;
                }
                case 9: {
                    for (final CelestialObject co : objectList) {
                        if (co instanceof Sun) {
                            return co;
                        }
                    }
                    return null;
                }
                case 10: {
                    for (final CelestialObject co : objectList) {
                        if (co instanceof Moon) {
                            return co;
                        }
                    }
                    return null;
                }
                default: {
                    break;
                }
            }
        }
        if (isMilkyWay(objectName)) {
            c = findMilkyWay(objectList);
            if (c != null) {
                return c;
            }
        }
        // The designation steps run in a fixed order: Bayer, Flamsteed, Messier, NGC, HR, HD, SAO.
        // A recognised form that finds nothing lets the next form try, e.g. "M31" is too short for
        // Bayer, does not start with a digit for Flamsteed, and is looked up as Messier 31.
        if (isBayer(objectName)) {
            c = findBayer(objectList, getBayer(objectName), getBayerCns(objectName));
            if (c != null) {
                return c;
            }
        }
        if (isFlamsteed(objectName)) {
            c = findFlamsteed(objectList, getFlamsteed(objectName), getFlamsteedCns(objectName));
            if (c != null) {
                return c;
            }
        }
        if (isMessier(objectName)) {
            c = findMessier(objectList, getMessier(objectName));
            if (c != null) {
                return c;
            }
        }
        if (isNGC(objectName)) {
            c = findNGC(objectList, getNGC(objectName));
            if (c != null) {
                return c;
            }
        }
        if (isHR(objectName)) {
            c = findHR(objectList, getHR(objectName));
            if (c != null) {
                return c;
            }
        }
        if (isHD(objectName)) {
            c = findHD(objectList, getHD(objectName));
            if (c != null) {
                return c;
            }
        }
        if (isSAO(objectName)) {
            c = findSAO(objectList, getSAO(objectName));
            if (c != null) {
                return c;
            }
        }
        // Last step: meteor showers by name or ID, ignoring case; the input is not trimmed here.
        for (final CelestialObject co : objectList) {
            if (co instanceof MeteorShower &&
                    (((MeteorShower) co).getName().equalsIgnoreCase(objectName) ||
                            ((MeteorShower) co).getMeteorShowerID().equalsIgnoreCase(objectName))) {
                return co;
            }
        }
        return null;
    }
}
