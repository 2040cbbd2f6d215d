/*
 * Robolectric tests that drive MainActivity and its FloorPlanView as a user would, then check the
 * results. Synthesised MotionEvents trace outlines, shadow menu clicks pick actions, and each
 * frame is rendered into a bitmap so pixel colours and wall endpoints can be checked. The
 * simulation's background work is awaited by polling the "Simulation" log tag while the paused
 * main looper is idled by hand. The last two tests call setupSimulation, solveSimulation and
 * freeSimulation directly, in that order, to check numeric results.
 */
package com.design.senior.wifly;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Drives MainActivity as a user would: strokes on the plan, menu items, touches in simulation. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    /** Pixels in one metre of the plan. */
    private int metre;

    @Before
    public void start() {
        // setup() takes the activity through create, start, resume and visible.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the pending layout pass so the plan has a size; with height 0, 2f/0 is Infinity and
        // metre would come out as 0.
        shadowOf(Looper.getMainLooper()).idle();
        metre = (int) (1.0f / (2f / plan().getHeight()));
    }

    private FloorPlanView plan() {
        // Looked up anew on every call because the activity swaps in a fresh FloorPlanView after a
        // rejected stroke or Delete all.
        return (FloorPlanView) ((RelativeLayout) activity.findViewById(R.id.border)).getChildAt(0);
    }

    private void touch(FloorPlanView view, int action, int x, int y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Each obtained event is recycled once dispatched.
        event.recycle();
    }

    /** One frame, as the screen would draw it after invalidate(). */
    private Bitmap draw() {
        Bitmap frame = Bitmap.createBitmap(plan().getWidth(), plan().getHeight(), Bitmap.Config.ARGB_8888);
        plan().draw(new Canvas(frame));
        return frame;
    }

    /** Touch down at the first point, then one move and one frame per further point. */
    private FloorPlanView stroke(int... xy) {
        // Lets a newly created plan be laid out before it receives touches.
        shadowOf(Looper.getMainLooper()).idle();
        FloorPlanView view = plan();
        touch(view, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            touch(view, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
            draw();
        }
        return view;
    }

    private void select(int item) {
        // Calls the activity's onOptionsItemSelected just as a toolbar tap would.
        shadowOf(activity).clickMenuItem(item);
    }

    private int background() {
        return ((ColorDrawable) plan().getBackground()).getColor();
    }

    private long logged(String message) {
        // Counts the whole test's entries with this exact message, so a later wait passes the
        // running total, such as 2 for a second run.
        return ShadowLog.getLogsForTag("Simulation").stream().filter(l -> l.msg.equals(message)).count();
    }

    /** Idles the UI thread until the worker thread's runOnUiThread has logged the message. */
    private void waitFor(String message, long times) throws InterruptedException {
        // A 30-second deadline turns a run that never logs into a failed assertion rather than a
        // hang.
        long end = System.currentTimeMillis() + 30_000;
        while (logged(message) < times) {
            assertTrue("timed out waiting for " + message, System.currentTimeMillis() < end);
            // Runs the runnables the worker posted with runOnUiThread; the sleep gives the worker
            // time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Debug plan, Simulate, and the one transitional frame, walls only, that enters simulation mode. */
    private Bitmap simulateDebugPlan() throws InterruptedException {
        select(R.id.action_debug);
        select(R.id.action_accept);
        waitFor("finished left-hand side computation", 1);
        return draw();
    }

    @Test
    public void startShowsBluePlanAndMenu() {
        assertNotNull(plan());
        assertEquals(Color.BLUE, background());
        Menu menu = ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
        assertEquals(3, menu.size());
        assertEquals("Delete all", menu.findItem(R.id.action_deleteAll).getTitle().toString());
        assertEquals("Simulate", menu.findItem(R.id.action_accept).getTitle().toString());
        assertEquals("Debug", menu.findItem(R.id.action_debug).getTitle().toString());
    }

    @Test
    public void rectangleInOneStrokeCloses() {
        // The final point (50, 60) lies 10 pixels below the start, which closes the outline while
        // the finger is still down.
        FloorPlanView view = stroke(50, 50, 250, 50, 250, 150, 250, 250, 150, 250, 50, 250, 50, 150, 50, 60);
        touch(view, MotionEvent.ACTION_UP, 50, 60);
        // A closed outline survives ACTION_UP, so the view is not replaced.
        assertSame(view, plan());
        assertTrue(view.isClosed());
        Bitmap frame = draw();
        // Midpoints of the top and left walls are drawn in white, while the interior keeps the
        // blue background.
        assertEquals(Color.WHITE, frame.getPixel(150, 50));
        assertEquals(Color.WHITE, frame.getPixel(50, 150));
        assertEquals(Color.BLUE, frame.getPixel(150, 150));
        // Corners come back in metres; scaling by height/2 restores pixels, so x runs 50, 250,
        // 250, 50 and then back to 50.
        assertArrayEquals(new double[] {50, 250, 250, 50, 50}, scale(view.getXEndPointsInMeters()), 1e-3);
    }

    private double[] scale(double[] metres) {
        for (int i = 0; i < metres.length; i++) metres[i] *= plan().getHeight() / 2.0;
        return metres;
    }

    @Test
    public void lengthOfCurrentWallShownWhileDrawing() {
        stroke(50, 50, 250, 50, 250, 55);
        // The first wall is 200 pixels long, so this text holds only when one metre is 200 pixels.
        assertEquals("Length = 1.0m", ((TextView) activity.findViewById(R.id.length)).getText().toString());
    }

    @Test
    public void invalidStrokesGiveFreshPlan() {
        FloorPlanView open = stroke(50, 50, 250, 50, 250, 150, 250, 250);
        touch(open, MotionEvent.ACTION_UP, 250, 250);
        // An outline left open at ACTION_UP is discarded and replaced by a new empty plan.
        assertNotSame(open, plan());
        assertFalse(plan().isClosed());

        // The fourth wall runs up across the first one before the outline closes.
        FloorPlanView crossing = stroke(50, 50, 250, 50, 250, 150, 250, 250, 150, 250, 150, 150, 150, 10, 60, 10, 60, 12);
        assertTrue(crossing.isClosed());
        touch(crossing, MotionEvent.ACTION_UP, 60, 12);
        assertNotSame(crossing, plan());
        assertFalse(plan().isClosed());
        // The replacement plan has no corners, so its endpoint arrays are empty.
        assertEquals(0, plan().getXEndPointsInMeters().length);
    }

    @Test
    public void debugGivesClosedUPlan() {
        select(R.id.action_debug);
        assertTrue(plan().isClosed());
        // The corners trace (0,0), (1,0), (1,.25), (.5,.25), (.5,.75), (1,.75), (1,1), (0,1) and
        // back to (0,0), a U opening to the right.
        assertArrayEquals(new double[] {0, 1, 1, 0.5, 0.5, 1, 1, 0, 0}, plan().getXEndPointsInMeters(), 0.01);
        assertArrayEquals(new double[] {0, 0, .25, .25, .75, .75, 1, 1, 0}, plan().getYEndPointsInMeters(), 0.01);
        Bitmap frame = draw();
        // (0.5 m, 0.5 m) falls on the inner wall at x = 0.5, and (0.25 m, 0.5 m) falls inside the
        // left arm.
        assertEquals(Color.WHITE, frame.getPixel(metre / 2, metre / 2));
        assertEquals(Color.BLUE, frame.getPixel(metre / 4, metre / 2));
    }

    @Test
    public void deleteAllAfterSimulationStartsFreshPlan() throws InterruptedException {
        simulateDebugPlan();
        FloorPlanView old = plan();
        select(R.id.action_deleteAll);
        assertNotSame(old, plan());
        assertFalse(plan().isClosed());
        // Deleting after a simulation also returns the background from black to blue.
        assertEquals(Color.BLUE, background());

        // Delete all while Simulate still runs, and close the next plan before the run ends. The
        // looper stays paused until the wait, so that plan is laid out by hand.
        shadowOf(Looper.getMainLooper()).idle();
        // The debug plan is closed so that Simulate on the next line starts a run.
        select(R.id.action_debug);
        select(R.id.action_accept);
        select(R.id.action_deleteAll);
        // Without this, the new plan would stay 0×0 until the looper runs.
        plan().layout(0, 0, old.getWidth(), old.getHeight());
        select(R.id.action_debug);
        // A total of 2 counts the first run plus this one; the blue background shows a run that
        // ends late does not put the replacement plan into simulation mode.
        waitFor("finished left-hand side computation", 2);
        assertEquals(Color.BLUE, background());
    }

    @Test
    public void simulateOnOpenPlanStartsNothing() throws InterruptedException {
        select(R.id.action_accept);
        // Gives any wrongly started worker time to log before the count is checked.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, logged("finished left-hand side computation"));
        assertEquals(Color.BLUE, background());

        simulateDebugPlan();
        // A finished run turns the background black.
        assertEquals(Color.BLACK, background());
    }

    /** Colours of the interior points around the router, which sits in the left arm of the U. */
    private Set<Integer> fieldColours(Bitmap frame) {
        Set<Integer> colours = new HashSet<>();
        // With 200 pixels per metre, this grid spans about 0.10 to 0.89 m across and 0.09 to 0.15
        // m down.
        for (int x = 20; x < metre - 22; x += 3) {
            for (int y = 18; y <= 30; y += 3) colours.add(frame.getPixel(x, y));
        }
        return colours;
    }

    @Test
    public void routerTouchDrawsColouredField() throws InterruptedException {
        Bitmap walls = simulateDebugPlan();
        // In the transitional frame the interior is black and the walls stay white.
        assertEquals(Color.BLACK, walls.getPixel(metre / 4, metre / 2));
        assertEquals(Color.WHITE, walls.getPixel(metre / 2, metre / 2));

        touch(plan(), MotionEvent.ACTION_DOWN, metre / 4, metre / 2);
        waitFor("finished drawing", 1);
        Bitmap first = draw();
        // The touched point is marked in magenta.
        assertEquals(Color.rgb(255, 0, 255), first.getPixel(metre / 4, metre / 2));
        assertEquals(Color.WHITE, first.getPixel(metre / 2, metre / 2));
        Set<Integer> colours = fieldColours(first);
        // Every sampled point gets a field colour instead of the black background, and more than
        // 10 distinct values show a gradient rather than a flat fill.
        assertFalse(colours.contains(Color.BLACK));
        assertTrue("colours: " + colours.size(), colours.size() > 10);

        // A second touch moves the router to (0.25 m, 0.125 m), so the same samples must change
        // colour.
        touch(plan(), MotionEvent.ACTION_DOWN, metre / 4, metre / 8);
        waitFor("finished drawing", 2);
        Bitmap second = draw();
        assertEquals(Color.rgb(255, 0, 255), second.getPixel(metre / 4, metre / 8));
        assertNotEquals(colours, fieldColours(second));
    }

    @Test
    public void wallsScreenOutsideRouter() {
        double[] x = {0, 1, 1, 0, 0};
        double[] y = {0, 0, 1, 1, 0};
        // Sets up a unit-square outline with corners repeated so it closes.
        activity.setupSimulation(x, y, 5);
        // The free-space field at these targets is about 0.02 to 0.03.
        double[] u = activity.solveSimulation(new double[] {0.5, 0.3, 0.7}, new double[] {0.5, 0.7, 0.3}, 1.5, 0.5);
        // Every target must stay within 0.001 of zero, at least twenty times below the free-space
        // level.
        for (double value : u) assertEquals(0, value, 1e-3);
        activity.freeSimulation();
    }

    @Test
    public void debugOutlineSolution() {
        activity.setupSimulation(new double[] {0, 1, 1, 0.5, 0.5, 1, 1, 0, 0},
                new double[] {0, 0, .25, .25, .75, .75, 1, 1, 0}, 5);
        // One target at (0.25, 0.75) in the top... of the U's left arm, with the last two
        // arguments at (0.25, 0.25), must read 0.11 ± 0.005.
        assertEquals(0.11, activity.solveSimulation(new double[] {0.25}, new double[] {0.75}, 0.25, 0.25)[0], 0.005);
        Object[] inverse = activity.loadA();
        // The array holds 208 × 208 = 43264 entries, a flattened square matrix of side 208.
        assertEquals(208 * 208, inverse.length);
        DoubleComplex diagonal = (DoubleComplex) inverse[0];
        // A nonzero first entry shows the matrix was actually filled.
        assertTrue(diagonal.mReal != 0 || diagonal.mImaginary != 0);
        // Pairs with the setupSimulation call at the top of this test.
        activity.freeSimulation();
    }
}
