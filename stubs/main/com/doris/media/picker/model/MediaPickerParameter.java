// Stand-in for the media picker's MediaPickerParameter: launch options for MediaPickerContract (the app sets none).
package com.doris.media.picker.model;

public class MediaPickerParameter {

    public MediaPickerParameter() {
    }
}
