/*
 * Drives the app under Robolectric as the device and its user would. The host keeps a stack of
 * ActivityControllers, and every action (click, tap, key, type, pick, menu) ends in waitSeconds.
 * That call settles the app's threads, runs the main looper for a step and follows activities
 * started or finished. The display step then gives window focus, creates or destroys SurfaceView
 * surfaces and hands each surface one frame. A Holder blocks the drawing thread in lockCanvas
 * until that frame, so drawing keeps pace with the clock; the static state is guarded by the
 * frames monitor, and a new Host restores the app's statics first.
 */
package com.obdalor.zeuslite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The device and the person around the app under Robolectric: launches MenuActivity as the launcher
 * would, keeps the activity stack (an activity of this app that is started gets created on top, one
 * that finishes is removed and the one below resumes), and offers what a person does: clicks, taps,
 * keys, typing, menu items and waiting. Media playback is the host's part, so every source plays.
 * So are the display (window focus, the surfaces of SurfaceViews and their frames, drawn into the
 * screenshots) and the process: each host starts the app afresh, and the app's own threads run
 * while the clock moves on.
 */
public class Host {

	public static final String APP = "com.obdalor.zeuslite";

	/**
	 * The bottom entry is the launched MenuActivity, and the last entry is the activity on top.
	 */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/** Every intent the app started, in order; those of other apps (browser, market) go no further. */
	public final List<Intent> started = new ArrayList<>();
	/** When false, activities of this app that are started are only recorded in started. */
	public boolean launchApp = true;

	public Host() {
		// Statics are restored before anything else runs, so this host sees the app as a new
		// process would.
		freshProcess();
		synchronized (frames) {
			// the display of an earlier host is gone: its surfaces give no more frames
			for (Holder h : holders) h.abandoned = true;
			holders.clear();
			frames.notifyAll();
		}
		// Every source the app opens gets the same one-second media, whatever its path.
		ShadowMediaPlayer.setMediaInfoProvider(source -> media());
		// a device that has been on for a while (its uptime clock does not start at 0)
		ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
	}

	/**
	 * Every source plays for a second. At its end a looping player starts over once (the shadow's
	 * own end event would schedule a second round each time, doubling the events every loop).
	 */
	private static ShadowMediaPlayer.MediaInfo media() {
		// Cleared so that only the end event below fires, and not the shadow's own.
		ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1000, 0);
		info.events.clear();
		info.scheduleEventAtOffset(1000, (mp, smp) -> {
			// For a non-looping player the end means completion; a looping one rewinds to 0.
			smp.doStop();
			if (!mp.isLooping()) {
				smp.invokeCompletionListener();
				return;
			}
			smp.setCurrentPosition(0);
			smp.getHandler().post(() -> {
				// The restart is posted and done only if the player is still started and not
				// playing, so a pause or stop in between wins.
				if (smp.getState() == ShadowMediaPlayer.State.STARTED && !smp.isReallyPlaying()) smp.doStart();
			});
		});
		return info;
	}

	/** Launches MenuActivity and lets the splash (4 s + 1 s) run out. */
	public MenuActivity launch() {
		Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// setup runs the lifecycle up to resume. Six seconds outlast the 5 s splash, so whatever
		// the splash starts is on top afterwards.
		stack.add(Robolectric.buildActivity(MenuActivity.class, i).setup());
		waitSeconds(6);
		return (MenuActivity) top();
	}

	public Activity top() {
		// Null once every activity has finished.
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/**
	 * Moves the clock and the main looper on, following activities started or finished meanwhile.
	 * The app's own threads run until they end or wait before the clock moves on (work that takes
	 * real time, such as loading a round, takes none of the clock's), and while a surface is shown
	 * the display gives it a frame every FRAME_MS of the clock.
	 */
	public void waitSeconds(double seconds) {
		// The end is fixed on the clock, not in real time.
		long end = SystemClock.uptimeMillis() + (long) (seconds * 1000);
		do {
			settle();
			// With a surface shown the clock moves one frame at a time, and otherwise in 100 ms
			// steps. Example: 0.1 s with a surface runs steps of 40, 40 and 20 ms.
			long step = shownSurfaces() ? FRAME_MS : 100;
			// Each step is capped at the time left and never drops below 0.
			runMain(Math.min(step, Math.max(0, end - SystemClock.uptimeMillis())));
			follow();
			display();
		} while (SystemClock.uptimeMillis() < end);
		// The do-while runs at least one step even for 0 seconds. This last pass runs the messages
		// due at the end time itself and lets what they start or finish take effect.
		runMain(0);
		follow();
		display();
	}

	/**
	 * Runs the main looper's messages for ms of the clock. Messages that post themselves again at the
	 * same instant (a Gallery's fling) would never let the clock move, so after 50 of them the clock
	 * moves on 10 ms, as a frame would.
	 */
	private static void runMain(long ms) {
		org.robolectric.shadows.ShadowLooper main = shadowOf(Looper.getMainLooper());
		long target = SystemClock.uptimeMillis() + ms;
		while (true) {
			// At most 50 tasks per pass, and then the clock is checked again.
			for (int n = 0; n < 50 && !main.isIdle(); n++) main.runOneTask();
			long now = SystemClock.uptimeMillis();
			if (now >= target) return;
			long next = main.getNextScheduledTaskTime().toMillis();
			// Still busy after 50 tasks: the clock moves 10 ms. Idle with a task due later: it
			// jumps straight to that task. Otherwise it goes to target, and every case is capped
			// at target. Example: with target now+40 and a task at now+15, the clock moves 15 ms,
			// the task runs, then the clock goes on to target.
			long to = !main.isIdle() ? Math.min(now + 10, target) : next > now ? Math.min(next, target) : target;
			ShadowSystemClock.advanceBy(Duration.ofMillis(to - now));
		}
	}

	/** Starts activities of this app that were asked for, and drops finished ones. */
	@SuppressWarnings("unchecked")
	private void follow() {
		// Loops because one step can start one activity and finish another; it stops once the top
		// one neither starts nor finishes anything.
		while (!stack.isEmpty()) {
			Activity a = top();
			// Every started intent is recorded, whether it is launched or not.
			Intent next = shadowOf(a).getNextStartedActivity();
			if (next != null) {
				started.add(next);
				if (next.getComponent() != null && next.getComponent().getPackageName().equals(APP)) {
					// With launchApp false the intent stays only in started, and the next intent
					// is looked at.
					if (!launchApp) continue;
					try {
						Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
						// The current top is paused and stopped before the new one is set up, as
						// the system does.
						stack.get(stack.size() - 1).pause().stop();
						stack.add(Robolectric.buildActivity(cls, next).setup());
					} catch (ClassNotFoundException e) {
						throw new IllegalStateException(e);
					}
				} else {
					// Intents for other apps go nowhere; they are printed and recorded only.
					System.out.println("[opens outside the app] " + next.getAction() + " " + next.getData());
				}
				continue;
			}
			if (a.isFinishing()) {
				// The finished activity is destroyed, and the one below comes back through restart
				// and resume.
				stack.remove(stack.size() - 1).pause().stop().destroy();
				if (!stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
				continue;
			}
			break;
		}
	}

	/** Dialogs showing now over the top activity, oldest first. */
	public List<Dialog> dialogs() {
		List<Dialog> shown = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// The owner is the activity behind the dialog's context; a dialog tied to no activity
			// gives null and always counts.
			Activity owner = activityOf(d.getContext());
			// the shadow lists a dialog once for every show()
			if (d.isShowing() && (owner == null || owner == top()) && !shown.contains(d)) shown.add(d);
		}
		return shown;
	}

	private List<View> roots() {
		List<View> roots = new ArrayList<>();
		if (top() != null) roots.add(top().getWindow().getDecorView());
		for (Dialog d : dialogs()) roots.add(d.getWindow().getDecorView());
		return roots;
	}

	/** The view with this id name, in the dialog on top first, then in the activity. */
	public View find(String idName) {
		int id = top().getResources().getIdentifier(idName, "id", APP);
		List<View> roots = roots();
		// Searches from the newest dialog down to the activity, so a dialog's view wins over an
		// activity view with the same id.
		for (int i = roots.size() - 1; i >= 0; i--) {
			View v = roots.get(i).findViewById(id);
			if (v != null && v.isShown()) return v;
		}
		throw new AssertionError("no view shown with id " + idName);
	}

	public void click(String idName) {
		View v = find(idName);
		// A list row has no click listener of its own. When performClick handles nothing and the
		// view sits in an AdapterView, the click goes to the list as an item click at the row's
		// position.
		if (!v.performClick() && v.getParent() instanceof android.widget.AdapterView) {
			android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
			int pos = list.getPositionForView(v);
			list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
		}
		// Each action is followed by 0.1 s, so what it posts runs and any activity it starts ends
		// up on top.
		waitSeconds(0.1);
	}

	/** Clicks the button with this text in the dialogs on top (alert buttons included). */
	public void clickButton(String text) {
		List<Dialog> ds = dialogs();
		// The newest dialog is searched first.
		for (int i = ds.size() - 1; i >= 0; i--) {
			Dialog d = ds.get(i);
			if (d instanceof AlertDialog) {
				// Alert buttons are checked in their fixed slots: positive, negative, neutral.
				for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
					Button b = ((AlertDialog) d).getButton(which);
					if (b != null && b.isShown() && text.contentEquals(b.getText())) {
						b.performClick();
						waitSeconds(0.1);
						return;
					}
				}
			}
			// Other dialogs, and alerts whose buttons do not match, are searched for any shown
			// clickable text.
			View b = findText(d.getWindow().getDecorView(), text);
			if (b != null) {
				b.performClick();
				waitSeconds(0.1);
				return;
			}
		}
		// If no dialog has the text, the activity's own views are searched last.
		View b = findText(top().getWindow().getDecorView(), text);
		if (b == null) throw new AssertionError("no button shown with text " + text);
		b.performClick();
		waitSeconds(0.1);
	}

	private static View findText(View v, String text) {
		// A hidden view hides its whole subtree.
		if (!v.isShown()) return null;
		// A matching text counts only when it can be clicked, which means clickable or a Button.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && (v.isClickable() || v instanceof Button)) return v;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = findText(g.getChildAt(i), text);
				if (f != null) return f;
			}
		}
		return null;
	}

	/**
	 * Picks the row with this text in what is on top (a spinner's drop-down or dialog, a list dialog,
	 * else a list on screen), as a tap on the row does: the list's item click.
	 */
	public void pick(String text) {
		// The window views include a spinner's popup and the windows of dialogs, with the topmost
		// last; only those of the top activity are searched.
		List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
		for (int i = windows.size() - 1; i >= 0; i--) {
			View w = windows.get(i);
			if (w.isShown() && activityOf(w.getContext()) == top() && pickRow(w, text)) {
				waitSeconds(0.1);
				return;
			}
		}
		throw new AssertionError("no row shown with text " + text);
	}

	private static boolean pickRow(View v, String text) {
		if (!v.isShown()) return false;
		// A Spinner is an AdapterView too, but its rows live in its popup window, which is
		// searched on its own.
		if (v instanceof AdapterView && !(v instanceof android.widget.Spinner)) {
			AdapterView<?> list = (AdapterView<?>) v;
			for (int pos = 0; pos < list.getCount(); pos++) {
				// A row on screen is the child at its position minus the first visible one. A row
				// scrolled out of view gives null and is built from the adapter instead.
				View shown = list.getChildAt(pos - list.getFirstVisiblePosition());
				View row = shown != null ? shown : list.getAdapter().getView(pos, null, (ViewGroup) list);
				if (hasText(row, text)) {
					list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
					return true;
				}
			}
			return false;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) if (pickRow(g.getChildAt(i), text)) return true;
		}
		return false;
	}

	private static boolean hasText(View v, String text) {
		// Any TextView in the row with exactly this text counts as a match.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) if (hasText(g.getChildAt(i), text)) return true;
		}
		return false;
	}

	public void type(String idName, String text) {
		((EditText) find(idName)).setText(text);
		waitSeconds(0.1);
	}

	/** A finger down and up at a point of the screen. */
	public void tap(float x, float y) {
		long t = SystemClock.uptimeMillis();
		Activity a = top();
		// Both events share the down time, and the up comes 50 ms of event time later; the clock
		// itself moves only in the wait after.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		waitSeconds(0.1);
	}

	public void key(int keyCode) {
		List<Dialog> ds = dialogs();
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
		KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
		if (!ds.isEmpty()) {
			// A shown dialog takes the key, since it holds focus; otherwise the activity takes it.
			ds.get(ds.size() - 1).dispatchKeyEvent(down);
			ds.get(ds.size() - 1).dispatchKeyEvent(up);
		} else {
			top().dispatchKeyEvent(down);
			top().dispatchKeyEvent(up);
		}
		waitSeconds(0.1);
	}

	public void back() {
		key(KeyEvent.KEYCODE_BACK);
	}

	/** Opens the options menu (the menu key) and picks the item with this title. */
	public void menu(String title) {
		Activity a = top();
		// A new menu is made each time and filled by the activity's own callbacks.
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		a.onPrepareOptionsMenu(menu);
		MenuItem item = menu.findMenuItem(title);
		if (item == null) throw new AssertionError("no menu item " + title);
		// As the framework does: the item's own click listener goes first, and
		// onOptionsItemSelected runs only when there is no listener or it returns false.
		if (!clickListener(item)) a.onOptionsItemSelected(item);
		waitSeconds(0.1);
	}

	private static boolean clickListener(MenuItem item) {
		try {
			Field f = item.getClass().getDeclaredField("menuItemClickListener");
			f.setAccessible(true);
			MenuItem.OnMenuItemClickListener l = (MenuItem.OnMenuItemClickListener) f.get(item);
			return l != null && l.onMenuItemClick(item);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The texts on screen: the activity's, then each dialog's. */
	public List<String> texts() {
		List<String> out = new ArrayList<>();
		// The order matters to callers that read a value as the text right after its label.
		for (View r : roots()) collect(r, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (!v.isShown()) return;
		// Depth-first with the parent before its children; empty texts are left out.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
		}
	}

	/** Draws the activity and the dialogs over it into a PNG, as the screen shows them. */
	public File screenshot(File file) throws IOException {
		View decor = top().getWindow().getDecorView();
		// Falls back to 800 x 480 when the window has not been laid out.
		int w = decor.getWidth() > 0 ? decor.getWidth() : 800;
		int h = decor.getHeight() > 0 ? decor.getHeight() : 480;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.BLACK);
		decor.draw(canvas);
		// Surfaces go on top of the window, and the views lying over them are drawn again.
		drawSurfaces(canvas);
		for (Dialog d : dialogs()) {
			Window win = d.getWindow();
			View dv = win.getDecorView();
			// A dialog not laid out yet is measured at up to 90% of the width and the full height.
			if (dv.getWidth() == 0) {
				dv.measure(View.MeasureSpec.makeMeasureSpec(w * 9 / 10, View.MeasureSpec.AT_MOST),
						View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
				dv.layout(0, 0, dv.getMeasuredWidth(), dv.getMeasuredHeight());
			}
			// Each dialog dims what lies below it with half-transparent black.
			canvas.drawColor(0x80000000);
			canvas.save();
			// Each dialog is centred; one taller than the screen starts at the top.
			canvas.translate((w - dv.getWidth()) / 2f, Math.max(0, (h - dv.getHeight()) / 2f));
			dv.draw(canvas);
			canvas.restore();
		}
		// Creates the parent folders before writing.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	// ---- The display: window focus, the surfaces of SurfaceViews and their frames ----

	/** Clock time of one frame while a surface is shown (25 frames a second). */
	public static final long FRAME_MS = 40;
	/** Real time the app's threads get to come to rest before the host goes on without them. */
	private static final long SETTLE_NANOS = 30_000_000_000L;

	/**
	 * Lock and monitor for everything the display shares with drawing threads: the holders, their
	 * flags and their permits. Every change is followed by notifyAll.
	 */
	private static final Object frames = new Object();
	/**
	 * Static, so the holders of an earlier host stay listed until the next host's constructor
	 * abandons them.
	 */
	private static final List<Holder> holders = new ArrayList<>();
	/**
	 * Threads that settle has given up on; the set is weak, so ended threads drop out.
	 */
	private static final Set<Thread> restless = Collections.newSetFromMap(new WeakHashMap<>());
	/**
	 * The focus last sent to each activity, so windowFocusChanged is sent only on a change.
	 */
	private final java.util.Map<Activity, Boolean> focus = new WeakHashMap<>();

	/**
	 * The display's side of every SurfaceView (robolectric.properties installs it): its holder is
	 * the surface, which the host creates once the view is laid out in the top activity's window and
	 * destroys when it leaves, and whose canvas draws into a bitmap the size of the view.
	 */
	@Implements(SurfaceView.class)
	public static class Surface extends ShadowSurfaceView {
		/**
		 * One holder per view, made with the shadow and registered in holders.
		 */
		private final Holder holder = new Holder(this);

		@Implementation
		protected SurfaceHolder getHolder() {
			return holder;
		}

		View view() {
			// realView is the SurfaceView this shadow belongs to.
			return realView;
		}
	}

	/**
	 * A surface. lockCanvas waits for the display's next frame (the host gives one a step), so the
	 * app's drawing thread runs in step with the clock; it hands out no canvas when the main thread
	 * waits for the drawing thread (a join), as no frame can come then.
	 */
	static class Holder implements SurfaceHolder {
		final Surface owner;
		final List<Callback> callbacks = new CopyOnWriteArrayList<>();
		Bitmap bitmap;
		/**
		 * created means the surface exists, abandoned means its host is gone, and inLock means the
		 * drawer is waiting in lockCanvas.
		 */
		boolean created, abandoned, inLock;
		/**
		 * 1 while a frame is waiting to be drawn; display sets it and lockCanvas takes it.
		 */
		int permits;
		/**
		 * The last thread to call lockCanvas; busyThread uses it to tell a drawer waiting for its
		 * frame from a busy thread.
		 */
		Thread drawer;

		Holder(Surface owner) {
			this.owner = owner;
			synchronized (frames) {
				holders.add(this);
			}
		}

		@Override
		public Canvas lockCanvas() {
			Thread main = Looper.getMainLooper().getThread();
			synchronized (frames) {
				drawer = Thread.currentThread();
				inLock = true;
				try {
					// Waits while no frame has been given, the surface is not there, or the holder
					// was abandoned.
					while (permits == 0 || abandoned || !created) {
						// A main thread in join cannot give a frame, so waiting would block both
						// threads. A null canvas lets the drawing thread go on and end.
						if (!abandoned && joining(main)) return null;
						// The 5 ms timeouts let the join check run again; an abandoned holder
						// waits until it is notified.
						frames.wait(abandoned ? 0 : 5);
					}
					// Taking the permit means one canvas per frame.
					permits = 0;
					// The canvas draws straight into the surface bitmap, which screenshots read.
					return new Canvas(bitmap);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return null;
				} finally {
					// Cleared on every exit, so busyThread sees the drawer as running once it
					// holds its canvas.
					inLock = false;
				}
			}
		}

		/** Whether the thread waits in Thread.join (for the drawing thread to end). */
		private static boolean joining(Thread t) {
			// A thread in join waits in Object.wait, so its state is WAITING and join is on its
			// stack.
			if (t.getState() != Thread.State.WAITING) return false;
			for (StackTraceElement e : t.getStackTrace()) {
				if (e.getClassName().equals(Thread.class.getName()) && e.getMethodName().equals("join")) return true;
			}
			return false;
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			synchronized (frames) {
				// Wakes settle, which waits on frames, so it sees the drawer come back to rest.
				frames.notifyAll();
			}
		}

		@Override
		public void addCallback(Callback callback) {
			callbacks.add(callback);
		}

		@Override
		public void removeCallback(Callback callback) {
			callbacks.remove(callback);
		}

		@Override
		public Rect getSurfaceFrame() {
			// Empty before the surface is first created; after that it has the view's size as it
			// was at creation.
			return bitmap == null ? new Rect() : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		}

		@Override
		public android.view.Surface getSurface() {
			// No real Surface exists behind this holder.
			return null;
		}

		@Override
		public boolean isCreating() {
			return false;
		}

		@Override
		public void setType(int type) {
		}

		@Override
		public void setFixedSize(int width, int height) {
		}

		@Override
		public void setSizeFromLayout() {
		}

		@Override
		public void setFormat(int format) {
		}

		@Override
		public void setKeepScreenOn(boolean screenOn) {
		}
	}

	private static boolean shownSurfaces() {
		synchronized (frames) {
			// True while any surface exists, which makes waitSeconds step one frame at a time.
			for (Holder h : holders) if (h.created) return true;
		}
		return false;
	}

	/**
	 * What the window manager and the display do after a step: the top activity's window has focus
	 * when none of its dialogs shows; a SurfaceView shown in it gets its surface (surfaceCreated,
	 * surfaceChanged), loses it when it goes (surfaceDestroyed); then each surface gets a frame.
	 */
	private void display() {
		Activity a = top();
		if (a != null && !a.isFinishing()) {
			boolean has = dialogs().isEmpty();
			// A missing entry equals neither value, so the first call always sends the focus.
			if (!Boolean.valueOf(has).equals(focus.get(a))) {
				focus.put(a, has);
				// as ActivityController.windowFocusChanged, without its idle(), which never ends while a
				// message posts itself again at the same instant
				try {
					Object root = a.getWindow().getDecorView().getViewRootImpl();
					// The view root's type is hidden API, so windowFocusChanged is called by
					// reflection.
					root.getClass().getMethod("windowFocusChanged", boolean.class).invoke(root, has);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
				// Runs at once whatever the focus change posted.
				runMain(0);
			}
		}
		List<Holder> all;
		synchronized (frames) {
			// The loop works on a copy, so the callbacks below run without the lock held.
			all = new ArrayList<>(holders);
		}
		for (Holder h : all) {
			View v = h.owner.view();
			// Shown means a view that is attached, visible and laid out with a size, in the window
			// of the top activity while that activity is not finishing.
			boolean shown = a != null && !a.isFinishing() && activityOf(v.getContext()) == a && v.isAttachedToWindow() && v.isShown()
					&& v.getWidth() > 0 && v.getHeight() > 0;
			if (shown && !h.created) {
				synchronized (frames) {
					// The bitmap takes the view's size at creation, and later resizes do not
					// change it.
					h.bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
					h.created = true;
				}
				for (SurfaceHolder.Callback c : h.callbacks) c.surfaceCreated(h);
				// surfaceChanged follows surfaceCreated with the view's size, as a real surface
				// reports it.
				for (SurfaceHolder.Callback c : h.callbacks) c.surfaceChanged(h, PixelFormat.RGBA_8888, v.getWidth(), v.getHeight());
			} else if (!shown && h.created) {
				synchronized (frames) {
					// created turns false first, so the drawer gets no frame while the callbacks
					// tear the surface down.
					h.created = false;
				}
				for (SurfaceHolder.Callback c : h.callbacks) c.surfaceDestroyed(h);
			}
		}
		synchronized (frames) {
			// One frame per created surface each step. The permit is set rather than added, so a
			// frame not taken by the next step does not double up.
			for (Holder h : holders) if (h.created) h.permits = 1;
			frames.notifyAll();
		}
		// Waits until every drawer has drawn this frame and is back in lockCanvas, or is otherwise
		// at rest.
		settle();
	}

	/**
	 * Unwraps ContextWrappers, such as a dialog's themed context, down to an Activity; the
	 * application context gives null.
	 */
	private static Activity activityOf(Context c) {
		while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
		return c instanceof Activity ? (Activity) c : null;
	}

	/**
	 * Lets the app's own threads (the round's loading and drawing threads, the stand-ins' request
	 * threads) run until each has ended, waits, or waits for its next frame; one that waits on a
	 * socket counts as running, since the server on this machine answers in real time. One that is
	 * still busy after SETTLE_NANOS is reported and no longer waited for.
	 */
	private static void settle() {
		// Real time, since the threads run on their own while the clock stands still.
		long deadline = System.nanoTime() + SETTLE_NANOS;
		synchronized (frames) {
			while (true) {
				Thread busy = busyThread();
				if (busy == null) return;
				if (System.nanoTime() > deadline) {
					System.out.println("[host] " + busy.getName() + " (" + busy.getClass().getName() + ") keeps running; not waited for");
					// A thread marked restless is skipped from then on, so the loop goes on with
					// the other threads instead of waiting for it again.
					restless.add(busy);
					continue;
				}
				try {
					// wait releases frames, so drawing threads can enter lockCanvas and take their
					// frames.
					frames.wait(1);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}

	private static Thread busyThread() {
		// Climbs to the root group so that every thread of the JVM is counted.
		ThreadGroup g = Thread.currentThread().getThreadGroup();
		while (g.getParent() != null) g = g.getParent();
		// Leaves 32 spare slots for threads started between the count and the enumeration.
		Thread[] all = new Thread[g.activeCount() + 32];
		int n = g.enumerate(all, true);
		next: for (int i = 0; i < n; i++) {
			Thread t = all[i];
			String cls = t.getClass().getName();
			// Only threads whose class belongs to the app or to the Facebook library are watched;
			// plain java.lang.Thread instances are not.
			if (!(cls.startsWith(APP + ".") || cls.startsWith("com.facebook.")) || restless.contains(t)) continue;
			for (Holder h : holders) {
				if (h.drawer == t && h.inLock) {
					// A drawer waiting in lockCanvas is busy only while a frame for a live surface
					// waits for it; otherwise it is at rest.
					if (h.permits > 0 && h.created && !h.abandoned) return t;
					continue next;
				}
			}
			Thread.State s = t.getState();
			// A thread that is RUNNABLE, socket reads included, or BLOCKED on a lock counts as
			// running; waiting and ended threads do not.
			if (s == Thread.State.RUNNABLE || s == Thread.State.BLOCKED) return t;
		}
		return null;
	}

	/** The surfaces shown on screen, with what lies over them in their windows drawn again on top. */
	private void drawSurfaces(Canvas canvas) {
		List<Holder> all;
		synchronized (frames) {
			all = new ArrayList<>(holders);
		}
		for (Holder h : all) {
			View v = h.owner.view();
			// Only surfaces that are created, not abandoned, and inside the top activity's window
			// are drawn.
			if (!h.created || h.abandoned || v.getRootView() != top().getWindow().getDecorView()) continue;
			int[] at = new int[2];
			v.getLocationInWindow(at);
			canvas.drawBitmap(h.bitmap, at[0], at[1], null);
			// Views after the surface's view, or after any of its ancestors, lie above it, so each
			// one is drawn again at its window position.
			for (View below = v; below.getParent() instanceof ViewGroup; below = (View) below.getParent()) {
				ViewGroup p = (ViewGroup) below.getParent();
				for (int i = p.indexOfChild(below) + 1; i < p.getChildCount(); i++) {
					View over = p.getChildAt(i);
					if (over.getVisibility() != View.VISIBLE) continue;
					over.getLocationInWindow(at);
					canvas.save();
					canvas.translate(at[0], at[1]);
					over.draw(canvas);
					canvas.restore();
				}
			}
		}
	}

	// ---- A fresh process for each host ----

	private static java.util.Map<Field, Object> pristine;

	/**
	 * Each host starts the app as a new process would: the static fields of the app's classes (and
	 * of the stand-ins) get back the values they had when the first host of this class loader was
	 * made, before any of the app's code ran.
	 */
	private static void freshProcess() {
		try {
			// The first host records the values, and every later host puts them back.
			if (pristine == null) {
				pristine = new HashMap<>();
				// The class output root lies four levels above MenuActivity.class, one level for
				// each package segment plus one for the file.
				Path root = Paths.get(Host.class.getClassLoader().getResource(APP.replace('.', '/') + "/MenuActivity.class").toURI())
						.getParent().getParent().getParent().getParent();
				List<Path> files;
				try (Stream<Path> w = Files.walk(root)) {
					files = w.filter(f -> f.toString().endsWith(".class")).collect(Collectors.toList());
				}
				for (Path f : files) {
					String name = root.relativize(f).toString().replace(File.separatorChar, '.').replaceFirst("\\.class$", "");
					// Loaded with initialization, so static initializers have run and their
					// results are what gets recorded.
					Class<?> c = Class.forName(name, true, Host.class.getClassLoader());
					// Enums and interfaces are left out, since enum constants and interface fields
					// are final.
					if (c.isEnum() || c.isInterface()) continue;
					for (Field fd : c.getDeclaredFields()) {
						// Instance fields, synthetic fields and finals other than arrays are not
						// recorded. A final reference cannot be set again, but a final array's
						// contents can.
						int m = fd.getModifiers();
						if (!Modifier.isStatic(m) || fd.isSynthetic()
								|| (Modifier.isFinal(m) && !fd.getType().isArray())) continue;
						fd.setAccessible(true);
						// Arrays are kept as copies, so later writes into the live array do not
						// reach the record.
						pristine.put(fd, copy(fd.get(null)));
					}
				}
				// The values just recorded are the current ones, so there is nothing to restore
				// yet.
				return;
			}
			for (java.util.Map.Entry<Field, Object> e : pristine.entrySet()) {
				Field fd = e.getKey();
				Object v = e.getValue();
				// Non-final fields get a new copy, so the record stays unchanged for the next
				// host. Final arrays keep their object and have the recorded contents copied back
				// in.
				if (!Modifier.isFinal(fd.getModifiers())) fd.set(null, copy(v));
				else if (v != null) System.arraycopy(v, 0, fd.get(null), 0, Array.getLength(v));
			}
		} catch (ReflectiveOperationException | URISyntaxException | IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Object copy(Object v) {
		// Only arrays are copied, one level deep; any other value comes back as the same
		// reference.
		if (v == null || !v.getClass().isArray()) return v;
		int n = Array.getLength(v);
		Object c = Array.newInstance(v.getClass().getComponentType(), n);
		System.arraycopy(v, 0, c, 0, n);
		return c;
	}
}
