/*
 * Feeds an Android expandable list in which each group is a header string and each group's
 * children are found in a map under that same string. Rows and headers are inflated from two
 * layout ids set by the caller. A header splits on ";" into a bold left label and a right label,
 * and a child row fills up to six TextViews from a RowDataItem. The constructor leaves the data
 * null, so the header list, the child map and both layout ids must be set before the list asks for
 * counts or views.
 */
package de.zalnenex.livestarchart;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter {
    private Context _context;
    /**
     * The order of this list gives the group positions.
     */
    private List<String> _listDataHeader; // header titles
    private int resourceRow;
    private int resourceHeader;
    // child data in format of header title, child title
    private HashMap<String, List<RowDataItem>> _listDataChild;


    public ExpandableListAdapter(Context context) {
        super();

        this._context = context;
        this._listDataHeader = null;
        this._listDataChild = null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is just the position, which is why hasStableIds returns false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final RowDataItem ditem = (RowDataItem) getChild(groupPosition, childPosition);

        // A recycled convertView is reused, and a new row is inflated only when there is none.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(resourceRow, null);
        }

        if (ditem.getTextCount() > 0) {
            // Items that carry actions get a marker prefix before their first text.
            if (ditem.getActions().size() != 0) {
                ((TextView) convertView.findViewById(R.id.tvListViewRow01)).setText("\u25BA " + ditem.getText(0));
            } else {
                ((TextView) convertView.findViewById(R.id.tvListViewRow01)).setText(ditem.getText(0));
            }
        }
        // Texts past the sixth are not shown, and fields past getTextCount are left as they are.
        if (ditem.getTextCount() > 1) ((TextView) convertView.findViewById(R.id.tvListViewRow02)).setText(ditem.getText(1));
        if (ditem.getTextCount() > 2) ((TextView) convertView.findViewById(R.id.tvListViewRow03)).setText(ditem.getText(2));
        if (ditem.getTextCount() > 3) ((TextView) convertView.findViewById(R.id.tvListViewRow04)).setText(ditem.getText(3));
        if (ditem.getTextCount() > 4) ((TextView) convertView.findViewById(R.id.tvListViewRow05)).setText(ditem.getText(4));
        if (ditem.getTextCount() > 5) ((TextView) convertView.findViewById(R.id.tvListViewRow06)).setText(ditem.getText(5));

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(resourceHeader, null);
        }

        // E.g. "A;B" shows A on the left and B on the right, and "A;B;C" drops C. A title with no
        // ";" clears the right label, so a recycled view shows no stale text there.
        String[] s = headerTitle.split(";");
        TextView lblListHeaderLeft = (TextView) convertView.findViewById(R.id.tvHeaderLeft);
        TextView lblListHeaderRight = (TextView) convertView.findViewById(R.id.tvHeaderRight);
        lblListHeaderLeft.setTypeface(null, Typeface.BOLD);
        lblListHeaderLeft.setText(s[0]);
        if (s.length > 1) {
            lblListHeaderRight.setText(s[1]);
        } else {
            lblListHeaderRight.setText("");
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Every child can be selected.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public int getResourceRow() {
        return resourceRow;
    }

    /**
     * Layout id for child rows; it stays 0 until set, and getChildView inflates whatever id is
     * stored here.
     */
    public void setResourceRow(int resourceRow) {
        this.resourceRow = resourceRow;
    }

    public int getResourceHeader() {
        return resourceHeader;
    }

    /**
     * Layout id for group headers; it must contain tvHeaderLeft and tvHeaderRight.
     */
    public void setResourceHeader(int resourceHeader) {
        this.resourceHeader = resourceHeader;
    }

    public List<String> getListDataHeader() {
        return _listDataHeader;
    }

    public void setListDataHeader(List<String> listDataHeader) {
        this._listDataHeader = listDataHeader;
    }

    public HashMap<String, List<RowDataItem>> getListDataChild() {
        return _listDataChild;
    }

    public void setListDataChild(HashMap<String, List<RowDataItem>> listDataChild) {
        this._listDataChild = listDataChild;
    }
}
