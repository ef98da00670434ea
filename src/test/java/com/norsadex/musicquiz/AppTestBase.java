package com.norsadex.musicquiz;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.norsadex.musicquiz.util.AppConfig;

import gameserver.GameServer;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs each test against a fresh stand-in game server, and forgets the app's singletons after
 * each test, since Robolectric gives every test a new application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected GameServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, so the URL is updated before any screen is
        // built.
        server = new GameServer(0).start();
        AppConfig.SERVER_URL = server.url();
    }

    @After
    public void reset() throws Exception {
        // The server is null if start() failed, so stopping it is skipped then.
        if (server != null) {
            server.stop();
        }
        // Each class listed must have a static field named "instance". Clearing it makes the next
        // getInstance build on the next test's application instead of a finished one.
        for (String name : new String[]{"com.norsadex.musicquiz.util.CoinPreferences",
                "com.norsadex.musicquiz.util.Analytics", "com.norsadex.musicquiz.util.ToastHelper",
                "com.norsadex.musicquiz.database.MusicQuizDao", "com.norsadex.musicquiz.database.MusicDbHelper",
                "loveplayer.ads.manager.AdManager", "loveplayer.ads.manager.RewardedAd"}) {
            Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** The Intent the main menu opens a quiz screen with (the stand-in's categories are at ver 1). */
    protected static Intent quizIntent(Class<?> screen, String cat, int type) {
        // These extras are the ones the quiz screens read. Type 1 is the 80s quiz and type 2 is
        // the 90s quiz.
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("version", 1).putExtra("cat", cat).putExtra("type", type).putExtra("apiVer", 1);
    }

    /** Runs the main looper until the condition holds (background replies need real time). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Tries up to 500 rounds with a 20 ms sleep each, about 10 seconds of real time, before
        // failing.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached in time");
    }
}
