/*
 * Opens MainActivity the way a launcher would and captures what it shows: start settles which
 * server the app uses, builds and shows the activity, then alternately advances the paused main
 * looper and sleeps for about two seconds so answers from other threads can arrive. The window's
 * decor view then goes both to print, which walks the visible views depth-first and writes their
 * text, and to a Canvas over a bitmap that is saved as a PNG.
 */
package brivinex.wordlife;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import brivinex.wordlife.views.activities.MainActivity;
import stubs.dictionary.DictionaryApiStub;

/**
 * The start: Robolectric hosts the app. Launches MainActivity (with -Dword=... as the "Word"
 * extra), against the dictionary stand-in unless -Dwordlife.baseURL names another server, then
 * prints the text on the screen and saves target/screenshots/main.png.
 * mvn -q test -Dtest=StartApp [-Dword=wonder]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        // A wordlife.baseURL given on the command line is kept; otherwise DictionaryApiStub is
        // started on a free port (0) and its address is set before the activity is built.
        if (System.getProperty("wordlife.baseURL") == null)
            System.setProperty("wordlife.baseURL", DictionaryApiStub.start(0).baseUrl());
        // MAIN with the LAUNCHER category, as the home screen sends; the Word extra is added only
        // when -Dword is given.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        if (System.getProperty("word") != null)
            intent.putExtra("Word", System.getProperty("word"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        // 40 rounds of 50 ms: idleFor advances the main looper's clock and runs tasks that fall
        // due, while the real sleep gives work on other threads time to finish and post back,
        // about 2 seconds in all.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("--- screen ---");
        print(root);
        // The bitmap takes the decor view's laid-out size; under the xhdpi qualifier's factor of 2
        // a 360 by 640 dp screen gives about 720 by 1280 pixels, less any system bars.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/main.png");
        // mkdirs creates target/screenshots when missing; the quality of 100 below is ignored for
        // PNG, which is lossless.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("--- screenshot: " + out.getAbsolutePath());
    }

    private static void print(View view) {
        // A view that is not shown, or has no part on screen, is skipped together with its
        // children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect()))
            return;
        // A Spinner prints only its selected item in brackets and is never descended into, so its
        // item view's text is not printed twice; a Spinner with nothing selected prints nothing, a
        // TextView prints only non-empty text, and other groups recurse in child order.
        if (view instanceof Spinner && ((Spinner) view).getSelectedItem() != null)
            System.out.println("[" + ((Spinner) view).getSelectedItem() + " ▾]");
        else if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        else if (view instanceof ViewGroup && !(view instanceof Spinner))
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
