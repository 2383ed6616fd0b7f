/*
 * Computes Mars's heliocentric ecliptic position for a given time from fixed tables of periodic
 * terms. getHEcl converts the time to millennia from J2000 and sums each table through
 * Planets.calculateSumOfPeriodicTerms. It then combines the sums for longitude, latitude and
 * distance as quadratics in that time and scales them by 1e-8 before building an Ecl. The only
 * state is these static final tables, so calls can come in any order.
 */
package astronomy.planets;

import astronomy.Ecl;

/**
 * All members are static. There are nine tables, three each for longitude (L0 to L2), latitude (B0
 * to B2) and distance (R0 to R2). The digit in each name is the power of the time that multiplies
 * that table's sum in getHEcl. Each row holds three numbers, and the first row of every table has
 * zeros in its last two places.
 */
public class Mars
{
	
	  /**
	   * Longitude terms that getHEcl uses without a time factor. Its first entry, 620347712,
	   * becomes 6.20347712 after the 1e-8 scaling. The third values of the next rows, 3340.6124267
	   * and 6681.2248534, are exactly one and two times the same number, and 10021.83728 and
	   * 13362.4497 are about three and four times it. The same values recur throughout the other
	   * tables.
	   */
	  static final double[][] PERIODIC_TERMS_L0 = {
	            { 620347712.0, 0.0, 0.0 },
	            { 18656368.0, 5.050371, 3340.6124267 },
	            { 1108217.0, 5.4009984, 6681.2248534 },
	            { 91798.0, 5.75479, 10021.83728 },
	            { 27745.0, 5.97050, 3.52312 },
	            { 12316.0, 0.84956, 2810.92146 },
	            { 10610.0, 2.9396, 2281.2305 },
	            { 8927.0, 4.157, 0.0173 },
	            { 8716.0, 6.1101, 13362.4497 },
	            { 7775.0, 3.3397, 5621.8429 },
	            { 6798.0, 0.3646, 398.149 },
	            { 4161.0, 0.2281, 2942.4634 },
	            { 3575.0, 1.6619, 2544.3144 },
	            { 3075.0, 0.8570, 191.4483 },
	            { 2938.0, 6.0789, 0.0673 },
	            { 2628.0, 0.6481, 3337.0893 },
	            { 2580.0, 0.0300, 3344.1355 },
	            { 2389.0, 5.0390, 796.2980 },
	            { 1799.0, 0.6563, 529.6910 },
	            { 1546.0, 2.9158, 1751.5395 },
	            { 1528.0, 1.1498, 6151.5339 },
	            { 1286.0, 3.0680, 2146.1654 },
	            { 1264.0, 3.6228, 5092.1520 },
	            { 1025.0, 3.6933, 8962.4553 },
	            { 892.0, 0.183, 16703.062 },
	            { 859.0, 2.401, 2914.014 },
	            { 833.0, 4.495, 3340.630 },
	            { 833.0, 2.464, 3340.595 },
	            { 749.0, 3.822, 155.420 },
	            { 724.0, 0.675, 3738.761 },
	            { 713.0, 3.663, 1059.382 },
	            { 655.0, 0.489, 3127.313 },
	            { 636.0, 2.922, 8432.764 },
	            { 553.0, 4.475, 1748.016 },
	            { 550.0, 3.810, 0.980 },
	            { 472.0, 3.625, 1194.447 },
	            { 426.0, 0.554, 6283.076 },
	            { 415.0, 0.497, 213.299 },
	            { 312.0, 0.999, 6677.702 },
	            { 307.0, 0.381, 6684.748 },
	            { 302.0, 4.486, 3532.061 },
	            { 299.0, 2.783, 6254.627 },
	            { 293.0, 4.221, 20.775 },
	            { 284.0, 5.769, 3149.164 },
	            { 281.0, 5.882, 1349.867 },
	            { 274.0, 0.542, 3340.545 },
	            { 274.0, 0.134, 3340.680 },
	            { 239.0, 5.372, 4136.910 },
	            { 236.0, 5.755, 3333.499 },
	            { 231.0, 1.282, 3870.303 },
	            { 221.0, 3.505, 382.897 },
	            { 204.0, 2.821, 1221.849 },
	            { 193.0, 3.357, 3.590 },
	            { 189.0, 1.491, 9492.146 },
	            { 179.0, 1.006, 951.718 },
	            { 174.0, 2.414, 553.569 },
	            { 172.0, 0.439, 5486.778 },
	            { 160.0, 3.949, 4562.461 },
	            { 144.0, 1.419, 135.065 },
	            { 140.0, 3.326, 2700.715 },
	            { 138.0, 4.301, 7.114 },
	            { 131.0, 4.045, 12303.068 },
	            { 128.0, 2.208, 1592.596 },
	            { 128.0, 1.807, 5088.629 },
	            { 117.0, 3.128, 7903.073 },
	            { 113.0, 3.701, 1589.073 },
	            { 110.0, 1.052, 242.729 },
	            { 105.0, 0.785, 8827.390 },
	            { 100.0, 3.243, 11773.377 }
	    };

	    /**
	     * Mars periodic terms for the factor (τ).
	     */
	    static final double[][] PERIODIC_TERMS_L1 = {
	            { 334085627474.0, 0.0, 0.0 },
	            { 1458227.0, 3.6042605, 3340.6124267 },
	            { 164901.0, 3.926313, 6681.2248534 },
	            { 19963.0, 4.26594, 10021.83728 },
	            { 3452.0, 4.73210, 3.52312 },
	            { 2485.0, 4.61280, 13362.4497 }
	    };

	    /**
	     * Mars periodic terms multiplied by τ^2.
	     */
	    static final double[][] PERIODIC_TERMS_L2 = {
	            { 54188.0, 0.0, 0.0 },
	            { 58016.0, 2.04979, 3340.6124267 },
	            { 13908.0, 2.45742, 6681.2248534 }
	    };

	    /**
	     * Mars periodic terms for the calculation of latitude
	     */
	    static final double[][] PERIODIC_TERMS_B0 = {
	            { 289105.0, 0.0, 0.0 },
	            { 3197135.0, 3.768320, 3340.6124267 },
	            { 298033.0, 4.106170, 6681.2248534 },
	            { 31366.0, 4.44651, 10021.83728 },
	            { 3484.0, 4.7881, 13362.4497 },
	            { 443.0, 5.0260, 3344.1355 },
	            { 443.0, 5.6520, 3337.0893 },
	            { 399.0, 5.1310, 16703.062 },
	            { 293.0, 3.7930, 2281.2305 },
	            { 182.0, 6.1360, 6151.5339 },
	            { 163.0, 4.2640, 529.6910 },
	            { 160.0, 2.2320, 1059.382 },
	            { 149.0, 2.1650, 5621.8429 },
	            { 143.0, 1.1820, 3340.5950 },
	            { 143.0, 3.2130, 3340.6300 },
	            { 139.0, 2.4180, 8962.4553 }
	    };

	    /**
	     * Mars periodic terms for the latitude multiplied by τ.
	     */
	    static final double[][] PERIODIC_TERMS_B1 = {
	            { -14116.0, 0.0, 0.0 },
	            { 350069.0, 5.368478, 3340.6124267 },
	            { 9671.0, 5.4788, 6681.2248534 },
	            { 1472.0, 3.2021, 10021.83728 }
	    };

	    /**
	     * Mars periodic terms for the latitude multiplied by τ^2.
	     */
	    static final double[][] PERIODIC_TERMS_B2 = {
	            { -4987.0, 0.0, 0.0 },
	            { 16727.0, 0.60221, 3340.6124267 }
	    };

	    /**
	     * Mars periodic terms for the calculation of distance.
	     */
	    static final double[][] PERIODIC_TERMS_R0 = {
	            { 153033488.0, 0.0, 0.0 },
	            { 14184953.0, 3.47971284, 3340.6124267 },
	            { 660776.0, 3.817834, 6681.2248534 },
	            { 46179.0, 4.15595, 10021.83728 },
	            { 8110.0, 5.5596, 2810.92146 },
	            { 7485.0, 1.7724, 5621.8429 },
	            { 5523.0, 1.3644, 2281.2305 },
	            { 3825.0, 4.4941, 13362.4497 },
	            { 2484.0, 4.9255, 2942.4634 },
	            { 2307.0, 0.0908, 2544.3144 },
	            { 1999.0, 5.3606, 3337.0893 },
	            { 1960.0, 4.7425, 3344.1355 },
	            { 1167.0, 2.1126, 5092.1520 },
	            { 1103.0, 5.0091, 398.149 },
	            { 992.0, 5.839, 6151.5339 },
	            { 899.0, 4.408, 529.691 },
	            { 807.0, 2.102, 1059.382 },
	            { 798.0, 3.448, 796.298 },
	            { 741.0, 1.499, 2146.1654 },
	            { 726.0, 1.245, 8432.764 },
	            { 692.0, 2.134, 8962.4553 },
	            { 633.0, 0.894, 3340.595 },
	            { 633.0, 2.924, 3340.630 },
	            { 630.0, 1.287, 1751.5395 },
	            { 574.0, 0.829, 2914.014 },
	            { 526.0, 5.383, 3738.761 },
	            { 473.0, 5.199, 3127.313 },
	            { 348.0, 4.832, 16703.062 },
	            { 284.0, 2.907, 3532.061 },
	            { 280.0, 5.257, 6283.076 },
	            { 276.0, 1.218, 6254.627 },
	            { 275.0, 2.908, 1748.016 },
	            { 270.0, 3.764, 5884.927 },
	            { 239.0, 2.037, 1194.447 },
	            { 234.0, 5.105, 5486.778 },
	            { 228.0, 3.255, 6872.673 },
	            { 223.0, 4.199, 3149.164 },
	            { 219.0, 5.583, 191.4483 },
	            { 208.0, 5.255, 3340.545 },
	            { 208.0, 4.846, 3340.680 },
	            { 186.0, 5.699, 6677.702 },
	            { 183.0, 5.081, 6684.748 },
	            { 179.0, 4.184, 3333.499 },
	            { 176.0, 5.953, 3870.303 },
	            { 164.0, 3.799, 4136.910 }
	    };

	    /**
	     * Mars periodic terms for the distance multiplied by τ.
	     */
	    static final double[][] PERIODIC_TERMS_R1 = {
	            { 12877.0, 0.0, 0.0 },
	            { 1107433.0, 2.0325052, 3340.6124267 },
	            { 103176.0, 2.370718, 6681.2248534 },
	            { 10816.0, 2.70888, 10021.83728 },
	            { 1195.0, 3.0470, 13362.4497 }
	    };

	    /**
	     * Mars periodic terms for the distance multiplied by τ^2.
	     */
	    static final double[][] PERIODIC_TERMS_R2 = {
	            { -52.0, 0.0, 0.0 },
	            { 44242.0, 0.47931, 3340.6124267 }
	    };

	    /**
	     * td is a day count on the Julian Date scale. Subtracting 2451545.0 and dividing by 365250
	     * gives t in millennia, so td = 2451545.0 gives t = 0 and td = 2086795.0 gives t = −1. The
	     * same t goes to every table sum, and the longitude, latitude and distance combinations
	     * are passed to the Ecl constructor in that order.
	     */
	    public static Ecl getHEcl( double td )
	    {
	        // Time since J2000 in Julian millennia.
	        double t = ( td - 2451545.0 )/365250.0;
	        // Computed once and shared by the L2, B2 and R2 terms. For t = −0.5, tau2 is 0.25, so
	        // the squared terms keep their sign while the t terms flip.
	        double tau2 = t*t;
	        // Each coordinate is (S0 + S1·t + S2·t²)·1e-8, where Sn is the sum of the table with
	        // that digit. Unlike Jupiter, latitude here includes a t² term from B2. Scaling
	        // happens once after summing, so entries are stored as whole numbers. For example, the
	        // first L1 entry 334085627474 becomes 3340.85627474 per unit t, and the first R0 entry
	        // 153033488 becomes 1.53033488. At t = 0 only L0, B0 and R0 contribute.
	        return new Ecl( ( Planets.calculateSumOfPeriodicTerms( PERIODIC_TERMS_L0, t )+
	                          Planets.calculateSumOfPeriodicTerms( PERIODIC_TERMS_L1, t )*t+
	                          Planets.calculateSumOfPeriodicTerms( PERIODIC_TERMS_L2, t )*tau2 )*1.0E-8,
	                        ( Planets.calculateSumOfPeriodicTerms( PERIODIC_TERMS_B0, t )+
	                          Planets.calculateSumOfPeriodicTerms( PERIODIC_TERMS_B1, t )*t+
	                          Planets.calculateSumOfPeriodicTerms( PERIODIC_TERMS_B2, t )*tau2 )*1.0E-8,
	                        ( Planets.calculateSumOfPeriodicTerms( PERIODIC_TERMS_R0, t )+
	                          Planets.calculateSumOfPeriodicTerms( PERIODIC_TERMS_R1, t )*t+
	                          Planets.calculateSumOfPeriodicTerms( PERIODIC_TERMS_R2, t )*tau2 )*1.0E-8 );
	    }


}
