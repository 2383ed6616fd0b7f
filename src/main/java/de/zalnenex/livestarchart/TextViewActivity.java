/*
 * Shows a title and an HTML text taken from the launching intent's extras "Title" and "Text",
 * rendering the markup into styled text and falling back to empty strings when a key is absent.
 */
package de.zalnenex.livestarchart;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

public class TextViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // load activity
        setContentView(R.layout.activity_textviewer);

        // initialize widgets
        TextView textview = (TextView) findViewById(R.id.TextViewerTextView);

        Bundle b = getIntent().getExtras();

        // set title
        setTitle(b.getString("Title", ""));

        // set text
        textview.setText(Html.fromHtml(b.getString("Text","")));

    }
}
