/*
 * Test for the picture tab, reached from the crucial tab's next button with request code 98. The
 * tab lists the rental's two stored images. Two images picked on the device through a multi-select
 * result are uploaded into the next slots. Checking and removing images closes up the rest from
 * HI31. The next button then returns 97 to the list.
 */
package com.jalririo.dongshanriver.activity;

import static com.jalririo.dongshanriver.activity.RentFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalririo.dongshanriver.R;
import com.jalririo.dongshanriver.StubServerRule;
import com.jalririo.dongshanriver.veiws.ImagePickerAdapter;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;

@RunWith(RobolectricTestRunner.class)
public class RentObjectEditPictureActivityTest {
    /**
     * The rule supplies a server with fresh data for this test.
     */
    @Rule public final StubServerRule server = new StubServerRule();

    @Test
    public void uploadsPickedImagesAndRemovesCheckedOnes() throws Exception {
        login();
        Rent319Activity rent = Robolectric.buildActivity(Rent319Activity.class).setup().get();
        RecyclerView list = rent.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        row(list, 0).performClick();
        ActivityController<RentObjectEditCrucialActivity> crucial = open(rent, RentObjectEditCrucialActivity.class, 99);
        waitFor(() -> crucial.get().object != null);
        crucial.get().findViewById(R.id.nextButton).performClick();
        assertEquals(98, back(rent, crucial));

        ActivityController<RentObjectEditPictureActivity> c = open(rent, RentObjectEditPictureActivity.class, 98);
        RentObjectEditPictureActivity picture = c.get();
        GridView grid = picture.findViewById(R.id.pictureGrid);
        waitFor(() -> grid.getCount() == 2);
        // Each grid item path ends with the stored file name under the upload folder made from the
        // rental's keys.
        assertTrue(((ImagePickerAdapter) grid.getAdapter()).getItemPath(0).endsWith("/upload/IHOUSE/039/MY319/0922000002/my0001a.jpg"));

        // two images picked on the device
        picture.findViewById(R.id.addButton).performClick();
        // The add button starts a start-for-result intent that asks for images.
        Intent pick = shadowOf(picture).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT + " image/*", pick.getAction() + " " + pick.getType());
        Uri one = Uri.parse("content://media/external/images/media/7"), two = Uri.parse("content://media/external/images/media/8");
        // The content resolver gets small byte arrays for both URIs, so the tab can read and
        // upload them.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(one, new ByteArrayInputStream(new byte[]{(byte) 0x89, 'P', 'N', 'G'}));
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(two, new ByteArrayInputStream(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2}));
        Intent picked = new Intent().setData(one);
        // A multi-select result carries every item in ClipData, while data holds only the first.
        picked.setClipData(new android.content.ClipData("images", new String[]{"image/*"}, new android.content.ClipData.Item(one)));
        picked.getClipData().addItem(new android.content.ClipData.Item(two));
        // Hands the picked images to the tab's `onActivityResult` for the picker intent.
        shadowOf(picture).receiveResult(pick, Activity.RESULT_OK, picked);
        // Both uploads finish before the grid grows to four.
        waitFor(() -> grid.getCount() == 4);
        JSONObject saved = rental(server.server(), "MY0001");
        // The fourth slot holds an uploaded file, named from the rental id.
        assertTrue(saved.getString("HI34").startsWith("my0001_"));

        // check the first and third, then remove them: the rest close up from HI31
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 2, 2);
        // Clicking a grid item toggles its checked status.
        assertTrue(((ImagePickerAdapter) grid.getAdapter()).getItemStatus(2));
        picture.findViewById(R.id.removeButton).performClick();
        waitFor(() -> grid.getCount() == 2);
        // Removing items 0 and 2 out of four leaves two: my0001b.jpg moves up to HI31, and HI33 is
        // emptied.
        assertEquals("my0001b.jpg", saved.getString("HI31"));
        assertEquals("", saved.getString("HI33"));

        picture.findViewById(R.id.nextButton).performClick();
        // The next button gives 97, which sends the list on to the basic tab.
        assertEquals(97, back(rent, c));
        open(rent, RentObjectEditBaseActivity.class, 97);
    }
}
