/*
 * Feeds a list view one row per absence record, writing its date, weekday and the getNoofdayabsent
 * value into three text views of the absence_summary layout. Rows are recycled. A row is inflated
 * only when the list offers none, and its views are looked up once and cached in a ViewHolder kept
 * as the view's tag. Later binds reuse that holder and only reset the text.
 */
package com.belmebex.christuniversity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrazo.revauniversity.R;
import com.belmebex.christuniversity.model.AbsenceDetails;

import java.util.ArrayList;

public class AbsenceDetailsAdapter extends BaseAdapter {

    /**
     * Assigned directly from the constructor argument, so the adapter reads the caller's list live
     * on every getCount and getView call.
     */
    ArrayList<AbsenceDetails> absencelist;
    private final LayoutInflater l_Inflater;

    public AbsenceDetailsAdapter(Context context, ArrayList<AbsenceDetails> results) {
        absencelist = results;
        l_Inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return absencelist.size();
    }

    @Override
    public Object getItem(int position) {
        return absencelist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The parent is passed with attachToRoot false, so the layout's size attributes resolve
        // against the list while the list itself adds the row.
        if (convertView == null) {
            convertView = l_Inflater.inflate(R.layout.absence_summary, parent, false);
            holder = new ViewHolder();
            holder.txtview_dateval = (TextView) convertView.findViewById(R.id.DateVal);
            holder.txtview_dayval = (TextView) convertView.findViewById(R.id.DayVal);
            holder.txtview_noofperiodabsentval = (TextView) convertView.findViewById(R.id.NoOfPeriodAbsentVal);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.txtview_dateval.setText(absencelist.get(position).getDate());
        holder.txtview_dayval.setText(absencelist.get(position).getDay());
        holder.txtview_noofperiodabsentval.setText(absencelist.get(position).getNoofdayabsent());

        return convertView;
    }

    static class ViewHolder {
        TextView txtview_dateval;
        TextView txtview_dayval;
        TextView txtview_noofperiodabsentval;
    }
}
