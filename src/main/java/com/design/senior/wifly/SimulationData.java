/*
 * Holds a size N together with one array of DoubleComplex values and seven double arrays, each set
 * one at a time after construction. Each setter stores the reference it is given rather than a
 * copy, so later changes to that array show through the matching getter.
 */
package com.design.senior.wifly;

public class SimulationData {
    private DoubleComplex[] mA;
    private double[] x1;
    private double[] x2;
    private double[] x1d1;
    private double[] x2d1;
    private double[] x1d2;
    private double[] x2d2;
    private double[] w;
    private int mN;

    public SimulationData(int N){
        mN = N;
    }

    public int getN(){
        return mN;
    }

    public void setA(DoubleComplex[] a){
        mA = a;
    }

    public void setX1(double[] x){
        x1 = x;
    }

    public void setX2(double[] x){
        x2 = x;
    }

    public void setX1D1(double[] x){
        x1d1 = x;
    }

    public void setX2D1(double[] x){
        x2d1 = x;
    }

    public void setX1D2(double[] x){
        x1d2 = x;
    }

    public void setX2D2(double[] x){
        x2d2 = x;
    }

    public void setW(double[] x){
        w = x;
    }

    /**
     * mA starts null, so this and the two getters below throw NullPointerException until setA has
     * been called. getAReal and getAImag read the element's mReal and mImaginary fields directly.
     */
    public DoubleComplex getA(int index){
        return mA[index];
    }

    public double getAReal(int index){ return mA[index].mReal; }

    public double getAImag(int index){ return mA[index].mImaginary;}

    public double[] getX1(){
        return x1;
    }

    public double[] getX2(){
        return x2;
    }

    public double[] getX1D1(){
        return x1d1;
    }

    public double[] getX2D1(){
        return x2d1;
    }

    public double[] getX1D2(){
        return x1d2;
    }

    public double[] getX2D2(){
        return x2d2;
    }

    public double[] getW(){
        return w;
    }
}
