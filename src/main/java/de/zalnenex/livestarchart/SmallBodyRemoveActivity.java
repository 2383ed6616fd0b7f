/*
 * Lists the stored .aed bodies with checkboxes and deletes the checked files after a yes/no
 * confirmation. The OK button reads the selection from the adapter: with nothing checked it closes
 * the screen, otherwise it shows the dialog. Yes deletes each named file from the data folder and
 * closes the screen; No leaves the screen open. The selection is kept only in memory, so it starts
 * empty each time the activity is created.
 */
package de.zalnenex.livestarchart;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SmallBodyRemoveActivity extends ListActivity {
	
	ListView lvBodies;
	SmallBodyListAdapter sbla;
	
	private List<SmallBody> sbList = new ArrayList<SmallBody>();
	private String pathToData = "";
	
	/**
	 * Holds the names checked at the last OK press or pause; updateList re-checks rows whose names
	 * are still listed here.
	 */
	private ArrayList<String> selectedFiles = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_small_body_remove);
		
		lvBodies = (ListView)findViewById(R.id.lvBodies);
        
		pathToData = this.getExternalFilesDir(null) + "/";

		// Captured for the dialog builder, because inside the anonymous listener "this" refers to
		// the listener, not to the activity.
		final SmallBodyRemoveActivity activity = this;
		
		// Build a simple YesNo dialog
		final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:
		            //Yes button clicked
		        	for (String fn : selectedFiles) {
		        		File file = new File(pathToData + fn);
		        		file.delete();
		        	}
		        	finish();
		            break;
		        case DialogInterface.BUTTON_NEGATIVE:
		            //No button clicked
		            break;
		        }
		    }
		};
		
		Button btnOK = (Button)findViewById(R.id.btnOK);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the selection at click time, so the dialog acts on exactly what is checked
				// now.
				selectedFiles = sbla.getSelection();
				if (selectedFiles.size() > 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder((Context) activity);
					builder.setMessage(getString(R.string.sb_remove_confirm)).setPositiveButton(getString(android.R.string.yes), dialogClickListener)
		    	    .setNegativeButton(getString(android.R.string.no), dialogClickListener).show();
				}
				else
					finish();
			}
		});
		
		readSmallBodies();
		updateList();
	}

	@Override
    public void onResume() {
		super.onResume();
		readSmallBodies();
		updateList();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Saving the checks here lets the updateList call in onResume restore them after a pause.
		selectedFiles = sbla.getSelection();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating a menu, so the action bar shows no items.
		return true;
	}
	
	private void readSmallBodies() {
		sbList.clear();
        File folder = new File(pathToData);

        // Unlike SmallBodyActivity, this scan skips files still under their temporary download
        // name, so those are not offered for removal.
        for (File fileEntry : folder.listFiles()) {
            if (!fileEntry.isDirectory() && fileEntry.getName().endsWith(".aed")) {
            	SmallBody sb = new SmallBody(fileEntry.getPath());
            	if (sb.active)
            		sbList.add(sb);
            }
        }

        // Uses the same type-then-id order as SmallBodyActivity, so both lists show the bodies in
        // the same sequence.
        Collections.sort(sbList, new Comparator<SmallBody>() {
    	    public int compare(SmallBody o1, SmallBody o2) {
    	    	return ((o1.sbec.getObjectType() > o2.sbec.getObjectType()) ? 1 :
	        	(o1.sbec.getObjectType() < o2.sbec.getObjectType() ? -1 :
	        		((o1.sbec.getObjectID() > o2.sbec.getObjectID()) ? 1 : 
	        			(o1.sbec.getObjectID() < o2.sbec.getObjectID() ? -1 : 0))));
    	    }
    	});
    }
	
	private void updateList() {
		sbla = new SmallBodyListAdapter(getLayoutInflater());
		
		for (SmallBody sb : sbList) {
			String fileName = new File(sb.sbec.getFileName()).getName();
			sbla.addItem(String.format("%s\n%s", sb.sbec.getObjectName(), sb.sbec.getField("CLASS")), selectedFiles.contains(fileName), fileName);
		}
		
		lvBodies.setAdapter(sbla);
	}

}
