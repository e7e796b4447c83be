/*
 * Tests for Register319Activity in both of its uses: registration opened from the logged-out
 * Member319Activity, and the profile page opened from the member centre. They reuse
 * Member319ActivityTest's helpers and device setup, and read or change the stub server's member
 * records and log. page() settles the main looper before looking up a pager fragment's view, and
 * join() goes through the terms page and then fills and sends the join form. The "login_my319"
 * preferences show log-in and log-out from the activity.
 */
package com.jalririo.dongshanriver.activity;

import static com.jalririo.dongshanriver.activity.Member319ActivityTest.*;
import static com.jalririo.dongshanriver.activity.RentFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.jalririo.dongshanriver.R;
import com.jalririo.dongshanriver.StubServerRule;
import com.jalririo.dongshanriver.fragment.Join319Fragment;
import com.jalririo.dongshanriver.fragment.Rights319Fragment;
import com.jalririo.dongshanriver.veiws.NonSwipeableViewPager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** Register319Activity as Member319Activity starts it: registration (logged out) and the profile (logged in). */
@RunWith(RobolectricTestRunner.class)
public class Register319ActivityTest {
    @Rule public final StubServerRule server = new StubServerRule();

    @Before
    public void device() {
        // grant() is an instance method, so a throwaway instance supplies it.
        new Member319ActivityTest().grant();
    }

    /**
     * Idling the main looper first lets pending fragment transactions attach the pager pages; the
     * first fragment of the class is returned, and none fails the test.
     */
    static View page(Register319Activity r, Class<? extends Fragment> cls) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (Fragment f : r.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return f.getView();
        throw new AssertionError("no page " + cls.getSimpleName());
    }

    /** Terms accepted, then the join form sent with the member type box, id, email and name. */
    static void join(Register319Activity r, boolean self, String id, String email, String name) {
        // Accepting the terms must move the pager to item 1 before the form is looked up.
        page(r, Rights319Fragment.class).findViewById(R.id.button1).performClick();
        assertEquals(1, ((NonSwipeableViewPager) r.findViewById(R.id.pager)).getCurrentItem());
        View form = page(r, Join319Fragment.class);
        // The box is clicked only when self is true; the first test passes true and then sees type
        // "2" stored at log-in.
        if (self) form.findViewById(R.id.self_my319_select_box).performClick();
        ((EditText) form.findViewById(R.id.idEdit)).setText(id);
        ((EditText) form.findViewById(R.id.emailEdit)).setText(email);
        ((EditText) form.findViewById(R.id.nameEdit)).setText(name);
        // Cleared so the empty-field check reads a toast from this send.
        ShadowToast.reset();
        form.findViewById(R.id.button1).performClick();
    }

    @Test
    public void registeredMemberLogsInWithTheMailedPassword() throws Exception {
        Member319Activity m = start();
        shadowOf(m).clickMenuItem(R.id.action_register);
        // The register menu item starts the activity under 9.
        ActivityController<Register319Activity> reg = open(m, Register319Activity.class, 9);
        assertEquals("my319會員註冊", reg.get().getSupportActionBar().getTitle());
        join(reg.get(), true, "newmember01", "new@example.com", "新會員");
        back(m, reg);
        assertEquals("密碼設定信件已發送至您的信箱。", ShadowToast.getTextOfLatestToast());

        // The mail is logged under the new id, and its password logs the new member in.
        login(m, "newmember01", fromLog(server.server(), "your password for newmember01 is "));
        waitFor(m::isFinishing);
        assertEquals("2", prefs().getString("type", ""));
        assertEquals("新會員", prefs().getString("name", ""));
    }

    @Test
    public void profileIsSavedAndAChangedPasswordLogsOutAndIsTheOneThatWorks() throws Exception {
        loginAs("0922000002", "2");
        Member319Activity m = start();
        waitFor(() -> text(m, R.id.name).equals("陳房東"));
        m.findViewById(R.id.touchArea).performClick();
        // Touching the profile area opens the activity under 8.
        ActivityController<Register319Activity> reg = open(m, Register319Activity.class, 8);
        Register319Activity r = reg.get();
        waitFor(() -> text(r, R.id.email).equals("publisher@example.com"));
        assertEquals("my319會員中心", r.getSupportActionBar().getTitle());
        // The phone number cannot be edited on the profile.
        assertFalse(r.findViewById(R.id.cellphone).isEnabled());
        // The name with its inner space is saved unchanged into XA03.
        type(r, R.id.name, "陳大 房東");
        r.findViewById(R.id.save).performClick();
        waitFor(() -> "儲存完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("陳大 房東", server.server().member("0922000002").getString("XA03"));

        shadowOf(r).clickMenuItem(R.id.action_editPassword);
        DialogFragment change = dialog(r, "Dialog");
        // Rows are old, new and repeated password plus the expected toast: wrong old password,
        // different new ones, then a valid change with no toast checked.
        String[][] fields = {{"wrong", "newpass99", "newpass99", "舊密碼錯誤"}, {"test1234", "newpass99", "newpass98", "兩次輸入的新密碼不相同"}, {"test1234", "newpass99", "newpass99", null}};
        for (String[] f : fields) {
            ((EditText) change.getView().findViewById(R.id.oldPasswordEdit)).setText(f[0]);
            ((EditText) change.getView().findViewById(R.id.newPasswordEdit)).setText(f[1]);
            ((EditText) change.getView().findViewById(R.id.checkPasswordEdit)).setText(f[2]);
            press(change, R.id.send);
            if (f[3] != null) assertEquals(f[3], ShadowToast.getTextOfLatestToast());
        }
        // A changed password finishes the profile with 9, and the centre logs out back to its
        // log-in title.
        assertEquals(9, back(m, reg));
        assertFalse(prefs().contains("login"));
        waitFor(() -> "my319會員登入".equals(m.getSupportActionBar().getTitle()));

        // The old hash no longer logs in on the server, while the new password does.
        Map<String, String> old = new HashMap<>();
        old.put("cusid", "0922000002");
        old.put("password", MD5_TEST1234);
        assertNull(server.server().login(old));
        login(m, "0922000002", "newpass99");
        waitFor(m::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(m).getResultCode());
    }

    @Test
    public void removingThePhoneVerificationEndsTheMemberCentre() throws Exception {
        loginAs("0922000002", "2");
        Member319Activity m = start();
        waitFor(() -> text(m, R.id.name).equals("陳房東"));
        m.findViewById(R.id.touchArea).performClick();
        ActivityController<Register319Activity> reg = open(m, Register319Activity.class, 8);
        // The area for removing the phone verification is only shown once the profile has loaded.
        waitFor(() -> reg.get().findViewById(R.id.disableVerificationArea).getVisibility() == View.VISIBLE);
        reg.get().findViewById(R.id.disableVerification).performClick();
        // Removal finishes the profile with 8 and also ends the centre; XA27 and XA06 are set back
        // to "" and "1".
        assertEquals(8, back(m, reg));
        assertEquals("解除完成", ShadowToast.getTextOfLatestToast());
        assertTrue(m.isFinishing());
        JSONObject member = server.server().member("0922000002");
        assertEquals("", member.getString("XA27"));
        assertEquals("1", member.getString("XA06"));
    }

    @Test
    public void registrationAnswersBareCodesAndJsonMessages() {
        // Built without extras, as the logged-out register menu uses it.
        Register319Activity r = Robolectric.buildActivity(Register319Activity.class).setup().get();
        // An empty email gives a toast, not a dialog.
        join(r, false, "someone", "", "某人");
        assertEquals("欄位不可留空", ShadowToast.getTextOfLatestToast());
        // Each row is id, email and the server's message: id too short or not allowed, bad email,
        // taken id, taken email.
        String[][] answers = {
                {"ab", "a@example.com", "會員帳號不可含有下列字元(yes319、空白、特殊符號)，且長度必須5(含)碼以上。"},
                {"someone", "not-mail", "「信箱」請確認輸入。"},
                {"0911000001", "a@example.com", "帳號已有人申請，請再重新輸入一次。"},
                {"someone", "normal@example.com", "此信箱已註冊過會員，請使用忘記密碼取回。"}};
        for (String[] a : answers) {
            ((NonSwipeableViewPager) r.findViewById(R.id.pager)).setCurrentItem(0);
            join(r, false, a[0], a[1], "某人");
            // The message text tells the rounds apart, since a dismissed dialog may still be the
            // latest one.
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && a[2].equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }
        assertFalse(r.isFinishing());
    }
}
