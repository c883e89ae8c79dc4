/*
 * Runs drawing for a SurfaceView on its own CanvasThread, which calls a Renderer for resizes and
 * frames. setRenderer must come before any surface callback or lifecycle call, since they all
 * forward to the thread it creates. On each loop pass the thread holds its lock while it runs the
 * pending event Runnable, sleeps while paused, unfocused or without a surface, and copies any
 * pending size. Outside the lock it reports that size, then locks the canvas, draws and posts.
 * requestExitAndWait ends the loop and joins the thread.
 */
package com.obdalor.zeuslite;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class GameSurfaceView extends SurfaceView implements
		SurfaceHolder.Callback {

	public GameSurfaceView(Context context) {
		super(context);
		init();
	}

	public GameSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mHolder = getHolder();
		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
	}

	public SurfaceHolder getSurfaceHolder() {
		return mHolder;
	}

	/**
	 * Each call starts a further thread; any earlier one is not stopped here.
	 */
	public void setRenderer(Renderer renderer) {
		mCanvasThread = new CanvasThread(mHolder, renderer);
		mCanvasThread.start();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		mCanvasThread.surfaceCreated();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		mCanvasThread.surfaceDestroyed();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		mCanvasThread.onWindowResize(w, h);
	}

	public void onPause() {
		mCanvasThread.onPause();
	}

	public void onResume() {
		mCanvasThread.onResume();
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mCanvasThread.onWindowFocusChanged(hasFocus);
	}

	public void setEvent(Runnable r) {
		mCanvasThread.setEvent(r);
	}

	public void clearEvent() {
		mCanvasThread.clearEvent();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Blocks the UI thread until the render loop finishes its current pass and exits, so no
		// frame is drawn after detach.
		mCanvasThread.requestExitAndWait();
	}

	protected void stopDrawing() {
		mCanvasThread.requestExitAndWait();
	}

	public interface Renderer {
		public void sizeChanged(int width, int height);

		public void drawFrame(Canvas canvas);
	}

	class CanvasThread extends Thread {
		CanvasThread(SurfaceHolder holder, Renderer renderer) {
			mDone = false;
			mWidth = 0;
			mHeight = 0;
			mRenderer = renderer;
			mSurfaceHolder = holder;
			setName("CanvasThread");
		}

		@Override
		public void run() {
			while (!mDone) {

				boolean needToSize;
				int w;
				int h;

				synchronized (this) {
					// The event runs on the render thread once per pass, holding the lock, until
					// clearEvent removes it.
					if (mEvent != null)
						mEvent.run();

					if (needToWait()) {
						while (needToWait()) {
							try {
								// wait releases the lock; surfaceCreated, onResume, gaining focus
								// and requestExitAndWait notify to wake it.
								wait();
							} catch (InterruptedException ex) {
							}
						}
					}
					if (mDone) {
						break;
					}
					needToSize = mSizeChanged;
					w = mWidth;
					h = mHeight;
					mSizeChanged = false;
				}

				if (needToSize) {
					mRenderer.sizeChanged(w, h);
				}
				// No frame is drawn until a positive size arrives; on the first pass mSizeChanged
				// is still true, so sizeChanged(0, 0) is reported and the pass is skipped.
				if (w <= 0 || h <= 0)
					continue;

				Canvas canvas = mSurfaceHolder.lockCanvas();
				if (canvas != null) {
					// On non-tablet sizes drawing is clipped to an 800 by 480 area.
					if (!Settings.isTabletSize)
						canvas.clipRect(0, 0, 800, 480);
					mRenderer.drawFrame(canvas);
					mSurfaceHolder.unlockCanvasAndPost(canvas);
				}

			}
		}

		private boolean needToWait() {
			// mDone overrides every other condition, so an exit request ends the wait.
			return (mPaused || !mHasFocus || !mHasSurface || mContextLost)
					&& !mDone;
		}

		public void surfaceCreated() {
			synchronized (this) {
				mHasSurface = true;
				mContextLost = false;
				notify();
			}
		}

		public void surfaceDestroyed() {
			synchronized (this) {
				mHasSurface = false;
				notify();
			}
		}

		public void onPause() {
			synchronized (this) {
				mPaused = true;
			}
		}

		public void onResume() {
			synchronized (this) {
				mPaused = false;
				notify();
			}
		}

		public void onWindowFocusChanged(boolean hasFocus) {
			synchronized (this) {
				mHasFocus = hasFocus;
				if (mHasFocus) {
					// Losing focus needs no wake-up; the loop sees it at its next check.
					notify();
				}
			}
		}

		public void onWindowResize(int w, int h) {
			synchronized (this) {
				mWidth = w;
				mHeight = h;
				// There is no notify, so a waiting loop takes the new size only after another
				// event wakes it.
				mSizeChanged = true;
			}
		}

		public void requestExitAndWait() {
			synchronized (this) {
				mDone = true;
				notify();
			}
			try {
				join();
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
			}
		}

		public void setEvent(Runnable r) {
			synchronized (this) {
				mEvent = r;
			}
		}

		public void clearEvent() {
			synchronized (this) {
				mEvent = null;
			}
		}

		private Runnable mEvent;
		private boolean mDone;
		private boolean mPaused;
		/**
		 * Starts false, so the loop waits until the window first gains focus.
		 */
		private boolean mHasFocus;
		private boolean mHasSurface;
		private boolean mContextLost;
		private int mWidth;
		private int mHeight;
		private Renderer mRenderer;
		private SurfaceHolder mSurfaceHolder;
	}

	private CanvasThread mCanvasThread;
	private SurfaceHolder mHolder;

	private boolean mSizeChanged = true;

}
