/*
 * Implements the developer-field interface with every getter, including both getLongValue
 * overloads, returning null.
 */
package com.ralrevio.crux.fit;

public class CruxFitDeveloperField implements ICruxFitDeveloperField {

	@Override
	public String getName() {
		return null;
	}

	@Override
	public Float getFloatValue() {
		return null;
	}

	@Override
	public Integer getIntegerValue() {
		return null;
	}

	@Override
	public Long getLongValue(int arrayIndex) {
		return null;
	}

	@Override
	public String getStringValue() {
		return null;
	}

	@Override
	public Long getLongValue() {
		return null;
	}
}
