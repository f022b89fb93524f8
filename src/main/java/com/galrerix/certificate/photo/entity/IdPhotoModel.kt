/*
 * Describes one ID-photo size spec with a title, electronic width and height, printing width and
 * height, and a `type` code. It can be stored through LitePal and passed between screens as a
 * `Parcelable`. `writeToParcel` and the `Parcel` constructor must handle the seven fields in the
 * same order: id, title, the four sizes, then type. The size fields are all `Int`, so a swapped
 * pair would still read without error but would give wrong sizes. HomeFragment's one-inch button,
 * for example, builds one with electronic 295x413 and printing 25x35.
 */
package com.galrerix.certificate.photo.entity

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import org.litepal.crud.LitePalSupport

@Keep
@SuppressLint("ParcelCreator")
class IdPhotoModel : LitePalSupport, Parcelable {
    var id: Long = 0

    var title: String = ""

    /**
     * 电子图宽度
     */
    var electronicWidth: Int = 0

    /**
     * 电子图高度
     */
    var electronicHeight: Int = 0

    /**
     * 打印宽度
     */
    var printingWidth: Int = 0

    /**
     * 打印高度
     */
    var printingHeight: Int = 0

    var type: Int = 0

    /**
     * The no-argument constructor lets Gson and LitePal create instances before setting fields.
     */
    constructor() : super()

    constructor(parcel: Parcel) : this() {
        id = parcel.readLong()
        // A null string in the parcel becomes an empty title, which keeps `title` non-null.
        title = parcel.readString() ?: ""
        electronicWidth = parcel.readInt()
        electronicHeight = parcel.readInt()
        printingWidth = parcel.readInt()
        printingHeight = parcel.readInt()
        type = parcel.readInt()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(title)
        parcel.writeInt(electronicWidth)
        parcel.writeInt(electronicHeight)
        parcel.writeInt(printingWidth)
        parcel.writeInt(printingHeight)
        parcel.writeInt(type)
    }

    /**
     * Naming the companion `CREATOR` makes it the static `CREATOR` field that Android looks up to
     * rebuild `Parcelable` objects.
     */
    companion object CREATOR : Parcelable.Creator<IdPhotoModel> {
        override fun createFromParcel(parcel: Parcel): IdPhotoModel {
            return IdPhotoModel(parcel)
        }

        override fun newArray(size: Int): Array<IdPhotoModel?> {
            return arrayOfNulls(size)
        }
    }


}
