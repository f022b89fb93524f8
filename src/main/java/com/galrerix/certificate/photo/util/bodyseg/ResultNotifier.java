/*
 * Declares a static notifyResult that takes a callback and a value; its body is empty, so calls
 * have no effect.
 */
package com.galrerix.certificate.photo.util.bodyseg;

public final class ResultNotifier {

    public static void notifyResult(UploadCallback callback, String value) {
    }
}
