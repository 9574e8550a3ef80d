package com.store.mdp.orders;


import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.store.mdp.R;
import com.store.mdp.TestSupport;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import stubserver.StubServer;

/** Small helpers the cart and order tests share. */
final class Shop {
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Row n of a list, bound as the list would bind it (with its click listeners). */
    static View row(ListView l, int n) {
        return l.getAdapter().getView(n, null, l);
    }

    /** Clicks the positive button of the latest AlertDialogUI. */
    static void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive).performClick();
    }

    /** A copy of one record of a server list. */
    static JsonObject record(StubServer server, String list, String key, String value) {
        synchronized (server.db()) {
            for (JsonElement e : server.db().getAsJsonArray(list)) {
                if (e.getAsJsonObject().get(key).getAsString().equals(value)) return e.getAsJsonObject().deepCopy();
            }
        }
        return null;
    }

    /** Moves the clock on, so the app's 500 ms double-click guard (UIUtil.isFastDoubleClick) lets the next click through. */
    static void laterClick() {
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
    }

    /** Lets the main looper run for a while, so every request sent so far is answered. */
    static void settle() throws Exception {
        TestSupport.runFor(500);
    }
}
