/*
 * Scrolls its children, laid end to end along one axis. updateLayout sums each child's length plus
 * extraMargin, gives every child its offset minus the scroll position through a LayoutUpdater, and
 * then recomputes the largest allowed position. A drag moves the position directly, while
 * execute(dt), called once per frame, tracks drag velocity, continues flings with decay, eases
 * animated scrolls toward a target and optionally snaps to a child boundary. Touches go to the
 * children first while the list is at rest; the list takes over once a drag runs more than 15
 * units along its axis. The scroll listener hears about every position change.
 */
package de.fenverio.ct.ui;

import android.view.MotionEvent;

import de.fenverio.ct.util.MatrixStack;

public class ListView extends de.fenverio.ct.ui.ViewGroup {
	public interface OnScrollListener {

		/**
		 * Called when the list view was scrolled
		 * @param list the list view that was scrolled
		 * @param position current position in the range 0 <= position <= max
		 * @param max the maximum allowed value for position
		 */
		public void onListScrolled(ListView list, float position, float max);
	}

	/**
	 * Sets the position and visibility of the children on updateLayout
	 */
	public interface LayoutUpdater {
		/**
		 * Called for each child view on updateLayout
		 * @param list				the list view
		 * @param view				the child view
		 * @param idx				the child's index
		 * @param offset			the child's offset along the scroll direction, relative to the list
		 */
		public void updateView(ListView list, View view, int idx, float offset);
	}

	/**
	 * Largest scroll position: content length minus visible length, clamped to at least 0.
	 */
	private float max = 0;
	private float contentSize = 0;
	private float position = 0;
	/**
	 * Last touch point in the parent's frame; each move scrolls by the difference from it.
	 */
	private float oX, oY;
	/**
	 * Units per second; execute subtracts velocity * dt from position, so a positive value scrolls
	 * toward 0.
	 */
	private float velocity;
	private LayoutUpdater layoutUpdater;
	private OnScrollListener scrollListener;
	private int pointerId = -1;
	private boolean flinging = false;
	/**
	 * Set on pointer down and up; cleared once the list takes a drag over from the children, or on
	 * resetTouch.
	 */
	private boolean interceptingTouch = false;
	private boolean animating = false;
	/**
	 * Position at the previous frame while a finger is down, used for the velocity estimate.
	 */
	private float lastPosition;
	private float targetPosition;
	private boolean snap;
	private boolean vertical;
	private final float extraMargin;

	/**
	 * @param orientation 0 for a vertical list, anything else for a horizontal one
	 */
	public ListView(final LayoutUpdater layoutUpdater, float extraMargin, int orientation) {
		super();

		this.extraMargin = extraMargin;
		this.flinging = false;
		this.vertical = orientation == 0;
		this.interceptingTouch = true;
		this.layoutUpdater = layoutUpdater;
	}

	public static class VerticalLayoutUpdater implements LayoutUpdater {
		@Override
		public void updateView(ListView list, View view,
				int idx, float offset) {
			view.setPosition((list.width - view.width) * 0.5f, offset);
			view.setVisible(offset > -view.height && offset < list.height);
		}
	}


	public static class HorizontalLayoutUpdater implements LayoutUpdater {
		@Override
		public void updateView(ListView list, View view,
				int idx, float offset) {
			view.setPosition(offset, (list.height - view.height) * 0.5f);
			view.setVisible(offset > -view.width && offset < list.width);
		}
	}

	public ListView(float extraMargin, final int orientation) {
		this(orientation == 0 ? new VerticalLayoutUpdater() : new HorizontalLayoutUpdater(), extraMargin, orientation);
	}
	
	public ListView(LayoutUpdater layoutUpdater, final int orientation) {
		this(layoutUpdater, 0f, orientation);
	}
	
	public ListView(final int orientation) {
		this(0f, orientation);
	}

	public void setSnap(boolean snap) {
		this.snap = snap;
	}

	public void setOnScrollListener(OnScrollListener listener) {
		scrollListener = listener;
	}

	public void updateLayout() {
		float n = 0;

		for (int i = 0; i < children.size(); i++) {
			View child = children.get(i);

			// Children 50 long with margin 10 and position 30 put the second child at offset 60 -
			// 30 = 30.
			layoutUpdater.updateView(this, child, i, n - position);

			n += (vertical) ? child.height : child.width;
			n += extraMargin;
		}
		// Drops the margin added after the last child: three children 50 long with margin 10 give
		// 170, and a list 100 high gets max 70.
		contentSize = n - extraMargin;

		max = contentSize - (vertical ? height : width);
		if (max < 0)
			max = 0;
		
	}

	/**
	 * scroll the view to the specific child position
	 * @param position the index of the child to scroll to
	 * @param animated if the scrolling should be smooth or not
	 */
	public void setPosition(int position, boolean animated) {
		float n = 0;

		synchronized (children) {
			// Sums the lengths and margins of the children before the index, e.g. index 2 gives
			// 120; the index must not exceed the number of children, and the result is clamped by
			// the float overload.
			for (int i = 0; i < position; i++) {
				View child = children.get(i);

				n += vertical ? child.height : child.width;
				n += extraMargin;
			}

		}

		setPosition(n, animated);
	}
	
	public void setPosition(float position, boolean animated) {
		// Clamps to [0, max] before comparing, so out-of-range targets scroll only to the nearest
		// end.
		if (position > max)
			position = max;
		if (position < 0)
			position = 0;

		if (this.position == position) {
			flinging = false;
			animating = false;
			return;
		}

		flinging = false;
		if (!animated) {
			this.position = position;
			updateLayout();
			if (scrollListener != null)
				scrollListener.onListScrolled(this, position, max);
		} else {
			// An animated call only records the target; execute moves toward it frame by frame.
			animating = true;
			targetPosition = position;
		}
	}

	public float getMax() {
		return max;
	}

	@Override
	public void render(MatrixStack mvMatrix, float alpha) {
		// Holds the same lock on children that setPosition, execute and getNearestChildPosition
		// use.
		synchronized (children) {
			super.render(mvMatrix, alpha);
		}
	}
	
    @Override
    public void execute(float dt) {
    	super.execute(dt);
    	
    	if (animating) {
    		// Speed is proportional to the remaining distance plus a constant 180 toward the
    		// target; from 0 to 100 velocity = -600 - 180 = -780, which raises position.
    		velocity = (position - targetPosition) * 6f;
    		if (velocity < 0f)
    			velocity -= 180f;
    		else
    			velocity += 180f;
    	}
    	
    	if (pointerId != -1) {
    		// Smoothed estimate while dragging: moving from 100 to 90 in 0.016 s adds 0.8 * 625 =
    		// 500 to 0.4 of the old value; the clamp is ±3000, and the early return leaves
    		// position to the touch handler.
    		velocity = velocity * 0.4f + 0.8f * (lastPosition - position) / dt;
    		if (velocity < -3000)
    			velocity = -3000f;
    		if (velocity > 3000)
    			velocity = 3000f;
    		lastPosition = position;
    		return;
    	}

    	if (!flinging && !animating)
    		return;

    	position -= velocity * dt;

    	if (position < 0) {
    		position = 0;
    		animating = false;
    		flinging = false;
    	}
    	if (position > max) {
    		position = max;
    		animating = false;
    		flinging = false;
    	}

    	if (!animating) {
        	// Frame-rate independent decay: after one second a fling keeps 0.5% of its speed.
        	velocity *= Math.pow(0.005f, dt);
    	}
    	
    	// Stops below 60, below 150 with snapping, or when an animation's velocity no longer
    	// points toward its target, i.e. it overshot; an animation then lands exactly on the
    	// target.
    	if (Math.abs(velocity) < 60 || (snap && Math.abs(velocity) < 150) || (animating && Math.signum(velocity) != Math.signum(position - targetPosition))) {
    		if (animating)
    			position = targetPosition;
    		flinging = false;
    		if (snap && !animating) {
    			// The snap starts an animated scroll; if the boundary is already the position,
    			// setPosition just clears both flags.
    			setPosition(getNearestChildPosition(velocity), true);
    		}  else {
    			animating = false;
    			velocity = 0f;
    		}
    	}

    	synchronized(children) {
    		updateLayout();
    	}

    	if (scrollListener != null)
    		scrollListener.onListScrolled(this, position, max);
    }
    
    /**
     * Finds the first child whose span, widened by 5, contains the position, and returns its start
     * or the next child's start. Velocity shifts the midpoint test: with s = 100, margin 10 and v
     * = 0, position 40 gives 0 and 60 gives 110, while a positive v (scrolling toward 0) favours
     * the start.
     */
    private float getNearestChildPosition(final float v) {
    	float n = 0f;

    	synchronized(children) {
    		for (int i = 0; i < children.size(); i++) {
    			View child = children.get(i);

    			final float s = vertical ? child.height : child.width; 
    			if (n > position + 5f) {
    				n += s;
    				n += extraMargin;
    				continue;
    			}
    			if (n + s < position - 5f) {
    				n += s;
    				n += extraMargin;
    				continue;
    			}

    			if (position - (n + v * 0.7f) < s * 0.5f)
    				return n;
    			else
    				return n + s + extraMargin;
    		}
    	}

    	// When no child matches, this returns the sum of all lengths and margins, which
    	// setPosition clamps to max.
    	return n;
    }

	@Override
	public void resetTouch() {
		super.resetTouch();
		
		// While a drag was tracked, this leaves a zero-speed fling, so the next execute ends the
		// motion, snapping first if enabled.
		if (pointerId == -1)
			return;
		
		animating = false;
		flinging = true;
		velocity = 0f;
		interceptingTouch = false;
		pointerId = -1;
	}

	@Override
	public boolean handleTouchEvent(int action, int pointerId, float xx, float yy) {
		
		boolean redirectedTouch;
		
		// Children get events only while the list is neither animating nor flinging.
		if (!animating && !flinging && super.handleTouchEvent(action, pointerId, xx, yy))
			redirectedTouch = true;
		else
			redirectedTouch = false;

		// When the list is not intercepting, an event a child consumed stays with that child.
		if (!interceptingTouch && redirectedTouch)
			return true;

		float x = xx - parent.getAbsoluteX();
		float y = yy - parent.getAbsoluteY();

		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			if (pointerId != this.pointerId)
				return redirectedTouch;

			this.pointerId = -1;
			interceptingTouch = true;
			return true; 
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_DOWN:
			// Unlike Button, this hit test has no slack around the bounds.
			if (x < this.x) return redirectedTouch;
			if (y < this.y) return redirectedTouch;
			if (x > this.x + width) return redirectedTouch;
			if (y > this.y + height) return redirectedTouch;

			if (this.pointerId != -1)
				return redirectedTouch;

			this.pointerId = pointerId;
			interceptingTouch = true;

			oX = x;
			oY = y;

			// A down that no child took starts a fling, which also keeps later events of the
			// gesture away from the children.
			if (!redirectedTouch)
				flinging = true;
			
			animating = false;
			// A new touch halts any motion; lastPosition seeds the velocity estimate.
			velocity = 0f;
			lastPosition = position;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (this.pointerId == -1)
				return redirectedTouch;

			if (pointerId != this.pointerId)
				return redirectedTouch;
			
			if (redirectedTouch && interceptingTouch) {
				// if we deviate too much across the scroll direction during touch,
				// stop tracking this pointer and leave the touch to the children
				if (Math.abs(vertical ? x - oX : y - oY) > 15) {
					this.pointerId = -1;
					flinging = false;
					
					return true;
				}
				if (Math.abs(vertical ? y - oY : x - oX) < 15)
					return true;
				
				flinging = true;
				interceptingTouch = false;
				
				super.resetTouch();
			}

			// Dragging the finger 20 units toward higher y lowers position by 20.
			if (vertical)
				position -= y - oY;
			else
				position -= x - oX;

			if (position < 0) 
				position = 0;
			if (position > max)
				position = max;

			updateLayout();
			if (scrollListener != null)
				scrollListener.onListScrolled(this, position, max);

			oX = x;
			oY = y;

			return true;
		case MotionEvent.ACTION_SCROLL:
			
			final float delta = 55;
			
			// For scroll events the pointerId argument carries the direction: negative moves
			// forward 55, else back 55; steps add onto an unfinished animation target.
			if (pointerId < 0)
				setPosition((animating ? targetPosition : position) + delta, true);
			else
				setPosition((animating ? targetPosition : position) - delta, true);

			return true;
		default:
			return false;
		}
	}
}
