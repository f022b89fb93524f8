/*
 * Checks the Mine tab of MainActivity: where each entry leads logged out and logged in, the
 * unread-message badge, the personal-ads switch, and that the tab's unread poll stops with the
 * screen. setUp builds the screen, selects the fourth tab and keeps the MineFragment view; row
 * scrolls the menu and idles the main looper so a row exists before click or clickMenu taps it,
 * and nextStarted then yields the screen it opened. polls counts pending RefreshHandler messages
 * from the looper's dump.
 */
package com.galrerix.certificate.photo.loginAndVip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galrerix.certificate.photo.Host;
import com.galrerix.certificate.photo.R;
import com.galrerix.certificate.photo.activity.AboutUsActivity;
import com.galrerix.certificate.photo.activity.MainActivity;
import com.galrerix.certificate.photo.activity.PrivacyActivity;
import com.galrerix.certificate.photo.ad.AdSdkHelper;
import com.galrerix.certificate.photo.adapter.LoginMineAdapter;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The Mine tab, MainActivity's fourth tab. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    private View mine;
    /**
     * Kept so the test can pause, stop and destroy the screen and then see the poll gone.
     */
    private ActivityController<MainActivity> screen;

    @Before
    public void setUp() {
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        ((QMUITabSegment) main.findViewById(R.id.tabs)).selectTab(3);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) mine = f.requireView();
        }
    }

    private Intent click(View v) {
        v.performClick();
        return Host.nextStarted();
    }

    private Intent clickMenu(int position) {
        return click(row(position));
    }

    /**
     * Scrolling and idling first matters for rows off screen: without layout,
     * findViewHolderForAdapterPosition has no holder to return.
     */
    private View row(int position) {
        RecyclerView menu = mine.findViewById(R.id.recycler_mine);
        menu.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return menu.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The unread polls waiting on the main looper, as its dump lists them. */
    private static int polls() {
        // A one-slot array because the dump callback cannot assign a captured local; each dumped
        // message line naming RefreshHandler counts as one pending poll.
        int[] count = {0};
        Looper.getMainLooper().dump(line -> {
            if (line.contains(MineFragment.RefreshHandler.class.getName())) count[0]++;
        }, "");
        return count[0];
    }

    private static void assertScreen(Class<?> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void entriesMenuAndAdsToggle() {
        TextView personal = mine.findViewById(R.id.tv_personal);
        assertEquals("登录/注册", personal.getText().toString());
        Intent register = click(personal);
        assertScreen(RegisterActivity.class, register);
        // The name entry opens registration with isBuy false, while the VIP icon opens it with
        // isBuy true.
        assertFalse(register.getBooleanExtra("isBuy", true));
        assertTrue(click(mine.findViewById(R.id.iv_vip)).getBooleanExtra("isBuy", false));
        // Customer service asks for a login first.
        assertScreen(RegisterActivity.class, clickMenu(2));

        // Once registered, the name text switches to the account name and both entries lead to
        // signed-in screens instead.
        RegisterLoginTest.register("mineuser1", "secret1");
        Host.waitFor(() -> "mineuser1".equals(personal.getText().toString()));
        assertScreen(UserActivity.class, click(personal));
        assertScreen(VipCenterActivity.class, click(mine.findViewById(R.id.iv_vip)));
        assertScreen(UserActivity.class, clickMenu(0));
        assertScreen(AboutUsActivity.class, clickMenu(1));
        Intent privacy = clickMenu(3);
        assertScreen(PrivacyActivity.class, privacy);
        // Rows 3 and 4 both open PrivacyActivity, told apart by type 0 and 1.
        assertEquals(0, privacy.getIntExtra("type", -1));
        assertEquals(1, clickMenu(4).getIntExtra("type", -1));

        // Logged in, service opens the chat; the unread poll (every 3 s) answers 0: no badge.
        row(2).performClick();
        // Advancing the clock 3 seconds lets one poll run; with no unread messages the count view
        // stays gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, row(2).findViewById(R.id.tVMsgCount).getVisibility());

        // The channel is vivo, so the personal-ads switch is the sixth row; it flips and remembers.
        LoginMineAdapter adapter = (LoginMineAdapter) ((RecyclerView) mine.findViewById(R.id.recycler_mine)).getAdapter();
        // Six rows here, the sixth being the ads switch, whose item is the icon resource it shows;
        // a tap turns personal ads off, swaps the icon to ic_ad_open and shows the toast, and a
        // second tap turns them back on.
        assertEquals(6, adapter.getItemCount());
        assertEquals(R.mipmap.ic_ad_close, (int) adapter.getItem(5));
        row(5).performClick();
        assertFalse(AdSdkHelper.isAdOpen());
        assertEquals(R.mipmap.ic_ad_open, (int) adapter.getItem(5));
        assertEquals("个性化推荐已关闭", ShadowToast.getTextOfLatestToast());
        row(5).performClick();
        assertTrue(AdSdkHelper.isAdOpen());

        // One poll runs while the tab is shown; it stops with the screen.
        assertEquals(1, polls());
        screen.pause().stop().destroy();
        assertEquals(0, polls());
    }
}
