/*
 * Lists marks-card entries, one row per subject, with its name, marks obtained, total marks and
 * percentage in the regular_marks_card_list_summary layout. Each row is inflated once and its four
 * text views are cached in a ViewHolder tag, so rebinding a recycled row only resets the texts.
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

public class MarksCardDetailsAdapter extends BaseAdapter {

    /**
     * Assigned directly, not copied. Positions from getView index straight into it, so its size
     * must still match what getCount last reported.
     */
    ArrayList<MarksCardDetails> marksList;
    private final LayoutInflater l_Inflater;

    public MarksCardDetailsAdapter(Context context, ArrayList<MarksCardDetails> results) {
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
            // attachToRoot is false because the list adds the returned row itself. Passing the
            // parent still lets the layout's size attributes resolve.
            convertView = l_Inflater.inflate(R.layout.regular_marks_card_list_summary, parent, false);
            holder = new ViewHolder();
            holder.txtview_subjectName = (TextView) convertView.findViewById(R.id.subjectInList);
            holder.txtview_obtainedMarks = (TextView) convertView.findViewById(R.id.obtainedInList);
            holder.txtview_totalmarks = (TextView) convertView.findViewById(R.id.totalInList);
            holder.txtview_percent = (TextView) convertView.findViewById(R.id.percentInList);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The subject name goes into subjectInList. RegularMarksCardListAdapter fills the same
        // view id with the subject code instead.
        holder.txtview_subjectName.setText(marksList.get(position).getSubjectName());
        holder.txtview_obtainedMarks.setText(marksList.get(position).getMarksObtained());
        holder.txtview_totalmarks.setText(marksList.get(position).getTotalMarks());
        holder.txtview_percent.setText(marksList.get(position).getPercent());
        return convertView;
    }

    static class ViewHolder {
        TextView txtview_subjectName;
        TextView txtview_obtainedMarks;
        TextView txtview_totalmarks;
        TextView txtview_percent;
    }
}
