package com.design.senior.wifly;

/**
 * Mutable pair of mReal and mImaginary; the no-argument constructor leaves both at 0.
 */
public class DoubleComplex {
    public double mReal;
    public double mImaginary;

    public DoubleComplex() {
    }

    public DoubleComplex(double real, double imaginary){
        mReal = real;
        mImaginary = imaginary;
    }
}
