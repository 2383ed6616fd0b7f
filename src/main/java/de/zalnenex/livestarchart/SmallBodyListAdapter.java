/*
 * Adapter for a checkable list of bodies, where each Item holds a caption, a checked flag and a
 * bare file name. Rows are recycled: getView rebinds the checkbox and tags it with the current
 * Item. The adapter itself is the checkbox click listener and writes the new checked state back
 * into the tagged Item. Because of this, getSelection reflects the user's clicks without the
 * activity having to track them.
 */
package de.zalnenex.livestarchart;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SmallBodyListAdapter extends BaseAdapter implements View.OnClickListener {

	public class Item {
		private String caption = ""; 
		private boolean selected = false;
		private String fileName = "";
		
		public Item(String caption, boolean selected, String fileName) {
			this.caption = caption;
			this.selected = selected;
			this.fileName = fileName;
		}
		
		public String getCaption()
		{
			return caption;
		}
		
		public boolean isSelected()
		{
			return selected;
		}
		
		public String getFileName()
		{
			return fileName;
		}
		
		public void setSelected(boolean value) {
			selected = value;
		}
	}
	
	private List<Item> items = new ArrayList<Item>();
	
	private LayoutInflater inflator;
	
    public SmallBodyListAdapter(LayoutInflater inflator) {
		this.inflator = inflator;
	}

	public void addItem(String caption, boolean selected, String fileName) {
		items.add(new Item(caption, selected, fileName));
		// Each addition notifies observers right away, so a view already attached to this adapter
		// refreshes.
		notifyDataSetChanged();
	}
	
    @Override
    public int getCount() {
      return items.size();
    }
 
    @Override
    public Object getItem(int position) {
    	return items.get(position);
    }
 
    @Override
    public long getItemId(int position) {
      // Rows have no stable key, so the position itself serves as the id.
      return position;
    }
    
    /**
     * Returns a new list of the checked file names, in list order.
     */
    public ArrayList<String> getSelection() {
    	ArrayList<String> selection = new ArrayList<String>();
    	for (Item item : items)
    		if (item.isSelected())
    			selection.add(item.getFileName());
    	return selection;
    }
 
    @Override
    public  View getView(int position, View convertView, ViewGroup parent) {
      // initialize the view
      if (convertView == null)
      {
        convertView = inflator.inflate(R.layout.listview_row_checkable, null);
        // The listener is attached only once, when the row is inflated, because recycled rows keep
        // it.
        convertView.findViewById(R.id.cbListViewRowCheckable).setOnClickListener(this);
      }
      
      Item item = (Item)getItem(position);
      CheckBox cb = ((CheckBox)convertView.findViewById(R.id.cbListViewRowCheckable));
      // setChecked does not fire the OnClickListener, so rebinding a recycled row leaves the
      // items' flags unchanged.
      cb.setChecked(item.isSelected());
      // The tag is reset on every bind so that a recycled checkbox points at the item now shown,
      // not at the previous one.
      cb.setTag(item);
      TextView t = (TextView)convertView.findViewById(R.id.tvListViewRowCheckable);
      t.setText(item.getCaption());
      
      return convertView;
    }

	@Override
	public void onClick(View view) {
		Item item = (Item)view.getTag();
		item.setSelected(((CheckBox)view).isChecked());
	}
  }
