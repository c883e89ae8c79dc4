package com.obdalor.zeuslite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The device and the person around the app under Robolectric: launches MenuActivity as the launcher
 * would, keeps the activity stack (an activity of this app that is started gets created on top, one
 * that finishes is removed and the one below resumes), and offers what a person does: clicks, taps,
 * keys, typing, menu items and waiting. Media playback is the host's part, so every source plays.
 */
public class Host {

	public static final String APP = "com.obdalor.zeuslite";

	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/** Every intent the app started, in order; those of other apps (browser, market) go no further. */
	public final List<Intent> started = new ArrayList<>();
	/** When false, activities of this app that are started are only recorded in started. */
	public boolean launchApp = true;

	public Host() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** Launches MenuActivity and lets the splash (4 s + 1 s) run out. */
	public MenuActivity launch() {
		Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		stack.add(Robolectric.buildActivity(MenuActivity.class, i).setup());
		waitSeconds(6);
		return (MenuActivity) top();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Moves the clock and the main looper on, following activities started or finished meanwhile. */
	public void waitSeconds(double seconds) {
		long end = SystemClock.uptimeMillis() + (long) (seconds * 1000);
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, Math.max(0, end - SystemClock.uptimeMillis()))));
			follow();
		} while (SystemClock.uptimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
		follow();
	}

	/** Starts activities of this app that were asked for, and drops finished ones. */
	@SuppressWarnings("unchecked")
	private void follow() {
		while (!stack.isEmpty()) {
			Activity a = top();
			Intent next = shadowOf(a).getNextStartedActivity();
			if (next != null) {
				started.add(next);
				if (next.getComponent() != null && next.getComponent().getPackageName().equals(APP)) {
					if (!launchApp) continue;
					try {
						Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
						stack.get(stack.size() - 1).pause().stop();
						stack.add(Robolectric.buildActivity(cls, next).setup());
					} catch (ClassNotFoundException e) {
						throw new IllegalStateException(e);
					}
				} else {
					System.out.println("[opens outside the app] " + next.getAction() + " " + next.getData());
				}
				continue;
			}
			if (a.isFinishing()) {
				stack.remove(stack.size() - 1).pause().stop().destroy();
				if (!stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
				continue;
			}
			break;
		}
	}

	/** Dialogs showing now, oldest first. */
	public List<Dialog> dialogs() {
		List<Dialog> shown = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) shown.add(d);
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
		for (int i = roots.size() - 1; i >= 0; i--) {
			View v = roots.get(i).findViewById(id);
			if (v != null && v.isShown()) return v;
		}
		throw new AssertionError("no view shown with id " + idName);
	}

	public void click(String idName) {
		View v = find(idName);
		if (!v.performClick() && v.getParent() instanceof android.widget.AdapterView) {
			android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
			int pos = list.getPositionForView(v);
			list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
		}
		waitSeconds(0.1);
	}

	/** Clicks the button with this text in the dialogs on top (alert buttons included). */
	public void clickButton(String text) {
		List<Dialog> ds = dialogs();
		for (int i = ds.size() - 1; i >= 0; i--) {
			Dialog d = ds.get(i);
			if (d instanceof AlertDialog) {
				for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
					Button b = ((AlertDialog) d).getButton(which);
					if (b != null && b.isShown() && text.contentEquals(b.getText())) {
						b.performClick();
						waitSeconds(0.1);
						return;
					}
				}
			}
			View b = findText(d.getWindow().getDecorView(), text);
			if (b != null) {
				b.performClick();
				waitSeconds(0.1);
				return;
			}
		}
		View b = findText(top().getWindow().getDecorView(), text);
		if (b == null) throw new AssertionError("no button shown with text " + text);
		b.performClick();
		waitSeconds(0.1);
	}

	private static View findText(View v, String text) {
		if (!v.isShown()) return null;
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

	public void type(String idName, String text) {
		((EditText) find(idName)).setText(text);
		waitSeconds(0.1);
	}

	/** A finger down and up at a point of the screen. */
	public void tap(float x, float y) {
		long t = SystemClock.uptimeMillis();
		Activity a = top();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		waitSeconds(0.1);
	}

	public void key(int keyCode) {
		List<Dialog> ds = dialogs();
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
		KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
		if (!ds.isEmpty()) {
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
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		a.onPrepareOptionsMenu(menu);
		MenuItem item = menu.findMenuItem(title);
		if (item == null) throw new AssertionError("no menu item " + title);
		if (!clickListener(item)) a.onOptionsItemSelected(item);
		waitSeconds(0.1);
	}

	private static boolean clickListener(MenuItem item) {
		try {
			java.lang.reflect.Field f = item.getClass().getDeclaredField("menuItemClickListener");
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
		for (View r : roots()) collect(r, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (!v.isShown()) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
		}
	}

	/** Draws the activity and the dialogs over it into a PNG, as the screen shows them. */
	public File screenshot(File file) throws IOException {
		View decor = top().getWindow().getDecorView();
		int w = decor.getWidth() > 0 ? decor.getWidth() : 800;
		int h = decor.getHeight() > 0 ? decor.getHeight() : 480;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.BLACK);
		decor.draw(canvas);
		for (Dialog d : dialogs()) {
			Window win = d.getWindow();
			View dv = win.getDecorView();
			if (dv.getWidth() == 0) {
				dv.measure(View.MeasureSpec.makeMeasureSpec(w * 9 / 10, View.MeasureSpec.AT_MOST),
						View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
				dv.layout(0, 0, dv.getMeasuredWidth(), dv.getMeasuredHeight());
			}
			canvas.drawColor(0x80000000);
			canvas.save();
			canvas.translate((w - dv.getWidth()) / 2f, Math.max(0, (h - dv.getHeight()) / 2f));
			dv.draw(canvas);
			canvas.restore();
		}
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
