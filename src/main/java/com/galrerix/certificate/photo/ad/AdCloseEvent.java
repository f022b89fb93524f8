/*
 * Empty marker event posted over EventBus when an ad gate is passed.
 */
package com.galrerix.certificate.photo.ad;

public class AdCloseEvent {
}
