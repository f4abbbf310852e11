package com.ralrevio.common.datatypes;

import com.ralrevio.common.log.LogCounter;

/**
 * Class to represent temperature, supports the conversion of the values between the most popular unit formats.
 */
public class Temperature {

    private static final String TAG = "Temperature";

    private static final LogCounter sAllocCounter = new LogCounter(TAG, 100);
    
    /** Temperature of zero */
    public static final Temperature ZERO = fromDegreesCelsius(0);
    
    /** Internal temperature stored in Degrees Celsius */
    private final double degreesCelsius;
    
    private Temperature(double degreesCelsius) {
    	sAllocCounter.increment();
        this.degreesCelsius = degreesCelsius;
    }

    /**
     * The temperature in Degrees Celsius 
     * @return
     */
    public double asDegreesCelsius() {
        return degreesCelsius;
    }

    /**
     * The temperature in Degrees Fahrenheit
     * @return
     */
    public double asDegreesFahrenheit() {
        return convertDegreesCelsiusToFahrenheit(degreesCelsius);
    }
    
    @Override    
    public String toString() {
        // The cast truncates toward zero, so 21.9 prints "21degC" and -0.5 prints "0degC".
        return (int) degreesCelsius + "degC";
    }
    
    /**
     * Create a Temperature object from the degrees celsius
     * @param degreesCelsius
     * @return
     */
    public static Temperature fromDegreesCelsius(double degreesCelsius) {
        return new Temperature(degreesCelsius);
    }    
    
    /**
     * Create a Temperature object from the degrees fahrenheit
     * @param degreesFahrenheit
     * @return
     */
    public static Temperature fromDegreesFahrenheit(double degreesFahrenheit) {
        return new Temperature(convertDegreesFahrenheitToCelsius(degreesFahrenheit));
    }   
    
    public static double convertDegreesCelsiusToFahrenheit(double degreesCelsius) {
        // For example, 25 °C gives 77 °F, and -40 is the same in both scales.
        return ((degreesCelsius * 9.0) / 5.0) + 32.0;
    }

    public static double convertDegreesFahrenheitToCelsius(double degreesFahrenheit) {
        // For example, 98.6 °F gives 37 °C, and 32 °F gives 0.
        return (degreesFahrenheit - 32.0) * (5.0 / 9.0);
    }
    
}
