/*
 * Holds one wall segment as integer start and end coordinates plus a WallType. The type is fixed
 * at construction, while either endpoint can be moved through its setters.
 */
package com.design.senior.wifly;

public class Wall {

    private int mStartX;
    private int mStartY;
    private int mEndX;
    private int mEndY;
    private WallType mWallType;

    /**
     * Arguments come in the order start x, start y, end x, end y, then type.
     */
    public Wall(int x0, int y0, int x1, int y1, WallType type){
        mStartX = x0;
        mStartY = y0;
        mEndX = x1;
        mEndY = y1;
        mWallType = type;
    }

    public int getStartX() { return mStartX; }
    public int getStartY() { return mStartY; }

    public int getEndX() { return mEndX; }
    public int getEndY() { return mEndY; }

    public void setEndX(int x){
        mEndX = x;
    }

    public void setEndY(int y){
        mEndY = y;
    }

    public void setStartX(int x){ mStartX = x; }

    public void setStartY(int y){
        mStartY = y;
    }

    public WallType getWallType(){
        return mWallType;
    }


}
