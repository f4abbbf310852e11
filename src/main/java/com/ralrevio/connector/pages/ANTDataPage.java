/*
 * Wraps one 8-byte ANT data message payload. It reads the page number once through
 * extractPageNumber and classifies it with ANTDataPageType, whose constants each carry a
 * minPage–maxPage span. Instances are compared and hashed only by their payload bytes.
 */
package com.ralrevio.connector.pages;

import android.support.annotation.NonNull;

import com.dsi.ant.message.f;

import java.util.Arrays;

public class ANTDataPage {

	/**
	 * fromPageNumber checks the constants in declaration order, so the first whose span accepts a
	 * number wins.
	 */
	public enum ANTDataPageType {
		DEVICE_TYPE_SPECIFIC(0, 63),
		COMMON(64, 93),
		BROADCAST_FIT(94, 127),
		MANUFACTURER_SPECIFIC(240, 255),
		UNKNOWN(65535, 65535);

		@NonNull
		private static final ANTDataPageType[] VALUES = values();
		
		private final int minPage, maxPage; /*
										 * Minimum/ Maximum Page numbers in
										 * range
										 */
		ANTDataPageType(int minPage, int maxPage) {
			this.minPage = minPage;
			this.maxPage = maxPage;
		}

		/**
		 * 
		 * @param pageNumber
		 * @return True if the specified Page number is in the range defined for
		 *         this Type
		 */
		private boolean inRange(int pageNumber) {
			return f.b(pageNumber, minPage, maxPage);
		}

		/**
		 * Returns UNKNOWN when no constant's inRange accepts the number.
		 */
		@NonNull
		public static ANTDataPageType fromPageNumber(int pageNumber) {

			for (ANTDataPageType type : VALUES) {
				if (type.inRange(pageNumber)) {
					return type;
				}
			}

			return UNKNOWN;
		}

		@NonNull
		public static ANTDataPageType fromPayload(@NonNull byte[] payload) {
			final int pageNumber = extractPageNumber(payload);

			return fromPageNumber(pageNumber);
		}
	}

	@NonNull private final ANTDataPageType type;
	@NonNull private final byte[] data;
	private final int pageNumber; 

	/**
	 * Rejects any payload that is not exactly 8 bytes long. The page number and type are fixed
	 * here and are not recomputed later.
	 */
	public ANTDataPage(@NonNull byte[] data) {
		if (data.length != 8) {
			throw new IllegalArgumentException("Invalid length data message payload");
		}
		
		// The caller's array is kept, not copied. Later writes to it change equals and hashCode
		// but not the stored type or page number.
		this.data = data;
		this.pageNumber = extractPageNumber(this.data);
		this.type = ANTDataPageType.fromPageNumber(pageNumber);
	}
	
	@NonNull
	public ANTDataPageType getType() {
		return type;
	}

	@NonNull
	public byte[] getData() {
		return data;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	/**
	 * Returns the same array as getData.
	 */
	@NonNull
	public byte[] getPayload() {
		return data;
	}

	@Override
	public final boolean equals(Object o) {
		if (this == o) {
			return true;
		} else if (o == null) {
			return false;
		} else if (!(o instanceof ANTDataPage)) {
			return false;
		} else {
			ANTDataPage peer = (ANTDataPage) o;
			final boolean equal = Arrays.equals(this.data, peer.data);

			return equal;
		}
	}

	@Override
	public final int hashCode() {
		return 217 + Arrays.hashCode(this.data);
	}
	
	@Override
	public String toString() {
		return type + " " + f.a(getData());
	}
	
	public static int extractPageNumber(@NonNull byte[] payload) {
		return f.a(payload, 0);
	}
}
