/*
 * Receives ImageUploader.upload's outcome, either the foreground string or an error message,
 * delivered on the main thread.
 */
package com.galrerix.certificate.photo.util.bodyseg;

public interface UploadCallback {
    void onSuccess(String foreground);
    void onError(String msg);
}
