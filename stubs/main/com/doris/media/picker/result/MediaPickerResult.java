// Stand-in for the media picker's result: whether a picture was picked and the local file path of the first one.
package com.doris.media.picker.result;

public class MediaPickerResult {

    private final String firstPath;

    public MediaPickerResult(String firstPath) {
        this.firstPath = firstPath;
    }

    public boolean isPicker() {
        return firstPath != null;
    }

    public String getFirstPath() {
        return firstPath;
    }
}
