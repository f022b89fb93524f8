/*
 * Drives the home tab of a running MainActivity through its three ways to the camera screen: a tap
 * on a preset in the grid, the one-inch button, and the custom size screen, whose result comes
 * back to the main screen. Each step reads the intent the app started next and checks its target
 * and the IdPhotoModel extra through assertModel. Order matters: the first preset tap comes before
 * permissions are granted, so it must yield the permission request, and only later taps reach the
 * camera.
 */
package com.galrerix.certificate.photo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.galrerix.certificate.photo.Host;
import com.galrerix.certificate.photo.R;
import com.galrerix.certificate.photo.activity.AutoSizeActivity;
import com.galrerix.certificate.photo.activity.MainActivity;
import com.galrerix.certificate.photo.activity.PhotographActivity;
import com.galrerix.certificate.photo.entity.IdPhotoModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home tab's preset grid, the one-inch button and the custom size screen lead to the camera screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Test
    public void presetsOneInchAndCustomSizeOpenTheCamera() {
        Host.backend();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HomeFragment).findFirst().get().requireView();
        RecyclerView rv = home.findViewById(R.id.rv);
        // Waits until the grid holds all eight presets and the row at position 1 is laid out,
        // since the taps below need its view holder; the loop after it drains activity starts left
        // over from launch, so nextStarted sees only what the taps cause.
        Host.waitFor(() -> rv.getAdapter().getItemCount() == 8 && rv.findViewHolderForAdapterPosition(1) != null);
        while (shadowOf(main.getApplication()).getNextStartedActivity() != null) ;

        // Without camera and storage permission a tap asks for them and opens nothing.
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, Host.nextStarted().getAction());

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Position 1 of the grid is the 二寸 preset: 413 by 579 px on screen, 35 by 49 mm in print.
        assertModel(Host.nextStarted(), "二寸", 413, 579, 35, 49);

        home.findViewById(R.id.btn_1inch).performClick();
        assertModel(Host.nextStarted(), "一寸", 295, 413, 25, 35);

        home.findViewById(R.id.btn_auto).performClick();
        Intent custom = Host.nextStarted();
        assertEquals(AutoSizeActivity.class.getName(), custom.getComponent().getClassName());
        Activity size = Host.launch(custom);
        EditText width = size.findViewById(R.id.et_width);
        EditText height = size.findViewById(R.id.et_height);
        View submit = size.findViewById(R.id.tv_right);
        // Two bad inputs go first, a zero width and then an empty height; neither may close the
        // screen, and only the later valid pair of 30 and 40 finishes it with RESULT_OK.
        width.setText("0");
        height.setText("40");
        submit.performClick();
        width.setText("30");
        height.setText("");
        submit.performClick();
        assertFalse(size.isFinishing());
        height.setText("40");
        submit.performClick();
        assertTrue(size.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(size).getResultCode());

        // The custom screen's result is handed back to the main activity by hand, which then
        // starts the camera with an untitled model.
        shadowOf(main).receiveResult(custom, Activity.RESULT_OK, shadowOf(size).getResultIntent());
        // Expected pixels are millimetres times xdpi/25.4, truncated: with an xdpi of 160, pxPerMm
        // is about 6.299, so 30 mm gives 188 px and 40 mm gives 251 px, while the printing size
        // stays 30 by 40.
        float pxPerMm = size.getResources().getDisplayMetrics().xdpi / 25.4f;
        assertModel(Host.nextStarted(), "", (int) (30 * pxPerMm), (int) (40 * pxPerMm), 30, 40);
    }

    /**
     * Checks that the intent targets PhotographActivity and that its IdPhotoModel extra has the
     * given title and both size pairs; id and type are not compared.
     */
    private static void assertModel(Intent intent, String title, int width, int height, int printWidth, int printHeight) {
        assertEquals(PhotographActivity.class.getName(), intent.getComponent().getClassName());
        IdPhotoModel model = intent.getParcelableExtra("IdPhotoModel");
        assertEquals(title, model.getTitle());
        assertEquals(width, model.getElectronicWidth());
        assertEquals(height, model.getElectronicHeight());
        assertEquals(printWidth, model.getPrintingWidth());
        assertEquals(printHeight, model.getPrintingHeight());
    }
}
