/*
 * Shows the small bodies listed on the data server that have no local .aed file yet, grouped by
 * type, each row carrying a download action. doCalculation fetches the server's content list into
 * a temporary file, renames it over the local copy, and parses that copy into sbItems.
 * exitCalculation then groups sbItems into listDataHeader and listDataChild, so it relies on the
 * parsing already having run. Each download targets a temporary ".$$$.<digits>" name that
 * SmallBodyActivity later copies to .aed.
 */
package de.zalnenex.livestarchart;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SmallBodyAddActivity extends ListActivity {

	/**
	 * The same name is used on the server and in the local data folder; each line holds five
	 * "~"-separated fields.
	 */
	public static final String SMALLBODIESCONTENTFILENAME = "sbcnt.txt";
	// The system property points the data folder elsewhere, e.g. at the stand-in in stubs/ (README).
	public static final String SMALLBODIESDATAFILES_URL = System.getProperty("lsc.smallbodies.url", "http://www.starchart-data.example/lsc/aed/");
	
	/**
	 * Parsed from the content list and sorted by ascending id.
	 */
	private List<SbItem> sbItems = new ArrayList<SbItem>();
	private String pathToData = "";
	
	/**
	 * Represents one line of the content list. bodyType is the text matched against the
	 * TYPESUBSTRINGS entries when rows are grouped.
	 */
	private class SbItem {
		String name = "";
		String fileName = "";
		String bodyType = "";
		int id = 0;
		int type = 0;
		
		public SbItem(int id, String name, String fileName, int type, String bodyType) {
			this.id = id;
			this.name = name;
			this.fileName = fileName;
			this.type = type;
			this.bodyType = bodyType;
		}
		
		public String getFileName() {
			return fileName;
		}
		
		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}
		
		public int getType() {
			return type;
		}
		
		public String getBodyType() {
			return bodyType;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		leftTextView.setVisibility(View.GONE);
		rightTextView.setVisibility(View.GONE);
		resourceListViewRow = R.layout.listview_row_01;
		pathToData = this.getExternalFilesDir(null) + "/";
		calculate();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.small_body_add, menu);
		return true;
	}


	private void fillListGroupByType() {
		// A body is tested against every group, so type text that contains several substrings,
		// such as both "NEO" and "Apollo", puts the body in each matching group.
		for (int j = 0; j < SmallBodyActivity.TYPEHEADERS.length; j++) {
			List<RowDataItem> items = new ArrayList<RowDataItem>();
			for (int i = 0; i < sbItems.size(); i++) {
				SbItem sbItem = sbItems.get(i);
				if (sbItem.getBodyType().contains(SmallBodyActivity.TYPESUBSTRINGS[j])) {
					File dataFile = new File(pathToData + sbItem.getFileName());
					// Only bodies whose data file is not already in the folder are offered.
					if (!dataFile.exists()) {
						// Produces a zero-padded six-digit suffix. For example, a random value of
						// 0.0421 gives 42100, which is formatted as "042100".
						String rnd = String.format("%06d", (long) (1000000 * Math.random()));
						RowDataItem item = new RowDataItem(String.format("%s\n%s", sbItem.getName(), sbItem.getBodyType()));
						// Package parameters to pass them to the downloader
						Bundle parameters = new Bundle();
						parameters.putString("url", SMALLBODIESDATAFILES_URL + sbItem.getFileName());
						parameters.putString("fileName", sbItem.getFileName());
						// we use local file name .$$$.rnd for downloaded files
						parameters.putString("destination", sbItem.getFileName().replace(".aed", ".$$$." + rnd));
						parameters.putString("description", getString(R.string.downloading_small_body_data_file));
						parameters.putString("objectName", sbItem.getName());
						item.addAction(22, parameters);
						items.add(item);
					}
				}
			}
			// Groups with no rows get no header.
			if (items.size() > 0) {
				listDataHeader.add(SmallBodyActivity.TYPEHEADERS[j]);
				listDataChild.put(SmallBodyActivity.TYPEHEADERS[j], items);
			}
		}
	}

	
	public void readFromCSVFile(String fileName) {
		String line = "";
		String splitBy = "~";

		BufferedReader br = null;
		sbItems.clear();
 
		try {
			String[] tokens;
			br = new BufferedReader(new FileReader(fileName));
			while ((line = br.readLine()) != null) {
			        // split drops trailing empty strings, so a line whose fifth field is empty
			        // yields four tokens and is skipped like any other line without exactly five
			        // fields.
			        tokens = line.split(splitBy);
			        if (tokens.length == 5) {
			        	int id = Integer.parseInt(tokens[0]);
			        	String name = tokens[1];
			        	String fName = tokens[2];
			        	int type = Integer.parseInt(tokens[3]);
			        	String bodyType = tokens[4];
			        	SbItem item = new SbItem(id, name, fName, type, bodyType);
						sbItems.add(item);
			        }
			}
			
			Collections.sort(sbItems, new Comparator<SbItem> () {
				@Override
				public int compare(SbItem e1, SbItem e2) {
					return ( e1.getId() > e2.getId() ? 1 : ( e1.getId() < e2.getId() ? -1 : 0));
				}
			});
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
		    if (br != null) {
		        try {
		            br.close();
		        } catch (IOException e) {
		            e.printStackTrace();
		        }
		    }
		}
	}


	@Override
	protected void initCalculation() {
		super.initCalculation();
	}

	@Override
	protected void exitCalculation() {
		super.exitCalculation();
		fillListGroupByType();
	}

	@Override
	protected void doCalculation() {
		// The list of bodies comes from the data server; offline, the copy fetched last is read.
		File tmpFile = new File(pathToData + SMALLBODIESCONTENTFILENAME + ".$$$");
		try {
			LscUtils.copyFile(new URL(SMALLBODIESDATAFILES_URL + SMALLBODIESCONTENTFILENAME).openStream(), new FileOutputStream(tmpFile));
			tmpFile.renameTo(new File(pathToData + SMALLBODIESCONTENTFILENAME));
		} catch (IOException e) {
			e.printStackTrace();
			tmpFile.delete();
		}
		readFromCSVFile(pathToData + SMALLBODIESCONTENTFILENAME);
	}

}
