/*
 * Shared helpers for the evaluation tests, which run against the fake school server that AppTest
 * holds. They build the intent for class 3001, start activities through their full lifecycle,
 * advance the main looper, inject speech, seed and query reviews in the server store, find and
 * click views by text, pick items in the showing review dialog, read private fields and collect
 * list row texts.
 */
package com.torsalix.school.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.torsalix.school.AppTest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Evaluation screens against the school server: what their tests share.
 */
public abstract class EvaTest extends AppTest {

    static Intent classIntent() {
        // Class 3001 is the class that review() seeds records into.
        return new Intent().putExtra("classid", "3001").putExtra("classname", "一年级1班");
    }

    static <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        // setup runs the full start-up lifecycle, so the screen is resumed and visible when it is
        // returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper, posted delays included. */
    static void idle() {
        // Moves the looper clock on by one second, so tasks posted with delays up to then also
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Holds the record button down and lets it go; the recogniser hears the words. */
    static void say(View record, String words) {
        // Pressing first lets the screen start listening, so the recogniser the shadow returns as
        // latest is the one the screen waits on; releasing ends the listening.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(words)));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        // The looper is run so that the screen handles the results it was given.
        idle();
    }

    /** A review record of teacher 1 in the store, added at time. */
    JSONObject review(String stuguid, String itemname, float score, long time) {
        JSONObject r = new JSONObject();
        r.put("classid", "3001");
        r.put("stuguid", stuguid);
        // An empty stuguid makes a whole-class record with no name and isallclass 1; otherwise the
        // name is looked up in the students table, which must hold that guid.
        r.put("stuname", stuguid.isEmpty() ? "" : server.store().find("students", "guid", stuguid).getString("name"));
        r.put("itemname", itemname);
        r.put("score", score);
        r.put("isallclass", stuguid.isEmpty() ? 1 : 0);
        r.put("adduser", "1");
        r.put("addusername", "王建国");
        r.put("addtime", time);
        // Returns the inserted record, whose guid tests use to check cancellation.
        return server.store().insert("reviews", r);
    }

    List<JSONObject> reviews(String field, Object value) {
        return server.store().where("reviews", field, value);
    }

    /** Clicks the view that handles clicks around the text shown in root. */
    static void click(View root, String text) {
        View v = find(root, text);
        // Climbs from the matched text to the nearest ancestor with a click listener; it fails if
        // the text is not found or no ancestor handles clicks.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    static View find(View root, String text) {
        // Depth-first search in child order that matches the whole text exactly and returns the
        // first hit, or null.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Picks the item in the review dialog that is showing. */
    static void choose(String item) {
        // Waits until the dialog shows the item, since items may still be arriving from the
        // server.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item) != null);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, not at its superclasses.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Texts of the rows of a list (the adapter's views; header rows without the view are left out). */
    static List<String> rows(android.widget.AbsListView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with no convertView builds a fresh row each call, so rows off screen are
            // read as well.
            TextView text = (TextView) list.getAdapter().getView(i, null, list).findViewById(textId);
            if (text != null) { // not in a header row
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }
}
