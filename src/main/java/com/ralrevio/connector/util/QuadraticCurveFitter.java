package com.ralrevio.connector.util;

/**
 * Fitting of the quadratic a*x^2 + b*x + c. Only the parameters of a fitted curve are held here.
 */
public class QuadraticCurveFitter {

    /**
     * The coefficients of a fitted curve and the error of the fit.
     */
    public static class CurveParams {

        private final double a, b, c, error;

        public CurveParams(double a, double b, double c, double error) {
            this.a = a;
            this.b = b;
            this.c = c;
            this.error = error;
        }

        public double getA() {
            return a;
        }

        public double getB() {
            return b;
        }

        public double getC() {
            return c;
        }
    }
}
