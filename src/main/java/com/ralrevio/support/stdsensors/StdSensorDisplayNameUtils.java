/*
 * Builds the name shown for a sensor by walking a fixed order of sources. The order is the stored
 * custom name, then the advertised name if the naming policy allows it, then a front or rear light
 * label taken from the stored location, then the localized product type name. For GoPro sensors a
 * known model type replaces that name, and the umnft flag can append the ANT id. The smaller
 * helpers are public so callers can use a single source alone.
 */
package com.ralrevio.support.stdsensors;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.support.R;
import com.ralrevio.support.database.StdCfgSensor;
import com.ralrevio.support.resources.ProductTypeResources;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class StdSensorDisplayNameUtils {
	
	public static class StdSensorNamingPolicy {
        @Retention(RetentionPolicy.SOURCE)
        @IntDef({
                ALWAYS_PREFER_ADVERTISED,
                NEVER_PREFER_ADVERTISED,
                PREFER_ADVERTISED_IF_GENERIC,
        })
        public @interface StdSensorNamingPolicyEnum {}
        public static final int ALWAYS_PREFER_ADVERTISED         = 0;
	    public static final int NEVER_PREFER_ADVERTISED          = 1;
	    public static final int PREFER_ADVERTISED_IF_GENERIC     = 2;
	}
	
	/**
	 * Custom and advertised names return early, so they are trimmed but never get the ANT id
	 * suffix. For example, a stored " Bike " returns "Bike" even when umnft is true.
	 */
	public static String getDisplayName(@NonNull Context context, @NonNull StdSensor stdSensor, @StdSensorNamingPolicy.StdSensorNamingPolicyEnum int namingPolicy, boolean umnft) {
		int sensorId = stdSensor.getSensorId();
		ProductType productType = stdSensor.getProductType();
		
		String displayName;
		
		// Custom name
		
		displayName = getCustomName(sensorId);
		if (displayName != null) {
			return displayName.trim();
		}

		// Advertised name
		
		boolean checkAdvertised;
		// An unknown policy value behaves like NEVER_PREFER_ADVERTISED.
		switch (namingPolicy) {
		case StdSensorNamingPolicy.ALWAYS_PREFER_ADVERTISED:
			checkAdvertised = true;
			break;
		case StdSensorNamingPolicy.PREFER_ADVERTISED_IF_GENERIC:
			// Here the advertised name is used only when the product type reports itself as
			// generic.
			checkAdvertised = productType.isGeneric();
			break;
		case StdSensorNamingPolicy.NEVER_PREFER_ADVERTISED:
			checkAdvertised = false;
			break;
		default:
			checkAdvertised = false;
			break;
		}
		
		if (checkAdvertised) {
			displayName = getAdvertisedName(stdSensor); 
			if (displayName != null) {
				return displayName.trim();
			}
		}
		
		// Any location other than 4 or 12, such as the unset 255, leaves displayName null, so the
		// product type name is used instead.
		if (productType.isBikeLight()) {
			// Bike Light name, location 4 = front, 12 = rear
			int location = StdCfgSensor.getLocation(null, sensorId);
			switch (location) {
			case 4:
				displayName = context.getString(R.string.product_type_front_light);
				break;
			case 12:
				displayName = context.getString(R.string.product_type_rear_light);
				break;
			default:
				break;
			}
		}
		
		// Product Type Name
		
		if (displayName == null) {
			// Bike light labels skip this step, so they are not trimmed here.
			displayName = getProductTypeName(context, productType).trim();
		}
		
		// GoPro + Name
		
		if (productType == ProductType.GOPRO) {
		    // Only model types 55, 57, 58 and 62 have their own names; any other value keeps the
		    // name chosen above.
		    int modelType = StdCfgSensor.getGoproModelType(null, sensorId);
		    
		    switch (modelType) {
		    case 55:
		        displayName = context.getString(R.string.product_type_gopro_hero9);
		        break;
            case 57:
                displayName = context.getString(R.string.product_type_gopro_hero10);
                break;
		    case 58:
		        displayName = context.getString(R.string.product_type_gopro_hero11);
		        break;
            case 62:
                displayName = context.getString(R.string.product_type_gopro_hero12);
                break;
		    default:
		        break;
		    }
		}
		
		if (umnft) {
			// Unit Model NetworkType + antId
			
			int antId = stdSensor.getAntId();
			// Only non-negative ids are added, after a single space, for example "<product name>
			// 12345".
			if (antId >= 0) {
			    displayName += " " + antId;
			}
		}
		
		return displayName;
	}
	
	/**
	 * @return the passed context's locales version of a productType name, e.g. Heart Rate -> Cardiaque for french
	 */
	public static String getProductTypeName(@NonNull Context context, @NonNull ProductType productType) {
		return ProductTypeResources.getName(context, productType);
	}
	
	/**
	 * @return the advertised name
	 */
	public static String getAdvertisedName(@NonNull StdSensor stdSensor) {
		String displayName = null;
		// The sensor must have preferred connection params, because the result is dereferenced
		// without a check.
		ConnectionParams cp = stdSensor.getPreferredConnectionParams();
		// Only BTLE and TNP params supply a name. Other network types, and a null or empty name,
		// give null.
		switch (cp.getNetworkType()) {
		case BTLE: // BTLE advertised
		case TNP: // TNP same as BTLE
			displayName = cp.getName();
			if (!TextUtils.isEmpty(displayName)) {
				return displayName;
			}
			break;
		default:
			break;
		}
		return null;
	}

	/**
	 * @return the custom name or null
	 */
	public static String getCustomName(int sensorId) {
		String cfgCustomName = StdCfgSensor.getDisplayName(null, sensorId);
		// An empty stored name is treated as no custom name.
		if (!TextUtils.isEmpty(cfgCustomName)) {
			return cfgCustomName;
		}	
		
		return null;
	}
	
	/**
	 * @return the sensor's custom name or the localized product type name
	 */
	public static String getCustomOrProductTypeName(@NonNull Context context, int sensorId, @NonNull ProductType productType) {
		// Uses the first and last sources of getDisplayName, with no policy, light location, GoPro
		// model or ANT id step in between.
		String customName = getCustomName(sensorId);
		
		if (customName != null) {
			return customName.trim();
		}
		
		return getProductTypeName(context, productType).trim();
	}
}
