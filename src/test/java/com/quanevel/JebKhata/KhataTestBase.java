package com.quanevel.JebKhata;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

/**
 * Steps shared by the tests of the main screen, the khata books and the customers.
 */
public abstract class KhataTestBase extends AppTestBase {

    /** Signs in and selects a new khata book "shop" of the given type, as KhataNameActivity leaves it. */
    protected void newKhata(String phone, String type) throws Exception {
        openKhata(phone, null, "shop", type.equals("0") ? "" : "Traders", type);
    }

    /** A row of the list, once the list has laid it out. */
    protected static View row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String startedClass(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }
}
