/*
 * Backs a list of per-period absence entries, each row showing a period and a code. Entries
 * flagged as co-curricular get a highlight background. It uses the same ViewHolder recycling
 * scheme: text views are found once per inflated row, and each bind sets both texts and the
 * background.
 */
package com.belmebex.christuniversity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrazo.revauniversity.R;
import com.belmebex.christuniversity.model.AbsenceDialogDetails;

import java.util.ArrayList;

public class AbsenceDialogAdapter extends BaseAdapter {

    /**
     * Kept only so getView can read the highlight colour from resources.
     */
    Context appcontext = null;
    ArrayList<AbsenceDialogDetails> absencedialoglist;
    private final LayoutInflater l_Inflater;

    public AbsenceDialogAdapter(Context context, ArrayList<AbsenceDialogDetails> results) {
        appcontext = context;
        absencedialoglist = results;
        l_Inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return absencedialoglist.size();
    }

    @Override
    public Object getItem(int position) {
        return absencedialoglist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = l_Inflater.inflate(R.layout.absence_dialog_summary, parent, false);
            holder = new ViewHolder();
            holder.txtview_period = (TextView) convertView.findViewById(R.id.PeriodVal);
            holder.txtview_code = (TextView) convertView.findViewById(R.id.CodeVal);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.txtview_period.setText(absencedialoglist.get(position).getPeriod());

        holder.txtview_code.setText(absencedialoglist.get(position).getCode());

        // This is a substring test on the flag string. "true" matches, as does any text containing
        // it, but "True" does not, since contains is case-sensitive. A null flag throws here.
        if (absencedialoglist.get(position).getCoCurricular().contains("true")) {
            convertView.setBackgroundColor(appcontext.getResources().getColor(R.color.absDetailsDialogCoCur));
        } else {
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView txtview_period;
        TextView txtview_code;
    }
}
