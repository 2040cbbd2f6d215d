/*
 * Builds a grid of dots inside a drawn outline and colors each dot by one solution value.
 * createInteriorPoints shrinks the outline inward by the wall width and keeps every grid point
 * that falls inside it, in pixels, in xPoints and yPoints. getTargetXPoints and getTargetYPoints
 * return those points in meters. setSolution then takes one value per point in that same order, so
 * drawSolution can pair mU[i] with point i and color it through mColorMap. precalc_values must run
 * on a corner list before pointInPolygon tests points against it.
 */
package com.design.senior.wifly;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Visualizer {
	
	private double[] mU;
    private float mPointSize = 5f;
    private Paint mWhitePaint;

    private List<Integer> xPoints = new ArrayList<Integer>();
    private List<Integer> yPoints = new ArrayList<Integer>();

    private ColorMap mColorMap;
    private Solution mSolution;

    public Visualizer(InputStream ips){
        mColorMap = new ColorMap();
    }

    /**
     * Works on the caller's array in place, turning every value into its magnitude. The single
     * largest entry is lowered to the second largest, and the color range runs from the smallest
     * to the second largest. Example: -3, 1, 2 becomes 3, 1, 2, and then 2, 1, 2 with range 1 to
     * 2.
     */
    public void setSolution(double[] solution){
        mU = solution;

        // Every magnitude replaces the starting maximum; valueMin keeps 10000 only if every
        // magnitude is at least 10000.
        double valueMax = -10000;
        double valueMin = 10000;
        double valueMax2 = -10000;
        int maxind = 0;
        double temp = 0;

        for (int i=0; i<mU.length; i++){
            mU[i] = Math.abs(mU[i]);
            temp = mU[i];

            // A value at or above the maximum pushes the old maximum into second place. A value
            // between the two replaces only the second. Because of >=, a tie with the maximum
            // moves maxind to the later index.
            if ( temp >= valueMax2 ){
                if (temp >= valueMax){
                    valueMax2 = valueMax;
                    valueMax = temp;
                    maxind = i;
                }
                else{
                    valueMax2 = temp;
                }
            }
            if ( temp < valueMin){
                valueMin = temp;
            }
        }
        // Removing spike of highest point.
        mU[maxind] = valueMax2;
        mColorMap.setMaxAndMin(valueMin, valueMax2);
    }

    /**
     * Each pixel coordinate is multiplied by pixelsToMeters. Index i here is the same point i that
     * drawSolution colors with mU[i].
     */
    public double[] getTargetXPoints(double pixelsToMeters){
        double[] xPointsMeters = new double[xPoints.size()];

        for(int i=0;  i<xPoints.size(); i++){
            xPointsMeters[i] = xPoints.get(i)*pixelsToMeters;
        }

        return xPointsMeters;
    }

    public double[] getTargetYPoints(double pixelsToMeters){
        double[] yPointsMeters = new double[yPoints.size()];

        for(int i=0;  i<yPoints.size(); i++){
            yPointsMeters[i] = yPoints.get(i)*pixelsToMeters;
        }

        return yPointsMeters;
    }

    /**
     * Needs at least one endpoint. The bounding box uses every entry, but the corner arrays use
     * all entries except the last.
     */
    public void createInteriorPoints(List<Endpoint> endpoints, List<Wall> walls, int wallWidth){
        float xMin = endpoints.get(0).getX();
        float xMax = endpoints.get(0).getX();
        float yMin = endpoints.get(0).getY();
        float yMax = endpoints.get(0).getY();
        for (Endpoint endpoint : endpoints){
            if (endpoint.getX() < xMin){
                xMin = endpoint.getX();
            }else if (endpoint.getX() > xMax){
                xMax = endpoint.getX();
            }
            if (endpoint.getY() < yMin){
                yMin = endpoint.getY();
            }else if (endpoint.getY() > yMax){
                yMax = endpoint.getY();
            }
        }

        float distFromWall = 1.0f*(wallWidth);

        int numberOfEndpoints = endpoints.size()-1;

        float[] xEndPointsOrig = new float[numberOfEndpoints];
        float[] yEndPointsOrig = new float[numberOfEndpoints];

        float[] xEndPoints = new float[numberOfEndpoints];
        float[] yEndPoints = new float[numberOfEndpoints];

        float[] multiple = new float[numberOfEndpoints];
        float[] constant = new float[numberOfEndpoints];

        for(int i = 0; i < numberOfEndpoints; i++){
            xEndPointsOrig[i] = endpoints.get(i).getX();
            yEndPointsOrig[i] = endpoints.get(i).getY();
        }
        // constant and multiple first describe the original outline, then are overwritten below
        // for the shifted one.
        precalc_values(xEndPointsOrig, yEndPointsOrig, numberOfEndpoints, constant, multiple);
        // Move each corner diagonally inward by the wall distance.
        for(int i = 0; i < numberOfEndpoints; i++) {
            float x = xEndPointsOrig[i];
            float y = yEndPointsOrig[i];
            // For each corner, two points one wall width away along each diagonal are tested
            // against the original outline. If exactly one end of a diagonal lies inside, the
            // corner moves to that end. When both diagonals qualify, the SW/NE result overrides
            // the SE/NW one.
            boolean isSEInside = pointInPolygon(yEndPointsOrig, numberOfEndpoints, constant, multiple, x+distFromWall, y+distFromWall);
            boolean isNWInside = pointInPolygon(yEndPointsOrig, numberOfEndpoints, constant, multiple, x-distFromWall, y-distFromWall);
            if(isSEInside ^ isNWInside){
                if(isSEInside){
                    xEndPoints[i] = x+distFromWall;
                    yEndPoints[i] = y+distFromWall;
                }else{
                    xEndPoints[i] = x-distFromWall;
                    yEndPoints[i] = y-distFromWall;
                }
            }
            boolean isSWInside = pointInPolygon(yEndPointsOrig, numberOfEndpoints, constant, multiple, x-distFromWall, y+distFromWall);
            boolean isNEInside = pointInPolygon(yEndPointsOrig, numberOfEndpoints, constant, multiple, x+distFromWall, y-distFromWall);
            if(isSWInside ^ isNEInside){
                if(isSWInside){
                    xEndPoints[i] = x-distFromWall;
                    yEndPoints[i] = y+distFromWall;
                }else{
                    xEndPoints[i] = x+distFromWall;
                    yEndPoints[i] = y-distFromWall;
                }
            }
        }
        precalc_values(xEndPoints, yEndPoints, numberOfEndpoints, constant, multiple);
        float increment = mPointSize;
        // The grid steps by mPointSize inside the box shrunk by distFromWall. Example: wallWidth
        // 16, xMin 100 and xMax 200 give columns 116, 121, ... 181, fourteen in all, because 186
        // passes the limit of 184.
        for(float x = xMin+distFromWall; x <= xMax-distFromWall; x+=increment){
            for(float y = yMin+distFromWall; y <= yMax-distFromWall; y+=increment){
                if(pointInPolygon(yEndPoints, numberOfEndpoints, constant, multiple, x, y)){
                    // Logs the list index that a grid point within 2 pixels of (150, 350) is about
                    // to get.
                    if (Math.abs(x-150f) < 2 && Math.abs(y-350f) < 2){
                        Log.v("x = ", Double.toString(x));
                        Log.v("y = ", Double.toString(y));
                        Log.v("Index!!", Integer.toString(xPoints.size()));
                    }
                    // Coordinates are truncated to int when stored.
                    xPoints.add((int) x);
                    yPoints.add((int) y);
                }
            }
        }
    }

    /**
     * Compares the distances from (x, y) to the previous and next points using exact double
     * equality.
     */
    private boolean areDistancesFromEndPointsEqual(float x , float y, float nextX, float nextY, float prevX, float prevY){
        return (Math.sqrt( Math.pow((prevX-x),2) + Math.pow((prevY-y),2) )) == (Math.sqrt( Math.pow((nextX-x),2) + Math.pow((nextY-y),2) ));
    }

    /**
     * Requires setSolution to have supplied at least as many values as there are points. The
     * returned paint's stroke width is set to mPointSize before each dot is drawn.
     */
    public void drawSolution(Canvas canvas){
        for (int i = 0; i < xPoints.size(); i++){
            Paint pointPaint = mColorMap.getPaint(mU[i]);
            pointPaint.setStrokeWidth(mPointSize);
            canvas.drawPoint(xPoints.get(i), yPoints.get(i), pointPaint);
        }
    }

    public void drawPoints(Canvas canvas){
        Paint redPaint = new Paint();
        redPaint.setColor(Color.RED);
        redPaint.setStrokeWidth(mPointSize);
        for (int i = 0; i < xPoints.size(); i++){
            canvas.drawPoint(xPoints.get(i), yPoints.get(i), redPaint);
        }
    }


    /*
    Point-in-polygon test for a non-intersecting polygon, split into two steps.

    precalc_values fills constant[] and multiple[] for the polygon edges, so that
    pointInPolygon can test each point x, y quickly.
    pointInPolygon returns true if the point is inside the polygon. If the point
    is exactly on the edge of the polygon, it may return true or false.
    Division by zero is avoided because the division is guarded by the "if"
    clause around it.
    */
    private void precalc_values(float[] polyX, float[] polyY, int polyCorners, float[] constant, float[] multiple) {

        // j trails i by one corner and starts at the last, so edge i joins corner j to corner i
        // and the final edge wraps around. Each edge is stored as the line x = multiple*y +
        // constant. Horizontal edges get multiple 0, which pointInPolygon never uses.
        int   i, j=polyCorners-1 ;

        for(i=0; i<polyCorners; i++) {
            if(polyY[j]==polyY[i]) {
                constant[i]=polyX[i];
                multiple[i]=0;
            }else {
                constant[i]=polyX[i]-(polyY[i]*polyX[j])/(polyY[j]-polyY[i])+(polyY[i]*polyX[i])/
                        (polyY[j]-polyY[i]);
                multiple[i]=(polyX[j]-polyX[i])/(polyY[j]-polyY[i]);
            }
            j=i;
        }
    }

    private boolean pointInPolygon(float[] polyY, int polyCorners, float[] constant, float[] multiple, float x, float y) {
        int   i, j=polyCorners-1 ;
        boolean oddNodes = false;

        for (i=0; i<polyCorners; i++) {
            // An edge counts only if one end is strictly below y and the other is at or above it.
            // As a result, a shared corner is counted once and horizontal edges are skipped. Each
            // crossing left of x flips oddNodes. Example: for square (0,0),(10,0),(10,10),(0,10)
            // and point (5,5), the edges at x=10 and x=0 cross, but only x=0 is to the left, so
            // the result is true.
            if (polyY[i]< y && polyY[j]>=y || polyY[j]< y && polyY[i]>=y) {
                oddNodes ^= ((y*multiple[i]+constant[i])<x);
            }
            j=i;
        }

        return oddNodes;
    }
}
