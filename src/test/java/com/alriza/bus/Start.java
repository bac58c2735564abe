/*
 * The single test builds the first activity, then each activity started after it, keeping the last
 * one built. It then prints that activity's visible texts and draws its decor view into a PNG.
 */
package com.alriza.bus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, with Robolectric as the phone: starts the stand-in server and the manifest's launcher
 * activity (or -Dactivity=CLASS), lets it run on for -Dseconds (10), following each activity it
 * starts, then prints the texts on the screen and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN-w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        StandInServer.start();
        String app = RuntimeEnvironment.getApplication().getPackageName();
        // With -Dactivity set, an explicit intent names that class inside the app's package.
        Intent intent = System.getProperty("activity") == null
                ? RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(app)
                : new Intent().setClassName(app, System.getProperty("activity"));
        Activity[] shown = {null};
        Intent[] next = {intent};
        // The condition always returns false, so the loop runs for the whole time. Each pass
        // builds the activity an earlier pass popped and then pops the next started intent, so a
        // chain of starts is followed one step per pass.
        Phone.runUntil(() -> {
            if (next[0] != null) {
                shown[0] = Robolectric.buildActivity(activityClass(next[0]), next[0]).setup().get();
                System.out.println("started " + next[0].getComponent().getClassName());
            }
            next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return false;
        }, Integer.getInteger("seconds", 10));
        // The decor view's size sets the bitmap's size, and NATIVE graphics mode lets draw produce
        // real pixels.
        View screen = shown[0].getWindow().getDecorView();
        printTexts(screen);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist relative to the working directory, or opening
        // the file throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen of " + shown[0].getClass().getName() + " written to target/screen.png");
    }

    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // asSubclass throws ClassCastException if the named class is not an Activity, and a
            // class that cannot be found becomes an IllegalStateException.
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void printTexts(View view) {
        // A hidden or fully transparent view is skipped together with its whole subtree, and
        // buttons and edit boxes are printed as they are TextViews too.
        if (!view.isShown() || view.getAlpha() == 0) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
