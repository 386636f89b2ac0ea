package com.alneto.mazuhd;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.facebook.internal.FacebookInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import g4.PrefsStore;
import server.ApiServer;

/**
 * The host's part under Robolectric, for the start and the tests: runs the API replacement on loopback,
 * points the app's settings at it and starts the Facebook SDK as its manifest provider would.
 */
public final class Host {

    public static ApiServer server;

    public static App start() throws Exception {
        if (server == null) {
            server = ApiServer.start(0, new File("stubs/server/games.json"), new File("stubs/server/files"));
        }
        App app = (App) RuntimeEnvironment.getApplication();
        new PrefsStore(app).preferences.edit().putString("api_url", server.baseUrl())
                .putString("games_url", server.baseUrl()).commit();
        // The settings are read at start, so the app starts again with them.
        app.onCreate();
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.alneto.mazuhd.FacebookInitProvider");
        return app;
    }

    /**
     * LocalActivityManager (MyBaseActivity) starts its child through ActivityThread, which asks the SDK
     * sandbox flags with a package manager that Robolectric does not serve: answer that flag as the
     * platform does when the sandbox is off.
     */
    public static void allowEmbeddedActivities() {
        FeatureFlags flags = new FeatureFlagsImpl();
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", Proxy.newProxyInstance(Host.class.getClassLoader(),
                new Class<?>[] {FeatureFlags.class}, (proxy, method, args) ->
                        method.getName().equals("sandboxActivitySdkBasedContext") ? Boolean.FALSE : method.invoke(flags, args)));
    }

    /** Runs the main looper until done holds or 10 s have passed: Retrofit answers on its own thread. */
    public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }
}
