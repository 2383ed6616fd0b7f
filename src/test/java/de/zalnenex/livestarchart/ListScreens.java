package de.zalnenex.livestarchart;

import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import astronomy.Observer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** List screens started with the extras the program gives them, and what their lists show. */
final class ListScreens {

    /** Berlin; Observer takes radians, longitude west-positive. */
    static final Observer BERLIN = new Observer(Math.toRadians(52.52), -Math.toRadians(13.40), 0, "Berlin", "Europe/Berlin");

    /** Starts the screen; its calculation (an AsyncTask) runs at once and is shown when the main looper idles. */
    static <T extends ListActivity> T start(Class<T> screen, Bundle extras) {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        T activity = Robolectric.buildActivity(screen,
                new Intent(RuntimeEnvironment.getApplication(), screen).putExtras(extras)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Picks the date in the open date dialog, goes on to the time with its neutral button and picks that. */
    static void pickDateAndTime(int year, int month, int day, int hour, int minute) {
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(year, month, day);
        date.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each group header with its rows as their row layout shows them, a row's texts joined by " | ". */
    static Map<String, List<String>> shown(ListActivity activity) {
        ExpandableListView view = activity.findViewById(R.id.explistview);
        ExpandableListAdapter list = view.getExpandableListAdapter();
        Map<String, List<String>> groups = new LinkedHashMap<>();
        for (int g = 0; g < list.getGroupCount(); g++) {
            List<String> rows = new ArrayList<>();
            for (int c = 0; c < list.getChildrenCount(g); c++) {
                ViewGroup row = (ViewGroup) list.getChildView(g, c, false, null, view);
                List<String> texts = new ArrayList<>();
                for (int i = 0; i < row.getChildCount(); i++) texts.add(((TextView) row.getChildAt(i)).getText().toString());
                rows.add(String.join(" | ", texts).replaceAll("( \\| )*( \\|)?$", ""));
            }
            groups.put((String) list.getGroup(g), rows);
        }
        return groups;
    }
}
