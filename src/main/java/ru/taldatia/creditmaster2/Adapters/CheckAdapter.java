/*
 * Feeds a list of CheckClass records to list rows: the count and the items come straight from the
 * shared list, and getView reuses or inflates an item_check row and fills its three texts from the
 * record at that position.
 */
package ru.taldatia.creditmaster2.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.taldatia.creditmaster2.Class.CheckClass;
import ru.taldatia.creditmaster2.R;

/**
 * ListView rows of the company lookup: name, type and message of each found company.
 */
public class CheckAdapter extends BaseAdapter {
    /**
     * Replaced by the constructor's list, so this empty default is never read.
     */
    List<CheckClass> list = new ArrayList<>();
    Activity activity;
    LayoutInflater inflater;

    /**
     * Keeps the caller's list, not a copy, so the caller's changes show after notifyDataSetChanged.
     */
    public CheckAdapter(Activity activity, List<CheckClass> list) {
        this.activity = activity;
        this.list = list;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when rows before an item are added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Only a null convertView inflates; a recycled row keeps its layout, and all three texts
        // are rewritten below so none from an earlier item stay.
        if (view == null) {
            view = inflater.inflate(R.layout.item_check, parent, false);
        }
        TextView name = view.findViewById(R.id.check_name);
        TextView type = view.findViewById(R.id.check_type);
        TextView message = view.findViewById(R.id.check_message);

        CheckClass company = list.get(position);
        name.setText(company.getName());
        type.setText(company.getType());
        message.setText(company.getMessage());
        return view;
    }
}
