/*
 * Robolectric test that starts TextViewActivity with "Title" and "Text" extras and checks that the
 * title is shown as given and the text view shows the HTML text as plain text.
 */
package de.zalnenex.livestarchart;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextViewActivityTest {

    @Test
    public void showsTitleAndHtmlText() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextViewActivity.class)
                .putExtra("Title", "Changes")
                .putExtra("Text", "<b>Version</b> 1.0");
        // setup() runs the activity through create, start and resume, so its layout exists before
        // findViewById.
        TextViewActivity activity = Robolectric.buildActivity(TextViewActivity.class, intent).setup().get();

        assertEquals("Changes", activity.getTitle().toString());
        TextView text = activity.findViewById(R.id.TextViewerTextView);
        // The expected value holds only if the bold tags are rendered as styling, which toString()
        // drops, leaving "Version 1.0".
        assertEquals("Version 1.0", text.getText().toString());
    }
}
