/*
 * Computes the positions of the four Galilean satellites relative to Jupiter from trigonometric
 * series in days since a fixed Julian date, rotates them into the ecliptic, then re-expresses them
 * in Jupiter equatorial radii in a frame seen from Earth or from the Sun. JupiterSatellitePosition
 * is the core. Each projecting overload calls it twice: once for the satellite and once for ID -1,
 * whose fixed unit vector sets the view orientation. The event finders sample the projected
 * squared disk distance hourly, hand three samples to util.quad to locate crossings of the unit
 * disk, then refine each crossing in minute steps. The two-argument overloads call util.InitTD
 * before reading util.TD0, so they rely on that shared state and that call order.
 */
package astronomy;

import android.content.Context;

import de.zalnenex.livestarchart.SatelliteEvent;

// satellite indices
// S1 = Io
// S2 = Europa
// S3 = Ganymede
// S4 = Callisto
// An ID of -1 selects the fictitious satellite used to orient the frame.
public class JupiterSatellites {

	/**
	 * Indexed 0 to 3; getSatelliteName maps IDs 140 to 143 onto these by subtracting 140.
	 */
	public static String satNames[] = new String[] { "Io (JI)", "Europa (JII)", "Ganymede (JIII)", "Callisto (JIV)" };
	
	/**
	 * The four IDs must stay consecutive, because the range check and the index offset in
	 * getSatelliteName depend on it.
	 */
	public static final int IO = 140;
	public static final int EUROPA = 141;
	public static final int GANYMEDE = 142;
	public static final int CALLISTO = 143;
	
	/**
	 * Any ID outside 140..143, including -1, yields the empty string; for example 142 gives index
	 * 2, "Ganymede (JIII)".
	 */
	public static String getSatelliteName(Context context, int ID) {
		
		String s = "";
		if(ID >= IO && ID <= CALLISTO){
			int id = ID - 140;
			s = satNames[id];
		}
		return s;		
		
	}
	
	// Jupiter Satellite Position
	//  Calculate the coordinates of one of the Galilean Satellites relative to Jupiter.
	//  Reference Frame: Ecliptical plane
	public static Rect JupiterSatellitePosition(int ID, double JDE){
		
		Rect Pos;
		// Unknown IDs return the origin before any series is evaluated; -1 passes so it can reach
		// the fictitious-satellite branch.
		if(ID != IO && ID != EUROPA && ID != GANYMEDE && ID != CALLISTO && ID != -1)
			return new Rect(0.0,0.0, 0.0);
		// Every angle below is a linear function of d in degrees, turned into radians by the
		// factor pi/180.
		double d = JDE - 2443000.5;
		double g = 0.017453292519943295 * (  30.2380210168 +  0.08309256178969453*d );
		double g1 = 0.017453292519943295 * (  31.9785280244 +  0.033459733896*d );
		double psi = 0.017453292519943295 * ( 316.500101 -   0.000002480* d );
		double phi1 = 0.017453292519943295 * ( 184.415351 +   0.17356902 * d );
		// constant angles (radians)
		double phi2 = 0.9100948994160005;
		double pi = 0.23510274429418157;

		// mean longitudes
		double L1 = 0.017453292519943295 * ( 106.07859 + 203.4889553630644*d);
		double L2 = 0.017453292519943295 * ( 175.733787 + 101.3747245566245*d);
		double L3 = 0.017453292519943295 * ( 120.5613855 +  50.31760915340462*d);
		double L4 = 0.017453292519943295 * ( 84.455823 + 21.57107087517961*d);
		// longitudes of the perijoves
		double pi1 = 0.017453292519943295 * ( 82.380231 + 0.16102275*d);
		double pi2 = 0.017453292519943295 * ( 128.960393 + 0.04645644*d);
		double pi3 = 0.017453292519943295 * ( 187.550171 + 0.00712408*d);
		double pi4 = 0.017453292519943295 * ( 335.309254 + 0.00183939*d);

		// longitudes of the nodes
		double theta1 = 0.017453292519943295 * ( 308.365749 - 0.1328061* d );
		double theta2 = 0.017453292519943295 * ( 100.438938 - 0.03261535*d);
		double theta3 = 0.017453292519943295 * ( 118.908928 - 0.00717678*d);
		double theta4 = 0.017453292519943295 * ( 322.746564 - 0.00176018*d);


		// r is the mean orbital radius in AU, which the callers later divide by Jupiter's radius.
		// (1+k) scales that radius, s is added to the orbital angle, and u times r gives the
		// height out of the plane.
		double r, L, s, u, k;
		switch(ID){
		case IO:

			r = 0.002819347;
			L = L1;
			// Io's radius correction has a single term, driven by the difference between the Io
			// and Europa longitudes.
			k = -0.0041278999999999995*Math.cos(2.*L1 - 2.* L2);
			
			s = 0.0000001 * ( -5596.*Math.sin( pi3 - pi4)
				- 2198.*Math.sin( pi1 + pi3 - 2.*pi - 2.*g)
				+ 1321.*Math.sin( phi1)
				- 1157.*Math.sin( L1 - 2.*L2 + pi4)
				- 1940.*Math.sin( L1 - 2.*L2 + pi3)
				- 791.*Math.sin( L1 - 2.*L2 + pi2)
				+ 791.*Math.sin( L1 - 2.*L2 - pi2)
				+ 82363.*Math.sin( 2.*L1 - 2.*L2));

			// The latitude terms use the perturbed angle L + s, so s must be computed first.
			u = 0.0000001 * ( 7038.*Math.sin( L1 - theta1 + s) + 1835.*Math.sin( L1 - theta2 + s));
			break;
		case EUROPA:

			r = 0.004485872;
			L = L2;
			k = 0.0000001 * (-3187.0 * Math.cos( L2 - pi3)
			    			   -1738.0 * Math.cos( L2 - pi4)
			    			   +93748.0 * Math.cos( L1 - L2));

			s = 0.0000001 * ( -1158.*Math.sin( -2.*pi + 2.*psi)
			  +1715.*Math.sin( -2.*pi + theta3 + psi - 2.*g)
			  -1846.*Math.sin( g)
			  +2397.*Math.sin( pi3 - pi4)
			  -3172.*Math.sin( phi1)
			  -1993.*Math.sin( L2 - L3)
			  +1844.*Math.sin( L2 - pi2)
			  +6394.*Math.sin( L2 - pi3)
			  +3451.*Math.sin( L2 - pi4)
			  +4159.*Math.sin( L1 - 2.*L2 + pi4)
			  +7571.*Math.sin( L1 - 2.*L2 + pi3)
			  -1491.*Math.sin( L1 - 2.*L2 + pi2)
			  -185640.*Math.sin( L1 - L2)
			  -803.*Math.sin( L1 - L3)
			  +915.*Math.sin( 2.*L1 - 2.*L2));

			u = 0.0000001 * ( 81575.*Math.sin( L2 - theta2 + s)
			  +4512.*Math.sin( L2 - theta3 + s)
			  -3286.*Math.sin( L2 - psi + s));
			
			break;
		case GANYMEDE:

			r = .007155352;
			L = L3;
			k = 0.0000001 * ( -14691.0 * Math.cos( L3 - pi3)
						- 1758.0 * Math.cos( 2.0 * L3 - 2.0 * L4)
						- 7894.0 * Math.cos( L3 - pi4 )
						+ 6333.0 * Math.cos( L2 - L3 ));

			s = 0.0000001 * ( -1488.0 * Math.sin( -2.0 * pi + 2.0 * psi)
			  + 411.0 * Math.sin( -theta3 + psi)
			  + 346.0 * Math.sin( -theta4 + psi)
			  - 2338.0 * Math.sin( g)
			  + 6558.0 * Math.sin( pi3 - pi4)
			  + 523.0 * Math.sin( pi1 + pi3 - 2.0 * pi - 2.0 * g )
			  + 314.0 * Math.sin( phi1)
			  - 943.0 * Math.sin( L3 - L4 )
			  + 29387.0 * Math.sin( L3 - pi3 )
			  + 15800.0 * Math.sin( L3 - pi4 )
			  + 3218.0 * Math.sin( 2.0 * L3 - 2.0 * L4 )
			  + 226.0 * Math.sin( 3.0 * L3 - 3.0 * L4 )
			  - 12038.0 * Math.sin( L2 - L3 )
			  - 662.0 * Math.sin( L1 - 2.0 * L2 + pi4)
			  - 1246.0 * Math.sin( L1 - 2.0 * L2 + pi3)
			  + 699.0 * Math.sin( L1 - 2.0 * L2 + pi2)
			  + 217.0 * Math.sin( L1 - L3));

			u = 0.0000001 * ( - 2793.0 * Math.sin( L3 - theta2 + s)
				+ 32387.0 * Math.sin( L3 - theta3 + s)
				  + 6871.0 * Math.sin( L3 - theta4 + s)
				  - 16876.0 * Math.sin( L3 - psi + s)
				  + 321.0 * Math.sin( L3 - 2.0 * pi + psi - 2.0 * g + s));

			break;
		case CALLISTO:

			r = .012585436;
			L = L4;
			k = 0.0000001 * (1656.0 * Math.cos( L4 - pi3)
				   - 73328.0 * Math.cos( L4 - pi4)
				   + 182.0 * Math.cos( L4 - pi)
				   - 541.0 * Math.cos( L4 + pi4 - 2.0 * pi - 2.0 * g)
				   - 269.0 * Math.cos( 2.0 * L4 - 2.0 * pi4)
				   + 974.0 * Math.cos( L3 - L4));

			s = 0.0000001 * ( -407.0 * Math.sin( -2.0 * pi4 + 2.0 * psi)
			  + 309.0 * Math.sin( -2.0 * pi4 + theta4 + psi)
			  - 4840.0 * Math.sin( -2.0 * pi + 2.0 * psi)
			  + 2074.0 * Math.sin( -theta4 + psi)
			  - 5605.0 * Math.sin( g)
			  - 204.0 * Math.sin( 2.0 * g)
			  - 495.0 * Math.sin( 5.0 * g1 - 2.0 * g + phi2 )
			  + 234.0 * Math.sin( pi4 - pi)
			  - 6112.0 * Math.sin( pi3 - pi4)
			  - 3318.0 * Math.sin( L4 - pi3)
			  + 146673.0 * Math.sin( L4 - pi4)
			  + 178.0 * Math.sin( L4 - pi - g )
			  - 363.0 * Math.sin( L4 - pi)
			  + 1085.0 * Math.sin( L4 + pi4 - 2.0 * pi - 2.0 * g )
			  + 672.0 * Math.sin( 2.0 * L4 - 2.0 * pi4)
			  + 218.0 * Math.sin( 2.0 * L4 - 2.0 * pi - 2.0 * g)
			  + 167.0 * Math.sin( 2.0 * L4 - theta4 - psi)
			  - 142.0 * Math.sin( 2.0 * L4 - 2.0 * psi)
			  + 148.0 * Math.sin( L3 - 2.0 * L4 + pi4)
			  - 390.0 * Math.sin( L3 - L4)
			  - 195.0 * Math.sin( 2.0 * L3 - 2.0 * L4)
			  + 185.0 * Math.sin( 3.0 * L3 - 7.0 * L4 + 4.0 * pi4));

			u = 0.0000001 * ( 773.0 * Math.sin( L4 - 2.0 * pi + psi - 2.0 * g + s)
				- 5075.0 * Math.sin( L4 - theta3 + s)
				+ 44300.0 * Math.sin( L4 - theta4 + s)
				- 76493.0 * Math.sin( L4 - psi + s));

			break;
		// Only ID -1 reaches here, since other unknown IDs returned earlier; the zeros only keep
		// the variables assigned.
		default:
			k = 0.0;
			u = 0.0;
			s = 0.0;
			r = 0.0;
			L = 0.0;
			break;
		}

		// The fictitious satellite is the unit z vector. It goes through the same four rotations
		// below, so the result gives the frame's z axis in ecliptic coordinates.
		if(ID != IO && ID != EUROPA && ID != GANYMEDE && ID != CALLISTO)
			Pos = new Rect(0.0, 0.0, 1.0);  // fictitious satellite
		else {
			// true longitude
			double T = ( JDE - 2433282.423 ) / 36525.0 ;
			double l = 0.017453292519943295 * ( 1.3966626*T + 0.0003088*T*T );
			L = L + l;
			psi = psi + l;
			// The position lies in the orbit plane measured from psi. For example, Io with r =
			// 0.002819347 AU and k = 0.004 sits about 0.0028306 AU from Jupiter's center.
			double x = r * (1.+k) * Math.cos( L - psi + s );
			double y = r * (1.+k) * Math.sin( L - psi + s );
			double z = r * u;

			Pos = new Rect(x,y,z);
		}

		// rotate to Jupiter's equator
		double Incl = 0.017453292519943295 * ( 3.120262 + 0.0006 * (JDE - 2415020.5) / 36525.0 );
		double sini = Math.sin( Incl );
		double cosi = Math.cos( Incl );
		double x = Pos.x;
		double y = Pos.y * cosi - Pos.z * sini;
		double z = Pos.y * sini + Pos.z * cosi;
		Pos = new Rect(x,y,z);

		// rotate towards the node of Jupiter's orbit
		double w = 0.017453292519943295 * util.poly3(100.464407, 1.0209774, 0.00040315, 4.04e-07, (JDE - 2451545.0)/36525.0);
		double phi = psi - w;
		double sinp = Math.sin( phi );
		double cosp = Math.cos( phi );
		x = Pos.x * cosp - Pos.y * sinp;
		y = Pos.x * sinp + Pos.y * cosp;
		z = Pos.z;
		Pos = new Rect(x,y,z);

		// rotate to the ecliptic by the inclination of Jupiter's orbit
		Incl = 0.017453292519943295 * util.poly3(1.303267, -0.0054965, 4.66e-06, -2e-09, (JDE - 2451545.0)/36525.0);
		sini = Math.sin( Incl );
		cosi = Math.cos( Incl );
		x = Pos.x;
		y = Pos.y * cosi - Pos.z * sini;
		z = Pos.y * sini + Pos.z * cosi;
		Pos = new Rect(x,y,z);

		// The last rotation, by w about z, undoes the earlier offset of the node, so the result is
		// expressed against the ecliptic's own x axis.
		double sino = Math.sin( w );
		double coso = Math.cos( w );
		x = Pos.x * coso - Pos.y * sino;
		y = Pos.x * sino + Pos.y * coso;
		z = Pos.z;
		return new Rect(x,y,z);

	}

	// Jupiter Satellite Geocentric Position
	public static Rect JupiterSatelliteGeocentricPosition(int ID, double JDE, Polar JupiterPos){

		// lightTime to Jupiter
		double Delta = 0.0057755183*JupiterPos.R; // light time in days
		// Delta is JupiterPos.R in AU times 0.0057755183 days per AU; R = 5 gives 0.0289 days,
		// about 41.6 minutes. Both calls use the same retarded time, so the satellite and the
		// frame stay consistent.
		Rect SPos = JupiterSatellitePosition(ID, JDE - Delta);  // satellite relative to Jupiter centered frame
		Rect FPos = JupiterSatellitePosition(-1, JDE - Delta);  // Fictitious satellite
		// express in units of Jupiter's equatorial radius
		double Ratio = 1.0/(util.KMtoAU(util.ObjectEquatorialRadii[4]*.001));
		SPos =  SPos.Scale(Ratio);
		double sina = Math.sin(JupiterPos.L);
		double cosa = Math.cos(JupiterPos.L);
		double sinb = Math.sin(JupiterPos.B);
		double cosb = Math.cos(JupiterPos.B);
		// Rotate by Jupiter's longitude L about z, then tilt by its latitude B; FPos gets the
		// identical pair of rotations below.
		double x = SPos.x * sina - SPos.y * cosa;
		double y = SPos.x * cosa + SPos.y * sina;
		double z = SPos.z;
		SPos =  new Rect(x,y,z);
		x =  SPos.x;
		y = SPos.y * cosb + SPos.z * sinb;
		z = SPos.z * cosb - SPos.y * sinb;
		SPos = new Rect(x,y,z);

		x = FPos.x * sina - FPos.y * cosa;
		y = FPos.x * cosa + FPos.y * sina;
		z = FPos.z;
		FPos =  new Rect(x,y,z);
		x =  FPos.x;
		y = FPos.y * cosb + FPos.z * sinb;
		z = FPos.z * cosb - FPos.y * sinb;
		FPos =  new Rect(x,y,z);

		// rotated geocentric position
		double l = Math.atan2(FPos.x, FPos.z);
		double sinl = Math.sin(l);
		double cosl = Math.cos(l);
		x = SPos.x * cosl - SPos.z * sinl;
		y = SPos.x * sinl + SPos.z * cosl;
		z = SPos.y;

		// k divides the foreshortening shift. For ID -1 it stays 1.0.
		double k = 1.0;
		switch(ID){
			case IO:
				k = 17295.;
				break;
			case EUROPA:
				k = 21819.;
				break;
			case GANYMEDE:
				k = 27558.;
				break;
			case CALLISTO:
				k = 36548.;
				break;
		}

		// foreshortening
		double x1 = x / (Math.sqrt(x*x+y*y+z*z));
		x = x + Math.abs(z) * Math.sqrt(1.-x1*x1)/k;

		// perspective correction
		double W = JupiterPos.R / (JupiterPos.R + z/2095.0);
		x*=W;
		y*=W;

		return new Rect(x,y,z);
	}

	/**
	 * Same projection as the geocentric version, but with no light time, foreshortening or
	 * perspective step.
	 */
	public static Rect JupiterSatelliteHeliocentricPosition(int ID, double JDE, Polar JupiterPos){

		// no light time correction for the view from the Sun
		double tau = 0.0;
		// tau is zero, so both positions are taken at JDE itself.
		Rect SPos = JupiterSatellitePosition(ID, JDE - tau);  // satellite relative to Jupiter centered frame
		Rect Local = JupiterSatellitePosition(-1, JDE - tau);  // Fictitious satellite

		// express in units of Jupiter's equatorial radius
		double Ratio = 1.0/(util.KMtoAU(util.ObjectEquatorialRadii[4]*.001));
		SPos =  SPos.Scale(Ratio);
		double sina = Math.sin(JupiterPos.L);
		double cosa = Math.cos(JupiterPos.L);
		double sinb = Math.sin(JupiterPos.B);
		double cosb = Math.cos(JupiterPos.B);
		double x = SPos.x * sina - SPos.y * cosa;
		double y = SPos.x * cosa + SPos.y * sina;
		double z = SPos.z;
		SPos =  new Rect(x,y,z);
		x =  SPos.x;
		y = SPos.y * cosb + SPos.z * sinb;
		z = SPos.z * cosb - SPos.y * sinb;
		SPos = new Rect(x,y,z);

		x = Local.x * sina - Local.y * cosa;
		y = Local.x * cosa + Local.y * sina;
		z = Local.z;
		Local =  new Rect(x,y,z);
		x =  Local.x;
		y = Local.y * cosb + Local.z * sinb;
		z = Local.z * cosb - Local.y * sinb;
		Local =  new Rect(x,y,z);

		// rotated heliocentric position
		double l = Math.atan2(Local.x, Local.z);

		double sinl = Math.sin(l);
		double cosl = Math.cos(l);
		x = SPos.x * cosl - SPos.z * sinl;
		y = SPos.x * sinl + SPos.z * cosl;
		z = SPos.y;

		return new Rect(x,y,z);
	}

	/**
	 * The first pass uses tau = 0. The second recomputes the body 4 minus body 2 vector at TD −
	 * tau, so the light time is based on an already retarded position. TD itself, not TD − tau, is
	 * passed on, because the three-argument overload applies its own light time from R.
	 */
	public static Rect JupiterSatelliteGeocentricPosition(int ID, double TD){
		// make two passes to better solve for light time.
		Rect delta = new Rect();
		double tau = 0;
		for(int k=0; k<=1; k++){
			// InitTD must run before each read of util.TD0 below, since that field supplies the
			// element epoch.
			util.InitTD(TD-tau,false);
			Rect ppos = util.PosFromElements(PltElements.getPltElements( 4, util.TD0 ));
			Rect epos = util.PosFromElements(PltElements.getPltElements( 2, util.TD0 ));
			delta =  ppos.Sub(epos);
			tau = .0057755183*delta.Value(); // light time in days
		}
		Ecl eclipticalPosition = new Ecl(delta);
		return JupiterSatelliteGeocentricPosition(ID, TD, eclipticalPosition);
	}

	public static Rect JupiterSatelliteHeliocentricPosition(int ID, double TD){
		// Uses body 4's position alone, without subtracting body 2, as the direction from the Sun.
		util.InitTD(TD,false);
		Ecl eclipticalPosition =  new Ecl(util.PosFromElements(PltElements.getPltElements( 4, util.TD0 )));
		return JupiterSatelliteHeliocentricPosition(ID, TD, eclipticalPosition);
	}
	
	// squared distance from the center of the flattened disk, and depth
	private static double[] getDistanceFromCenterAndZ(Rect rect){
		double x = rect.x;
		// Stretching y by 1.071374 turns the flattened disk into a unit circle, so a result of 1.0
		// or less means the point is inside it. Example: (0, 0.95) becomes y = 1.0178, squared
		// 1.036, so it is outside.
		double y = rect.y * 1.071374;
		return new double[] { x*x+y*y, rect.z };		
	}

	/**
	 * Returns null when floatTD ≥ endTD or no complete ingress–egress pair is found. Once an
	 * ingress is seen, scanning continues past endTD until its egress. The event type is 1 if
	 * depth is positive at egress, otherwise 0.
	 */
	public static SatelliteEvent getNextTransitOrOccultation(int ID, double floatTD, double endTD){

		// scale also converts quad's root offsets, measured in steps, into time units.
		double scale = util.HOUR;
		double tstep = 1.0*scale; // about 1-hr steps for finding occultation/transits
		double TDI = 0, TDE = 0;
		double TD = floatTD;
		boolean i = false, e = false;
		if(TD >= endTD) return null;
		double[] r0 = getDistanceFromCenterAndZ(JupiterSatelliteGeocentricPosition(ID,TD));
		 do{
			double[] r1 = getDistanceFromCenterAndZ(JupiterSatelliteGeocentricPosition(ID,TD+tstep));
			double[] r2 = getDistanceFromCenterAndZ(JupiterSatelliteGeocentricPosition(ID,2*tstep+TD));
			// q[4] is read as the number of crossings of the unit disk among the three samples;
			// q[2] and q[3] are crossing offsets in steps from the middle sample at TD + tstep.
			double[] q = util.quad(r0[0] - 1.0, r1[0] - 1.0, r2[0] - 1.0);
			long bTest = (long) q[4];
			// A single crossing that starts inside is an egress. e = i records it only after an
			// ingress, so an event already in progress at floatTD is skipped.
			if(bTest == 1){
				if(r0[0] <= 1.0){
					TDE = TD+tstep+q[2]*scale;
					e = i;
				}
				else{
					TDI = TD+tstep+q[2]*scale;
					i = true;
				}
			}
			// Two crossings inside one window give the whole event at once.
			if(bTest == 2){
				TDI = TD+tstep+q[2]*scale;
				TDE = TD+tstep+q[3]*scale;
				i = true;
				e = true;
			}
			// Reusing r2 as the next r0 means each iteration computes only two new positions while
			// advancing two steps.
			r0 = r2;
			TD += 2*tstep;
		}while((!(TD > endTD) || i) && !(e && i));
		 if(!(e && i)) return null;
		int offset;
		// If TDI is still outside, step forward by minutes until inside; otherwise step back until
		// outside (cont becomes z ≥ 1). Backing up half a minute leaves TDI at the midpoint of the
		// final minute.
		double z = getDistanceFromCenterAndZ(JupiterSatelliteGeocentricPosition(ID, TDI))[0];
		if(z > 1.0) offset = 1; else offset = -1;
		boolean cont; // stop once the boundary has been crossed
		do{
			TDI+=offset*util.MINUTE;
			z = getDistanceFromCenterAndZ(JupiterSatelliteGeocentricPosition(ID, TDI))[0];
			cont = z < 1.0;
			if(offset == -1) cont = !cont;
		}while(!cont);
		TDI-=offset*.5*util.MINUTE;
		// Same minute refinement for egress, with the direction tests reversed.
		z = getDistanceFromCenterAndZ(JupiterSatelliteGeocentricPosition(ID, TDE))[0];
		if(z < 1) offset = 1; else offset = -1;
		double[] valueHolder;
		do{
			TDE+=offset*util.MINUTE;
			valueHolder = getDistanceFromCenterAndZ(JupiterSatelliteGeocentricPosition(ID, TDE));
			cont = valueHolder[0] > 1.0;
			if(offset==-1) cont = !cont;
		}while(!cont);
		TDE-=offset*.5*util.MINUTE;
		// valueHolder holds the values from the last refinement step, so this tests depth just
		// after the refined egress.
		if(valueHolder[1] > 0) return new SatelliteEvent(1, ID, TDI, TDE);
		return new SatelliteEvent(0, ID, TDI, TDE);		
		
	}
	
	/**
	 * Mirrors getNextTransitOrOccultation using the heliocentric view, returning types 3 and 2
	 * with both times shifted by the Earth light time.
	 */
	public static SatelliteEvent getNextShadowTransitOrEclipse(int ID, double floatTD, double endTD){

		double scale = util.HOUR;
		double tstep = 1.0*scale; // about 1-hr steps for finding shadow transits/eclipses
		double TDI = 0, TDE = 0;
		double TD = floatTD;
		boolean i = false, e = false;
		if(TD >= endTD) return null;
		double[] r0 = getDistanceFromCenterAndZ(JupiterSatelliteHeliocentricPosition(ID,TD));
		 do{
			double[] r1 = getDistanceFromCenterAndZ(JupiterSatelliteHeliocentricPosition(ID,TD+tstep));
			double[] r2 = getDistanceFromCenterAndZ(JupiterSatelliteHeliocentricPosition(ID,2*tstep+TD));
			double[] q = util.quad(r0[0] - 1.0, r1[0] - 1.0, r2[0] - 1.0);
			long bTest = (long) q[4];
			if(bTest == 1){
				if(r0[0] <= 1.0){
					TDE = TD+tstep+q[2]*scale;
					e = i;
				}
				else{
					TDI = TD+tstep+q[2]*scale;
					i = true;
				}
			}
			if(bTest == 2){
				TDI = TD+tstep+q[2]*scale;
				TDE = TD+tstep+q[3]*scale;
				i = true;
				e = true;
			}
			r0 = r2;
			TD += 2*tstep;
		}while((!(TD > endTD) || i) && !(e && i));
		 
		// light time from Jupiter to Earth, added to the shadow times
		util.InitTD(TDI, false );
		 Rect ppos = util.PosFromElements(PltElements.getPltElements( 4, util.TD0 ));
		 Rect epos = util.PosFromElements(PltElements.getPltElements( 2, util.TD0 ));
	  	Ecl eclipticalPosition =  new Ecl(ppos.Sub(epos));
	  	// With a Jupiter–Earth distance of 4.5 AU, l0 = 0.02599 days, about 37.4 minutes.
	  	double l0 = 0.0057755183 * eclipticalPosition.R;
	  	
		 if(!(e && i)) return null;
	  	
		int offset;
		double z = getDistanceFromCenterAndZ(JupiterSatelliteHeliocentricPosition(ID, TDI))[0];
		if(z > 1.0) offset = 1; else offset = -1;
		boolean cont; // stop once the boundary has been crossed
		do{
			TDI+=offset*util.MINUTE;
			z = getDistanceFromCenterAndZ(JupiterSatelliteHeliocentricPosition(ID, TDI))[0];
			cont = z < 1.0;
			if(offset == -1) cont = !cont;
		}while(!cont);
		TDI-=offset*.5*util.MINUTE;
		z = getDistanceFromCenterAndZ(JupiterSatelliteHeliocentricPosition(ID, TDE))[0];
		if(z < 1) offset = 1; else offset = -1;
		double[] valueHolder;
		do{
			TDE+=offset*util.MINUTE;
			valueHolder = getDistanceFromCenterAndZ(JupiterSatelliteHeliocentricPosition(ID, TDE));
			z = valueHolder[0];
			// The egress loop stops when z rises above 1 going forward, or drops to 1 or below
			// going backward.
			cont = (z> 1.0);
			if(offset==-1) cont = !cont;
		}while(!cont);
		TDE-=offset*.5*util.MINUTE;
		
		if(valueHolder[1] > 0) return new SatelliteEvent(3, ID, TDI + l0, TDE + l0);
		return new SatelliteEvent(2, ID, TDI + l0, TDE + l0);
		
	}
}
