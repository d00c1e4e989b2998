/*
 * Runs the app for viewing rather than asserting: it builds AppStart, then for up to 10 screens
 * prints each activity's visible texts and renders its decor view into a PNG under target/screens.
 * Between screens it advances the main looper in 100 ms steps, up to 100 rounds, until the app
 * starts another activity, and builds that activity from the started intent; when none is started
 * the run ends. The qualifiers give 360x640 dp at xhdpi, a density of 2, which is why show() draws
 * into a 720x1280 bitmap.
 */
package com.meldenor.app2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldenor.app2.activity.appstart.AppStart;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The program's start (README: mvn -B test -Dtest=StartProgram): starts the backend stand-in, runs the app as
 * Android would (the Application, then the launcher AppStart), follows the activities it starts, prints each
 * screen shown with its visible texts and saves a PNG of it under target/screens.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartProgram extends AppTestCase {

    @Test
    public void run() throws Exception {
        File dir = new File("target/screens");
        // The result of mkdirs is not checked; a directory left by an earlier run is reused and
        // its files are overwritten by name.
        dir.mkdirs();
        Activity activity = Robolectric.buildActivity(AppStart.class).setup().get();
        for (int screen = 1; activity != null && screen <= 10; screen++) {
            show(activity, new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png"));
            Intent next = null;
            // Each round moves looper time on by 100 ms so delayed transitions such as splash
            // timers fire, and sleeps 20 ms so network answers from other threads can arrive; 100
            // rounds cover 10 s of looper time.
            for (int i = 0; i < 100 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            // asSubclass throws a ClassCastException if the started component is not an Activity.
            activity = next == null ? null
                    : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                            .setup().get();
        }
    }

    private static void show(Activity activity, File png) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("Screen: " + activity.getClass().getName() + " " + texts);
        int width = 720, height = 1280;
        // No real display lays the window out, so the root is measured and laid out here; EXACTLY
        // makes it fill the whole 720x1280 frame.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Without this fill, areas the views leave undrawn would stay transparent in the PNG.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getPath());
    }

    private static void collect(View view, List<String> texts) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out; a hint in an empty EditText is not part of getText, so it is
        // not listed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
