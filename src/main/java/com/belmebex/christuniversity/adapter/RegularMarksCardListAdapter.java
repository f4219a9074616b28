/*
 * Lists regular marks-card entries, one row per subject, with its code, marks obtained, total and
 * percentage in regular_marks_card_list_summary. It shares that layout and its view ids with
 * MarksCardDetailsAdapter and differs only in filling the first column with the code rather than
 * the name. Rows are recycled, with text views cached in a ViewHolder tag.
 */
package com.belmebex.christuniversity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrazo.revauniversity.R;
import com.belmebex.christuniversity.model.MarksCardDetails;

import java.util.ArrayList;

public class RegularMarksCardListAdapter extends BaseAdapter {

    /**
     * Held by reference, and read live by getCount and getView on each call, so the list view must
     * be told whenever it changes size.
     */
    ArrayList<MarksCardDetails> marksList;
    private final LayoutInflater l_Inflater;

    public RegularMarksCardListAdapter(Context context, ArrayList<MarksCardDetails> results) {
        marksList = results;
        l_Inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return marksList.size();
    }

    @Override
    public Object getItem(int position) {
        return marksList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = l_Inflater.inflate(R.layout.regular_marks_card_list_summary, parent, false);
            holder = new ViewHolder();
            // The field is named for the code, but the view id is the same subjectInList that
            // MarksCardDetailsAdapter fills with names. The id, not the field name, decides where
            // the text lands.
            holder.txtview_subjectCode = (TextView) convertView.findViewById(R.id.subjectInList);
            holder.txtview_obtainedMarks = (TextView) convertView.findViewById(R.id.obtainedInList);
            holder.txtview_totalmarks = (TextView) convertView.findViewById(R.id.totalInList);
            holder.txtview_percent = (TextView) convertView.findViewById(R.id.percentInList);
            convertView.setTag(holder);
        } else {
            // On reuse, the tag is the holder built when this row was first inflated, so no view
            // lookups are repeated.
            holder = (ViewHolder) convertView.getTag();
        }

        holder.txtview_subjectCode.setText(marksList.get(position).getSubjectCode());
        holder.txtview_obtainedMarks.setText(marksList.get(position).getMarksObtained());
        holder.txtview_totalmarks.setText(marksList.get(position).getTotalMarks());
        holder.txtview_percent.setText(marksList.get(position).getPercent());
        return convertView;
    }

    static class ViewHolder {
        TextView txtview_subjectCode;
        TextView txtview_obtainedMarks;
        TextView txtview_totalmarks;
        TextView txtview_percent;
    }
}
