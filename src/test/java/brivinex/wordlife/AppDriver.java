/*
 * Test helpers that start MainActivity under Robolectric and act on it as a user would. useStub
 * starts the DictionaryApiStub server once per JVM and points wordlife.baseURL at it; this must
 * happen before Constants is first loaded, because Constants reads that property only once.
 * Network replies arrive from other threads, so waitFor and settle alternate real sleeps with
 * advancing the paused main looper until the screen shows what a test expects.
 */
package brivinex.wordlife;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import brivinex.wordlife.views.activities.MainActivity;
import stubs.dictionary.DictionaryApiStub;

/** Drives the app as a user does, against the dictionary stand-in started once for the run. */
public class AppDriver {
    static DictionaryApiStub stub;

    static void useStub() throws Exception {
        // No server is started when a base URL was already given on the command line or set by an
        // earlier call.
        if (stub == null && System.getProperty("wordlife.baseURL") == null) {
            stub = DictionaryApiStub.start(0);
            System.setProperty("wordlife.baseURL", stub.baseUrl());
        }
    }

    static ActivityController<MainActivity> launch(String word) throws Exception {
        useStub();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (word != null)
            intent.putExtra("Word", word);
        // setup takes the activity through creation and resume, and the controller is returned so
        // tests reach the activity with get.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup().visible();
        idle();
        return controller;
    }

    static void idle() {
        // Runs the main looper's tasks that fall due within the next 20 ms of its clock; Volley
        // delivers replies there, so callers repeat this call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 10 seconds of wall time, idling the looper before each
        // check, and fails the test once the time runs out.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
            if (condition.getAsBoolean())
                return;
        }
        fail("timed out waiting for " + what);
    }

    /** Lets the replies to every request already sent arrive. */
    static void settle() throws InterruptedException {
        // 25 rounds of a 20 ms sleep and an idle, about half a second, for checks that wait on no
        // visible change.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            idle();
        }
    }

    /** Picks a category once the shown one has loaded, as a user does. */
    static void choose(MainActivity activity, int category) throws InterruptedException {
        // Waits until the loading text is missing, hidden or no longer starts with Loading, so the
        // new pick does not race the first screen's reply.
        waitFor("the shown category", () -> loading(activity) == null || loading(activity).getVisibility() != View.VISIBLE
                || !loading(activity).getText().toString().startsWith("Loading"));
        // Robolectric's setSelection(int) calls the listener itself, before the spinner does
        ((Spinner) activity.findViewById(R.id.cat_spinner)).setSelection(category, false);
        idle();
    }

    static void openDrawerEntry(MainActivity activity, int position) {
        shadowOf((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(position);
        idle();
    }

    static TextView loading(MainActivity activity) {
        return activity.findViewById(R.id.loading_textView);
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for the result list and returns its rows, the texts of each row joined by " | ". */
    static List<String> rows(MainActivity activity) throws InterruptedException {
        waitFor("a result list", () -> list(activity) != null && list(activity).getAdapter() != null);
        ListView list = list(activity);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(String.join(" | ", texts(list.getAdapter().getView(i, null, list))));
        return rows;
    }

    static ListView list(MainActivity activity) {
        return activity.findViewById(R.id.list);
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Collects texts depth-first in child order. Views that are neither TextView nor ViewGroup
        // add nothing, and a Button, being a TextView, adds its label, as in "Voice 0 | Play".
        if (view instanceof TextView)
            texts.add(((TextView) view).getText().toString());
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    static void tapRow(MainActivity activity, int position) {
        shadowOf(list(activity)).performItemClick(position);
        idle();
    }
}
