package com.design.senior.wifly;

/**
 * Mutable pair of mReal and mComplex; the no-argument constructor leaves both at 0.
 */
public class DoubleComplex {
    public double mReal;
    public double mComplex;

    public DoubleComplex() {
    }

    public DoubleComplex(double real, double complex){
        mReal = real;
        mComplex = complex;
    }
}
