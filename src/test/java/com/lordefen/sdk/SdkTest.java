/*
 * Robolectric tests of the bundled SDK: the strip under the game content and its height by screen
 * height, MyBaseActivity hosting the game as an embedded child, the store, share and exit helpers,
 * the interstitial time throttle, setCoin's stored values and Utils.printObj's splitting. The
 * helpers build the game or host activity, take the next intent started anywhere in the app, and
 * turn dp into pixels at the current density. Time-based checks move Robolectric's clock with
 * idleFor instead of sleeping.
 */
package com.lordefen.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.alneto.mazuhd.Host;
import com.telneria.bubble.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

// Instrumented so that the SDK's System.currentTimeMillis() follows Robolectric's clock.
@Config(instrumentedPackages = "com.lordefen.sdk")
@RunWith(RobolectricTestRunner.class)
public class SdkTest {
	private static final int STRIP = 1222222; // the id NewGameActivity gives its strip

	private static MainActivity game() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static int dp(int v) {
		// The int cast truncates: at density 1.5, dp(25) gives 37.
		return (int) (v * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density);
	}

	private static ViewGroup root(android.app.Activity a) {
		// The first child of the content frame is the activity's own root layout, which holds the
		// game content and the strip.
		return (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static MyBaseActivity host() {
		// The host embeds the game through LocalActivityManager, which needs the flag answer set
		// up first.
		Host.allowEmbeddedActivities();
		return Robolectric.buildActivity(MyBaseActivity.class).setup().get();
	}

	private static Intent next() {
		// Intents started by any activity are recorded on the application shadow, so this also
		// catches those from static helpers.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static void idleFor(Duration d) {
		shadowOf(Looper.getMainLooper()).idleFor(d);
	}

	@Test
	public void gameScreensSitAboveTheStrip() {
		MainActivity a = game();
		shadowOf(Looper.getMainLooper()).idle();
		View strip = a.findViewById(STRIP);
		// The root's second child holds the game's layout_main, and its bottom has to meet the
		// strip's top.
		View content = root(a).getChildAt(1);
		assertNotNull(content.findViewById(a.getResourceIdByName("layout_main")));
		assertEquals(dp(50), strip.getHeight()); // default screen: 470dp high
		assertEquals(strip.getTop(), content.getBottom());
	}

	@Test
	public void stripHeightFollowsScreenHeight() {
		// Screen heights paired with expected strip heights in dp: 400dp gives 32, 720dp still
		// gives 50, and 721dp gives 90.
		String[] q = {"h400dp", "h720dp", "h721dp"};
		int[] h = {32, 50, 90};
		for (int i = 0; i < q.length; i++) {
			RuntimeEnvironment.setQualifiers(q[i]);
			assertEquals(q[i], dp(h[i]), game().findViewById(STRIP).getLayoutParams().height);
		}
	}

	@Test
	public void myBaseActivityHostsTheGameAboveA50dpStrip() {
		RuntimeEnvironment.setQualifiers("h800dp");
		MyBaseActivity host = host();
		android.app.Activity child = host.getLocalActivityManager().getActivity("Module1");
		assertTrue(child instanceof MainActivity);
		// The child's decor view is placed directly as the first child of the host's root.
		assertSame(child.getWindow().getDecorView(), root(host).getChildAt(0));
		assertEquals(dp(50), root(host).getChildAt(1).getLayoutParams().height);
	}

	@Test
	public void rateMoreShareAndExitFromTheGame() {
		MainActivity a = game();
		// The store link is built from the package name: rateMe opens it, and share ends its text
		// with it.
		String market = "market://details?id=" + a.getPackageName();
		NewGameActivity.rateMe();
		assertEquals(market, next().getDataString());
		NewGameActivity.more();
		assertEquals("market://search?q=pub:DemoStudio", next().getDataString());
		NewGameActivity.share();
		Intent chooser = next();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(market));

		// exit shows a dialog whose neutral button opens the publisher search and keeps the game
		// open, while the positive button finishes it.
		NewGameActivity.exit();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://search?q=pub:DemoStudio", next().getDataString());
		assertFalse(a.isFinishing());
		NewGameActivity.exit();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void helpersOutliveAnOlderScreenAndAMissingStore() {
		// The older screen is destroyed after a newer one exists, and the static helpers must
		// still start intents through the newer one.
		ActivityController<MainActivity> older = Robolectric.buildActivity(MainActivity.class).setup();
		game();
		older.destroy();
		NewGameActivity.share();
		assertEquals(Intent.ACTION_CHOOSER, next().getAction());
		Host.allowEmbeddedActivities();
		ActivityController<MyBaseActivity> olderHost = Robolectric.buildActivity(MyBaseActivity.class).setup();
		host();
		olderHost.destroy();
		// checkActivities(true) makes startActivity throw when nothing resolves the intent, as on
		// a device without the store; rateMe must show a toast instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		MyBaseActivity.rateMe();
		assertEquals("you may not have google service", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		NewGameActivity.rateMe();
		assertEquals("you may not have google service", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void interstitialsAreThrottled() {
		// Once released, the singleton starts again with nothing shown, so the first show depends
		// only on time passed.
		AdCross.release(); // no interstitial shown yet
		host();
		// Three minutes pass before the first show; a minute later, both showInitAD and
		// ShowInterRunnable must leave the show time unchanged.
		idleFor(Duration.ofMinutes(3));
		MyBaseActivity.showInitAD();
		long shown = AdCross.getInstance().getShowTime();
		assertTrue(shown > 0);
		idleFor(Duration.ofMinutes(1));
		MyBaseActivity.showInitAD();
		new ShowInterRunnable().run();
		assertEquals(shown, AdCross.getInstance().getShowTime());
	}

	@Test
	public void nextInterstitialNeedsMoreThanTwoMinutes() {
		AdCross.release();
		idleFor(Duration.ofMinutes(3));
		Runnable r = new ShowInterRunnable();
		r.run();
		long shown = AdCross.getInstance().getShowTime();
		// Exactly 120000 ms after the last show is still too early. One more millisecond shows
		// again and sets the time to shown + 120001, so the gap has to be strictly greater.
		idleFor(Duration.ofMinutes(2));
		r.run();
		assertEquals(shown, AdCross.getInstance().getShowTime());
		idleFor(Duration.ofMillis(1));
		r.run();
		assertEquals(shown + 120001, AdCross.getInstance().getShowTime());
	}

	/**
	 * The fields are private and static, so they are read by reflection with a null receiver.
	 */
	private static Object field(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	@Test
	public void setCoinKeepsItsValues() throws Exception {
		// Each class keeps its own payDetail and payCode, so setting one leaves the other's values
		// alone.
		NewGameActivity.setCoin("100 coins", 7);
		MyBaseActivity.setCoin("50 coins", 3);
		assertEquals("100 coins", field(NewGameActivity.class, "payDetail"));
		assertEquals(7, field(NewGameActivity.class, "payCode"));
		assertEquals("50 coins", field(MyBaseActivity.class, "payDetail"));
		assertEquals(3, field(MyBaseActivity.class, "payCode"));
	}

	@Test
	public void printObjPrintsIn1000CharacterPieces() {
		String a = "a".repeat(1000), b = "b".repeat(1000);
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			// 2500 characters print as lines of 1000, 1000 and 500. Exactly 2000 prints two full
			// lines and then an empty one, so an empty remainder still ends in a line.
			Utils.printObj(a + b + "c".repeat(500));
			Utils.printObj(a + b);
		} finally {
			System.setOut(old);
		}
		String n = System.lineSeparator();
		assertEquals(a + n + b + n + "c".repeat(500) + n + a + n + b + n + n, out.toString());
	}
}
