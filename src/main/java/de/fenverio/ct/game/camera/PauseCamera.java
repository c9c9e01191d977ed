/*
 * Orbit camera for a frozen world: it reports world speed 0 and auto-rotates around the tube until
 * touch gestures take over. One finger, tracked by pointerId, rotates pitch and yaw. Two fingers
 * either pinch-zoom the distance or pan the orbit center across the terrain. cancel() queues the
 * previous camera with a negative countdown, so RotateCamera.getNext returns it on the next query.
 */
package de.fenverio.ct.game.camera;

import android.view.MotionEvent;

import de.fenverio.ct.game.collision.BoundingTube;
import de.fenverio.ct.game.objects.terrain.Terrain;
import de.fenverio.ct.ui.UI;

public class PauseCamera  extends RotateCamera {
	private final Camera previous;
	private boolean autorotate;
	private float ox, oy;
	private float oldDist;
	private boolean rotating, zooming, moving;
	private int pointerId;
	
	public PauseCamera(Terrain terrain, BoundingTube center, Camera previous) {
		// Starts pitched pi/6 above the target at yaw 0, three units away, turning 1/6 radian per
		// time unit.
		super(terrain, center, (float)Math.PI / 6.0f, 0.0f, 3.0f, 1.0f / 6.0f);
		this.pointerId = -1;
		this.previous = previous;
		this.autorotate = true;
		// An oldDist of -1 means no two-finger baseline exists; ACTION_MOVE ignores pinches until
		// ACTION_POINTER_DOWN sets one.
		this.oldDist = -1;
	}
	
	@Override
	public void executeCamera(float delta) {
		if (autorotate)
			super.executeCamera(delta);		
	}
	
	@Override
	public float getWorldSpeed() {
		return 0.0f;
	}

	public void cancel() {
		this.setNext(previous, -0.1f);
	}
	
	private static float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		// Distance between the first two pointers, scaled by UI.scaleX and doubled, which is the
		// value the pinch thresholds below compare against.
		return (float)Math.sqrt(x * x + y * y) * 2f * UI.scaleX;
	}
	
	public void handleTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
        	// A new ACTION_DOWN is ignored while a pointer is still tracked.
        	if (pointerId != -1)
        		return;
    		pointerId = event.getPointerId( event.getActionIndex() );
    		ox = event.getX( event.getActionIndex() ) * UI.scaleX;
    		oy = event.getY( event.getActionIndex() ) * UI.scaleY;
    		rotating = false;
    		moving = false;
    		zooming = false;
    		oldDist = -1;
			break;

        case MotionEvent.ACTION_POINTER_DOWN:
        	// Only the arrival of the second finger sets the pinch baseline and moves the pan
        	// anchor to the midpoint between the two fingers.
        	if (event.getPointerCount() == 2) {
        		oldDist = spacing(event);
        		ox = (event.getX(0) + event.getX(1)) / 2f * UI.scaleX;
        		oy = (event.getY(0) + event.getY(1)) / 2f * UI.scaleY;        		
        	}
            break;
        	
        case MotionEvent.ACTION_MOVE:
        	if (event.getPointerCount() == 2) {
        		if (oldDist <= -1) break;
        		float dist = spacing(event);
        		// A zoom starts only when the spacing ratio changes by more than 18%, and it then
        		// continues until the next ACTION_DOWN. Example: oldDist 100 and dist 125 give 1 -
        		// 0.8 = 0.2, so distance becomes 0.8 of its value.
        		if (dist > 10.0f && (zooming || (Math.abs(1.0f - oldDist / dist) > 0.18f))) {
        			distance *= oldDist / dist;
        			if (distance > 30.0f) distance = 30.0f;
        			if (distance < 1.5f) distance = 1.5f;
        			// Orbit speed is inverse to distance: 0.5/1.5 gives about 0.33 at the nearest
        			// zoom and 0.5/30 gives about 0.017 at the farthest.
        			speed = 0.5f / distance;
        			oldDist = dist;
        			
        			zooming = true;
        			moving = false;
        		} else {
            		float x = (event.getX(0) + event.getX(1)) / 2f * UI.scaleX;
            		float y = (event.getY(0) + event.getY(1)) / 2f * UI.scaleY;
        			// Panning needs more than 8 units of combined x and y movement before it
        			// starts; once it is moving, every delta is applied.
        			if (!moving && Math.abs(ox - x) + Math.abs(oy - y) <= 8) break;

        			// Screen deltas are rotated by the yaw so a drag follows the view direction,
        			// and scaled by sqrt(distance) so panning is faster when zoomed out. The
        			// center is clamped one unit inside the terrain and then re-seated 0.6 above
        			// the ground.
        			cx += ((ox - x) * Math.cos(ay) + (oy - y) * Math.sin(ay)) * Math.sqrt(distance) / 80d;
    				if (cx < 1.0f) cx = 1.0f;
    				if (cx > terrain.width - 1.0f) cx = terrain.width - 1.0f;

    				cz += ((oy - y) * Math.cos(ay) + (ox - x) * Math.sin(-ay)) * Math.sqrt(distance) / 80d;
    				if (cz < 1.0f) cz = 1.0f;
    				if (cz > terrain.height - 1.0f) cz = terrain.height - 1.0f;
    				
    				cy = terrain.getHeight(cx, cz) + 0.6f;
    				
        			ox = x;
        			oy = y;
        			moving = true;
        			autorotate = false;
        		}
        	} else if (event.getPointerCount() == 1) {
        		if (pointerId == -1)
        			return;
        		final int pidx;
            	pidx = event.findPointerIndex( pointerId );

        		if (pidx == -1)
        			return;
        		
        		float x = event.getX( pidx ) * UI.scaleX;
        		float y = event.getY( pidx ) * UI.scaleY;

        		// The same 8-unit dead zone keeps a tap from being read as a rotation.
        		if (!rotating && Math.abs(ox - x) + Math.abs(oy - y) <= 8)
            		break;

        		ax += (y - oy) * (0.04f / distance);
        		ay -= (x - ox) * (0.035f / distance);
        		
        		// Pitch is clamped to the same bound in both directions, while yaw is left
        		// unbounded.
        		if (ax < -1.5393804f) ax = -1.5393804f;
        		if (ax > 1.5393804f) ax = 1.5393804f;
        		
        		ox = x;
        		oy = y;
        		rotating = true;
        		autorotate = false;
        	}
        	break;
        
        case MotionEvent.ACTION_UP:
        	// A tap with no rotation, zoom or pan turns auto-rotation back on; any gesture leaves
        	// it off.
        	if (!rotating && !zooming && !moving) {
        		autorotate = true;
        	}
			//$FALL-THROUGH$
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting any finger drops the tracked pointer, so one-finger rotation stops until a
			// fresh ACTION_DOWN.
			pointerId = -1;
        	break;
        }		
	}
}
