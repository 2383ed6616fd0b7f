/*
 * Collects shared astronomical constants and static routines for unit conversion, time scales,
 * coordinate transforms, low-precision Sun and Moon series, lunar libration, magnitudes and
 * day/hour text formatting. Angles are radians and times are Julian Days unless a method converts
 * them. InitTD or InitUT fills the shared fields TD0, UT0, deltaT, gst, eps, sineps, coseps, nutlo
 * and nutob, which EquToEcl, EclToEqu, EquToHor, HorToEqu and ParallacticAngle then read, so call
 * an Init method for the wanted date first. LunarLibration calls InitTD itself and so replaces
 * that state for every later caller. The poly helpers evaluate the series used throughout in
 * Horner form.
 */
package astronomy;

import java.util.Locale;

public class util
{
public static final double PIHALF  = Math.PI*0.5;
public static final double TWOPI   = Math.PI*2.0;
public static final double THREEPIHALF = Math.PI*3.0*0.5;
public static final double DTR      = Math.PI/180.0;    // Degree to radian
public static final double RTD      = 180.0/Math.PI;    // Radian to degree
public static final double STR      = Math.PI/180.0/3600.0; // Sec to radian
public static final double RTS      = 180.0/Math.PI*3600.0; // Radian to sec
/**
 * Radians to arcminutes; MTR below is its inverse.
 */
public static final double RTM      = 180.0*60.0/Math.PI;
public static final double MTR      = Math.PI/180.0/60.0;
public static final double FIVEPIHALF = 5.0*Math.PI*0.5;
public static final double SEVENPIHALF = 7.0*Math.PI*0.5;

/**
 * Epochs as Julian Days; every T = (TD-J2000)/36525 below counts Julian centuries from J2000.
 */
public static final double J2000 = 2451545.0;
public static final double J1900 = 2415020.0;
public static final double J1950 = 2433282.5;
public static final double J1800 = 2378496.0;
public static final double J2100 = 2488069.0;

public static final double ApparentMagnitudeOfSun = -26.74;

// Constants for speed of light, A.U., light year, parsec
public static final double SpeedOfLight        = 299792458.0;
/**
 * AU, PC and LY are in metres, so the conversions below divide or multiply by these metre values.
 */
public static final double AU                  = 149597870700.0;
public static final double PC                  = 3.08567758E16;
public static final double LY                  = 9.4605284E15;

public static final double ConstantOfAbberration = 9.936508497454117E-5;

public static final double EarthPolarRadius = 6356755.0;
/**
 * Equals (6378140 - 6356755)/6378140, i.e. 1 - polar radius / the Earth entry of
 * ObjectEquatorialRadii.
 */
public static final double EarthFlattening = 0.0033528131778969143;

/**
 * Selects the zero point of azimuth in getCorrectAzimuth.
 */
public static final int AZIMUTH_MODE_NORTH = 0;
public static final int AZIMUTH_MODE_SOUTH = 1;

// Numbers of objects, numbers for Objectname array!
public static final int MERCURY = 0;
public static final int VENUS = 1;
public static final int EARTH = 2;
public static final int MARS = 3;
public static final int JUPITER = 4;
public static final int SATURN = 5;
public static final int URANUS = 6;
public static final int NEPTUNE = 7;
public static final int PLUTO = 8;
public static final int SUN = 9;
public static final int MOON = 10;
/**
 * Lies outside 0..MOON, so getObjectName returns "" for it.
 */
public static final int FIXED = 99;

/**
 * Each name array has 11 entries indexed by the IDs MERCURY..MOON; ObjectNames is the fallback
 * used when no language prefix matches.
 */
public static String[] ObjectNames = { "Mercury", "Venus", "Earth",
    "Mars", "Jupiter", "Saturn", "Uranus", "Neptune", "Pluto", "Sun", "Moon" };

public static String[] ObjectNamesEN = { "Mercury", "Venus", "Earth",
    "Mars", "Jupiter", "Saturn", "Uranus", "Neptune", "Pluto", "Sun", "Moon" };

public static String[] ObjectNamesDE = { "Merkur", "Venus", "Erde",
    "Mars", "Jupiter", "Saturn", "Uranus", "Neptun", "Pluto", "Sonne", "Mond" };

public static String[] ObjectNamesFR = { "Mercure", "V\u00ef\u00bf\u00bdnus", "Terre",
    "Mars", "Jupiter", "Saturne", "Uranus", "Neptune", "Pluton", "Soleil","Lune" };

public static String[] ObjectNamesES = { "Mercurio", "Venus", "Tierra",
    "Marte", "J\u00ef\u00bf\u00bdpiter", "Saturno", "Uranuo", "Neptuno", "Plut\u00ef\u00bf\u00bdn", "Sol","Luna" };

public static String[] ObjectNamesIT = { "Mercurio", "Venere", "Terra",
    "Marte", "Giove", "Saturno", "Uranuo", "Nettuno", "Pluto", "Sole","Luna" };

/**
 * Two-character slots read by getDirectionName: index 0 " S", 2 "SW", 4 " W", 6 "NW", 8 " N", 10
 * "NE", 12 " E", 14 "SE", 16 " S"; the repeated S at the end serves an azimuth that rounds up to a
 * full turn.
 */
public static String Directions = " SSW WNW NNE ESE S";

/**
 * Day fractions for stepping Julian Day values, e.g. TD + 30*MINUTE adds half an hour.
 */
public static double HOUR  = 1.0/24.0;
public static double MINUTE = 1.0/24.0/60.0;
public static double SECOND = 1.0/24.0/60.0/60.0;

/**
 * AU holds metres, so the factor 1.0E-3 yields km: 1 AU gives 149597870.7 km.
 */
public static final double AUtoKM(double au) { return au*AU*1.0E-3; }

public static final double KMtoAU(double km) { return km*1.0E3/AU; }

/**
 * 1 pc gives 3.08567758E16/9.4605284E15, about 3.2616 ly; lytopc is the inverse.
 */
public static final double pctoly(double pc) { return pc*PC/LY; }

public static final double lytopc(double ly) { return ly*LY/PC; }

/**
 * The input azimuth counts from south (as EquToHor yields); north mode adds PI, so a south-based 0
 * becomes PI.
 */
public static final Angle getCorrectAzimuth(double azimuth,int azimuthMode) {
if (azimuthMode == AZIMUTH_MODE_SOUTH)
   return (new Angle(Angle.NormRadPos(azimuth)));
else
   return (new Angle(Angle.NormRadPos(Math.PI + azimuth)));
}

/**
 * Radii in metres, indexed by the object IDs above.
 */
public static final double ObjectEquatorialRadii[] = {
   2439.7e3,            // Mercury
   6051.8e3,            // Venus
   6378.14e3,           // Earth
   3396.2e3,            // Mars
   71492.0e3,           // Jupiter
   60268.0e3,           // Saturn
   25559.0e3,           // Uranus
   24764.0e3,           // Neptune
   1195.0e3,            // Pluto
   696342.0e3,          // Sun
   1738.0e3             // Moon
};

public static final double ObjectPolarRadii[] = {
   2439.7e3,            // Mercury
   6051.8e3,            // Venus
   EarthPolarRadius,    // Earth
   3376.2e3,            // Mars
   66854.0e3,           // Jupiter
   54364.0e3,           // Saturn
   24973.0e3,           // Uranus
   24341.0e3,           // Neptune
   1195.0e3,            // Pluto
   696342.0e3,          // Sun
   1738.0e3             // Moon
};

// Constants for Variables
public static final double EarthEquatorialRadius = ObjectEquatorialRadii[EARTH];
/**
 * Static initializers run in textual order, so TD0 must stay above eps, deltaT, UT0 and gst; until
 * an Init method runs they hold J2000 values without nutation.
 */
public static double TD0 = J2000;
public static double eps = epsiln(TD0);
public static double sineps = Math.sin(eps);
public static double coseps = Math.cos(eps);
public static double nutlo = 0.0;
public static double nutob = 0.0;
/**
 * Stored in days: the DeltaT.deltaT result is divided by 86400 so it can be added to Julian Days.
 */
public static double deltaT = DeltaT.deltaT(TD0)/86400.0;
public static double UT0 = TD0-deltaT;
/**
 * Not normalized here; InitUT normalizes gst, InitTD does not.
 */
public static double gst = GMST(UT0);

/**
 * Solves M = E - e*sin(E) by Newton steps starting at E0 = M; E1 is the correction (M + e*sin E0 -
 * E0)/(1 - e*cos E0). There is no iteration limit: the loop ends only when a step drops under
 * delta. For M = 0 the first step is 0 and 0 is returned at once.
 */
public static final double EquationOfKepler(double M, double e)
{
double E0,E1,delta;
E0=M;
delta=1.7453292519943297E-7;   // 1.0E-5 degree in radian
do { 
   E1 = (M + Math.sin(E0)*e - E0)/(1 - Math.cos(E0)*e);
   E0 = E0+E1; } while (Math.abs(E1) > delta);
  return(E0); }

/**
 * Returns {longitude, latitude, radius}, longitude first; at the origin R is 0, z/R is NaN and so
 * is B.
 */
public static double[] RectToPolar(double x, double y, double z)
{
double R,L,B;
R=Math.sqrt(x*x+y*y+z*z);
L=Math.atan2(y,x);
B=Math.asin(z/R);
return (new double[] {L,B,R}); }

/**
 * Inverse of RectToPolar, taking the same L, B, R order and returning {x, y, z}.
 */
public static double[] PolarToRect(double L, double B, double R)
{
double x,y,z,CosB;
CosB=Math.cos(B);
x=R*CosB*Math.cos(L);
y=R*CosB*Math.sin(L);
z=R*Math.sin(B);
return (new double[] {x,y,z}); }

/**
 * Mean obliquity as a polynomial in Julian millennia (365250 days) from J2000, built in arcseconds
 * and turned into radians by STR; at TD = J2000 it gives 84381.448", about 23.4393 degrees.
 */
public static final double epsiln(double TD)
{
double T;
T = (TD-J2000)/365250.0;
return (84381.448
  + (-468.093
  + (-0.0155
  + (1.99925
  + (-0.005138
  + (-0.0024967
  + (-3.905E-5
  + (7.12E-7
  + (2.787E-7
  + (5.79E-9
  + 2.45E-10*T)
  *T)*T)*T)*T)*T)*T)*T)*T)*T)*STR;
}

/**
 * Sidereal angle in degrees from days dT and centuries T, then radians; poly3 has a1 = 0 because
 * the linear term is folded into a0. At UT = J2000 it yields 280.46061837 degrees, unnormalized.
 */
public static final double GMST(double UT)
{
double dT=UT-J2000;
double T=dT/36525;
return (poly3(280.46061837+360.98564736629*dT,0.0,0.000387933,-2.5833118057349522E-8,T)*DTR);
}

/**
 * Returns {nutation in longitude, nutation in obliquity} in radians: four-term sums whose
 * coefficients are arcseconds, scaled by STR. L and Ldot are doubled angles, so sin(L) is already
 * the 2L term.
 */
public static final double[] Nutation(double TD)
{
double T,L,Ldot,Ohm;
T=(TD-J2000)/36525.0;
// Nutation in longitude and nutation in obliquity
L=2.0*L0Sun(T);
Ldot=2.0*DTR*(218.3165+481267.8813*T);
Ohm=DTR*poly3(125.04452,-1934.136261,0.0020708,2.222222222222222E-6,T);
return (new double[] {
   STR*((-17.2*Math.sin(Ohm))-(1.32*Math.sin(L))-(0.23*Math.sin(Ldot))+(0.21*Math.sin(2.0*Ohm))),
   STR*((9.2*Math.cos(Ohm))+(0.57*Math.cos(L))+(0.1*Math.cos(Ldot))-(0.09*Math.cos(2.0*Ohm))) });
}

/**
 * Order matters: eps gets nutob before sineps/coseps are taken, and the gst nutation term
 * nutlo*coseps needs the updated coseps. Without nutation both nutation fields are reset to 0.
 */
public static final void InitTD(double TD, boolean Nutation)
{
TD0=TD;
deltaT=DeltaT.deltaT(TD0)/86400.0;
UT0=TD0-deltaT;
gst=GMST(UT0);
eps=epsiln(TD0);
if (Nutation) {
   double nuto[]=Nutation(TD0);
   nutlo=nuto[0];
   nutob=nuto[1];
   eps=eps+nutob; }
else {
   nutlo=0.0;
   nutob=0.0; }
sineps=Math.sin(eps);
coseps=Math.cos(eps);
if (Nutation) gst=gst+nutlo*coseps;
}

/**
 * Mirrors InitTD but starts from UT: deltaT is evaluated at UT and added to give TD0, and gst is
 * normalized by Angle.NormRad before the nutation term is added.
 */
public static final void InitUT(double UT, boolean Nutation)
{
UT0=UT;
deltaT=DeltaT.deltaT(UT0)/86400.0;
TD0=UT0+deltaT;
gst=Angle.NormRad(GMST(UT0));
eps=epsiln(TD0);
if (Nutation) {
   double nuto[]=Nutation(TD0);
   nutlo=nuto[0];
   nutob=nuto[1];
   eps=eps+nutob; }
sineps=Math.sin(eps);
coseps=Math.cos(eps);
if (Nutation)
   gst=gst+nutlo*coseps;
}

/**
 * Rotates about the x axis by the shared obliquity, so results depend on the last Init call;
 * returns {longitude, latitude} with longitude from atan2 in (-PI, PI]. At DEC = ±PI/2 tandec
 * divides by a near-zero cosine.
 */
public static final double[] EquToEcl(double RA,double DEC)
{
double sinra,cosra,sindec,cosdec,tandec,l,b;
sinra = Math.sin(RA);
cosra = Math.cos(RA);
sindec = Math.sin(DEC);
cosdec = Math.cos(DEC);
tandec = sindec/cosdec;
l = Math.atan2(sinra*coseps+tandec*sineps,cosra);
b = Math.asin((sindec*coseps - cosdec*sineps*sinra));
return (new double[] {l,b});
}

/**
 * Same rotation as EquToEcl with the obliquity terms reversed in sign; returns {RA, DEC}.
 */
public static final double[] EclToEqu(double Lon,double Lat)
{
double sinlon,coslon,sinlat,coslat,tanlat,ra,dec;
sinlon = Math.sin(Lon);
coslon = Math.cos(Lon);
sinlat = Math.sin(Lat);
coslat = Math.cos(Lat);
tanlat = sinlat/coslat;
ra = Math.atan2((sinlon*coseps - tanlat*sineps),coslon);
dec = Math.asin(coseps*sinlat + sineps*coslat*sinlon);
return (new double[] {ra,dec});
}

/**
 * Hour angle is gst minus observer longitude minus RA, so the longitude enters with the sign that
 * makes west positive. Returns {azimuth, altitude}; the azimuth comes from atan2(sinH, sinLat*cosH
 * - cosLat*tanDec), which counts from south, hence getCorrectAzimuth.
 */
public static final double[] EquToHor(double RA,double DEC,Observer Observer)
{
double slat,clat,H,sinH,cosH,tandec,sinDEC,cosdec,sinalt;
H=gst-Observer.getGeoLongitude()-RA;
sinH=Math.sin(H);
// cos H is rebuilt from sin H, and its sign comes from the quadrant of |H| modulo 2PI; e.g. H = PI
// gives a = PI inside (PI/2, 3PI/2), so cosH turns negative.
cosH=Math.sqrt(1.0-(sinH*sinH));
double a = Math.abs(H)%TWOPI;
if (a > PIHALF && a < THREEPIHALF) cosH=-cosH;
cosdec=Math.cos(DEC);
// sin DEC is rebuilt from cos DEC, and the sign is restored from DEC itself.
sinDEC=Math.sqrt(1.0- (cosdec*cosdec));
if (DEC < 0.0) sinDEC=-sinDEC;
tandec=sinDEC/cosdec;
double h = Math.atan2(sinH,(Observer.getSinLat()*cosH - Observer.getCosLat()*tandec));
slat=Observer.getSinLat();
clat=Observer.getCosLat();
sinalt=(slat*sinDEC + clat*cosdec*cosH);
double al = Math.asin(sinalt);
return (new double[] {h,al});
}

/**
 * Inverse of EquToHor with azimuth counted from south; instlat holds the observer longitude, and
 * the right ascension is passed through Angle.NormRadPos.
 */
public static final double[] HorToEqu(double Azimuth, double Altitude,Observer Observer)
{
double h,lat,instlat,sinA,cosA,sinh,cosh,tanh,ra,dec;
h=Azimuth;
lat=Altitude;
sinA=Math.sin(h);
cosA=Math.cos(h);
sinh=Math.sin(lat);
cosh=Math.cos(lat);
tanh=sinh/cosh;
instlat=Observer.getGeoLongitude();
ra=gst - instlat - Math.atan2(sinA,(Observer.getSinLat()*cosA + Observer.getCosLat()*tanh));
ra=Angle.NormRadPos(ra);
dec=Math.asin(Observer.getSinLat()*sinh - Observer.getCosLat()*cosh*cosA);
return (new double[] {ra,dec});
}

/**
 * Subtracts a refraction of cot(h + 7.31/(h + 4.4)) arcminutes, h in degrees, scaled by Pn for
 * pressure relative to 1010 and temperature relative to 283 K (10 C). Clamping h at -1 keeps the
 * tangent argument at 1.15 degrees or more. At h = 0, 20 C, 1010: Pn = 0.9659, cot(1.6614 deg) =
 * 34.48, delta about 33.3'.
 */
public static final double RefractionTfA(double Altitude, double Temperature, double Pressure)
{
double Alt, Pn, delta;
Alt = Altitude*RTD;
Pn = (Pressure/1010.0)*(283.0/(273.0+Temperature));
if (Alt < -1.0) Alt = -1.0;
delta = MTR*Pn/Math.tan(DTR*(Alt+7.31/(Alt+4.4)));
return (Altitude-delta); }

/**
 * Default conditions: 20 degrees C and 1010 pressure units.
 */
public static final double RefractionTfA(double Altitude)
{
return (RefractionTfA(Altitude,20,1010)); }

/**
 * Adds 1.02*cot(h + 10.3/(h + 5.11)) arcminutes with the same Pn scaling and -1 degree clamp; at h
 * = 0, 20 C, 1010 it adds about 28.0'.
 */
public static final double RefractionAfT(double Altitude, double Temperature, double Pressure)
{
double Alt, Pn, delta;
Alt = Altitude*RTD;
Pn = (Pressure/1010.0)*(283.0/(273.0+Temperature));
if (Alt < -1.0) Alt = -1.0;
delta = 1.02*Pn*MTR/Math.tan(DTR*(Alt+10.3/(Alt+5.11)));
return (Altitude+delta); }

public static final double RefractionAfT(double Altitude)
{
return (RefractionAfT(Altitude,20,1010)); }

// Geometric mean longitude of the Sun
public static final double L0Sun(double T)
{ return poly5(280.4664567,360007.6982779,0.03032028,2.0027638140634075E-5,-6.535947712418301E-5,-5.0E-7,T/10.0)*DTR; }

// Mean anomaly of the Sun
public static final double MSun(double T)
{ return poly2(357.52911,35999.05029,-0.0001537,T)*DTR; }

// Eccentricity of the Earth's orbit
public static final double EccEarth(double T)
{ return poly2(0.016708634,-0.000042037,-0.0000001267,T); }

// Longitude of the Earth's perihelion
public static final double PeriEarth(double T)
{ return poly2(102.93735,1.71946,0.00046,T)*DTR; }

// Equation of center of the Sun
public static final double EoCSun(double T)
{ double e,M;
  // Three sine terms of the Sun's mean anomaly in degrees, T in centuries, converted to radians at
  // the end.
  M=MSun(T);
  e=poly2(1.914602,-0.004817,-0.000014,T)*Math.sin(M)+ poly1(0.019993,-0.000101,T)*Math.sin(2.0*M) + 0.000289*Math.sin(3.0*M);
  return(e*DTR); }

/**
 * Latitude is fixed at 0; L is mean longitude plus equation of center, not normalized. R follows
 * the ellipse r = a(1 - e^2)/(1 + e*cos v) with v = M + C and a = 1.000001018 AU.
 */
public static final Ecl SunPos(double TD)
{
double T, L, R, ecc,EoC;
T = (TD-J2000)/36525.0;
EoC = EoCSun(T);
L = L0Sun(T) + EoC;
ecc = EccEarth(T);
R = (1.000001018*(1-ecc*ecc))/(1+ecc*Math.cos(MSun(T)+EoC));
return (new Ecl(L,0,R)); }

/**
 * Heliocentric Earth is the negated geocentric Sun vector.
 */
public static final Rect hEarth(double TD)
{ return (SunPos(TD).toRect().Neg()); }

/**
 * Mean longitude minus the right ascension of the true longitude (via Ecl.toEqu), normalized;
 * RTD/360 turns radians into a fraction of a day, so a 1 degree difference gives 1/360 day, 4
 * minutes.
 */
public static final double EoT(double TD)
{
double T, L, L0, EoCorr;
T = (TD-J2000)/36525.0;
L0 = L0Sun(T);
EoCorr=EoCSun(T);
L=L0+EoCorr;
L=Angle.NormRad(L0 - new Ecl(L,0,1).toEqu().L);
return (RTD*L/360); }

/* **************************************************
   Coordinates of the Moon in ecliptical coords.
   *************************************************** */

public static final Ecl MoonPos(double TD)
{
double T,L,Ldot,B,R,A1,A2,A3;
double M,Mdot,D,F,E,E2;

T = (TD-J2000)/36525.0;

// Ldot stays in degrees: it is added inside the DTR(...) sum for L, and sin(DTR*Ldot...) converts
// it where it is an argument.
Ldot = poly4(218.3164477,481267.88123421,-0.0015786,1.855835023689734E-6,-1.5338834862103876E-8,T);

M = DTR*poly3(357.5291092,35999.0502909,-0.0001536,4.083299305839118E-8,T);
Mdot = DTR*poly4(134.9633964,477198.8675055,0.0087414,1.4347408140719379E-5,-6.797172376291463E-8,T);
D = DTR*poly4(297.8501921,445267.1114034,-0.0018819,1.8319447192361523E-6,-8.844469995135542E-9,T);
F = DTR*poly4(93.272095,483202.0175233,-0.0036539,-2.8360748723766307E-7,1.1583324645839848E-9,T);
// E scales terms containing M once and E2 terms containing 2M.
E = poly2(1.0,-0.002516,-0.0000074,T);
E2 = E*E;
A1 = DTR*poly1(119.75,131.849,T);
A2 = DTR*poly1(53.09,479264.29,T);
A3 = DTR*poly1(313.45,481266.484,T);

L = DTR*(6.288774*Math.sin(Mdot) + Ldot + 1.274027*Math.sin(2.0*D-Mdot)
    + 0.658314*Math.sin(2.0*D) + 0.213618*Math.sin(2.0*Mdot) - 0.185116*E*Math.sin(M)
    - 0.114332*Math.sin(2.0*F) + 0.058793*Math.sin(2.0*(D-Mdot))
    + 0.057066*E*Math.sin(2.0*D-M-Mdot) + 0.053322*Math.sin(2.0*D+Mdot)
    + 0.045758*E*Math.sin(2.0*D-M) - 0.040923*E*Math.sin(M-Mdot) - 0.03472*Math.sin(D)
    - 0.030383*E*Math.sin(M+Mdot) + 0.015327*Math.sin(2.0*(D-F))
    - 0.012528*Math.sin(2.0*F+Mdot) + 0.01098*Math.sin(Mdot-2.0*F)
    + 0.010675*Math.sin(4.0*D-Mdot) + 0.010034*Math.sin(3.0*Mdot)
    + 0.008548*Math.sin(4.0*D-2.0*Mdot) - 0.007888*E*Math.sin(2.0*D+M-Mdot)
    - 0.006766*E*Math.sin(2.0*D+M) - 0.005163*Math.sin(D-Mdot) + 0.004987*E*Math.sin(D+M)
    + 0.004036*E*Math.sin(2.0*D-M+Mdot) + 0.003994*Math.sin(2.0*(D+Mdot))
    + 0.003861*Math.sin(4.0*D) + 0.003665*Math.sin(2.0*D-3.0*Mdot)
    - 0.002689*E*Math.sin(M-2.0*Mdot) - 0.002602*Math.sin(2.0*D-Mdot+2.0*F)
    + 0.00239*E*Math.sin(2.0*(D-Mdot)-M) - 0.002348*Math.sin(D+Mdot)
    + 0.002236*E2*Math.sin(2.0*(D-M)) - 0.00212*E*Math.sin(2.0*Mdot+M)
    - 0.002069*E2*Math.sin(2.0*M) + 0.002048*E2*Math.sin(2.0*D-2.0*M-Mdot)
    - 0.001773*Math.sin(2.0*D+Mdot-2.0*F) - 0.001595*Math.sin(2.0*(D+F))
    + 0.001215*E*Math.sin(4.0*D-M-Mdot) - 0.00111*Math.sin(2.0*(Mdot+F))
    - 0.000892*Math.sin(3.0*D-Mdot) - 0.00081*E*Math.sin(2.0*D+M+Mdot)
    + 0.000759*E*Math.sin(4.0*D-M-2.0*Mdot) - 0.000713*E2*Math.sin(2.0*M-Mdot)
    - 0.0007*E2*Math.sin(2.0*(D+M)-Mdot) + 0.000691*E*Math.sin(2.0*(D-Mdot)+M)
    + 0.000596*E*Math.sin(2.0*(D-F)-M) + 0.000549*Math.sin(4.0*D+Mdot)
    + 0.000537*Math.sin(4.0*Mdot) + 0.00052*E*Math.sin(4.0*D-M)
    - 0.000487*Math.sin(D-2.0*Mdot) - 0.000399*E*Math.sin(2.0*(D-F)+M)
    - 0.000381*Math.sin(2.0*(Mdot-F)) + 0.000351*E*Math.sin(D+M+Mdot)
    - 0.00034*Math.sin(3.0*D-2.0*Mdot) + 0.00033*Math.sin(4.0*D-3.0*Mdot)
    + 0.000327*E*Math.sin(2.0*(D+Mdot)-M) - 0.000323*E2*Math.sin(2.0*M+Mdot)
    + 0.000299*E*Math.sin(D+M-Mdot) + 0.000294*Math.sin(2.0*D+3.0*Mdot)
    + 0.003958*Math.sin(A1) + 0.001962*Math.sin(DTR*Ldot-F)
    + 0.000318*Math.sin(A2));

B = DTR*(5.128122*Math.sin(F) + 0.280602*Math.sin(Mdot+F)
    + 0.277693*Math.sin(Mdot-F) + 0.173237*Math.sin(2.0*D-F)
    + 0.055413*Math.sin(2.0*D+F-Mdot) + 0.046271*Math.sin(2.0*D-F-Mdot)
    + 0.032573*Math.sin(2.0*D+F) + 0.017198*Math.sin(2.0*Mdot+F)
    + 0.009266*Math.sin(2.0*D+Mdot-F) + 0.008822*Math.sin(2.0*Mdot-F)
    + 0.008216*E*Math.sin(2.0*D-M-F) + 0.004324*Math.sin(2.0*(D-Mdot)-F)
    + 0.0042*Math.sin(2.0*D+Mdot+F) - 0.003359*E*Math.sin(2.0*D+M-F)
    + 0.002463*E*Math.sin(2.0*D-M-Mdot+F) + 0.002211*E*Math.sin(2.0*D-M+F)
    + 0.002065*E*Math.sin(2.0*D-M-Mdot-F) - 0.00187*E*Math.sin(M-Mdot-F)
    + 0.001828*Math.sin(4.0*D-Mdot-F) - 0.001794*E*Math.sin(M+F)
    - 0.001749*Math.sin(3.0*F) - 0.001565*Math.sin(M-Mdot+F) - 0.001491*Math.sin(D+F)
    - 0.001475*E*Math.sin(M+Mdot+F) - 0.00141*E*Math.sin(M+Mdot-F)
    - 0.001344*E*Math.sin(M-F) - 0.001335*Math.sin(D-F) + 0.001107*Math.sin(3.0*Mdot+F)
    + 0.001021*Math.sin(4.0*D-F) + 0.000833*Math.sin(4.0*D-Mdot+F)
    + 0.000777*Math.sin(Mdot-3.0*F) + 0.000671*Math.sin(4.0*D-2.0*Mdot+F)
    + 0.000607*Math.sin(2.0*D-3.0*F) + 0.000596*Math.sin(2.0*(D+Mdot)-F)
    + 0.000491*E*Math.sin(2.0*D-M+Mdot-F) - 0.000451*Math.sin(2.0*(D-Mdot)+F)
    + 0.000439*Math.sin(3.0*Mdot-F) + 0.000422*Math.sin(2.0*(D+Mdot)+F)
    + 0.000421*Math.sin(2.0*D-3.0*Mdot-F) - 0.000366*E*Math.sin(2.0*D+M-Mdot+F)
    - 0.000351*E*Math.sin(2.0*D+M+F) + 0.000331*Math.sin(4.0*D+F)
    + 0.000315*E*Math.sin(2.0*D-M+Mdot+F) + 0.000302*E2*Math.sin(2.0*(D-M)-F)
    - 0.000283*Math.sin(3.0*F+Mdot) - 0.000229*E*Math.sin(2.0*D+M+Mdot-F)
    + 0.000223*E*Math.sin(D+M-F) + 0.000223*E*Math.sin(D+M+F)
    - 0.00022*E*Math.sin(M-2.0*Mdot-F) - 0.00022*Math.sin(2.0*D+M-Mdot-F)
    - 0.002235*Math.sin(DTR*Ldot) + 0.000382*Math.sin(A3));

// Distance series in km around 385000.56, converted to AU by KMtoAU (the constant alone gives
// about 0.0025736 AU).
R = KMtoAU(385000.56 - 20905.355*Math.cos(Mdot) - 3699.111*Math.cos(2.0*D-Mdot)
    - 2955.968*Math.cos(2.0*D) - 569.925*Math.cos(2.0*Mdot) + 48.888*E*Math.cos(M)
    - 3.149*Math.cos(2.0*F) + 246.158*Math.cos(2.0*(D-Mdot))
    - 152.138*E*Math.cos(2.0*D-M-Mdot) - 170.733*Math.cos(2.0*D+Mdot)
    - 204.586*E*Math.cos(2.0*D-M) - 129.62*E*Math.cos(M-Mdot) + 108.743*Math.cos(D)
    + 104.755*E*Math.cos(M+Mdot) + 10.321*Math.cos(2.0*(D-F))
    + 79.661*Math.cos(Mdot-2.0*F) - 34.782*Math.cos(4.0*D-Mdot) - 23.21*Math.cos(3.0*Mdot)
    - 21.636*Math.cos(4.0*D-2.0*Mdot) + 24.208*E*Math.cos(2.0*D+M-Mdot)
    + 30.824*E*Math.cos(2.0*D+M) - 8.379*Math.cos(D-Mdot) - 16.675*E*Math.cos(D+M)
    - 12.831*E*Math.cos(2.0*D-M+Mdot) - 10.445*Math.cos(2.0*(D+Mdot))
    - 11.65*Math.cos(4.0*D) + 14.403*Math.cos(2.0*D-3.0*Mdot)
    - 7.003*E*Math.cos(M-2.0*Mdot) + 10.056*E*Math.cos(2.0*(D-Mdot)-M)
    + 6.322*Math.cos(D+Mdot) - 9.884*E2*Math.cos(2.0*(D-M))
    + 5.751*E*Math.cos(2.0*Mdot+M) - 4.95*E2*Math.cos(2.0*D-2.0*M-Mdot)
    + 4.13*Math.cos(2.0*D+Mdot-2.0*F) - 3.958*E*Math.cos(4.0*D-M-Mdot)
    + 3.258*Math.cos(3.0*D-Mdot) + 2.616*E*Math.cos(2.0*D+M+Mdot)
    - 1.897*E*Math.cos(4.0*D-M-2.0*Mdot) - 2.117*E2*Math.cos(2.0*M-Mdot)
    + 2.354*E2*Math.cos(2.0*(D+M)-Mdot) - 1.423*Math.cos(4.0*D+Mdot)
    - 1.117*Math.cos(4.0*Mdot) - 1.571*E*Math.cos(4.0*D-M) - 1.739*Math.cos(D-2.0*Mdot)
    - 4.421*Math.cos(2.0*(Mdot-F)) + 1.165*E*Math.cos(2.0*M+Mdot)
    + 8.752*Math.cos(2.0*(D-F)-Mdot));

// Only the longitude is normalized; B and R are returned as summed.
return (new Ecl(Angle.NormRadPos(L),B,R)); }

public static final double[] MoonIllumination(double TD)
{ double T,i,A,M,Mdot,D,e,e2;
  T=(TD-J2000)/36525.0;
  M=DTR*poly1(357.5291092,35999.0502909,T);       // Mean anomaly of Sun
  Mdot=DTR*poly1(134.9633964,477198.8675055,T);   // Mean anomaly of Moon
  D=DTR*poly1(297.8501921,445267.1114034,T);      // Moon's mean elongation
  // A is built in degrees as 180 minus a short sine series, then converted to radians and reduced
  // by D.
  A=180-6.289*Math.sin(Mdot)+2.1*Math.sin(M)-1.274*Math.sin(2*D-Mdot)-0.658*Math.sin(2*D)-0.214*Math.sin(2*Mdot)- // phase angle of moon
    0.11*Math.sin(D);
  A=DTR*A;
  i=Angle.NormRad(A-D);
  e=RTD*i;
  e2=e*e;
  // phase angle, illuminated fraction, magnitude
  return(new double[] { i,0.5*(1+Math.cos(i)),-12.73+0.026*Math.abs(e)+4.0E-9*e2*e2 });
}

/* **************************************************
   Librations of the Moon
   *************************************************** */

public static final double[] LunarLibration(double TD,Observer Observer)
{
double  T,Inclination,Omega,M,Mdot,D1,F,E;
double  W,lopt,bopt,lphy,bphy,A;
double  V,N,lsun,bsun;
double  rho,sigma,tau;
double  sinI,cosI,sinW,cosW,sinB,cosB,sinA,cosA;
Ecl moonpos,sunpos;
Equ moonequ;

// Overwrites the shared state for every caller; nutlo, sineps and coseps used further down come
// from this call.
InitTD(TD,true);      // init GST, Nutation, etc.
Inclination=1.54242*DTR;

sinI=Math.sin(Inclination);
cosI=Math.cos(Inclination);

T = (TD-J2000)/36525.0;

Omega=DTR*poly4(125.0445479,-1934.1362891,0.0020754,2.13930742061565E-6,-5.2634349176272435E-8,T);
M=DTR*poly1(357.5291092,35999.0502909,T);       // Mean anomaly of Sun
Mdot=DTR*poly1(134.9633964,477198.8675055,T);   // Mean anomaly of Moon
D1=DTR*poly1(297.8501921,445267.1114034,T);     // Moon's mean elongation
F=DTR*poly1(93.2720950,483202.0175233,T);       // Distance of Moon from ascending node
E=poly2(1,-0.002516,-0.0000074,T);

moonpos=MoonPos(TD);
moonequ=moonpos.toEqu();
// A null Observer leaves the position geocentric; otherwise it is parallax-corrected in equatorial
// form and converted back to ecliptic.
if (Observer != null) {
  moonequ=moonequ.CorrectedForParallax(Observer);
  moonpos=moonequ.toEcl(); }

// Optical libration: W is the Moon's longitude from Omega, and A the longitude rotated into the
// frame tilted by Inclination.
W=moonpos.L-Omega;
sinW=Math.sin(W);
cosW=Math.cos(W);
sinB=Math.sin(moonpos.B);
cosB=Math.cos(moonpos.B);
A=Math.atan2((sinW*cosB*cosI-sinB*sinI),(cosW*cosB));
sinA=Math.sin(A);
cosA=Math.cos(A);

lopt=Angle.NormRad(A-F);
bopt=-sinW*cosB*sinI - sinB*cosI;

// rho, sigma and tau are degree series turned into radians; they feed the physical librations lphy
// and bphy below and the selenographic Sun.
rho=DTR*(-0.02752*Math.cos(Mdot)-0.02245*Math.sin(F)+0.00684*Math.cos(Mdot-2*F)-0.00293*Math.cos(2.0*F)-0.00085*Math.cos(2.0*(F-D1))
    -0.00054*Math.cos(Mdot-2.0*D1)-0.0002*Math.sin(Mdot+F)-0.0002*Math.cos(2.0*F+Mdot)-0.0002*Math.cos(Mdot-F)+0.00014*Math.cos(2*(F-D1)+Mdot));

sigma=DTR*(-0.02816*Math.sin(Mdot)+0.02244*Math.cos(F)-0.00682*Math.sin(Mdot-2*F)-0.00279*Math.sin(2*F)-0.00083*Math.sin(2*(F-D1))
    +0.00069*Math.sin(Mdot-2.0*D1)+0.0004*Math.cos(Mdot+F)-0.00025*Math.sin(2.0*Mdot)-0.00023*Math.sin(Mdot-2.0*F)+0.0002*Math.cos(Mdot-F)
    +0.00019*Math.sin(Mdot-F)+ 0.00013*Math.sin(2*(F-D1)+Mdot)-0.0001*Math.cos(Mdot-3.0*F));

tau=DTR*(0.0252*E*Math.sin(M)+0.00473*Math.sin(2.0*(Mdot-F))-0.00467*Math.sin(Mdot)+0.00396*Math.sin(DTR*poly1(119.75,131.849,T))
    +0.00276*Math.sin(2*(Mdot-D1))+0.00196*Math.sin(Omega)-0.00183*Math.cos(Mdot-F)+0.00115*Math.sin(Mdot-2.0*D1)
    -0.00096*Math.sin(Mdot-D1)+0.00046*Math.sin(2*(F-D1))-0.00039*Math.sin(Mdot-F)-0.00032*Math.sin(Mdot-M-D1)
    +0.00027*Math.sin(2*Mdot-M-2*D1)+0.00023*Math.sin(DTR*poly1(72.56,20.186,T))-0.00014*Math.sin(2*D1)
    +0.00014*Math.cos(2*(Mdot-F))-0.00012*Math.sin(Mdot-2*F)-0.00012*Math.sin(2.0*Mdot)+0.00011*Math.sin(2*(Mdot-M-D1)));

lphy=-tau+Math.tan(bopt)*(rho*cosA+sigma*sinA);
bphy=sigma*cosA-rho*sinA;

// V, X and Y give N, and with moonequ.L they give the axis position angle pa; nutlo and
// coseps/sineps come from the InitTD call above.
V=nutlo+Omega+sigma/sinI;
double mm=(Inclination+rho);
double X=Math.sin(mm)*Math.sin(V);
double Y=Math.sin(mm)*Math.cos(V)*coseps-Math.cos(mm)*sineps;
N=Math.atan2(X,Y);

// Position angle of the Moon's axis
double pa = Angle.NormRadPos(Math.asin(Math.sqrt(X*X+Y*Y)*Math.cos(moonequ.L-N)/Math.cos(bopt+bphy)));

// Approximate heliocentric position of the Moon
sunpos=SunPos(TD);  // Geocentr.
// DTR*57.296 is close to 1, so the added term is about (Moon R / Sun R)*cos B*sin(Lsun - Lmoon)
// radians beyond the Sun's opposite point.
double lh=sunpos.L+Math.PI+moonpos.R/sunpos.R*DTR*57.296*Math.cos(moonpos.B)*Math.sin(sunpos.L-moonpos.L);
double bh= moonpos.B*moonpos.R/sunpos.R;

W=lh-Omega;
sinW=Math.sin(W);
cosW=Math.cos(W);
sinB=Math.sin(bh);
cosB=Math.cos(bh);
A=Math.atan2((sinW*cosB*cosI-sinB*sinI),(cosW*cosB));
sinA=Math.sin(A);
cosA=Math.cos(A);

// The same rotation as for the Earth, applied to the Moon's heliocentric direction, plus the
// physical corrections, gives the Sun's selenographic longitude and latitude.
lsun=A-F;
bsun=-sinW*cosB*sinI - sinB*cosI;

lsun=lsun-tau+Math.tan(bsun)*(rho*cosA+sigma*sinA);
bsun=bsun+sigma*cosA-rho*sinA;
lsun=Angle.NormRad(lsun);
double pisun=0;
// Maps lsun into a non-negative angle: lsun = 0 gives PI/2, lsun = PI gives 3PI/2, lsun = PI/2
// gives 0.
if (lsun > PIHALF)
   pisun = FIVEPIHALF - lsun;
else
   pisun = PIHALF-lsun;

// Order: optical l, b; physical l, b; total l, b; axis position angle; Sun selenographic
// longitude, latitude; pisun.
return (new double[] { Angle.NormRad(lopt),Angle.NormRad(bopt),Angle.NormRad(lphy),Angle.NormRad(bphy),
  Angle.NormRad(lopt+lphy),Angle.NormRad(bopt+bphy),Angle.NormRadPos(pa),lsun,Angle.NormRad(bsun),pisun }); }

/* **************************************************
   Angular Separation of two Objects on the Sky
   *************************************************** */

public static final double AngularSeparation(double L1,double B1,double L2,double B2)
{ double sm1,sm2;
  // Spherical law of cosines: equal points give acos(1) = 0, and two equator points 90 degrees
  // apart give PI/2.
  sm1=Math.sin(B1)*Math.sin(B2);
  sm2=Math.cos(B1)*Math.cos(B2)*Math.cos(L1-L2);
  return (Math.acos(sm1+sm2)); }

/**
 * Direction of point 1 seen from point 2, from atan2 in (-PI, PI]; equal longitudes with B1 > B2
 * give 0.
 */
public static final double PositionAngle(double L1,double B1,double L2,double B2)
{ double a,L,L0,B,B0,sm1,sm2;
  L=L1;
  B=B1;
  L0=L2;
  B0=B2;
  sm1=L-L0;
  sm2=(Math.cos(B0)*Math.tan(B)-Math.sin(B0)*Math.cos(sm1));
  a=Math.atan2(Math.sin(sm1),sm2);
  return (a); }

public static final double ParallacticAngle(Equ Obj, Observer Obs)
{
// Reads the fields GeoLongitude and GeoLatitude directly and uses the shared gst, so it needs a
// prior Init call; the hour angle matches EquToHor.
double H=(gst-Obs.GeoLongitude-Obj.L);
double sm1,sm2,sm3,sm4;
sm2=Math.sin(H);
sm3=Math.cos(H);
sm1=Math.sin(Obj.B);
sm4=Math.cos(Obj.B);
double pa=Math.atan2(sm2,Math.tan(Obs.GeoLatitude)*
   sm4-sm1*sm3);
return(pa); }

/**
 * r, R and delta are Sun-planet, Sun-Earth and Earth-planet distances from the heliocentric
 * vectors; the law of cosines gives the phase angle i and the illuminated fraction. Magnitude is a
 * per-planet polynomial in i in degrees plus M = 5*log10(r*delta). Returns {i, fraction,
 * magnitude}; IDs with no formula (PLUTO, EARTH, SUN, MOON) get 99.
 */
public static final double[] PlanetIllumination(int Planet,Rect hPlanetPos, Rect hEarthPos, double TD)
{
double r,R,delta,magn,M,pha,cosi_,i;
r=hPlanetPos.Value();
R=hEarthPos.Value();
delta=hPlanetPos.Sub(hEarthPos).Value();
cosi_=(r*r+delta*delta-R*R)/(2.0*r*delta);
i = Math.acos(cosi_);
pha = 0.5*(1.0+cosi_);
M = 5.0*Math.log10(r*delta);
switch (Planet) {
   case MERCURY: magn=poly3(-0.42+M,0.038,-0.000273,0.000002,i*RTD);
        break;
   case VENUS: magn=poly3(-4.40+M,0.0009,0.000239,-0.00000065,i*RTD);
        break;
   case MARS: magn=poly1(-1.52+M,0.016,i*RTD);
        break;
   case JUPITER: magn=poly1(-9.40+M,0.005,i*RTD);
           break;
   case SATURN:
                 { // Saturnicentric latitude of the Earth referred to the ring plane
                   // Ring-plane tilt for the Earth's view: the geocentric Saturn direction comes
                   // from the vector difference, and B is taken as an absolute value.
                   double T=(TD-J2000)/36525.0;
                   double Inclination=DTR*poly2(28.075216,-0.012998,0.000004,T);
                   double Omega=DTR*poly2(169.50847,1.394681,0.000412,T);
                   Ecl pos=new Ecl(hPlanetPos.Sub(hEarthPos));
                   double sinB=Math.sin(Inclination)*Math.cos(pos.B)*Math.sin(pos.L-Omega)
                     -Math.cos(Inclination)*Math.sin(pos.B);
                   double B=Math.abs(Math.asin(sinB));
                   magn=-8.88+M+2.521014298575622*i-2.6*Math.sin(B)+1.25*sinB*sinB; }
           break;
   case URANUS: magn=-7.19+M;
           break;
   case NEPTUNE: magn=-6.87+M;
           break;
   case PLUTO: magn=99;
           break;
   default: magn=99;
           break; }
return(new double[] { i,pha,magn }); }

/**
 * Element layout from the code: [0] mean longitude, [1] semi-major axis, [2] eccentricity, [3]
 * inclination, [4] node longitude, [5] perihelion longitude. M = [0] - [5] feeds EquationOfKepler;
 * the true anomaly uses the half-angle formula, which needs e < 1. omdot is the angle from the
 * node; x, y, z come in the unit of [1] in the node/inclination frame.
 */
public static final Rect PosFromElements(double elements[])
{
double F,G,P,Q,A,B,a,b,x,y,z,r,E,M,nue,omdot,sinOmega,cosOmega,sini,cosi;
sinOmega = Math.sin(elements[4]);
cosOmega = Math.cos(elements[4]);
sini = Math.sin(elements[3]);
cosi = Math.cos(elements[3]);
F=cosOmega;
G=sinOmega;
P=-sinOmega*cosi;
Q=cosOmega*cosi;
A=Math.atan2(F,P);
B=Math.atan2(G,Q);
a=Math.sqrt(F*F+P*P);
b=Math.sqrt(G*G+Q*Q);
M=(elements[0]-elements[5]);
E=EquationOfKepler(M,elements[2]);
nue=2.0*Math.atan(Math.sqrt((1.0+elements[2])/(1.0-elements[2]))*Math.tan(0.5*E));
r=(elements[1]*(1.0-elements[2]*Math.cos(E)));
omdot=elements[5]-elements[4]+nue;
x=r*a*Math.sin(A+omdot);
y=r*b*Math.sin(B+omdot);
z=r*sini*Math.sin(omdot);
return (new Rect(x,y,z)); }

/**
 * Only 0..MOON index the array; other IDs, FIXED included, give "".
 */
public static final String getObjectName(int ID)
{
   if (ID>=0 && ID<=MOON) return (ObjectNames[ID]);
   else return ("");
}

/**
 * Language is matched by two-letter prefix, falling back to ObjectNames; a null Language throws
 * NullPointerException at startsWith.
 */
public static final String getObjectName(int ID, String Language)
{
   if (ID>=0 && ID<=MOON) {
      String object = ObjectNames[ID];
      if (Language.startsWith("en")) object=ObjectNamesEN[ID];
      if (Language.startsWith("de")) object=ObjectNamesDE[ID];
      if (Language.startsWith("it")) object=ObjectNamesIT[ID];
      if (Language.startsWith("fr")) object=ObjectNamesFR[ID];
      if (Language.startsWith("es")) object=ObjectNamesES[ID];
      return (object);
   }
   else return ("");
}

/**
 * Returns {lower, upper} culmination altitudes. Upper is 90 - lat + dec, mirrored past the zenith:
 * lat 50, dec 60 gives 100 then 80 degrees, while lower gives 60 - 90 + 50 = 20. Southern
 * latitudes use the mirrored formulas.
 */
public static final double[] getCulminationAltitude(double DEC,Observer Observer)
{
double auc,alc;  // upper and lower culmination altitudes
if (Observer.getGeoLatitude() >= 0) {
  auc=PIHALF+DEC-Observer.getGeoLatitude();
  if (auc > PIHALF) auc=Math.PI-auc;
  alc=DEC-PIHALF+Observer.getGeoLatitude(); }
else {
  auc=-DEC+PIHALF+Observer.getGeoLatitude();
  if (auc > PIHALF) auc=Math.PI-auc;
  alc=-DEC-PIHALF-Observer.getGeoLatitude(); }
return (new double[] {alc,auc}); }

/**
 * Each constant is divided by the distance in AU; for the Moon, AU*1.0E-3*r turns that distance
 * into km. PLUTO, EARTH and FIXED stay 0.0.
 */
public static final double getObjectApparentDiameter(int ID,double r)
{  // r = distance Observer-Object in AU
    double diameter = 0.0;
    switch (ID) {
       case MERCURY: diameter = 0.11133333333333333/r;
           break;
       case VENUS: diameter = 0.2803333333333333/r;
           break;
       case MARS: diameter = 0.156/r;
           break;
       case JUPITER: diameter = 3.2823333333333333/r;
           break;
       case SATURN: diameter = 2.7776666666666667/r;
           break;
       case URANUS: diameter = 1.1426666666666667/r;
           break;
       case NEPTUNE: diameter = 1.2186666666666668/r;
           break;
       case SUN:
           diameter = 31.987666666666666/r;
           break;
       case MOON:
           diameter = 1.1949113333333334E7/(AU*1.0E-3*r);
           break; }
    return (diameter); }

public static String getDirectionName(double azimuth) {
// If Angle.NormRadPos yields 0..2PI, round(4*az/PI) is 0..8 and idx 0..16, stepping by 2 through
// the Directions slots; az = PI/2 gives idx 4, "W".
int idx = (int)Math.round(4*Angle.NormRadPos(azimuth)/Math.PI)*2;
return (Directions.substring(idx,idx+2).trim()); }

/**
 * Works on |Days| with the sign returned separately; rounded seconds can reach 60 and carry
 * upward. Example 0.99999999 days: H 23, M 59, S rounds to 60, carries to M 60, H 24, ending as 1
 * day 0:0:0.
 */
public static int [] getDHMS(double Days)
{   // sign, days, hours, minutes, seconds
int sign = 1;
long D,H,M,S;
double td;
if (Days < 0) {
   Days = -Days;
   sign = -1; }
D = (long)Days;
td = 24*(Days-D);
H = (long)td;
td = 60*(td-H);
M = (long)td;
td = td-M;
S = Math.round(60*td);
if (S == 60L) {
   S = 0L;
   M=M+1L; }
if (M == 60L) {
   M = 0L;
   H=H+1L; }
if (H == 24L) {
   H = 0L;
   D=D+1L; }
return (new int[] {sign,(int)D,(int)H,(int)M,(int)S}); }

/**
 * The sign is multiplied into the leading printed field, so -0.5 days gives "-12:00:00".
 */
public static String getDHMSStr(double Days)
{  // outputs "xd hh:mm:ss", "hh:mm:ss" or "mm:ss"
int[] dhms = getDHMS(Days);
if (dhms[1] == 0) {
   if (dhms[2]==0) return (String.format(Locale.US,"%02d:%02d",dhms[0]*dhms[3],dhms[4]));
   else return (String.format(Locale.US,"%02d:%02d:%02d",dhms[0]*dhms[2],dhms[3],dhms[4])); }
else return (String.format(Locale.US,"%dd %02d:%02d:%02d",dhms[0]*dhms[1],dhms[2],dhms[3],dhms[4])); }

/**
 * Like getDHMS but rounds to whole minutes, with the same carry chain from minutes to hours to
 * days.
 */
public static int [] getDHM(double Days)
{   // sign, days, hours, minutes
int sign = 1;
long D,H,M;
double td;
if (Days < 0) {
   Days = -Days;
   sign = -1; }
D = (long)Days;
td = 24*(Days-D);
H = (long)td;
td = 60*(td-H);
M = Math.round(td);
if (M == 60L) {
   M = 0L;
   H=H+1; }
if (H == 24L) {
   H = 0L;
   D=D+1; }
return (new int[] {sign,(int)D,(int)H,(int)M}); }

/**
 * 1.5 days gives "1d 12:00"; under one day only hours and minutes are printed.
 */
public static String getDHMStr(double Days)
{  // outputs "hh:mm" or "xd hh:mm"
int[] dhm = getDHM(Days);
if (dhm[1] == 0) {
   return (String.format(Locale.US,"%02d:%02d",dhm[0]*dhm[2],dhm[3])); }
else {
   return (String.format(Locale.US,"%dd %02d:%02d",dhm[0]*dhm[1],dhm[2],dhm[3])); } }

// Some polynomial computations
public static final double poly1(double a0,double a1,double x) { return (a0+a1*x); }
/**
 * Horner form: a0 + x*(a1 + x*(a2 + ...)) equals a0 + a1*x + a2*x^2 + ..., with one multiply per
 * degree.
 */
public static final double poly2(double a0,double a1,double a2,double x) { return (a0+x*(a1+a2*x)); }
public static final double poly3(double a0,double a1,double a2,double a3,double x) { return (a0+x*(a1+x*(a2+a3*x))); }
public static final double poly4(double a0,double a1,double a2,double a3,double a4, double x) { return (a0+x*(a1+x*(a2+x*(a3+a4*x)))); }
public static final double poly5(double a0,double a1,double a2,double a3,double a4,double a5,double x) {
    return (a0+x*(a1+x*(a2+x*(a3+x*(a4+a5*x))))); }
public static final double poly6(double a0,double a1,double a2,double a3,double a4,double a5,double a6, double x) {
    return (a0+x*(a1+x*(a2+x*(a3+x*(a4+x*(a5+a6*x)))))); }
public static final double poly8(double a0,double a1,double a2,double a3,double a4,double a5,double a6,double a7,double a8, double x) {
    return (a0+x*(a1+x*(a2+x*(a3+x*(a4+x*(a5+x*(a6+x*(a7+a8*x)))))))); }

/**
 * Rebuilds the cosine magnitude from the sine and signs it by the quadrant of |arg|, explicitly up
 * to 7PI/2 and through Angle.NormRad beyond; arg = PI, SinArg = 0 gives -1.
 */
public static double getCosFromSin(double arg,double SinArg)
{  // sign of the cosine follows from the quadrant of arg
double absarg=Math.abs(arg);
double CosArg=Math.sqrt(1-SinArg*SinArg); // Quick method for cos from sin
if (absarg <= PIHALF) {
   return (CosArg); }
if (absarg <= THREEPIHALF) {
   CosArg=-CosArg;
   return (CosArg); }
if (absarg <= FIVEPIHALF) {
   return (CosArg); }
if (absarg <= SEVENPIHALF) {
   CosArg=-CosArg;
   return (CosArg); }
if (Math.abs(Angle.NormRad(absarg)) <= PIHALF) {
   return (CosArg); }
else {
   CosArg=-CosArg;
   return (CosArg); } }

static public double[] quad(double y0,double y1,double y2)
{   // Equation of parabola through points (-1,y0),(0,y1),(1,y2)
    // Returns the extremum (xe,ye), the zeros and the number of zeros within -1..1
    double a,b,c,xe,ye,dx,dis;
    double zero1=0;
    double zero2=0;
    long nz=0;
    // Fits y = a*x^2 + b*x + c through the three points; a = 0 (collinear points) makes xe
    // infinite or NaN.
    a=0.5*(y0+y2)-y1;
    b=0.5*(y2-y0);
    c=y1;
    xe=-b/(2.0*a);
    ye=(a*xe+b)*xe+c;
    dis=b*b-4*a*c;
    if (dis >= 0) {
       dx=0.5*Math.sqrt(dis)/Math.abs(a);
       zero1=xe-dx;
       zero2=xe+dx;
       if (Math.abs(zero1) <=1) nz++;
       if (Math.abs(zero2) <=1) nz++;
       // When only zero2 lies in -1..1, it is copied into zero1, so zero1 holds the in-range root.
       // Example y = 1, -1, 1: a = 2, xe = 0, ye = -1, zeros ±0.7071, nz = 2.
       if (zero1 < -1.0) zero1=zero2;
       }
    return (new double[] { xe,ye,zero1,zero2,nz} ); }

}
