/*
 * A deep-sky object with two size axes and an integer position angle; DimA is also passed to the
 * parent as its dimension.
 */
package de.zalnenex.livestarchart;

public class OvalObject extends DeepSkyObject {
	public double DimA=0.0, DimB=0.0;
	public int    PA=0;

	public OvalObject(double RA2000, double DEC2000, double Vmag, double Distance, int NGC, int Messier, String Cns, String Name, String OtherNames, double DimA, double DimB, int PA) {
		super(RA2000, DEC2000, Vmag, Distance, NGC, Messier, Cns, Name, OtherNames, DimA);
		this.DimA = DimA;
		this.DimB = DimB;
		this.PA   = PA;
	}

	@Override
	public String getShortInfo() {
		String retval=super.getShortInfo();
		// A DimB of 0.1 or below counts as absent; otherwise "x" and the formatted DimB are
		// appended.
		if (DimB > 0.1) retval+="x"+Formatting.fmtDimension(DimB);
		return retval;
	}

}
