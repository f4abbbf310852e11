/*
 * A deprecated capability for total hemoglobin concentration. Listeners receive Data samples and
 * getHemoglobinConcentrationData returns one on demand.
 */
package com.ralrevio.connector.capabilities;

@Deprecated
public interface HemoglobinConcentration extends Capability {
	
	public interface Listener {
		
		public void onHemoglobinConcentrationData(Data data);
	}

	
	public void addListener(Listener listener);
	
	public void removeListener(Listener listener);
	
	
	public Data getHemoglobinConcentrationData();
	
	
	public interface Data extends Capability.Data {
		
		@Deprecated
		public double getTotalHemoglobinConcentration();
	}

}
