/*
 * The splash is saved right after setup, before its start-up work finishes. The main menu is built
 * from the intent the splash started, because Robolectric records that intent instead of launching
 * it.
 */
package com.norsadex.musicquiz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.norsadex.musicquiz.activities.MainActivity;
import com.norsadex.musicquiz.activities.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (mvn test -Dtest=StartApp): starts the launcher SplashActivity under
 * MainApplication against the stand-in game server, follows it to the main menu, and saves what
 * each screen shows as target/screens/*.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("Stand-in game server at " + server.url());
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        save(splash, "1-splash");
        waitFor(() -> splash.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        save(main, "2-main-menu");
    }

    private static void save(Activity activity, String name) throws Exception {
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; createBitmap rejects a zero width or
        // height, so a screen that has not been laid out makes this throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // The NATIVE graphics mode on the class is what makes this draw real pixels under
        // Robolectric.
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens under the working directory when it is missing; an existing
        // folder is left as it is.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality value 100 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println(activity.getClass().getSimpleName() + " shown: " + file);
    }
}
