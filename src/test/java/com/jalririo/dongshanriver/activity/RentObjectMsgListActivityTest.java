/*
 * Follows one member's unread message from the count badge to the message list and back out to the
 * stub server. It logs in and opens the rental list. The points menu then leads to the
 * advanced-member screen, whose badge must show the single unread message. Opening that message
 * must mark it read on screen and on the server, and a fresh count download must then hide the
 * badge. Screens fill from background tasks, so each step polls with waitFor before it asserts.
 */
package com.jalririo.dongshanriver.activity;

import static com.jalririo.dongshanriver.activity.RentFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalririo.dongshanriver.R;
import com.jalririo.dongshanriver.StubServerRule;
import com.jalririo.dongshanriver.tools.DownloadMsgNumberTextTask;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class RentObjectMsgListActivityTest {
    @Rule public final StubServerRule server = new StubServerRule();

    @Test
    public void readingAMessageMarksItReadAndTheUnreadCountFalls() throws Exception {
        login();
        Rent319Activity rent = Robolectric.buildActivity(Rent319Activity.class).setup().get();
        // The rental list must have its two rows before the menu is clicked, or the click lands on
        // a screen still loading.
        waitFor(() -> ((RecyclerView) rent.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 2);
        shadowOf(rent).clickMenuItem(R.id.action_point);
        // The menu is expected to start the advanced-member screen with the request code
        // Rent319Activity.ADVANCE_MEMBER, which open is given to match it.
        AdvanceMember319Activity points = open(rent, AdvanceMember319Activity.class, Rent319Activity.ADVANCE_MEMBER).get();
        TextView badge = points.findViewById(R.id.drawer_itemSub);
        // Of the two stub messages, one is unread, so the badge must read "01", a two-digit count.
        waitFor(() -> badge.getVisibility() == View.VISIBLE && badge.getText().toString().equals("01"));

        points.findViewById(R.id.msgButton).performClick();
        RentObjectMsgListActivity msgs = open(points, RentObjectMsgListActivity.class, 0).get();
        RecyclerView list = msgs.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // The four fields are joined with "|" so that one failure shows every field of row 0 at
        // once.
        assertEquals("宜蘭市溫馨套房|林小姐|2024/05/02 10:30|未讀", text(row(list, 0), R.id.title) + "|" + text(row(list, 0), R.id.sender)
                + "|" + text(row(list, 0), R.id.date) + "|" + text(row(list, 0), R.id.status));
        // Only row 0 is unread; the second message is already read.
        assertEquals("已讀", text(row(list, 1), R.id.status));

        // Tapping the row opens the dialog tagged "dialog" with the message body, and the status
        // change that follows is checked separately.
        row(list, 0).performClick();
        View shown = dialog(msgs, "dialog").getView();
        assertTrue(((TextView) shown.findViewById(R.id.text)).getText().toString().startsWith("請問還可以看房嗎？"));
        // The status flips only after the server answers, so this polls instead of asserting at
        // once.
        waitFor(() -> text(row(list, 0), R.id.status).equals("已讀"));
        // The read flag is also stored on the server's record as "Y".
        assertEquals("Y", server.server().find("messages", "msgID", "M0001").getString("read"));

        // the unread count the badges show falls to none
        HashMap<String, String> login = new HashMap<>();
        login.put("cusid", MEMBER);
        login.put("password", "16a788940454a481501523160e00d147");
        // A bare TextView stands in for a badge, and the task is expected to make it INVISIBLE
        // once no unread messages remain.
        TextView count = new TextView(RuntimeEnvironment.getApplication());
        new DownloadMsgNumberTextTask(login, count).execute();
        waitFor(() -> count.getVisibility() == View.INVISIBLE);
    }
}
