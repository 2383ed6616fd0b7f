/*
 * Keeps an in-memory list of Observer locations, saves it to a binary file in the app's data
 * directory, and offers filtered, sorted and captioned views of it. The constructor builds the
 * file path and loads the file at once, and saveList and readList must agree on field order.
 * getFiltered, filteredSize and getArrayAdapter all walk the list with isInFilter. So adapter row
 * n matches getFiltered(n) while the list and filter stay unchanged.
 */
package de.zalnenex.livestarchart;

import android.content.Context;
import android.widget.ArrayAdapter;

import astronomy.Observer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ObserverList
{
	public final static String LOCFILENAME = "Locations.dat";
	private Context context;
	/**
	 * Backing list; index arguments of get, add and remove refer to positions here, not to
	 * filtered positions.
	 */
	private List<Observer> list = new ArrayList<Observer>();
	private String filter;  //already in lower case
	private String fileName;
	
	
	public ObserverList(Context _context)
	{
		context = _context;
		filter = "";
		// The file is loaded at once; if it cannot be opened the list simply starts empty.
		fileName = context.getApplicationInfo().dataDir + "/" + LOCFILENAME;
		readList(fileName);
	}

    public void setFilter(String _filter)
    {
        // Stored lower-cased so isInFilter can compare against lower-cased names directly.
        filter = _filter.toLowerCase();
    }
    
    public String getFilter()
    {
        return filter;
    }
	
	public boolean saveList(String _filename)
	{
		FileOutputStream fos; 
		DataOutputStream dos;
		try
		{
			fos = new FileOutputStream(_filename);
			dos = new DataOutputStream(fos);
		}
		catch (IOException e)
		{
			return false;
		}
		
		try
		{
			// Layout: an int count, then per entry five doubles (latitude, longitude, elevation,
			// temperature, pressure) and three modified-UTF-8 strings (place, time zone ID, long
			// place name).
			dos.writeInt(this.list.size()); // number of entries
			for (int i=0; i<this.list.size(); i++)
			{
				dos.writeDouble(this.list.get(i).getGeoLatitude());
				dos.writeDouble(this.list.get(i).getGeoLongitude());
				dos.writeDouble(this.list.get(i).getGeoElevation());
				dos.writeDouble(this.list.get(i).getTemperature());
				dos.writeDouble(this.list.get(i).getPressure());
				dos.writeUTF(this.list.get(i).getPlace());
				dos.writeUTF(this.list.get(i).getTimeZoneID());
                dos.writeUTF(this.list.get(i).getPlaceLong());
			}
			dos.close();
			fos.close();
		}
		catch (IOException e)
		{
			// On a write failure only the file stream is closed and false is returned; bytes
			// written before the error stay in the file.
			try { fos.close(); } catch (IOException e2) { }
			return false;
		}
		return true;
	}
	
	public boolean readList(String _filename)
	{
		FileInputStream fis;
		DataInputStream dis;
		try
		{
			// Cleared before opening, so a missing file yields an empty list and false.
			this.list.clear();
			fis = new FileInputStream(_filename);
			dis = new DataInputStream(fis);
		}
		catch (IOException e)
		{
			return false;
		}

		try
		{
			//number of stored observers, followed by their data
			int nrElements;
			nrElements = dis.readInt();
			for (int i=0; i<nrElements; i++)
			{
				// Java evaluates arguments left to right, so the reads consume fields in the order
				// saveList wrote them; the long place name follows and is set separately.
				Observer obs = new Observer(dis.readDouble(),dis.readDouble(),dis.readDouble(),dis.readDouble(),dis.readDouble(),dis.readUTF(),dis.readUTF());
                obs.setPlaceLong(dis.readUTF());
                this.list.add(obs);
			}
			dis.close();
			fis.close();
		}
		catch (IOException e)
		{
			// If reading fails partway, entries already added stay in the list.
			try { fis.close(); } catch (IOException e2) { }
			return false;
		}
		return true;
	}
	
	public boolean saveList()
	{
		return saveList(fileName);
	}

	public boolean readList()
	{
		return readList(fileName);
	}
	
	//return -1 if observer doesn't exists. Otherwise return the index
	public int observerExists(Observer _o)
	{
		int rslt = -1;
		for (int i=0; i<list.size(); i++)
		{
			// Compares place names only, exact and case-sensitive; the first hit wins.
			if (list.get(i).getPlace().equals(_o.getPlace()))
			{
				rslt = i;
				break;
			}
		}
		return rslt;
	}
	
	public int add(Observer _o)
	{
		list.add(_o);
		return list.size();
	}
	public int add(int _idx, Observer _o)
	{
		list.add(_idx, _o);
		return list.size();
	}
	public int remove(int _idx)
	{
		list.remove(_idx);
		return list.size();
	}
	
	public int size()
	{
		return list.size();
	}
	
	public void clear()
	{
		list.clear();
	}
	
	public Observer get(int _idx)
	{
		return list.get(_idx);
	}
	public boolean isInFilter(int _idx)
	{
	    // An empty filter accepts everything. The zone test appends a slash, so filter "europe"
	    // accepts ID "Europe/Berlin" because "europe/berlin" contains "europe/".
	    return filter.isEmpty() || get(_idx).getPlace().toLowerCase().contains(filter) || 
	            get(_idx).getPlaceLong().toLowerCase().contains(filter) || 
	            get(_idx).getTimeZoneID().toLowerCase().contains(filter + "/");
	}
	public int filteredSize()
	{
	    int rslt = 0;
	    for (int i=0; i<list.size();i++)
	    {
            if (isInFilter(i))
                rslt++;
        }
	    return rslt;
	}
	public Observer getFiltered(int _idx)
	{
        Observer rslt = null;
        // Out-of-range indices give null. Matches are counted from -1: if entries 1, 3 and 4 pass,
        // _idx 1 returns entry 3.
        if (_idx>=0 && _idx<filteredSize())
        {
            int togo = -1;
            for (int i=0; i<list.size();i++)
            {
                if (isInFilter(i))
                {
                    togo++;
                    if (togo==_idx)
                    {
                        rslt = get(i);
                        break;
                    }
                }
            }
        }
        return rslt;
	}
	public int getIndexOf(Observer _o)
	{
		int rslt = -1;
		for (int i=0; i<list.size(); i++)
		{
			// Uses Observer.equals, unlike observerExists, which compares place names.
			if (list.get(i).equals(_o))
			{
				rslt = i;
				break;
			}
		}
		return rslt;
	}
	
	public void sortAlphabetically()
	{
		Collections.sort(list, new Comparator<Observer>() {
			@Override
			public int compare(Observer o1, Observer o2)
			{
				return o1.getPlace().compareToIgnoreCase(o2.getPlace());
			} 
		});
	}
	
	public void sortByLongitude()
	{
		Collections.sort(list, new Comparator<Observer>() {
			@Override
			public int compare(Observer o1, Observer o2)
			{
				// Larger longitude sorts first, so the order is descending; equal values give 0.
				return o1.getGeoLongitude() > o2.getGeoLongitude() ? -1 : (o1.getGeoLongitude() < o2.getGeoLongitude()) ? 1 : 0;
			}
		});
	}

	public void sortByLatitude()
	{
		Collections.sort(list, new Comparator<Observer>() {
			@Override
			public int compare(Observer o1, Observer o2)
			{
				return o1.getGeoLatitude() > o2.getGeoLatitude() ? -1 : (o1.getGeoLatitude() < o2.getGeoLatitude()) ? 1 : 0;
			}
		});
	}
	
	// get captions
    public ArrayAdapter getArrayAdapter(int _resource, int _textViewResourceId, boolean _usePlaceLong, boolean _allwaysShowDest)
    {
        List<String> lList = new ArrayList<String>();
        // Only entries passing the filter are added, in list order.
        for(int i=0;i<this.size();i++)
        {
            if(isInFilter(i))
            {
                Observer o = this.get(i);   // observer exists
                String s;
                if(_usePlaceLong)
                    s = o.getPlaceLong();
                else
                    s = o.getPlace();
                if(_allwaysShowDest)
                {
                    TimeZone tz = o.getTimeZone();
                    // The zone's short name is chosen for daylight or standard time as of the
                    // current moment.
                    s += String.format("\n%s, %s", o.getLatLonStr(Locale.US, false), tz.getDisplayName(tz.inDaylightTime(new Date()), TimeZone.SHORT, Locale.US));
                }
                else
                    s += String.format("\n%s", o.getLatLonStr(Locale.US, false));
                lList.add(s);
            }
        }
        return new ArrayAdapter<String>(context, _resource, _textViewResourceId, lList);
    }
	
}
