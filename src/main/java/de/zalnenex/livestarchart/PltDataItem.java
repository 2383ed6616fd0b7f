/*
 * Holds one quantity value and its display text for one body, with getID combining body × 1000
 * plus quantity.
 */
package de.zalnenex.livestarchart;

public class PltDataItem {
	int quantity = PltData.QTYNONE;
	int planet = -1;
	double value = 0.0;
	String asString = "";

	public PltDataItem (int Q,int P,double V,String s) {
		quantity = Q;
	    planet = P;
	    value = V;
	    asString = s;
	}
	
	public int getID() {
		return (planet * 1000 + quantity);
	}
}
