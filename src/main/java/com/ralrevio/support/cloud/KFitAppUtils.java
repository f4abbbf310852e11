/*
 * Declares an empty class with no fields or methods.
 */
package com.ralrevio.support.cloud;

public class KFitAppUtils {}
