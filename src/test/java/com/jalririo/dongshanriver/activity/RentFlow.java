/*
 * Helpers shared by the rental-editing Robolectric tests: signing in the publishing member,
 * waiting on the main looper for background work, and moving between screens. `login` must run
 * before an activity is built, because it writes the stored session that the screens read. `open`
 * and `back` copy Android's start-for-result round trip: `open` takes the intent a parent just
 * started and builds that screen, and `back` waits for the screen to finish and hands its result
 * to the parent. The remaining helpers lay out, click or look up views and dialogs, then idle the
 * looper so their posted work has run.
 */
package com.jalririo.dongshanriver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.BooleanSupplier;

import stubserver.ListingServer;

/** Shared steps of the rental tests: the logged-in publishing member, and moving between screens. */
final class RentFlow {
    /**
     * User id written by `login`; tests also pass it as extra "03" and use it as the key under
     * "rentPoints" in the server data.
     */
    static final String MEMBER = "0922000002";

    static void login(String md5) {
        // Uses `commit` rather than `apply`, so the session is on disk before the next activity is
        // built and reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("login_my319", 0).edit().putBoolean("login", true)
                .putString("userID", MEMBER).putString("md5", md5).putString("name", "陳房東").putString("type", "2").commit();
    }

    static void login() {
        login("16d7a4fca7442dda3ad93c9a726597e4"); // MD5 of test1234
    }

    /**
     * Polls at most 200 times, idling the main looper and then sleeping 50 ms, so it gives up
     * after about ten seconds; the sleep lets the server's answers arrive on their own threads.
     */
    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        // One last idle runs callbacks that the final answer posted, so the check sees their
        // effect.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The screen {@code parent} started last, checked for class and request code, then shown. */
    static <T extends Activity> ActivityController<T> open(Activity parent, Class<T> cls, int requestCode) {
        // Removes the next start-for-result from the parent's queue, so each started screen can be
        // opened only once.
        ShadowActivity.IntentForResult next = shadowOf(parent).getNextStartedActivityForResult();
        assertEquals(cls.getName(), next.intent.getComponent().getClassName());
        assertEquals(requestCode, next.requestCode);
        // `setup` takes the screen through create, start and resume, so its loading begins here.
        return Robolectric.buildActivity(cls, next.intent).setup();
    }

    /** As Android does when {@code child} has finished: its result goes to the parent, then it stops. */
    static int back(Activity parent, ActivityController<? extends Activity> child) {
        Activity c = child.get();
        // A screen may finish only after an asynchronous save, so this waits instead of reading
        // the result at once.
        waitFor(c::isFinishing);
        int code = shadowOf(c).getResultCode();
        // Passes the original intent back so the parent's `onActivityResult` sees the request that
        // started the child.
        shadowOf(parent).receiveResult(c.getIntent(), code, shadowOf(c).getResultIntent());
        child.pause().stop().destroy();
        return code;
    }

    static View row(RecyclerView list, int position) {
        // A RecyclerView binds no holders before measure and layout, and without them
        // `findViewHolderForAdapterPosition` would give null; 4000 px is tall enough for the rows
        // these tests use.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static void pick(ListView list, int position) {
        // Idles first so that adapter changes still queued are applied before a row view is built
        // for the click.
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    static DialogFragment dialog(FragmentActivity a, String tag) {
        // Idles so that a committed dialog fragment is attached; the lookup gives null when no
        // fragment has the tag, and tests rely on that to show that no dialog opened.
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static void press(DialogFragment dialog, int buttonId) {
        // Idles after the click so work the button posts, such as dismissing the dialog or writing
        // a field, is done before the caller checks.
        dialog.getView().findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The member's rental HI04 = id on the stand-in server. */
    static JSONObject rental(ListingServer s, String id) {
        // Tests keep the returned object and poll it after a save, so they rely on it reflecting
        // later changes on the server.
        return s.find("rentObjects", "HI04", id);
    }

    /**
     * Only static helpers, so no instance is made.
     */
    private RentFlow() { }
}
