package jalvevan.gtracker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's part under Robolectric: starts the screens the app asks for, hands their results
 * back to the screen that asked, and taps Ok on the dialogs that stand in the way, as a user
 * would. Screens are kept in a stack, the one in front last.
 */
public class AppHost {

	public final List<Activity> stack = new ArrayList<Activity>();
	/** The intent each screen in the stack was started with, null when not for a result. */
	private final List<Intent> requests = new ArrayList<Intent>();
	/** The controller of each screen the host opened, to end its life when it has finished. */
	private final java.util.Map<Activity, ActivityController<? extends Activity>> controllers = new java.util.HashMap<Activity, ActivityController<? extends Activity>>();
	/** The class names of the screens opened, in order. */
	public final List<String> opened = new ArrayList<String>();
	/** The texts of the dialogs the host tapped Ok on, in order. */
	public final List<String> dialogs = new ArrayList<String>();
	/** When set, each screen's texts are printed and its picture is saved under target/screens/. */
	public boolean show = false;
	private static int shots = 0;

	/** A later start of the app in a new process: its static flags start unset, as after the system ended the old one. */
	public <T extends Activity> T restartTo(Class<T> target) {
		main.bfINIT = false;
		return startTo(target);
	}

	/** Launches splash and follows the started screens until one of the given class is in front. */
	public <T extends Activity> T startTo(Class<T> target) {
		// the device's shared storage is there, as on a phone
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// and, as there, ignores the case of names: gtracker is the app's folder GTRACKER
		try {
			java.nio.file.Files.createSymbolicLink(new File(Environment.getExternalStorageDirectory(), "gtracker").toPath(),
					java.nio.file.Paths.get("GTRACKER"));
		} catch (java.io.IOException made) {
		}
		stubs.WebServers.start(); // the stand-in for the app's web servers (stubs/)
		push(Robolectric.buildActivity(splash.class).setup().get(), null);
		return followTo(target);
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T followTo(Class<T> target) {
		// screens that work in a thread of their own are waited for, up to 20 seconds
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
			ShadowLooper.idleMainLooper();
			Activity top = top();
			AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
			if (target.isInstance(top) && !top.isFinishing() && (shown == null || !shown.isShowing()))
				return (T) top;
			if (!step())
				try { Thread.sleep(50); } catch (InterruptedException e) { break; }
		}
		throw new AssertionError("did not reach " + target.getSimpleName() + ", in front: " + top());
	}

	/** One move of the host: open a started screen, pass back a finished one, or tap Ok. */
	public boolean step() {
		Activity top = top();
		ShadowActivity sa = shadowOf(top);
		Intent next = sa.peekNextStartedActivity();
		if (next != null && next.getComponent() != null) {
			// a screen that finished (a popup) goes first, so a result reaches the screen that asked
			if (top.isFinishing() && stack.size() > 1) {
				finishTop();
				return true;
			}
			sa.getNextStartedActivity();
			ShadowActivity.IntentForResult forResult = sa.peekNextStartedActivityForResult();
			boolean bfResult = forResult != null && forResult.intent.filterEquals(next);
			if (bfResult)
				sa.getNextStartedActivityForResult();
			// a plain startActivity is recorded with request code -1: a phone hands it no result
			open(next, bfResult && forResult.requestCode >= 0);
			return true;
		}
		if (top.isFinishing()) {
			finishTop();
			return true;
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing() && dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
			dialogs.add(texts(dialog.getWindow().getDecorView()));
			if (show)
				System.out.println("[dialog] " + texts(dialog.getWindow().getDecorView()));
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowAlertDialog.reset();
			return true;
		}
		return false;
	}

	/** Installs the ProKey package, as its buyer has it on the phone; main.checkProKey finds it at the next start. */
	public static void installProKey() {
		PackageInfo key = new PackageInfo();
		key.packageName = "jalvevan.gtrackerpro";
		key.applicationInfo = new ApplicationInfo();
		key.applicationInfo.packageName = key.packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(key);
	}

	/** Answers the Utilities_popup that the screen in front opened, tapping the row that shows text. */
	public void choose(String text) {
		Utilities_popup popup = followTo(Utilities_popup.class);
		ListView list = (ListView) popup.findViewById(R.id.myListView);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if ((" | " + texts(row)).contains(" | " + text + " |")) {
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				ShadowLooper.idleMainLooper();
				// the popup is gone before the screen its caller started opens, so that screen's
				// result goes to the caller
				if (top() == popup && popup.isFinishing())
					finishTop();
				return;
			}
		}
		throw new AssertionError("no row " + text + " in the popup");
	}

	/**
	 * Taps a view of the screen in front. When the tap finishes that screen, its result is passed on
	 * at once, as the system takes it at finish(), before later setResult calls (a dismissed dialog).
	 */
	public void tap(View v) {
		Activity a = top();
		v.performClick();
		if (a.isFinishing() && top() == a)
			finishTop();
	}

	/** Starts the screen an intent names, as the system would, and puts it in front. */
	public Activity open(Intent intent, boolean forResult) {
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
			push(c.get(), forResult ? intent : null);
			controllers.put(c.get(), c);
			return c.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Takes the finished screen in front away and hands its result to the screen below. */
	public void finishTop() {
		Activity done = stack.remove(stack.size() - 1);
		Intent request = requests.remove(requests.size() - 1);
		// a finished screen is paused, stopped and destroyed, as the system does (its receivers go)
		ActivityController<? extends Activity> c = controllers.remove(done);
		if (c != null)
			c.pause().stop().destroy();
		if (!stack.isEmpty() && request != null)
			shadowOf(top()).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	/** Runs the IntentServices the app has started since, as the system would; returns how many. */
	public int runServices() {
		int n = 0;
		for (Intent i; (i = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService()) != null; n++) {
			try {
				Robolectric.buildIntentService(Class.forName(i.getComponent().getClassName())
						.asSubclass(android.app.IntentService.class), i).create().handleIntent().destroy();
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
		ShadowLooper.idleMainLooper();
		return n;
	}

	public Activity top() {
		return stack.get(stack.size() - 1);
	}

	private void push(Activity a, Intent request) {
		stack.add(a);
		requests.add(request);
		opened.add(a.getClass().getSimpleName());
		if (show)
			show(a);
	}

	/** Prints the texts a screen shows and saves its picture. */
	public void show(Activity a) {
		ShadowLooper.idleMainLooper();
		View root = a.getWindow().getDecorView();
		System.out.println("[" + a.getClass().getSimpleName() + "] " + texts(root));
		try {
			int w = 480, h = 800;
			root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, w, h);
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File dir = new File("target/screens");
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(new File(dir, (++shots) + "_" + a.getClass().getSimpleName() + ".png"));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			System.out.println("no picture: " + e);
		}
	}

	/** The stand-in's access log (stubs.WebServers): a line "scheme METHOD address" a request. */
	public static String served() throws java.io.IOException {
		return new String(java.nio.file.Files.readAllBytes(new File(stubs.WebServers.LOG).toPath()), "UTF-8");
	}

	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString().trim();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0)
				sb.append(t.toString().trim().replace('\n', ' ')).append(" | ");
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}
}
