package com.design.senior.wifly;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The user draws a closed floor plan from horizontal and vertical walls. Once the plan is closed,
 * the view shows the Visualizer solution and the router on top of the walls.
 */
public class FloorPlanView extends View {
    //Wall Data
    private int mFingerLocationX;
    private int mFingerLocationY;
    private float mPixelsToMetersConversion;
    private Visualizer mVisualizer;
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private Paint mWallPaint;
    private int mWallSize;
    private int mWallLengthInPixels;
    private int mTouchDownX;
    private int mTouchDownY;
    /**
     * Meters covered by the full view height; onSizeChanged divides this by the pixel height to
     * get the scale.
     */
    private float mFloorPlanHeightInMeters = 2;
    /**
     * Pixel distance used in three ways: to lock a direction, to detect a corner, and to snap to
     * the first point.
     */
    private int mWallFromDistanceTolerance = 50;
    private WallType mCurrentWallType = WallType.None;
    private boolean mIsIntersectingWall = false;
    private boolean mIsClosedGeometry = false;
    private boolean mIsSimulation = false;
    private boolean mIsConstructing = false;
    private boolean mIsDebugFloorPlan = false;
    private int mRouterX;
    private int mRouterY;

    // Wall and Endpoint List
    private List<Wall> mWallList = new ArrayList<>();
    private List<Endpoint> mEndpoints = new ArrayList<>();

    public FloorPlanView(Context context, Paint paint, InputStream ips) {
        super(context);
        setBackgroundColor(Color.BLUE);
        setWallPaint(paint);
        mVisualizer = new Visualizer(ips);
    }

    public boolean isClosed(){return mIsClosedGeometry;}

    /**
     * Called when the size of this view changes. Recreates the backing bitmap
     * and recomputes the pixel to meter conversion from the new height.
     *
     * @param width New width.
     * @param height New height.
     * @param oldWidth Old width.
     * @param oldHeight Old height.
     */
    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight){
        // Recycling frees the old pixels before the bitmap is replaced. Walls drawn into the old
        // bitmap are lost from it, although mWallList still holds them.
        if (mBitmap != null) {
            mBitmap.recycle();
        }
        mCanvas = new Canvas();
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mCanvas.setBitmap(mBitmap);
        // Example: a height of 1000 px gives 2 / 1000 = 0.002 m per pixel. Every meter value in
        // this view depends on this, so it stays 0 until the first layout.
        mPixelsToMetersConversion = mFloorPlanHeightInMeters/height;
    }

    /**
     * This holds the begin point
     * @param x -
     * @param y -
     */
    protected void setTouchDownPoints(int x, int y){
        mTouchDownX = x;
        mTouchDownY = y;

        // add the point to the End Point List
        mEndpoints.add(new Endpoint(x, y));
    }

    /**
     * This holds the finger location.
     * @param x - x location
     * @param y- y location
     */
    protected void setFingerLocation(int x, int y){
        mFingerLocationX = x;
        mFingerLocationY = y;
    }

    /**
     * This sets the wall paint. It also changes the wall size to match paint width.
     * @param paint - the wall border paint.
     */
    protected void setWallPaint(Paint paint){
        mWallPaint = paint;
        // The stroke width is truncated to int; drawLine extends each wall by half of it.
        mWallSize = (int) paint.getStrokeWidth();
    }

    /**
     * This returns true if geometry is invalid and false otherwise.
     * @return true if walls intersect or the geometry is not closed, false otherwise.
     */
    protected boolean isInvalidGeometry(){
        return mIsIntersectingWall || !mIsClosedGeometry;
    }

    /**
     * This returns the message shown above the view.
     * @return A message containing the length of the current wall.
     */
    protected String createLengthMessage(){
        // Example: 500 px * 0.002 = 1.0, shown as "Length = 1.0m". String.format uses the default
        // locale's decimal separator.
        float wallLength = mWallLengthInPixels * mPixelsToMetersConversion;
        return "Length = " + String.format("%.01f", wallLength) + "m";
    }

    public void switchToSimulationMode(){
        // Has no effect until the outline is closed. The next onDraw draws the walls once and then
        // enters simulation.
        if(mIsClosedGeometry) {
            setBackgroundColor(Color.BLACK);
            mIsConstructing = true;
        }
    }

    public boolean isSimulation(){
        return mIsSimulation;
    }

    /**
     * Points are reversed when isClockwise is true, so the output always has the same winding. A
     * closed outline repeats its first point at the end.
     */
    public double[] getXEndPointsInMeters() {
        int arraySize = mEndpoints.size();
        double[] xPoints = new double[arraySize];
        if(isClockwise()){
            // reverse the order of the points
            for(int i = 0; i < arraySize; i++){
                xPoints[arraySize - 1 - i] = mEndpoints.get(i).getX() * mPixelsToMetersConversion;
            }
        } else {
            for(int i = 0; i < arraySize; i++){
                xPoints[i] = mEndpoints.get(i).getX() * mPixelsToMetersConversion;
            }
        }
        return xPoints;
    }

    /**
     * Uses the same ordering rule as the X points so that the indices pair up.
     */
    public double[] getYEndPointsInMeters(){
        int arraySize = mEndpoints.size();
        double[] yPoints = new double[arraySize];
        if(isClockwise()){
            // reverse the order of the points
            for(int i = 0; i < arraySize; i++){
                yPoints[arraySize - 1 - i] = mEndpoints.get(i).getY() * mPixelsToMetersConversion;
            }
        } else {
            for(int i = 0; i < arraySize; i++){
                yPoints[i] = mEndpoints.get(i).getY() * mPixelsToMetersConversion;
            }
        }

        return yPoints;
    }

    /**
     * @return true if the geometry is clockwise and false if counter-clockwise
     */
    private boolean isClockwise() {
        // Sums (x2 - x1) * (y2 + y1) over the walls; a positive sum means clockwise with y
        // pointing up. Screen y grows downward, so on screen the turn looks reversed. Example:
        // (0,0)->(0,1)->(1,1)->(1,0)->(0,0) sums 0 + 2 + 0 + 0 = 2. With no walls the sum is 0,
        // which counts as not clockwise.
        double sum = 0;
        for(Wall w : mWallList){
            sum += (w.getEndX() - w.getStartX()) * (w.getEndY() + w.getStartY());
        }
        return sum > 0.0;
    }

    public double[] getTargetXPoints(){
        return mVisualizer.getTargetXPoints(mPixelsToMetersConversion);
    }

    public double[] getTargetYPoints(){
        return mVisualizer.getTargetYPoints(mPixelsToMetersConversion);
    }

    public void createTargetPoints(){
        mVisualizer.createInteriorPoints(mEndpoints, mWallList, mWallSize);
    }

    public double getRouterDimensionInMeters(int pixelDimension){
        return pixelDimension * mPixelsToMetersConversion;
    }

    public void setSolution(double[] H){
        mVisualizer.setSolution(H);
    }

    public void setRouterLocation(int routerX, int routerY){
        mRouterX = routerX;
        mRouterY = routerY;
    }

    /**
     * This method is used for debugging tests only.
     * @param type - type of geometry to be used for the wall. Types offered are U, Uc
     */
    public void setCustomWalls(String type){
        // Sizes are given in meters and converted with mPixelsToMetersConversion, so call this
        // only after onSizeChanged has run. Example: at 0.002 m/px, 1 m is 500 px. An unknown type
        // string leaves the walls unchanged.
        switch(type){
            case("U"):
                mEndpoints.clear();
                mWallList.clear();

                Endpoint endpoint1 = new Endpoint(0, 0);
                mEndpoints.add(endpoint1);
                Endpoint endpoint2 = new Endpoint(0, (int)(1.0f / mPixelsToMetersConversion));
                mEndpoints.add(endpoint2);
                mWallList.add(new Wall(endpoint1.getX(), endpoint1.getY(), endpoint2.getX(), endpoint2.getY(), WallType.Vertical));

                Endpoint endpoint3 = new Endpoint((int)(1.0f / mPixelsToMetersConversion), (int)(1.0f / mPixelsToMetersConversion));
                mEndpoints.add(endpoint3);
                mWallList.add(new Wall(endpoint2.getX(), endpoint2.getY(), endpoint3.getX(), endpoint3.getY(), WallType.Horizontal));

                Endpoint endpoint4 = new Endpoint((int)(1.0f / mPixelsToMetersConversion), (int)(0.75f / mPixelsToMetersConversion));
                mEndpoints.add(endpoint4);
                mWallList.add(new Wall(endpoint3.getX(), endpoint3.getY(), endpoint4.getX(), endpoint4.getY(), WallType.Vertical));

                Endpoint endpoint5 = new Endpoint((int)(0.5f / mPixelsToMetersConversion), (int)(0.75f / mPixelsToMetersConversion));
                mEndpoints.add(endpoint5);
                mWallList.add(new Wall(endpoint4.getX(), endpoint4.getY(), endpoint5.getX(), endpoint5.getY(), WallType.Horizontal));

                Endpoint endpoint6 = new Endpoint((int)(0.5f / mPixelsToMetersConversion), (int)(0.25f / mPixelsToMetersConversion));
                mEndpoints.add(endpoint6);
                mWallList.add(new Wall(endpoint5.getX(), endpoint5.getY(), endpoint6.getX(), endpoint6.getY(), WallType.Vertical));

                Endpoint endpoint7 = new Endpoint((int)(1.0f / mPixelsToMetersConversion), (int)(0.25f / mPixelsToMetersConversion));
                mEndpoints.add(endpoint7);
                mWallList.add(new Wall(endpoint6.getX(), endpoint6.getY(), endpoint7.getX(), endpoint7.getY(), WallType.Horizontal));

                Endpoint endpoint8 = new Endpoint((int)(1.0f / mPixelsToMetersConversion), 0);
                mEndpoints.add(endpoint8);
                mWallList.add(new Wall(endpoint7.getX(), endpoint7.getY(), endpoint8.getX(), endpoint8.getY(), WallType.Vertical));

                Endpoint endpoint9 = new Endpoint(0, 0);
                mEndpoints.add(endpoint9);
                mWallList.add(new Wall(endpoint8.getX(), endpoint8.getY(), endpoint1.getX(), endpoint1.getY(), WallType.Horizontal));

                // Marks the shape closed directly; no intersection check runs and
                // mIsIntersectingWall keeps its previous value.
                mIsClosedGeometry = true;
                break;
            case ("Uc"):
                mEndpoints.clear();
                mWallList.clear();

                Endpoint endpoint1c = new Endpoint(0, 0);
                mEndpoints.add(endpoint1c);
                Endpoint endpoint2c = new Endpoint((int)(1.0f / mPixelsToMetersConversion), 0);
                mEndpoints.add(endpoint2c);
                mWallList.add(new Wall(endpoint1c.getX(), endpoint1c.getY(), endpoint2c.getX(), endpoint2c.getY(), WallType.Horizontal));

                Endpoint endpoint3c = new Endpoint((int)(1.0f / mPixelsToMetersConversion), (int)(0.25f / mPixelsToMetersConversion));
                mEndpoints.add(endpoint3c);
                mWallList.add(new Wall(endpoint2c.getX(), endpoint2c.getY(), endpoint3c.getX(), endpoint3c.getY(), WallType.Vertical));

                Endpoint endpoint4c = new Endpoint((int)(0.5f / mPixelsToMetersConversion), (int)(0.25f / mPixelsToMetersConversion));
                mEndpoints.add(endpoint4c);
                mWallList.add(new Wall(endpoint3c.getX(), endpoint3c.getY(), endpoint4c.getX(), endpoint4c.getY(), WallType.Horizontal));

                Endpoint endpoint5c = new Endpoint((int)(0.5f / mPixelsToMetersConversion), (int)(0.75f / mPixelsToMetersConversion));
                mEndpoints.add(endpoint5c);
                mWallList.add(new Wall(endpoint4c.getX(), endpoint4c.getY(), endpoint5c.getX(), endpoint5c.getY(), WallType.Vertical));

                Endpoint endpoint6c = new Endpoint((int)(1.0f / mPixelsToMetersConversion), (int)(0.75f / mPixelsToMetersConversion));
                mEndpoints.add(endpoint6c);
                mWallList.add(new Wall(endpoint5c.getX(), endpoint5c.getY(), endpoint6c.getX(), endpoint6c.getY(), WallType.Horizontal));

                Endpoint endpoint7c = new Endpoint((int)(1.0f / mPixelsToMetersConversion), (int)(1.0f / mPixelsToMetersConversion));
                mEndpoints.add(endpoint7c);
                mWallList.add(new Wall(endpoint6c.getX(), endpoint6c.getY(), endpoint7c.getX(), endpoint7c.getY(), WallType.Vertical));

                Endpoint endpoint8c = new Endpoint(0, (int)(1.0f / mPixelsToMetersConversion));
                mEndpoints.add(endpoint8c);
                mWallList.add(new Wall(endpoint7c.getX(), endpoint7c.getY(), endpoint8c.getX(), endpoint8c.getY(), WallType.Horizontal));

                Endpoint endpoint9c = new Endpoint(0, 0);
                mEndpoints.add(endpoint9c);
                mWallList.add(new Wall(endpoint8c.getX(), endpoint8c.getY(), endpoint1c.getX(), endpoint1c.getY(), WallType.Vertical));

                mIsClosedGeometry = true;
                break;
        }
    }

    public boolean isDebugSimulation(){
        return mIsDebugFloorPlan;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Note that mBitmap is a member field that is initialized
        // in onSizeChanged
        if(!mIsClosedGeometry) {
            // mBitmap holds the committed walls that addWall drew into mCanvas. The wall being
            // dragged is drawn live on top of it each frame. This needs onSizeChanged to have
            // created mBitmap.
            canvas.drawBitmap(mBitmap, new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight()),
                    new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight()), null);
            calculateWall(canvas);
        } else if(mIsConstructing){
            System.gc();
            drawAllWalls(canvas);
            // One transitional frame that shows only the walls; later frames also draw the
            // solution and the router.
            mIsSimulation = true;
            mIsConstructing = false;
        } else {
            if(mIsSimulation){
                mVisualizer.drawSolution(canvas);
                drawAllWalls(canvas);
                // Place Router
                Bitmap bp = BitmapFactory.decodeResource(getResources(), R.drawable.routerss);
                int y_size = bp.getHeight()/2;
                int x_size = bp.getWidth()/2;
                Rect routerRect = new Rect(mRouterX - x_size, mRouterY - y_size, mRouterX + x_size, mRouterY + y_size);
                canvas.drawBitmap(bp, null, routerRect, null);
            } else {
                drawAllWalls(canvas);
            }
        }
    }

    /**
     * This method processes the wall and only allows full vertical or horizontal walls.
     * It will also call the methods to add the wall and draw canvas for displaying the wall.
     * The first if statement allows us to set the current wall type to either vertical or horizontal.
     * @param canvas - The canvas that will be drawn on.
     */
    private void calculateWall(Canvas canvas){
        // get diff of finger position to first wall position
        int xDx = Math.abs(mFingerLocationX - mTouchDownX);
        int yDy = Math.abs(mFingerLocationY - mTouchDownY);
        WallType type = WallType.None;
        // Before a direction is locked, it locks to the dominant axis once that axis passes the
        // tolerance; until then nothing is drawn. After locking, moving more than the tolerance
        // across the locked axis requests a corner.
        switch(mCurrentWallType){
            case None:
                if (yDy > mWallFromDistanceTolerance && yDy > xDx){
                    mCurrentWallType = WallType.Vertical;
                } else if (xDx > mWallFromDistanceTolerance && xDx > yDy){
                    mCurrentWallType = WallType.Horizontal;
                } else {
                    return;
                }
                break;
            case Horizontal:
                if (yDy > mWallFromDistanceTolerance) type = WallType.Vertical;
                break;
            case Vertical:
                if (xDx > mWallFromDistanceTolerance) type = WallType.Horizontal;
                break;
        }
        // Snaps the finger onto the locked axis so the wall is exactly straight. Example: start
        // (100,100) and finger (400,130) with a horizontal lock give an end of (400,100) and a
        // length of 300.
        switch(mCurrentWallType) {
            case Horizontal:
                mFingerLocationY = mTouchDownY;
                mWallLengthInPixels = xDx;
                break;
            case Vertical:
                mFingerLocationX = mTouchDownX;
                mWallLengthInPixels = yDy;
                break;
        }

        // If we're close to the beginning point, close the geometry
        int size = mWallList.size();
        // Closing is tried only after three walls, and only when the finger is within the
        // tolerance of the first point on both axes.
        if(size > 2){
            Endpoint e = mEndpoints.get(0);
            int firstPoint_X = e.getX();
            int firstPoint_Y = e.getY();
            if(Math.abs(mFingerLocationX - firstPoint_X) < mWallFromDistanceTolerance &&
                    Math.abs(mFingerLocationY - firstPoint_Y) < mWallFromDistanceTolerance){
                Wall wall = mWallList.get(size-1);
                // Moves the previous wall's end and the current start onto the first point's row
                // or column, so the closing wall meets the first point exactly.
                switch(mCurrentWallType) {
                    case Horizontal:
                        mEndpoints.get(mEndpoints.size()-1).setY(firstPoint_Y);
                        mTouchDownY = firstPoint_Y;
                        mFingerLocationX = firstPoint_X;
                        mFingerLocationY = firstPoint_Y;
                        wall.setEndY(firstPoint_Y);
                        break;
                    case Vertical:
                        mEndpoints.get(mEndpoints.size()-1).setX(firstPoint_X);
                        mTouchDownX = firstPoint_X;
                        mFingerLocationX = firstPoint_X;
                        mFingerLocationY = firstPoint_Y;
                        wall.setEndX(firstPoint_X);
                        break;
                }
                addWall(mCanvas, mTouchDownX, mTouchDownY, mFingerLocationX, mFingerLocationY, mCurrentWallType);
                mIsClosedGeometry = true;
                // Repeats the first point, so a closed outline has one more endpoint than it has
                // walls.
                mEndpoints.add(new Endpoint(firstPoint_X, firstPoint_Y));
            }
        }

        drawLine(canvas, mTouchDownX, mTouchDownY, mFingerLocationX, mFingerLocationY, mWallPaint);
        // At a corner, the current wall is committed up to the corner, the corner becomes the new
        // start, and the direction switches. Example: vertical from (100,100) with the finger at
        // (160,400) commits (100,100)-(100,400) and starts a horizontal wall at (100,400).
        if(type != mCurrentWallType && type != WallType.None){
            switch(type) {
                case Horizontal:
                    addWall(mCanvas, mTouchDownX, mTouchDownY, mTouchDownX, mFingerLocationY, mCurrentWallType);
                    setTouchDownPoints(mTouchDownX, mFingerLocationY);
                    break;
                case Vertical:
                    addWall(mCanvas, mTouchDownX, mTouchDownY, mFingerLocationX, mTouchDownY, mCurrentWallType);
                    setTouchDownPoints(mFingerLocationX, mTouchDownY);
                    break;
            }
            mCurrentWallType = type;
        }
    }

    /**
     * This adds the wall to the bitmap and draws the completed wall.
     * It also saves the wall to a list of completed walls.
     * @param canvas - The canvas that will be drawn on.
     * @param touchDownX - The start X location.
     * @param touchDownY - The start Y location.
     * @param fingerLocationX - The end X location.
     * @param fingerLocationY - The end Y location.
     * @param wallType - The type of the wall.
     */
    private void addWall(Canvas canvas, int touchDownX, int touchDownY, int fingerLocationX, int fingerLocationY, WallType wallType){
        // Drawn into the backing bitmap so the wall persists across frames. The check runs before
        // the add, so a wall is never tested against itself.
        drawLine(canvas, touchDownX, touchDownY, fingerLocationX, fingerLocationY, mWallPaint);
        Wall w = new Wall(touchDownX, touchDownY, fingerLocationX, fingerLocationY, wallType);
        if(!mIsIntersectingWall){
            // Once set, the flag stays set; nothing in this class clears it.
            mIsIntersectingWall = doesWallIntersectAnother(w);
        }
        mWallList.add(w);

    }

    /**
     * This checks to see if any walls intersect. If intersect is true, then the geometry
     * is marked invalid.
     * The outer if statement checks to see which type of wall is being checked, then
     * a checked is done for all other walls of the opposite type. For instance if the new
     * wall is horizontal, it checks to see if any vertical walls intersect.
     * @param wall - new wall to be added to the building.
     * @return return true if the new wall intersects with another wall. Otherwise return false.
     */
    private boolean doesWallIntersectAnother(Wall wall) {
        // Comparisons are strict, so walls that only touch at an end or share a corner do not
        // count. Example: horizontal y=100 from x=0 to 300 and vertical x=150 from y=50 to 200
        // intersect, while a vertical wall at x=300 starting at y=100 does not.
        for(Wall w : mWallList){
            // since parallel, they can't intersect
            if(wall.getWallType() == w.getWallType()){
                continue;
            }
            switch (wall.getWallType()){
                case Horizontal: {
                    int wall_y = wall.getStartY();
                    int w_x = w.getStartX();
                    if ( (
                            (w.getStartY() < wall_y && w.getEndY() > wall_y) ||
                            (w.getEndY() < wall_y && w.getStartY() > wall_y)
                         ) &&
                            (
                            (wall.getStartX() < w_x && wall.getEndX() > w_x) ||
                            (wall.getEndX() < w_x && wall.getStartX() > w_x)
                         )
                    ) {
                        return true;
                    }
                    break;
                }
                case Vertical: {
                    int wall_x = wall.getStartX();
                    int w_y = w.getStartY();
                    if ( (
                            (w.getStartX() < wall_x && w.getEndX() > wall_x) ||
                            (w.getEndX() < wall_x && w.getStartX() > wall_x)
                         ) &&
                            (
                            (wall.getStartY() < w_y && wall.getEndY() > w_y) ||
                            (wall.getEndY() < w_y && wall.getStartY() > w_y)
                         )
                    ) {
                        return true;
                    }
                    break;
                }
            }
        }
        return false;
    }

    /**
     * This method draws all walls that are saved into the list of completed walls.
     * @param canvas - The canvas that will be drawn on.
     */
    private void drawAllWalls(Canvas canvas){
        for(Wall w : mWallList){
            drawLine(canvas, w.getStartX(), w.getStartY(), w.getEndX(), w.getEndY(), mWallPaint);
        }
    }

    /**
     * This method only draws horizontal or vertical lines.
     * Each line is extended by half the wall size at both ends so that corners
     * overlap and meet without gaps. Other lines are not drawn and an error is logged.
     *
     * @param canvas - The canvas that will be drawn on.
     * @param startX - The start X location.
     * @param startY - The start Y location.
     * @param stopX - The stop X location.
     * @param stopY - The stop Y location.
     * @param paint - The paint used for the line.
     */
    private void drawLine(Canvas canvas, int startX, int startY, int stopX, int stopY, Paint paint){
        // Example: a stroke of 10 gives an offset of 5, so (100,50)-(300,50) is drawn from x=95 to
        // x=305 and fills the corner squares. A zero-length line takes the horizontal branch.
        // Diagonal lines are logged and never drawn, and nothing is thrown.
        int offset = mWallSize / 2;
        if(startY == stopY) {
            // horizontal
            if(startX < stopX)
                canvas.drawLine(startX - offset, startY, stopX + offset, stopY, paint);
            else {
                canvas.drawLine(startX + offset, startY, stopX - offset, stopY, paint);
            }
        }
        else if(startX == stopX){
            // vertical
            if(startY < stopY)
                canvas.drawLine(startX, startY - offset, stopX, stopY + offset, paint);
            else
                canvas.drawLine(startX, startY + offset, stopX, stopY - offset, paint);
        }
        else {
            Exception e = new Exception("drawLine: not horizontal or vertical line");
            Log.e("drawLine", "Exception", e);
        }

    }

}
