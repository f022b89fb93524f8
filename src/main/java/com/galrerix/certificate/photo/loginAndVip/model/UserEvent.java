package com.galrerix.certificate.photo.loginAndVip.model;

/**
 * Marker event with no fields: posted by UserManager on login, logout, VIP expiry and a VIP
 * refresh. Receivers read the new state from UserManager.
 */
public class UserEvent {
}
