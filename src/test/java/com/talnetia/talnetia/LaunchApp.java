package com.talnetia.talnetia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app from its launcher under Robolectric, outside the test suite (its name matches no
 * surefire pattern), with the stand-in's data from -Dfirebase.data. Prints the resumed screen's
 * views once the images have loaded; with -Dscreenshot=FILE.png also draws it. See the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Host.reset(System.getProperty("firebase.data"));
        Activity activity = Host.follow(Host.start(Host.launcher()));
        // Glide decodes on its own threads and delivers on the main looper: let a few seconds pass.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            Host.idle();
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Resumed " + activity.getClass().getName() + " titled '" + activity.getTitle() + "'");
        dump(root, 0);
        String png = System.getProperty("screenshot");
        if (png != null && !png.isEmpty()) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot written to " + png);
        }
    }

    private static void dump(View v, int depth) {
        if (v.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < depth; i++) line.append("  ");
        line.append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException ignored) {
                // an id without a name
            }
        }
        if (v instanceof TextView) line.append(" '").append(((TextView) v).getText()).append("'");
        if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
            line.append(" [").append(((ImageView) v).getDrawable().getClass().getSimpleName()).append("]");
        }
        System.out.println(line);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), depth + 1);
        }
    }
}
