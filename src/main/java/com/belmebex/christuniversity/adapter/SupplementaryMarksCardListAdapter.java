/*
 * Lists supplementary marks-card entries, one row per subject: subject code, marks obtained, total
 * marks and a grade. It uses its own supplementary_marks_card_list_summary layout with
 * Sup-suffixed view ids, and shows a grade where the regular lists show a percentage. Text views
 * are looked up once per inflated row and cached in a ViewHolder tag for reuse.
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

public class SupplementaryMarksCardListAdapter extends BaseAdapter {

    /**
     * Assigned directly from the constructor argument and read live on each getCount and getView
     * call.
     */
    ArrayList<MarksCardDetails> marksList;
    private final LayoutInflater l_Inflater;

    public SupplementaryMarksCardListAdapter(Context context, ArrayList<MarksCardDetails> results) {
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
            // If the layout lacks one of these ids, findViewById returns null, and the failure
            // only appears at the matching setText below.
            convertView = l_Inflater.inflate(R.layout.supplementary_marks_card_list_summary, parent, false);
            holder = new ViewHolder();
            holder.txtview_subjectCode = (TextView) convertView.findViewById(R.id.subjectInListSup);
            holder.txtview_obtainedMarks = (TextView) convertView.findViewById(R.id.obtainedInListSup);
            holder.txtview_totalmarks = (TextView) convertView.findViewById(R.id.totalInListSup);
            holder.txtview_grade = (TextView) convertView.findViewById(R.id.gradeInListSup);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.txtview_subjectCode.setText(marksList.get(position).getSubjectCode());
        holder.txtview_obtainedMarks.setText(marksList.get(position).getMarksObtained());
        holder.txtview_totalmarks.setText(marksList.get(position).getTotalMarks());
        // The grade fills the fourth column here, and getPercent is not read.
        holder.txtview_grade.setText(marksList.get(position).getGrade());
        return convertView;
    }

    static class ViewHolder {
        TextView txtview_subjectCode;
        TextView txtview_obtainedMarks;
        TextView txtview_totalmarks;
        TextView txtview_grade;
    }
}
