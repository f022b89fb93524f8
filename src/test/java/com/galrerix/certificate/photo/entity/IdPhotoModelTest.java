package com.galrerix.certificate.photo.entity;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The size preset travels between screens as a parcel: every field must come back in its own slot. */
@RunWith(RobolectricTestRunner.class)
public class IdPhotoModelTest {

    @Test
    public void parcelRoundTripKeepsEveryField() {
        IdPhotoModel model = new IdPhotoModel();
        model.setId(7);
        model.setTitle("二寸");
        model.setElectronicWidth(413);
        model.setElectronicHeight(579);
        model.setPrintingWidth(35);
        model.setPrintingHeight(49);
        model.setType(3);
        Parcel parcel = Parcel.obtain();
        model.writeToParcel(parcel, 0);
        parcel.writeInt(-1);
        parcel.setDataPosition(0);

        IdPhotoModel back = IdPhotoModel.CREATOR.createFromParcel(parcel);
        assertEquals(7, back.getId());
        assertEquals("二寸", back.getTitle());
        assertEquals(413, back.getElectronicWidth());
        assertEquals(579, back.getElectronicHeight());
        assertEquals(35, back.getPrintingWidth());
        assertEquals(49, back.getPrintingHeight());
        assertEquals(3, back.getType());
        // The reader stops exactly where the writer did.
        assertEquals(-1, parcel.readInt());
        parcel.recycle();
    }
}
