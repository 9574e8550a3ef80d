// Stand-in for the Getui push SDK (com.igexin.sdk), which can't be had here: a notification message (no server sends any).
package com.igexin.sdk.message;

/** The app receives it in two callbacks but reads nothing from it, so it has no members. */
public class GTNotificationMessage {
}
