/*
 * Holds one event as a type constant, an id and two time values, TDI and TDE, set once in the
 * constructor and only read through getters.
 */
package de.zalnenex.livestarchart;

public class SatelliteEvent {
	// static
	final public static int SATELLITEEVENT_NONE = -1;
	final public static int SATELLITEEVENT_TRANSIT = 0;
	final public static int SATELLITEEVENT_OCCULTATION = 1;
	final public static int SATELLITEEVENT_SHADOWTRANSIT = 2;
	final public static int SATELLITEEVENT_ECLIPSE = 3;
	
	private int type = SATELLITEEVENT_NONE;
	private int id = 0;
	private double TDI = 0;
	private double TDE = 0;
	
	public SatelliteEvent(int type, int id, double TDI, double TDE) {
		super();
		this.type = type;
		this.id = id;
		this.TDI = TDI;
		this.TDE = TDE;
	}

	public int getType() {
		return type;
	}

	public int getId() {
		return id;
	}

	public double getTDI() {
		return TDI;
	}
	
	public double getTDE() {
		return TDE;
	}	
	
}
