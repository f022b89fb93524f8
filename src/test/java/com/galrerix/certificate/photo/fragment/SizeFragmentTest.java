/*
 * Walks every tab of the sizes screen inside MainActivity, checking the tab title, that the tab's
 * list holds exactly the presets of its JSON asset in the same order, and that the first row shows
 * its printing size in millimetres. The last tab's list is then kept for the click checks: without
 * permissions a tap asks for them, and once they are granted it opens the camera with the tapped
 * preset.
 */
package com.galrerix.certificate.photo.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galrerix.certificate.photo.Host;
import com.galrerix.certificate.photo.R;
import com.galrerix.certificate.photo.activity.MainActivity;
import com.galrerix.certificate.photo.activity.PhotographActivity;
import com.galrerix.certificate.photo.adapter.FragmentAdapter;
import com.galrerix.certificate.photo.adapter.IdPhotoAdapter;
import com.galrerix.certificate.photo.entity.IdPhotoModel;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The sizes tab shows five categories, each listing the presets of its own asset file. */
@RunWith(RobolectricTestRunner.class)
public class SizeFragmentTest {

    @Test
    public void eachCategoryListsItsFileAndOpensTheCamera() throws Exception {
        Host.backend();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View sizes = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SizeFragment).findFirst().get().requireView();
        TabLayout tabs = sizes.findViewById(R.id.tl_more);
        ViewPager pager = sizes.findViewById(R.id.qvp_more);
        String[] names = {"签证", "寸照", "考试", "采集", "证件"};
        // Tab i reads json/idphoto<files[i]>.json, so tab order differs from file order: tab 0
        // uses idphoto5.json and tab 4 uses idphoto3.json.
        int[] files = {5, 1, 2, 4, 3};
        assertEquals(names.length, tabs.getTabCount());
        RecyclerView list = null;
        for (int i = 0; i < names.length; i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            assertEquals(names[i], ((TextView) tab.getCustomView().findViewById(R.id.tab_title)).getText().toString());
            tab.select();
            // The pager's FragmentAdapter gives the page fragment for tab i, whose view holds that
            // tab's list; the wait below lets its first row be bound before it is read.
            RecyclerView rv = ((FragmentAdapter) pager.getAdapter()).getItem(i).requireView().findViewById(R.id.recycler_more);
            Host.waitFor(() -> rv.findViewHolderForAdapterPosition(0) != null);
            JsonArray file;
            try (InputStreamReader in = new InputStreamReader(main.getAssets().open("json/idphoto" + files[i] + ".json"), StandardCharsets.UTF_8)) {
                file = JsonParser.parseReader(in).getAsJsonArray();
            }
            IdPhotoAdapter adapter = (IdPhotoAdapter) rv.getAdapter();
            // Both count and titles must match the asset, so a preset dropped, added or reordered
            // by the adapter fails here.
            assertEquals(file.size(), adapter.getItemCount());
            for (int j = 0; j < file.size(); j++) {
                assertEquals(file.get(j).getAsJsonObject().get("title").getAsString(), adapter.getItem(j).getTitle());
            }
            IdPhotoModel first = adapter.getItem(0);
            TextView size = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_size_id_photo);
            // Printing width and height joined with x and mm: a 25 by 35 preset reads 25x35mm.
            assertEquals(first.getPrintingWidth() + "x" + first.getPrintingHeight() + "mm", size.getText().toString());
            // After the loop, list is the fifth tab's list, backed by idphoto3.json.
            list = rv;
        }
        while (shadowOf(main.getApplication()).getNextStartedActivity() != null) ;

        // Without camera and storage permission a tap asks for them instead of opening the camera.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, Host.nextStarted().getAction());

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent camera = Host.nextStarted();
        assertEquals(PhotographActivity.class.getName(), camera.getComponent().getClassName());
        IdPhotoModel model = camera.getParcelableExtra("IdPhotoModel");
        // The first entry of idphoto3.json is expected to carry the title 驾驶证 and an electronic
        // width of 260 px.
        assertEquals("驾驶证", model.getTitle());
        assertEquals(260, model.getElectronicWidth());
    }
}
