/*
 * Walks the app from its launcher entry, as a device would, against an in-process KhataServer, and
 * prints what each screen shows. start() launches each activity from the intent the previous one
 * started. It idles that activity in 100 ms looper steps while polling for dialogs and for the
 * next started activity, then hands that intent to the next round. print() and collect() turn a
 * view tree into one line of texts.
 */
package com.quanevel.JebKhata;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanevel.JebKhata.Activities.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import server.KhataServer;

/**
 * The app's start here: stubs/server on the port that stubs/firebase/database.json names, then
 * SplashScreenActivity launched as Android's launcher would, following each activity it starts and
 * printing the texts each screen shows. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The port comes from the system property server.port, or 8080 when it is unset; the
        // finally block stops the server even when a screen throws.
        KhataServer server = KhataServer.start(Integer.getInteger("server.port", 8080));
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(RuntimeEnvironment.getApplication(), SplashScreenActivity.class.getName());
            // At most 10 screens are followed; the walk ends sooner when a screen starts no
            // activity of this app within its 100 steps.
            for (int screen = 0; intent != null && screen < 10; screen++) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(type, intent).setup().get();
                // Cleared so the inner loop keeps stepping until this screen starts something of
                // its own.
                intent = null;
                Dialog shown = null;
                for (int step = 0; step < 100 && intent == null; step++) {
                    // Each step advances the main looper's clock by 100 ms and then sleeps 20 ms
                    // of real time, so answers from the server's threads can arrive. 100 steps
                    // give a screen 10 s of looper time.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    Thread.sleep(20);
                    if (step == 0) {
                        // Printed after the first idle, so views filled in by work posted during
                        // setup are already in the tree.
                        print(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
                    }
                    Dialog dialog = ShadowDialog.getLatestDialog();
                    // shown keeps the last dialog printed, so a dialog that stays open over many
                    // steps is printed once, while a newer dialog is printed in its turn.
                    if (dialog != null && dialog != shown && dialog.isShowing()) {
                        shown = dialog;
                        print("  dialog", dialog.getWindow().getDecorView());
                    }
                    intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                    // Setting the intent back to null keeps the inner loop polling, so a screen of
                    // this app started later within the same 100 steps is still followed.
                    if (intent != null && (intent.getComponent() == null
                            || !intent.getComponent().getClassName().startsWith("com.quanevel.JebKhata."))) {
                        // another app's screen, or a library's (a permission request): not followed
                        System.out.println("  starts " + intent);
                        intent = null;
                    }
                }
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Writes one line: the title in brackets, then each text as " | text". For example, a tree
     * holding a label Hello and an empty field hinted Name prints [Title] | Hello | Name.
     */
    private static void print(String title, View root) {
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("[" + title + "]" + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        // A view that is INVISIBLE or GONE is skipped together with its whole subtree, even where
        // a child is itself VISIBLE.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty text falls back to the hint, so empty input fields still show what they ask
            // for; a view with neither adds nothing.
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                texts.append(" | ").append(text);
            }
        }
        if (view instanceof ViewGroup) {
            // Children are visited depth-first in index order, so the texts come out in the order
            // the layout holds them.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
