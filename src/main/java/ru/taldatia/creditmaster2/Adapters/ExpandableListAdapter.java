/*
 * Turns an ordered list of group titles and a map from each title to its rows into a two-level
 * list. Group positions index listGroup, and each title is then looked up in listChild to reach
 * that group's rows. Group views show the title, child views show a row's head and message, and
 * both reuse a recycled view when one is given.
 */
package ru.taldatia.creditmaster2.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import ru.taldatia.creditmaster2.Class.ProductInfoClass;
import ru.taldatia.creditmaster2.R;

/**
 * Product info for ProductActivity: each group is a section title, its children are the rows
 * (head and message) SharedVoid.getData put under that title.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<String> listGroup;
    private HashMap<String, List<ProductInfoClass>> listChild;

    /**
     * Every group title must be a key of listChild; the order of listGroup is the order shown.
     */
    public ExpandableListAdapter(Context context, List<String> listGroup, HashMap<String, List<ProductInfoClass>> listChild) {
        this.context = context;
        this.listGroup = listGroup;
        this.listChild = listChild;
    }

    @Override
    public int getGroupCount() {
        return listGroup.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A title with no entry in listChild makes get return null, and size then throws
        // NullPointerException.
        return listChild.get(listGroup.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listGroup.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Same two-step lookup as getChildrenCount: the title at groupPosition, then the row at
        // childPosition in that title's list.
        return listChild.get(listGroup.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at 0 in each group, so the same id appears in several groups.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they do not follow an item when the data changes.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_product_info_group, parent, false);
        }
        TextView title = convertView.findViewById(R.id.product_info_group_title);
        // getGroup returns the String from listGroup, so this cast holds.
        title.setText((String) getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_product_info_row, parent, false);
        }
        ProductInfoClass info = (ProductInfoClass) getChild(groupPosition, childPosition);
        TextView head = convertView.findViewById(R.id.product_info_row_head);
        TextView message = convertView.findViewById(R.id.product_info_row_message);
        head.setText(info.getHead());
        message.setText(info.getMessage());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning false makes every child row unselectable, so taps on rows are not reported as
        // child clicks.
        return false;
    }
}
