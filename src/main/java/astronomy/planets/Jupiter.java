/*
 * Computes Jupiter's heliocentric ecliptic position for a given time from fixed tables of periodic
 * terms. getHEcl turns the time into millennia from J2000 and sums each table through
 * Planets.calculateSumOfPeriodicTerms. It then combines the sums for each coordinate as a
 * polynomial in that time and scales the result by 1e-8 before building an Ecl. The class keeps no
 * state besides these static final tables, so calls need no particular order.
 */
package astronomy.planets;

import astronomy.Ecl;

/**
 * All members are static. The eight tables form three groups: longitude L0 to L2, latitude B0 and
 * B1, and distance R0 to R2. The digit in each name is the power of the time by which getHEcl
 * multiplies that table's sum. Each row holds three numbers, and the first row of every table has
 * zeros in its last two places.
 */
public class Jupiter
{
	  /**
     * Jupiter periodic terms for the calculation of longitude.
     */
    static final double[][] PERIODIC_TERMS_L0 = {
            { 5.9954691E7, 0.0, 0.0 },
            { 9695899.0, 5.0619179, 529.6909651 },
            { 573610.0, 1.444062, 7.113547 },
            { 306389.0, 5.417347, 1059.38193 },
            { 97178.0, 4.14265, 632.78374 },
            { 72903.0, 3.64043, 522.57742 },
            { 64264.0, 3.41145, 103.09277 },
            { 39806.0, 2.29377, 419.48464 },
            { 38858.0, 1.27232, 316.39187 },
            { 27965.0, 1.78455, 536.80451 },
            { 13590.0, 5.77481, 1589.0729 },
            { 8769.0, 3.63, 949.17561 },
            { 8246.0, 3.5823, 206.1855 },
            { 7368.0, 5.081, 735.8765 },
            { 6263.0, 0.025, 213.2991 },
            { 6114.0, 4.5132, 1162.4747 },
            { 5305.0, 4.1863, 1052.2684 },
            { 5305.0, 1.3067, 14.2271 },
            { 4905.0, 1.3208, 110.2063 },
            { 4647.0, 4.6996, 3.9322 },
            { 3045.0, 4.3168, 426.5982 },
            { 2610.0, 1.5667, 846.0828 },
            { 2028.0, 1.0638, 3.1814 },
            { 1921.0, 0.9717, 639.8973 },
            { 1765.0, 2.1415, 1066.4955 },
            { 1723.0, 3.8804, 1265.5675 },
            { 1633.0, 3.582, 515.4639 },
            { 1432.0, 4.2968, 625.6702 },
            { 973.0, 4.098, 95.979 },
            { 884.0, 2.437, 412.371 },
            { 733.0, 6.085, 838.969 },
            { 731.0, 3.806, 1581.959 },
            { 709.0, 1.293, 742.99 },
            { 692.0, 6.134, 2118.764 },
            { 614.0, 4.109, 1478.867 },
            { 582.0, 4.54, 309.278 },
            { 495.0, 3.756, 323.505 },
            { 441.0, 2.958, 454.909 },
            { 417.0, 1.036, 2.448 },
            { 390.0, 4.897, 1692.166 },
            { 376.0, 4.703, 1368.66 },
            { 341.0, 5.715, 533.623 },
            { 330.0, 4.74, 0.048 },
            { 262.0, 1.877, 0.963 },
            { 261.0, 0.82, 380.128 },
            { 257.0, 3.724, 199.072 },
            { 244.0, 5.22, 728.763 },
            { 235.0, 1.227, 909.819 },
            { 220.0, 1.651, 543.918 },
            { 207.0, 1.855, 525.759 },
            { 202.0, 1.807, 1375.774 },
            { 197.0, 5.293, 1155.361 },
            { 175.0, 3.73, 942.062 },
            { 175.0, 3.226, 1898.351 },
            { 175.0, 5.91, 956.289 },
            { 158.0, 4.365, 1795.258 },
            { 151.0, 3.906, 74.782 },
            { 149.0, 4.377, 1685.052 },
            { 141.0, 3.136, 491.558 },
            { 138.0, 1.318, 1169.588 },
            { 131.0, 4.169, 1045.155 },
            { 117.0, 2.5, 1596.186 },
            { 117.0, 3.389, 0.521 },
            { 106.0, 4.554, 526.51 }
    };

    /**
     * Jupiter periodic terms for the factor (τ).
     */
    static final double[][] PERIODIC_TERMS_L1 = {
            { 52993480757.0, 0.0, 0.0 },
            { 489741.0, 4.220667, 529.690965 },
            { 228919.0, 6.026475, 7.113547 },
            { 27655.0, 4.57266, 1059.38193 },
            { 20721.0, 5.45939, 522.57742 },
            { 12106.0, 0.16986, 536.80451 },
            { 6068.0, 4.4242, 103.0928 },
            { 5434.0, 3.9848, 419.4846 },
            { 4238.0, 5.8901, 14.2271 },
            { 2212.0, 5.2677, 206.1855 },
            { 1746.0, 4.9267, 1589.0729 },
            { 1296.0, 5.5513, 3.1814 },
            { 1173.0, 5.8565, 1052.2684 },
            { 1163.0, 0.5145, 3.9322 },
            { 1099.0, 5.307, 515.4639 },
            { 1007.0, 0.4648, 735.8765 },
            { 1004.0, 3.1504, 426.5982 }
    };

    /**
     * Jupiter periodic terms multiplied by τ^2.
     */
    static final double[][] PERIODIC_TERMS_L2 = {
            { 38966.0, 0.0, 0.0 },
            { 47234.0, 4.32148, 7.11355 },
            { 30629.0, 2.93021, 529.69097 }
    };

    /**
     * Jupiter periodic terms for the calculation of latitude
     */
    static final double[][] PERIODIC_TERMS_B0 = {
            { 110090.0, 0.0, 0.0 },
            { 2268616.0, 3.5585261, 529.6909651 },
            { 109972.0, 3.908093, 1059.38193 },
            { 8101.0, 3.6051, 522.57742 },
            { 6438.0, 0.3063, 536.80451 },
            { 6044.0, 4.2588, 1589.0729 },
            { 1107.0, 2.9853, 1162.4747 },
            { 944.0, 1.675, 426.5982 },
            { 942.0, 2.936, 1052.2684 },
            { 894.0, 1.754, 7.11355 },
            { 836.0, 5.179, 103.0928 },
            { 767.0, 2.155, 632.78374 },
            { 684.0, 3.678, 213.2991 },
            { 629.0, 0.643, 1066.495 },
            { 559.0, 0.014, 846.083 },
            { 532.0, 2.703, 110.206 },
            { 464.0, 1.173, 949.176 },
            { 431.0, 2.608, 419.485 },
            { 351.0, 4.611, 2118.764 },
            { 132.0, 4.778, 742.99 },
            { 123.0, 3.35, 1692.166 },
            { 116.0, 1.387, 323.505 },
            { 115.0, 5.049, 316.392 },
            { 104.0, 3.701, 515.464 },
            { 103.0, 2.319, 1478.867 },
            { 102.0, 3.153, 1581.959 }
    };

    /**
     * Jupiter periodic terms for the latitude multiplied by τ.
     */
    static final double[][] PERIODIC_TERMS_B1 = {
            { -1694.0, 0.0, 0.0 },
            { 177352.0, 5.701665, 529.6909651 },
            { 3230.0, 5.7794, 1059.38193 },
            { 3081.0, 5.4746, 522.57742 },
            { 2212.0, 4.7348, 536.80451 }
    };

    /**
     * Jupiter periodic terms for the calculation of distance.
     */
    static final double[][] PERIODIC_TERMS_R0 = {
            { 520887429.0, 0.0, 0.0 },
            { 25209327.0, 3.4910864, 529.6909651 },
            { 610600.0, 3.841154, 1059.38193 },
            { 282029.0, 2.574199, 632.78374 },
            { 187647.0, 2.075904, 522.57742 },
            { 86793.0, 0.71001, 419.485 },
            { 72063.0, 0.21466, 536.80451 },
            { 65517.0, 5.97996, 316.39187 },
            { 30135.0, 2.16132, 949.17561 },
            { 29135.0, 1.67759, 103.09277 },
            { 23947.0, 0.27458, 7.11355 },
            { 23453.0, 3.54023, 735.87651 },
            { 22284.0, 4.19363, 1589.0729 },
            { 13033.0, 2.96043, 1162.4747 },
            { 12749.0, 2.71550, 1052.26838 },
            { 9703.0, 1.90670, 206.1855 },
            { 9161.0, 4.41350, 213.2991 },
            { 7895.0, 2.47910, 426.5982 },
            { 7058.0, 2.18180, 1265.5675 },
            { 6138.0, 6.26420, 846.0828 },
            { 5477.0, 5.65730, 639.8973 },
            { 4170.0, 2.0161, 515.4639 },
            { 4137.0, 2.7222, 625.6702 },
            { 3503.0, 0.5653, 1066.4955 },
            { 2617.0, 2.0099, 1581.9593 },
            { 2500.0, 4.5518, 838.9693 },
            { 2128.0, 6.1275, 742.9901 },
            { 1912.0, 0.8562, 412.3711 },
            { 1611.0, 3.0887, 1368.6603 },
            { 1479.0, 2.6803, 1478.8666 },
            { 1231.0, 1.8904, 323.5054 },
            { 1217.0, 1.8017, 110.2063 },
            { 1015.0, 1.3867, 454.9094 }
    };

    /**
     * Jupiter periodic terms for the distance multiplied by τ.
     */
    static final double[][] PERIODIC_TERMS_R1 = {
            { 41390.0, 0.0, 0.0 },
            { 1271802.0, 2.6493751, 529.6909651 },
            { 61662.0, 3.00076, 1059.38193 },
            { 53444.0, 3.89718, 522.57742 },
            { 31185.0, 4.88277, 536.80451 },
            { 11847.0, 2.41330, 419.485 },
            { 9166.0, 4.7598, 7.11355 }
    };

    /**
     * Jupiter periodic terms for the distance multiplied by τ^2.
     */
    static final double[][] PERIODIC_TERMS_R2 = {
            { -498.0, 0.0, 0.0 },
            { 79645.0, 1.35866, 529.6909651 }
    };

	  /**
	   * td is a day count on the Julian Date scale. Subtracting 2451545.0 and dividing by 365250
	   * days gives t in millennia, so td = 2451545.0 gives t = 0 and td = 2816795.0 gives t = 1.
	   * Every table sum receives the same t, and the longitude, latitude and distance combinations
	   * are passed to the Ecl constructor in that order. Negative t, for dates before J2000, needs
	   * no special handling, since t enters only through multiplication and the table sums.
	   */
	  public static Ecl getHEcl( double td )
	    {
	        // Time since J2000 in Julian millennia.
	        double t = ( td - 2451545.0 )/365250.0;
	        // Computed once and reused for the L2 and R2 terms. For t = 0.2, tau2 is 0.04, so
	        // those tables weigh only 0.04 times their sums.
	        double tau2 = t*t;
	        // Each coordinate is (S0 + S1·t + S2·t²)·1e-8, where Sn is the sum of the table with
	        // that digit. At t = 0 only L0, B0 and R0 matter, because the other sums are
	        // multiplied by zero. The 1e-8 factor is applied after summing, so the table entries
	        // are stored as large whole numbers. For example, the first L1 entry 52993480757
	        // becomes 529.93480757 per unit t, and the first R0 entry 520887429 becomes
	        // 5.20887429. Latitude stops at the t term because no B2 table exists here.
	        return new Ecl( ( Planets.calculateSumOfPeriodicTerms( PERIODIC_TERMS_L0, t )+
	                          Planets.calculateSumOfPeriodicTerms( PERIODIC_TERMS_L1, t )*t+
	                          Planets.calculateSumOfPeriodicTerms( PERIODIC_TERMS_L2, t )*tau2 )*1.0E-8,
	                        ( Planets.calculateSumOfPeriodicTerms( PERIODIC_TERMS_B0, t )+
	                          Planets.calculateSumOfPeriodicTerms( PERIODIC_TERMS_B1, t )*t )*1.0E-8,
	                        ( Planets.calculateSumOfPeriodicTerms( PERIODIC_TERMS_R0, t )+
	                          Planets.calculateSumOfPeriodicTerms( PERIODIC_TERMS_R1, t )*t+
	                          Planets.calculateSumOfPeriodicTerms( PERIODIC_TERMS_R2, t )*tau2 )*1.0E-8 );
	    }

}
