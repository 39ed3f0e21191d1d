/*
 * Extends FirebaseInstanceIdService without overriding anything, so only the base class behavior
 * runs.
 */
package de.welvitor.car2share;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService{
}
