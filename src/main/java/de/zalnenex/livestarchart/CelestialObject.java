/*
 * Base type for a sky object, paired with shared static colours and caption strings. Its accessors
 * return defaults: an empty key and names, null coordinates, magnitude 99.99 and white. Overriding
 * classes can replace them. getShortInfo and getCns are built on getVMag and getGEqu, so they
 * follow any such overrides. The only stored state is an angular or physical size kept in
 * dimension.
 */
package de.zalnenex.livestarchart;

import android.graphics.Color;

import astronomy.Equ;
import astronomy.util;

//****************************************************************************
public class CelestialObject 
{
    /**
     * Public, mutable statics: a change here affects every chart that reads them.
     */
    public static int FixedStarColor = Color.WHITE;
    public static int NebulaColor = Color.rgb(0, 128, 0);
    public static int ClusterColor = Color.YELLOW;
    public static int PlanetaryNebulaColor = Color.rgb(0, 160, 0);
    public static int DarkNebulaColor = Color.rgb(128, 160, 128);
    public static int GalaxyColor = Color.rgb(192, 0, 0);
  public static int PlanetColor = Color.rgb(234, 160, 65);
  public static int SunColor = Color.rgb(255, 255, 128);
  public static int MoonColor = Color.GRAY;
  public static int MeteorShowerColor = Color.rgb(127, 127, 127);
  public static int MilkywayColor = Color.rgb(80, 112, 208);

  /**
   * Entries are looked up by position, so reordering or inserting items shifts any index in use,
   * such as 19 in getShortInfo.
   */
  static public String[] Captions =
  {
    "Fixed star", "Double star", "Multiple star", "Planet",
    "Moon", "Sun",
    "Open cluster", "Open cluster with nebulosity",
    "Globular cluster", "Planetary nebula", "Nebula",
    "Dark nebula", "Galaxy", "Supernova remnant",
    "AU", "ly", "km",
    "Az", "Alt", "Mag", "Size", "Phs", "var", "Meteor shower",
    "Dwarf planet", "Minor planet",
    "Comet",
    "Satellite", "Spacecraft",
    "Double / multiple star", "Variable star",
  };

  //****************************************************************************
  private double dimension;
 
  //****************************************************************************
  public void setDimension(double value)
  {
    // Stored as given, with no range or unit check.
    dimension = value;
  }

  //****************************************************************************
  public double getDimension() { return dimension; }

  //****************************************************************************
  public CelestialObject()
  {
    // A size of 0 means none has been set.
    dimension = 0.0d;
  }

  //****************************************************************************
  public String getKey() { return ""; }

  //****************************************************************************
  public Equ getGEqu() { return null; } // geocentric equatorial coordinates

  //****************************************************************************
  public double getVMag() { return 99.99d; } // Apparent magnitude

  //****************************************************************************
  public String getName() { return ""; }

  //****************************************************************************
  public String getShortName() { return ""; }

  //****************************************************************************
  public String getAltNames() { return ""; }   // Alternative names/designations

  //****************************************************************************
  public String getShortInfo()
  {
    // Captions[19] is "Mag"
    return (String.format("%s: %s", Captions[19], Formatting.fmtMagnitude(getVMag(), 2)));
  }

  //****************************************************************************
  public String getCns() 
  {
    // Also reads util.TD0, the time last prepared through util.InitUT, so the result depends on
    // whichever calculation ran most recently.
    return Constellations.WhatCns(getGEqu(), util.TD0);
  }

  //****************************************************************************
  public String getObjectType() { return ""; }

  //****************************************************************************
  public int getColor() { return Color.WHITE; }
}
