/*
 * Describes one value history to keep: a CruxDefn paired with a sample interval in seconds.
 * Equality and hash cover both fields, so instances can serve as map keys, and toJson writes both
 * fields.
 */
package com.ralrevio.support.stdworkout;

import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.crux.track.CruxDefn;

import java.io.IOException;

public class StdValueHistoryDefn implements JsonWriter.IJsonWriter {
	
	private final CruxDefn defn;
	
	final int sampleTimeSec;
	
	public StdValueHistoryDefn(CruxDefn defn, int sampleTimeSec) {
		this.defn = defn;
		this.sampleTimeSec = sampleTimeSec;
	}

	/**
	 * Two definitions match only when both the CruxDefn and the sample interval match, so the same
	 * CruxDefn sampled every 5 s and every 10 s are separate keys.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		
		if (o == null)
			return false;
		
		if (getClass() != o.getClass())
			return false;
		
		StdValueHistoryDefn other = (StdValueHistoryDefn) o;
		
		if (!this.defn.equals(other.defn))
			return false;
		
		if (this.sampleTimeSec != other.sampleTimeSec)
			return false;
		
		return true;
	}

	public CruxDefn getDefn() {
		return defn;
	}

	@Override
	public void toJson(JsonWriter writer, boolean metadata) throws IOException {
		writer.put("defn", defn, metadata);
		writer.put("sampleTimeSec", sampleTimeSec);
	}

	/**
	 * Combines the same two fields that equals compares, so equal definitions always hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + defn.hashCode();
		result = prime * result + sampleTimeSec;
		return result;
	}

	@Override
	public String toString() {
		return "StdValueHistoryDefn [defn=" + defn + ", sampleTimeSec=" + sampleTimeSec + "]";
	}

}
