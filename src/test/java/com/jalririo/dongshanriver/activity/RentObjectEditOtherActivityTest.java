/*
 * Test for the other-items tab, reached when the crucial tab's otherText is clicked (request code
 * 96). It checks that the loaded feature text, facing spinner and cooler box are shown. It then
 * edits them, including text with symbols, and checks that leaving with the previous button gives
 * result 97 and sends the values to the server.
 */
package com.jalririo.dongshanriver.activity;

import static com.jalririo.dongshanriver.activity.RentFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.jalririo.dongshanriver.R;
import com.jalririo.dongshanriver.StubServerRule;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RentObjectEditOtherActivityTest {
    /**
     * The rule supplies a server with fresh data for this test.
     */
    @Rule public final StubServerRule server = new StubServerRule();

    @Test
    public void editsTheOtherItemsAndSavesOnLeaving() throws Exception {
        login();
        Rent319Activity rent = Robolectric.buildActivity(Rent319Activity.class).setup().get();
        RecyclerView list = rent.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        row(list, 0).performClick();
        ActivityController<RentObjectEditCrucialActivity> crucial = open(rent, RentObjectEditCrucialActivity.class, 99);
        waitFor(() -> crucial.get().object != null);
        // Clicking otherText finishes the crucial tab, with a result that makes the list open this
        // tab.
        crucial.get().findViewById(R.id.otherText).performClick();
        back(rent, crucial);

        ActivityController<RentObjectEditOtherActivity> c = open(rent, RentObjectEditOtherActivity.class, 96);
        RentObjectEditOtherActivity other = c.get();
        EditText feature = other.findViewById(R.id.feature);
        // The feature text arrives only after the load, so it is used as the sign that loading is
        // done.
        waitFor(() -> feature.getText().toString().equals("採光佳"));
        Spinner face = other.findViewById(R.id.buildFaceSpinner);
        assertEquals("座北朝南", face.getSelectedItem());
        assertTrue(((CheckBox) other.findViewById(R.id.coolerCheck)).isChecked());

        // The characters +, & , % and = are included to show that they reach the server unchanged.
        feature.setText("採光佳 + 近市場 100%");
        ((EditText) other.findViewById(R.id.wideEdit)).setText("5");
        ((EditText) other.findViewById(R.id.floorGroundEdit)).setText("1F & 2F=店面");
        other.findViewById(R.id.petCheck).performClick();
        other.findViewById(R.id.coolerCheck).performClick();
        face.setSelection(0);
        // The spinner reports its selection through a posted listener, so the test waits for
        // buildFace to become "1".
        waitFor(() -> other.buildFace.equals("1"));

        other.findViewById(R.id.prevButton).performClick();
        // The previous button gives 97, which sends the list back to the basic tab.
        assertEquals(97, back(rent, c));
        JSONObject saved = rental(server.server(), "MY0001");
        // HI156 changing to "Y" shows that the save arrived; the other fields are checked after
        // it.
        waitFor(() -> saved.optString("HI156").equals("Y"));
        assertEquals("採光佳 + 近市場 100%|1F & 2F=店面|5|1||Y", String.join("|", saved.getString("HI07"), saved.getString("HI09"), saved.getString("HI67"),
                saved.getString("HI14"), saved.getString("HI78"), saved.getString("HI86")));
        open(rent, RentObjectEditBaseActivity.class, 97);
    }
}
