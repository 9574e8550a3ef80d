package com.store.mdp.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.store.mdp.R;
import com.store.mdp.TestSupport;
import com.store.mdp.screen.main.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README "Start"), not a test: its name keeps it out of the normal test run.
 * It starts the server stand-in, launches StartActivity as the launcher does and prints each
 * screen it reaches (activity and visible text), with a PNG of it under target/start/: the splash,
 * the login screen, then, after logging in with the seed account, the home tab.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTour {
    int shot = 0;

    @Test
    public void start() throws Exception {
        TestSupport.startServer();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
        show(splash);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Activity login = next(splash);
        show(login);

        ((TextView) login.findViewById(R.id.edtPhone)).setText("13800000000");
        ((TextView) login.findViewById(R.id.edtPass)).setText("123456");
        login.findViewById(R.id.btnLogin).performClick();
        TestSupport.waitFor(login::isFinishing);
        Activity home = next(login);
        TestSupport.runFor(3000);
        show(home);
    }

    /** Starts the activity the given one started, as the system would. */
    private Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(c, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }


    /** Prints the activity and its visible text, and saves a PNG of it. */
    private void show(Activity a) throws Exception {
        View root = a.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        texts(root, text);
        File png = new File("target/start", (++shot) + "-" + a.getClass().getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(png)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + a.getClass().getName() + "\n" + text + "   (" + png.getPath() + ")");
    }

    /** The text of the shown TextViews that are on the screen (an empty field gives its hint). */
    private void texts(View v, StringBuilder out) {
        if (!v.isShown()) return;
        if (v instanceof TextView && v.getGlobalVisibleRect(new Rect())) {
            CharSequence t = ((TextView) v).getText();
            if (t.length() == 0 && v instanceof EditText) t = "[" + ((EditText) v).getHint() + "]";
            if (t.length() > 0) out.append("   ").append(t.toString().replace('\n', ' ')).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
