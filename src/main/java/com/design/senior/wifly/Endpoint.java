package com.design.senior.wifly;

/**
 * A corner of the floor plan outline in integer pixel coordinates.
 */
public class Endpoint {

    private int mX;
    private int mY;

    public Endpoint(int x, int y){
        mX = x;
        mY = y;
    }

    public int getX() { return mX; }
    public int getY() { return mY; }

    public void setX(int x){ mX = x; }
    public void setY(int y){ mY = y; }
}
