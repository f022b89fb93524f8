/*
 * Drives the appearance flow from the home tab. A click on the home fragment's button starts
 * AppearanceActivity, whose list fills after setup to five rows. Preset rows start
 * PhotographActivity with millimetre sizes turned into pixels by the display's xdpi. The last row
 * goes through AutoSizeActivity and reaches the camera only when that screen returns a size.
 * assertCamera checks the started intent's target, its appearance flag and the model it carries.
 */
package com.galrerix.certificate.photo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.galrerix.certificate.photo.Host;
import com.galrerix.certificate.photo.R;
import com.galrerix.certificate.photo.entity.IdPhotoModel;
import com.galrerix.certificate.photo.fragment.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The appearance list (idphoto6.json plus a custom entry) opens the camera screen in appearance mode. */
@RunWith(RobolectricTestRunner.class)
public class AppearanceActivityTest {

    @Test
    public void presetsAndCustomSizeOpenTheCameraInAppearanceMode() {
        Host.backend();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Camera and storage are granted before the click, so the test runs on past any permission
        // check.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof HomeFragment)
                .findFirst().get().requireView().findViewById(R.id.btn_ps).performClick();
        Intent start = Host.nextStarted();
        assertEquals(AppearanceActivity.class.getName(), start.getComponent().getClassName());
        Activity appearance = Host.launch(start);
        RecyclerView rv = appearance.findViewById(R.id.recycler_more);
        // The rows arrive after setup, so the test idles the looper until all five are there
        // instead of asserting at once.
        Host.waitFor(() -> rv.getAdapter().getItemCount() == 5);
        // Scrolling to the last row and waiting for its holder leaves row 4 bound before it is
        // clicked.
        rv.scrollToPosition(4);
        Host.waitFor(() -> rv.findViewHolderForAdapterPosition(4) != null);
        // Pixels per millimetre from the horizontal dpi. At 160 dpi this is about 6.30, so a 35 by
        // 49 mm preset expects 220 by 308 px after the int casts truncate.
        float pxPerMm = appearance.getResources().getDisplayMetrics().xdpi / 25.4f;

        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertCamera(Host.nextStarted(), "二寸形象照", (int) (35 * pxPerMm), (int) (49 * pxPerMm));

        // The last row is the custom size: a cancelled size screen opens nothing, a size opens the camera.
        rv.findViewHolderForAdapterPosition(4).itemView.performClick();
        Intent custom = Host.nextStarted();
        assertEquals(AutoSizeActivity.class.getName(), custom.getComponent().getClassName());
        // receiveResult hands the screen a result as if AutoSizeActivity had returned. After a
        // cancel with no data, the started-activity queue must stay empty.
        shadowOf(appearance).receiveResult(custom, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(appearance.getApplication()).getNextStartedActivity());
        // The cancelled round used up the first request, so the row is clicked again to get a new
        // AutoSizeActivity intent to answer.
        rv.findViewHolderForAdapterPosition(4).itemView.performClick();
        custom = Host.nextStarted();
        IdPhotoModel size = new IdPhotoModel();
        size.setElectronicWidth(500);
        size.setElectronicHeight(600);
        // The returned model carries only pixel sizes. The camera's model must then hold exactly
        // 500 by 600 and an empty title.
        shadowOf(appearance).receiveResult(custom, Activity.RESULT_OK, new Intent().putExtra("IdPhotoModel", size));
        assertCamera(Host.nextStarted(), "", 500, 600);
    }

    /**
     * Fails unless the intent targets PhotographActivity with is_appearance true. Because
     * getBooleanExtra defaults to false, a missing flag fails. The IdPhotoModel extra must also
     * match the given title and pixel size.
     */
    private static void assertCamera(Intent intent, String title, int width, int height) {
        assertEquals(PhotographActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("is_appearance", false));
        IdPhotoModel model = intent.getParcelableExtra("IdPhotoModel");
        assertEquals(title, model.getTitle());
        assertEquals(width, model.getElectronicWidth());
        assertEquals(height, model.getElectronicHeight());
    }
}
