/*
 * Builds AboutUsActivity twice, first with the customer-service switch in ChannelConfig off, then
 * on, and checks the page's title, version and service lines each time. The static ChannelConfig
 * fields are set before each build, and the switch is set back to false at the end so later tests
 * in the process start from the default.
 */
package com.galrerix.certificate.photo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrerix.certificate.photo.R;
import com.galrerix.certificate.photo.common.ChannelConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** About us shows the app's name and version line, the customer-service line only when set, and goes back. */
@RunWith(RobolectricTestRunner.class)
public class AboutUsTest {

    @Test
    public void nameVersionAndServiceLine() {
        ChannelConfig.showCustomerService = false;
        ChannelConfig.customerService = "";
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        // The content view's first child is the page root, and its third child is read as the name
        // text, so reordering the layout's top-level views breaks this lookup.
        ViewGroup page = (ViewGroup) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("ID Photo", ((TextView) page.getChildAt(2)).getText().toString());
        assertEquals("", ((TextView) about.findViewById(R.id.tv_app_version)).getText().toString());
        assertEquals(View.GONE, about.findViewById(R.id.tv_customer_service).getVisibility());
        assertEquals(View.GONE, about.findViewById(R.id.tv_service_des).getVisibility());
        // The back item of the QMUI top bar must finish the screen, which isFinishing shows
        // without destroying it.
        about.findViewById(com.qmuiteam.qmui.R.id.qmui_topbar_item_left_back).performClick();
        assertTrue(about.isFinishing());

        // With the switch on and a number set, the number is shown exactly as given and its
        // description line appears too.
        ChannelConfig.showCustomerService = true;
        ChannelConfig.customerService = "400-000-0000";
        about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        TextView service = about.findViewById(R.id.tv_customer_service);
        assertEquals(View.VISIBLE, service.getVisibility());
        assertEquals("400-000-0000", service.getText().toString());
        assertEquals(View.VISIBLE, about.findViewById(R.id.tv_service_des).getVisibility());
        // Restores the default because ChannelConfig is static and outlives this test.
        ChannelConfig.showCustomerService = false;
    }
}
