package com.briledor.msqrds.faceswap.live;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

/**
 * Horizontal scroller that snaps to whole pages of pageWidth pixels and notifies a listener when a
 * snap lands on the last page. Only the three-argument constructor installs the gesture detector
 * and touch listener.
 */
public class PagedScrollView extends HorizontalScrollView implements GestureDetector.OnGestureListener, View.OnTouchListener{

	/**
	 * After each snap, scrollOffset equals currentPage * pageWidth, and currentPage stays within 0
	 * to pageCount - 1.
	 */
	private int scrollOffset = 0;
	private int pageCount = 0;
	private int currentPage = 0;
	private float touchStartX = 0;
	private float lastX;
	private boolean touchReady = true;

	private GestureDetector gestureDetector;
	private int pageWidth = 0;
	/**
	 * Never changed in this class, so onFling always returns false straight away.
	 */
	private boolean flingDisabled = true;

	private PageEndListener endListener = null;

	public void setEndAction(PageEndListener e){ 
		endListener = e;
	}

	public void addView(View v, int i){
		super.addView(v, i);
	}

	public PagedScrollView(Context context) {
		super(context);
		setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	public PagedScrollView(Context context, int count, int width){
		this(context);
		pageCount = count;
		pageWidth = width;
		gestureDetector = new GestureDetector(this);
		setOnTouchListener(this);
	}

	public void addView(View v){
		super.addView(v);
	}

	public boolean isFillViewport() {
		return super.isFillViewport();
	}

	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	public void setFillViewport(boolean fillViewport) {
		super.setFillViewport(fillViewport);
	}

	public boolean onTouch(View v, MotionEvent event) {
		boolean res = false;
		// The detector sees every event once. When it doesn't consume one, the event goes on to
		// the manual snap logic below.
		if(gestureDetector.onTouchEvent(event)){
			res = true;
		} else {

			// Raw screen coordinates, so the view's own scrolling does not skew the measured swipe
			// distance.
			int x = (int) event.getRawX();
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				// Snap to the next or previous page once the swipe passes a tenth of the page width
				touchReady = true;
				lastX = x;
				// With pageWidth 720, integer division gives a 72 px threshold. A 100 px swipe
				// left advances one page, stopping at pageCount - 1.
				if(touchStartX - lastX > pageWidth/10){
					if(currentPage < pageCount - 1)
						currentPage++;
				} else {
					if(lastX - touchStartX > pageWidth/10){
						if(currentPage > 0)
							currentPage--;
					}
				}
				System.out.println("horizontal : "+ currentPage);
				scrollOffset = currentPage * pageWidth;
				smoothScrollTo(scrollOffset, 0);
				// Fires on every release that ends on the last page, including repeated swipes
				// there, so the listener can run more than once.
				if(currentPage == pageCount - 1 &&
						endListener != null){
					endListener.onEndReached();
				}
				res = true;
				break;
			case MotionEvent.ACTION_DOWN:
				// Each gesture is measured from where its finger went down.
				touchStartX = x;
				touchReady = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if(touchReady){
					// Only when this view missed the DOWN does the start X come from the first
					// MOVE after an UP. touchReady is set again on UP.
					touchStartX = x;
					touchReady = false;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				break;
			}
		}

		return res;
	}

	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {

		boolean res = false;

		if(flingDisabled) return res;

		// A fling must travel more than 480 px horizontally and move faster than 200 px/s.
		float SWIPE_MIN_DISTANCE = 480;
		float SWIPE_THRESHOLD_VELOCITY = 200;

		// Guards against a missing start or end event before any distance is compared.
		if(e1 == null || e2 == null) return res;

		res = true;
		if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
				&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
			if(currentPage < pageCount - 1){
				currentPage += 1;
			}

		} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
				&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
			if(currentPage > 0){
				currentPage -= 1;
			}

		} else {
			res = false;
		}

		scrollOffset = currentPage * pageWidth;
		smoothScrollTo(0, scrollOffset);

		return res;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	/*
	 * The user has performed a down MotionEvent and not performed
	 * a move or up yet.
	 */
	@Override
	public void onShowPress(MotionEvent e) {

	}

	/*
	 * Notified when a tap occurs with the up MotionEvent that
	 * triggered it.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public interface PageEndListener{
		public void onEndReached();
	}


}
