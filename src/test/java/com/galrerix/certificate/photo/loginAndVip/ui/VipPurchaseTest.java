package com.galrerix.certificate.photo.loginAndVip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galrerix.certificate.photo.Host;
import com.galrerix.certificate.photo.R;
import com.galrerix.certificate.photo.common.UserManager;
import com.galrerix.certificate.photo.view.BuyTipDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** VIP centre, pay dialog and retention dialog; plans from the backend; payment answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class VipPurchaseTest {

    /** Taps the pay button once the 600 ms click throttle of an earlier tap has run out. */
    private static void pay(Activity a) {
        long after = System.currentTimeMillis() + 650;
        Host.waitFor(() -> System.currentTimeMillis() > after);
        ShadowToast.reset();
        a.findViewById(R.id.openVip).performClick();
    }

    private static void assertUnpaid(Activity a) {
        Host.waitFor(() -> "支付未完成".equals(RegisterLoginTest.errorToast()));
        assertFalse(UserManager.getInstance().isVip());
        assertFalse(a.isFinishing());
    }

    private static View row(Activity a, int position) {
        RecyclerView plans = a.findViewById(R.id.rvVipConfig);
        Host.waitFor(() -> plans.getAdapter().getItemCount() == 3);
        shadowOf(Looper.getMainLooper()).idle();
        return plans.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void centrePayDialogAndRetentionStayUnpaid() {
        RegisterLoginTest.register("vipbuyer1", "secret1");
        VipCenterActivity.start(RegisterLoginTest.caller());
        VipCenterActivity centre = (VipCenterActivity) Host.launch(Host.nextStarted());
        // The plan the backend marks (the yearly one) shows selected; opening goes on to the pay dialog.
        assertTrue(row(centre, 1).findViewById(R.id.ll_vip_bg).isSelected());
        pay(centre);
        VipPayActivity dialog = (VipPayActivity) Host.launch(Host.nextStarted());
        row(dialog, 0).performClick();
        // Closing before any purchase only asks whether to give up.
        dialog.findViewById(R.id.ivClose).performClick();
        assertNull(shadowOf(dialog).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // The purchase terms are not ticked: the tip dialog asks first, then pays.
        pay(dialog);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof BuyTipDialog);
        tip.findViewById(R.id.tvOpenVip).performClick();
        assertUnpaid(dialog);

        // After a failed purchase, closing offers the retention dialog with the chosen plan.
        dialog.findViewById(R.id.ivClose).performClick();
        Intent retention = Host.nextStarted();
        assertEquals(VipRetentionDialogActivity.class.getName(), retention.getComponent().getClassName());
        Activity offer = Host.launch(retention);
        assertEquals("18月度会员", ((TextView) offer.findViewById(R.id.openVip)).getText().toString());
        offer.findViewById(R.id.buyNow).setSelected(true);
        pay(offer);
        assertUnpaid(offer);
        offer.findViewById(R.id.ivClose).performClick();
        assertTrue(offer.isFinishing());
    }
}
