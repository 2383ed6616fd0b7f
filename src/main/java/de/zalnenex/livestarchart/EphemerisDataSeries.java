package de.zalnenex.livestarchart;

import astronomy.Angle;
import astronomy.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Class to store a single series of ephemeris data.
 */
public class EphemerisDataSeries {

    /**
     * Codes for DataItem.getAsString. All angle types expect radians, and TYPEKM expects AU.
     */
    public static final int TYPE_NUMBER = 0;
    public static final int TYPEANGLE_DEGREES = 1;
    public static final int TYPEANGLE_DMS = 2;
    public static final int TYPEANGLE_HMS = 3;
    public static final int TYPEANGLE_MINUTES = 4;
    public static final int TYPEANGLE_SECONDS = 5;
    public static final int TYPE_JULIANDAY = 6;
    public static final int TYPE_PERCENT = 7;
    public static final int TYPE_TIMESPAN = 8;
    public static final int TYPE_CNS = 9;
    public static final int TYPEAU = 10;
    public static final int TYPEKM = 11;
    public static final int TYPEKMPERSECOND = 12;
    public static final int TYPEMAGNITUDE = 13;
    public static final int TYPELIBRATIONLON = 14;
    public static final int TYPELIBRATIONLAT = 15;
    public static final int TYPEELONGATION = 16;

    /**
     * These fields are static, so changing one changes the unit text in every series.
     */
    public static String unit_AU = "AU";
    public static String unit_km = "km";
    public static String unit_km_per_sec = "km/s";

    private int type = 0;
    /**
     * This is also the minimum field width minus one. Precision 2 gives the format "%3.2f", e.g.
     * "0.50".
     */
    private int precision = 1; // the number of decimal places
    /**
     * getAsString does not apply this limit.
     */
    private int charLength = 10; // maximum output text length
    private String caption = "";
    private List<DataItem> data = new ArrayList<DataItem>();

    public EphemerisDataSeries(int type, int precision, String caption, int charLenght) {
        super();
        this.type = type;
        this.precision = precision;
        this.caption = caption;
        this.charLength = charLenght;
        this.data.clear();
    }

    /**
     * get the data type.
     * @return type: See the TYPE_xxx constants.
     */
    public int getType() {
        return type;
    }

    /**
     * set the data type.
     * @param type: See the TYPE_xxx constants.
     */
    public void setType(int type) {
        this.type = type;
    }


    /**
     * return the number of decimal places.
     * @return int Number of decimal place
     */
    public int getPrecision() {
        return precision;
    }

    /**
     * set the number of decimal places.
     * @param precision Number of decimal places
     */
    public void setPrecision(int precision) {
        this.precision = precision;
    }

    /**
     * get the caption.
     * @return The caption. For example "R.A."
     */
    public String getCaption() {
        return caption;
    }

    /**
     * set the caption.
     * @param caption The caption. For example "R.A."
     */
    public void setCaption(String caption) {
        this.caption = caption;
    }

    public int getCharLength() {
        return charLength;
    }

    public void setCharLength(int charLength) {
        this.charLength = charLength;
    }

    /**
     * add the data item "value" to the end of the series.
     * @param value The value to add to the series.
     */
    public void add(double value) {
        // Type and precision are copied into the item now, so a later setType or setPrecision on
        // the series leaves existing items unchanged.
        this.data.add(new DataItem(type, precision, value));
    }

    /**
     * insert a data item "value" at a given position into the series.
     * @param idx The index position for insertion.
     * @param value The value to insert the series.
     */
    public void add(int idx, double value) {
        // idx must be between 0 and getSize() inclusive, or the list throws
        // IndexOutOfBoundsException.
        this.data.add(idx, new DataItem(type, precision, value));
    }

    /**
     * remove the data item at position "idx" from the data series.
     * @param idx The index position for removing.
     */
    public void remove(int idx) {
        this.data.remove(idx);
    }

    /**
     * get the data item at position "idx".
     * @param idx The index position for getting the value.
      * @return The data item at position "idx".
     */
    public DataItem get(int idx) {
        return this.data.get(idx);
    }

    /**
     * get the value at position "idx" as string.
     * @param idx The index position for getting the value.
     * @return The value at position "idx" as string.
     */
    public String getAsString(int idx) {
        // Out-of-range indices throw IndexOutOfBoundsException.
        return data.get(idx).getAsString();
    }

    /**
     * remove all data items from the series.
     */
    public void clear() {
        this.data.clear();
    }

    /**
     * returns the number of data items in the series.
     * @return The number of data items in the series.
     */
    public int getSize() {
        return this.data.size();
    }

    /**
     * wrapper class to store type, precision and value of a data item.
     */
    public class DataItem {

        int type = 0;
        int precision = 1;
        double value = 0.0;

        public DataItem(int type, int precision, double value) {
            super();
            this.type = type;
            this.precision = precision;
            this.value = value;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getPrecision() {
            return precision;
        }

        public void setPrecision(int precision) {
            this.precision = precision;
        }

        public double getValue() {
            return value;
        }

        public void setValue(double value) {
            this.value = value;
        }

        /**
         * Locale.US keeps '.' as the decimal separator on every device. An unknown type returns
         * "".
         */
        public String getAsString() {

            String s = "";

            switch (type) {

                // The factor is 180·60/π. For example, 0.001 rad at precision 1 gives "3.4’".
                case TYPEANGLE_MINUTES:
                    // radians to arc minutes
                    s = String.format(Locale.US, "%" + Integer.toString(precision + 1) + "." +
                                    Integer.toString(precision) + "f\u2019",
                            3437.746770784939 * value);
                    break;

                // The factor is 180·3600/π. For example, 1e-5 rad at precision 1 gives "2.1”".
                case TYPEANGLE_SECONDS:
                    // radians to arc seconds
                    s = String.format(Locale.US, "%" + Integer.toString(precision + 1) + "." +
                                    Integer.toString(precision) + "f\u201d",
                            206264.80624709636 * value);
                    break;

                // The factor is 180/π. For example, π/4 at precision 1 gives "45.0°".
                case TYPEANGLE_DEGREES:
                    // radians to degrees
                    s = String.format(Locale.US, "%" + Integer.toString(precision + 1) + "." +
                                    Integer.toString(precision) + "f°",
                            57.29577951308232 * value);
                    break;

                case TYPEANGLE_DMS:
                    Angle angle = new Angle(value);
                    s = angle.toDMSString(Locale.US, precision);
                    break;

                case TYPEANGLE_HMS:
                    Angle angle1 = new Angle(value);
                    s = angle1.toHMSString(Locale.US, precision);
                    break;

                case TYPEMAGNITUDE:
                    s = String.format(Locale.US, "%" + Integer.toString(precision + 1) + "." +
                                    Integer.toString(precision) + "fm",
                            value);
                    break;

                case TYPEAU:
                    s = String.format(Locale.US, "%" + Integer.toString(precision + 1) + "." +
                                    Integer.toString(precision) + "f %s",
                            value, unit_AU);
                    break;

                // The stored value is in AU and is converted to km only for display.
                case TYPEKM:
                    s = String.format(Locale.US, "%" + Integer.toString(precision + 1) + "." +
                                    Integer.toString(precision) + "f %s",
                            util.AUtoKM(value), unit_km);
                    break;

                // The value is printed as stored, with no conversion.
                case TYPEKMPERSECOND:
                    s = String.format(Locale.US, "%" + Integer.toString(precision + 1) + "." +
                                    Integer.toString(precision) + "f %s",
                            value, unit_km_per_sec);
                    break;

                case TYPE_CNS:
                    // The value is rounded to the nearest index, e.g. 4.6 becomes 5. An index
                    // outside the array throws ArrayIndexOutOfBoundsException.
                    int idx = (int) Math.round(value);
                    s = Constellations.CnsShortNames[idx];
                    break;

                case TYPE_NUMBER:
                    s = String.format(Locale.US, "%" + Integer.toString(precision + 1) + "." +
                                Integer.toString(precision) + "f",
                        value);
                    break;

                case TYPE_JULIANDAY:
                    s = String.format(Locale.US, "%" + Integer.toString(precision + 1) + "." +
                                    Integer.toString(precision) + "f",
                            value);
                    break;

                // The value is a fraction, and "%%" prints a literal percent sign. For example,
                // 0.5 at precision 1 gives "50.0%".
                case TYPE_PERCENT:
                    s = String.format(Locale.US, "%" + Integer.toString(precision + 1) + "." +
                                    Integer.toString(precision) +
                                    "f%%",
                            100.0 * value);
                    break;

                case TYPE_TIMESPAN:
                    // Precision 0 omits seconds; any other precision includes them.
                    if (precision == 0)
                        s = util.getDHMStr(value);
                    else
                        s = util.getDHMSStr(value);
                    break;

                case TYPELIBRATIONLON:
                    s = Formatting.fmtLibrationLon(value);
                    break;

                case TYPELIBRATIONLAT:
                    s = Formatting.fmtLibrationLat(value);
                    break;

                case TYPEELONGATION:
                    s = Formatting.fmtElongation(value);
                    break;
            }

            return s;

        }

    }

}
