/*
 * Holds a three-component Cartesian vector and converts it to and from longitude, latitude and
 * radius through util.PolarToRect and util.RectToPolar or the Polar type. Arithmetic methods such
 * as Add, Sub, Scale and Cross leave this object unchanged and return a new Rect.
 */
package astronomy;

public class Rect 
{
	double x=0;
	double y=0;
	double z=0;

	public Rect() {
	    	x=0;
	    	y=0;
	    	z=0;
	    }

	    public Rect(double x, double y, double z) {
	        this.x = x;
	        this.y = y;
	        this.z = z;
	    }


	 public static Rect fromXYZ( double x, double y, double z )
		    {
		        return new Rect( x, y, z );
		    }

		 public static Rect fromLBRRad( double L, double B, double R )
		    {
		        double[] XYZ = util.PolarToRect( L, B, R );
		        return new Rect( XYZ[0], XYZ[1], XYZ[2] );
		    }
		 
		 /**
		  * Only L and B are converted from degrees. R passes through unchanged, so fromLBRDeg(180,
		  * 0, 2) equals fromLBRRad(π, 0, 2).
		  */
		 public static Rect fromLBRDeg( double L, double B, double R )
		    {
		        return fromLBRRad( Math.toRadians( L ), Math.toRadians( B ), R );
		    }

		 public static Rect fromPolar( Polar polar )
		    {
		        double[] XYZ = polar.getXYZ();
		        return new Rect( XYZ[0], XYZ[1], XYZ[2] ); 
		    }
		 public Polar toPolar()
		    {
		        double[] LBR = getLBRRad();
		        return new Polar( LBR[0], LBR[1], LBR[2] );
		    }
		    
		 public static Rect fromLBR(Angle L, Angle B, double R)
		    {
		    	return fromLBRRad(L.Radians(), B.Radians(), R);
		    	}

		    public double[] getXYZ()
		    {
		        return new double[] { x, y, z };
		    }

		    public double[] getLBRRad()
		    {
		        return util.RectToPolar( x, y, z );
		    }

		    public double[] getLBRDeg()
		    {
		        // As in fromLBRDeg, only the first two entries are converted to degrees and the
		        // radius keeps its own units.
		        double[] polar = util.RectToPolar( x, y, z );
		        return new double[] { Math.toDegrees( polar[0] ), Math.toDegrees( polar[1] ), polar[2] };
		    }
		    
		    public Angle getL()
		    {
		        // Math.atan2 yields a value in −π..π, which goes through Angle.NormRadPos before
		        // wrapping. The point (0, −1, 0) gives atan2 = −π/2 before that step.
		        return new Angle( Angle.NormRadPos( Math.atan2( y, x ) ) );
		    }
		    
		    public Angle getB()
		    {
		        // For the zero vector Value() is 0, so z/Value() is 0/0 = NaN and Math.asin
		        // returns NaN.
		        return new Angle( Math.asin( z/Value() ) );
		    }
		    
		    public double getX()
		    {
		        return x;
		    }    		    

		    public double getY()
		    {
		        return y;
		    }

		    public double getZ()
		    {
		        return z;
		    }

		    public Rect Neg()
		    {
		        return new Rect( -x, -y, -z );
		    }
		    
		    public Rect Norm()
		    {
		        // Scales by the reciprocal length. For the zero vector that reciprocal is
		        // Infinity, and 0·Infinity makes every component NaN.
		        return Scale( 1.0/Value() );
		    }
		    
		    public Rect Add( Rect a )
		    {
		        return new Rect( x+a.x, y+a.y, z+a.z );
		    }

		    public Rect Sub( Rect a )
		    {
		        return new Rect( x-a.x, y-a.y, z-a.z );
		    }

		    public Rect Scale( double a )
		    {
		        return new Rect( x*a, y*a, z*a );
		    }

		    /**
		     * Right-handed cross product: (1,0,0).Cross((0,1,0)) gives (0,0,1), and swapping the
		     * operands negates the result.
		     */
		    public Rect Cross( Rect a )
		    {
		        return new Rect( y*a.z-z*a.y,
		                         z*a.x-x*a.z,
		                         x*a.y-y*a.x );
		    }

		    public double Value()
		    {
		        return Math.sqrt( x*x+y*y+z*z );
		    }
		    @Override
		    public final String toString()
		    {
		        return Double.toString( x ) + ", " + Double.toString( y ) + ", " + Double.toString( z );
		    }
		}
