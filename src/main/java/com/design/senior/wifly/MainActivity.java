package com.design.senior.wifly;

import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Debug;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

public class MainActivity extends ActionBarActivity {

    private FloorPlanView mFloorPlan;
    private Paint mConcretePaint;
    private Object[] mInvA;
    private double[] solution;
    /**
     * Busy flag for the native worker threads. It is set and cleared only on the UI thread, and
     * cleared inside runOnUiThread after the work ends.
     */
    private boolean mIsSimulating = false;

    private int mWallSize= 16;
    private double pointsPerWavelength = 5;

    static {
        // The native methods at the end of this class resolve against this library when the class
        // is loaded. If it cannot be found, loading the class throws UnsatisfiedLinkError.
        System.loadLibrary("helmholtzAdapter");
    }

    /**
     * Initializes activity
     *
     * @param savedInstanceState
     * For activity persistence upon restart. (Not currently in use)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initializePaints();
        initializeFloorPlan();
    }

    /**
     * Creates menu on top right of screen
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        switch(id){
            case R.id.action_deleteAll:
                deleteFloorPlan();
                return true;

            case R.id.action_accept:
            	//Don't allow multiple simultaneous simulations! 
            	if(!mIsSimulating && mFloorPlan.isClosed()){
            		mIsSimulating = true;
            		final FloorPlanView plan = mFloorPlan;
		        	Runnable setup = new Runnable(){
		        		public void run(){
				        	// Target points are built on the worker thread before setupSimulation.
				        	// The non-debug solve later reads them through
				        	// getTargetXPoints/getTargetYPoints.
				        	plan.createTargetPoints();
				        	// Debug mode uses a fixed test geometry.
		        			if (plan.isDebugSimulation()){
				            	// Nine corners in the unit square where the last repeats the first
				            	// to close the outline: a square with a notch cut in from x = 1
				            	// between y = .25 and .75.
				            	double[] xEndPoints = {0, 1, 1, 0.5, 0.5, 1, 1, 0, 0};
				            	double[] yEndPoints = {0, 0, .25,.25,.75, .75, 1, 1, 0};
				            	setupSimulation(xEndPoints, yEndPoints, pointsPerWavelength);
				            	mInvA = loadA();
		        			}else{
				            	setupSimulation(plan.getXEndPointsInMeters(), plan.getYEndPointsInMeters(), pointsPerWavelength);
		        			}
				        	
				            // View changes must run on the UI thread. The flag is cleared only
				            // after the switch to simulation mode, so no second run can start in
				            // between. A plan deleted meanwhile is not switched; its memory is freed.
				            MainActivity.this.runOnUiThread(new Runnable() {
				                public void run() {
				                	if (plan == mFloorPlan) plan.switchToSimulationMode(); else freeSimulation();
				                	Log.v("Simulation", "finished left-hand side computation");
				                	Log.v("Native Heap Size", Long.toString(Debug.getNativeHeapSize()));
				                	Log.v("Native Heap Allocated Size", Long.toString(Debug.getNativeHeapAllocatedSize()));
				                	mIsSimulating = false;
				                }
				            });
		        		}
		        	};
		        	new Thread (setup).start();
	        }
        	
            // The click is consumed even when a run is already in progress and nothing new starts.
            return true;

            case R.id.action_debug:
            	mFloorPlan.setCustomWalls("U");
            	mFloorPlan.invalidate();
            	return true;
            	
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Displays floor plan in activity.
     * Populates floor plan, and sets up touch listener for drawing of floor plans.
     */
    private void initializeFloorPlan() {
        AssetManager assetManager = getAssets();
        InputStream ips = null;
        try {
            // If the asset cannot be opened, ips stays null and is still passed to FloorPlanView.
            ips = assetManager.open("u.txt");
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        RelativeLayout border = (RelativeLayout) findViewById(R.id.border);
        mFloorPlan = new FloorPlanView(this, mConcretePaint, ips);
        border.addView(mFloorPlan);

        mFloorPlan.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View view, MotionEvent event){
                final int action = event.getAction();
                switch(action){
                    case (MotionEvent.ACTION_DOWN):
                    {
                        Log.v("Touch", "Finger on FloorPlan");

                        // While the outline is still open, touches add wall endpoints.
                        if(!mFloorPlan.isClosed()){
                            mFloorPlan.setTouchDownPoints(
                                    (int) event.getX(),
                                    (int) event.getY());
                        }else{

                            if (mFloorPlan.isSimulation()) { /* Place Router */
                            	final int routerX = (int) event.getX();
                            	final int routerY = (int) event.getY();
                            	final FloorPlanView plan = mFloorPlan;
                                // The router moves before the busy check, so a touch during a run
                                // moves it but starts no new solve.
                                mFloorPlan.setRouterLocation(routerX, routerY);
                                if(!mIsSimulating){
                                	mIsSimulating = true;
                            		if(mFloorPlan.isDebugSimulation()){
 	                        			Runnable solve = new Runnable(){
 	    		        		        public void run(){
 	    		        		        	// One target at (0.25, 0.75) and a router at (0.25,
 	    		        		        	// 0.25), both in the unnotched left half of the fixed
 	    		        		        	// unit-square outline.
 	    		        		        	double[] xTrg = new double[1];
 	    		        		        	xTrg[0] = 0.25;
 	    		        		        	double[] yTrg = new double[1];
 	    		        		        	yTrg[0] = 0.75;
 	    		        		        	double debugRouterX = 0.25;
 	    		        		        	double debugRouterY = 0.25;
 	    		        		        	
 	    				                	solution = solveSimulation(xTrg, yTrg, debugRouterX, debugRouterY);
 	    					                MainActivity.this.runOnUiThread(new Runnable() {
 	    					                    public void run() {
 	    					                    	Log.v("Simulation", "finished solution computation");
 	    					    		        	Log.v("Native Heap Size", Long.toString(Debug.getNativeHeapSize()));
 	    					    		        	Log.v("Native Heap Allocated Size", Long.toString(Debug.getNativeHeapAllocatedSize()));
 	    					    		        	Log.v("Debug Simulation", "no drawing");
 	    					    					// Only one target point was passed, so only index 0
 	    					    					// is read.
 	    					    					Log.v("Solution at Target point", Double.toString(solution[0]));
 	    					    					if (plan != mFloorPlan) freeSimulation();
 	    					    		        	
 	    				                        	mIsSimulating = false;
 	    					                	}
 	    						            });
 	    		        		        }
 	    		        		     };
 	    		        		   new Thread (solve).start();
                            		}else{
 	                        			Runnable solve = new Runnable(){
 	    		        		        public void run(){
 	    		        		        	
 	    		        		        	// Router pixels are converted to meters on the worker
 	    		        		        	// thread, using the coordinates captured at
 	    		        		        	// touch-down.
 	    		        		        	solution = solveSimulation(plan.getTargetXPoints(), plan.getTargetYPoints(),
 	    		        		        			plan.getRouterDimensionInMeters(routerX),
 	    		        		        			plan.getRouterDimensionInMeters(routerY));
 	    				                	// The solution is handed over on the worker thread;
 	    				                	// only the redraw is posted to the UI thread.
 	    				                	plan.setSolution(solution);
 	    					                MainActivity.this.runOnUiThread(new Runnable() {
 	    					                    public void run() {
 	    					                    	Log.v("Simulation", "finished solution computation");
 	    					    		        	Log.v("Native Heap Size", Long.toString(Debug.getNativeHeapSize()));
 	    					    		        	Log.v("Native Heap Allocated Size", Long.toString(Debug.getNativeHeapAllocatedSize()));
 	    					    					mFloorPlan.invalidate();
 	    				            				Log.v("Simulation", "finished drawing");
 	    				            				if (plan != mFloorPlan) freeSimulation();
 	    				                        	mIsSimulating = false;
 	    					                	}
 	    						            });
 	    		        		        }
 	    		        		     };
 	    		        		   new Thread (solve).start();
                            		}
                            	}
                            }
                        }
                        break;
                    }

                    case (MotionEvent.ACTION_UP):
                        Log.v("Touch", "Finger off FloorPlan");
                        if(mFloorPlan.isInvalidGeometry()){
                            redoFloorPlan();
                        }else if(!mFloorPlan.isSimulation()){
                            mFloorPlan.invalidate();
                        }
                        break;

                    case (MotionEvent.ACTION_MOVE): {
                        if (!mFloorPlan.isClosed()) {
                            mFloorPlan.setFingerLocation(
                                    (int) event.getX(),
                                    (int) event.getY());

                            mFloorPlan.invalidate();
                            ((TextView) findViewById(R.id.length)).setText(mFloorPlan.createLengthMessage());
                        }
                        break;
                    }
                }
                // Returning true for every event keeps MOVE and UP coming to this listener after
                // DOWN.
                return true;
            }


        });



    }

    /**
     * Initializes or re-initializes (after screen rotation for example) different paints used in
     * activity.
     * Paint for wall types and colors and paint for pad colors.
     */
    private void initializePaints() {
        mConcretePaint = createPaint(Color.WHITE);
    }

    /**
     * Helper method for initializePaints().
     * Creates a Paint object with desired values.
     * Takes integer parameter for requested color.
     */
    private Paint createPaint(int color) {
        Paint wallPaint = new Paint();
        wallPaint.setStyle(Paint.Style.STROKE);
        wallPaint.setColor(color);
        // Walls are drawn as strokes mWallSize (16) pixels wide.
        wallPaint.setStrokeWidth(mWallSize);
        wallPaint.setAntiAlias(true); // For smoother lines
        return wallPaint;
    }

    private void deleteFloorPlan(){
        RelativeLayout border = (RelativeLayout) findViewById(R.id.border);

        // Native simulation memory is released only when the view has reached simulation mode and
        // no worker uses it; a running worker frees it when it ends.
        if (mFloorPlan.isSimulation() && !mIsSimulating){
            freeSimulation();
        }

        // The border must be empty before initializeFloorPlan adds the new view to it.
        border.removeAllViews();

        // Drop the old floor plan view before building a new one.
        System.gc();

        initializeFloorPlan();
    }

    /**
     * Reached from ACTION_UP on invalid geometry. Unlike deleteFloorPlan, it does not call
     * freeSimulation.
     */
    private void redoFloorPlan(){
        RelativeLayout border = (RelativeLayout) findViewById(R.id.border);

        border.removeAllViews();

        // Drop the old floor plan view before building a new one.
        System.gc();

        initializeFloorPlan();
    }

    /**
     * setupSimulation must run before solveSimulation. freeSimulation releases what
     * setupSimulation built.
     */
    public native void setupSimulation(double[] xEndPoints, double[] yEndPoints, double pointsPerWavelength);
    public native Object[] loadA();
    public native double[] solveSimulation(double[] xA, double[] yA, double x1, double y1);
    public native void freeSimulation();


}
