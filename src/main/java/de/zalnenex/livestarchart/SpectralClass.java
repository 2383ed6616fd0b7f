/*
 * Maps star spectral classes to temperatures and display colors through one index, 10 times the
 * class position plus the subclass digit, so O0 is 0 and T9 is 89. Temperatures are interpolated
 * in log10 between neighbouring table entries and colors in HSV between neighbouring table colors.
 * IdxFromTemperature inverts the temperature mapping so ColorFromTemperature can reach a color.
 * Indices outside 1 to 88 and temperatures outside (700, 61000] give 0.
 */
package de.zalnenex.livestarchart;

import android.graphics.Color;

public class SpectralClass {
    /**
     * Ten temperatures in descending order, one per class; the search in IdxFromTemperature
     * depends on that order.
     */
    public static final double[] SPECTRALCLASSESTEMPERATURES = {61000.0,29000.0,9600.0,7300.0,6000.0,5200.0,3700.0,2600.0,1300.0,700.0};
    public static final int[] SPECTRALCLASSESCOLORS = {0x9BB0FF,	//  O - blue star
            0xBBCCFF,								//  B - blue-white star
            0xFBF8FF,								//  A - white star
            0xFFFFED,								//  F - yellow-white star
            0xFFFF00,								//  G - yellow star
            0xFF9833,								//  K - orange star
            0xFF0000,								//  M - red star
            0xA52A2A,								//  L - brown star (brown dwarf)
            0x964B00,								//  T - brown star (brown dwarf)
            0x663300};								//  Y - dark brown star (brown dwarf)
    /**
     * Only nine letters, so no string selects the tenth table slot; it serves only as the upper
     * neighbour for indices 80 to 88.
     */
    public static final String[] SPECTRALCLASSES={"O", "B", "A", "F", "G", "K", "M", "L", "T"};


    public static int SpectralClassIdx(String spectralClass) {
        // @returns e.g. B1 -> 11, F3 -> 33, K0 -> 50

        int idx=-1;
        if (spectralClass.startsWith(SPECTRALCLASSES[0]))  idx=0;  else
        if (spectralClass.startsWith(SPECTRALCLASSES[1]))  idx=10; else
        if (spectralClass.startsWith(SPECTRALCLASSES[2]))  idx=20; else
        if (spectralClass.startsWith(SPECTRALCLASSES[3]))  idx=30; else
        if (spectralClass.startsWith(SPECTRALCLASSES[4]))  idx=40; else
        if (spectralClass.startsWith(SPECTRALCLASSES[5]))  idx=50; else
        if (spectralClass.startsWith(SPECTRALCLASSES[6]))  idx=60; else
        if (spectralClass.startsWith(SPECTRALCLASSES[7]))  idx=70; else
        if (spectralClass.startsWith(SPECTRALCLASSES[8]))  idx=80;

        // A second character 1 to 9 adds the subclass; 0, any other character or a bare letter
        // adds nothing, so "K" and "K0" both give 50, and an unknown letter stays -1.
        if (idx>=0 && spectralClass.length()>1) {
            switch (spectralClass.charAt(1)) {
                case '1': idx+=1; break;
                case '2': idx+=2; break;
                case '3': idx+=3; break;
                case '4': idx+=4; break;
                case '5': idx+=5; break;
                case '6': idx+=6; break;
                case '7': idx+=7; break;
                case '8': idx+=8; break;
                case '9': idx+=9; break;
            }
        }
        return idx;
    }


    public static double TemperatureFromIdx(int idx) {
        double Temperature=0;

        // E.g. F3 gives 33: log10 7300 and log10 6000 blended at 0.3 give about 6880 K; index 0
        // also returns 0.
        if (idx>0 && idx<89) {
            double logT0 = Math.log10(SPECTRALCLASSESTEMPERATURES[idx / 10]);
            double logT1 = Math.log10(SPECTRALCLASSESTEMPERATURES[idx / 10 + 1]);
            double n = (double) (idx % 10) * 0.1;
            Temperature = Math.pow(10, (logT1 - logT0) * n + logT0);
        }
        return Temperature;
    }

    public static double TemperatureFromSpectralClass(String spectralClass) {
        int idx=SpectralClassIdx(spectralClass);
        return TemperatureFromIdx(idx);
    }


    private static float interpolate(float a, float b, float proportion) {
        return a + (b-a) * proportion;
    }


    /**
     * Hue, saturation and value are each blended linearly, hue without wrapping past 360, and the
     * result is written back into hsvb.
     */
    private static int interpolateColor(int colorStart, int colorEnd, float proportion) {
        float[] hsva = new float[3];
        float[] hsvb = new float[3];
        Color.colorToHSV(colorStart, hsva);
        Color.colorToHSV(colorEnd, hsvb);
        for (int i = 0; i < 3; i++) {
            hsvb[i] = interpolate(hsva[i], hsvb[i], proportion);
        }
        return Color.HSVToColor(hsvb);
    }


    public static int ColorFromIdx(int idx) {
        int		colorStart;
        int		colorEnd;
        int		c=0;
        float	n;

        // interpolates in HSV between the colors of neighbouring
        // spectral classes

        if (idx>0 && idx<89) {
            colorStart=SPECTRALCLASSESCOLORS[idx / 10];
            colorEnd  =SPECTRALCLASSESCOLORS[idx / 10 + 1];
            n=(float) (idx % 10)*0.1f;
            c=interpolateColor(colorStart,colorEnd,n);
        }
        return c;

    }


    public static int IdxFromTemperature(double Temperature) {
        // linear search of the closest, smaller or equal Temperature and
        //  its neighbor index
        double logT,logT0,logT1;
        int idx,n;
        idx=0;

        // E.g. 6883 K stops at idx 3 (7300 >= T > 6000), then n = round(10*0.30) = 3, giving 33,
        // matching TemperatureFromIdx.
        if (!(Temperature>SPECTRALCLASSESTEMPERATURES[0] || Temperature<=SPECTRALCLASSESTEMPERATURES[9])) {

            while (Temperature <= SPECTRALCLASSESTEMPERATURES[idx+1]) idx++;

            logT = Math.log10(Temperature);
            logT0 = Math.log10(SPECTRALCLASSESTEMPERATURES[idx]);
            logT1 = Math.log10(SPECTRALCLASSESTEMPERATURES[idx + 1]);

            n = (int) Math.round(10 * (logT - logT0) / (logT1 - logT0));
            idx = 10 * idx + n;
        }
        return idx;
    }


    public static int ColorFromTemperature(double Temperature) {
        int idx,c;
        c=0;

        // Empty branch: out-of-range temperatures keep c at 0.
        if (Temperature>SPECTRALCLASSESTEMPERATURES[0] || Temperature<=SPECTRALCLASSESTEMPERATURES[9]) {
        } else {
            idx = IdxFromTemperature(Temperature);
            c = ColorFromIdx(idx);
        }

        return c;
    }


}
