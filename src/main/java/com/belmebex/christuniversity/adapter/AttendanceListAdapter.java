/*
 * Drives a two-level expandable attendance list. Each group is a subject row with its name and
 * overall percentage. Its children are per-type rows with a name, a percentage and two further
 * values. Groups come from an ordered list, and each group's children are found by using that
 * group object as a key into a map, so every header in the list needs a map entry. The list
 * recycles rows, but no holder is kept, so text views are looked up again on every bind.
 */
package com.belmebex.christuniversity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.syrazo.revauniversity.R;
import com.belmebex.christuniversity.model.AttSubDetails;
import com.belmebex.christuniversity.model.AttSubTypeDetails;

import java.util.HashMap;
import java.util.List;

public class AttendanceListAdapter extends BaseExpandableListAdapter {

    private Context _context;
    private List<AttSubDetails> subject;
    /**
     * Keyed by the same header objects held in subject, so lookups depend on how that type defines
     * equals and hashCode. A header with no entry makes get return null, and getChild and
     * getChildrenCount then throw.
     */
    private HashMap<AttSubDetails,List<AttSubTypeDetails>> subjectDetails;

    public AttendanceListAdapter(Context context, List<AttSubDetails> listDataHeader,
                                 HashMap<AttSubDetails, List<AttSubTypeDetails>> listChildData) {
        this._context = context;
        this.subject = listDataHeader;
        this.subjectDetails = listChildData;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // The lookup goes from position to header, from header to its child list, then to the
        // child index. For example, group 1 with child 0 returns the first entry of the list
        // mapped to the second header.
        return this.subjectDetails.get(this.subject.get(groupPosition)).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final AttSubTypeDetails childText = (AttSubTypeDetails) getChild(groupPosition, childPosition);

        // Inflated with no parent, so layout attributes on the row's root element are not applied.
        // A reused row is kept as is and only its texts are replaced.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.attendance_sublist_summary, null);
        }

        // Looked up afresh on every call, because this adapter caches no holder.
        TextView percentOfChildAtt = (TextView) convertView.findViewById(R.id.AttSubTypePerc);
        TextView typeOfChildAtt = (TextView) convertView.findViewById(R.id.AttSubTypeName);
        TextView attget = (TextView) convertView.findViewById(R.id.AttSubTypeAttend);
        TextView attTotal = (TextView) convertView.findViewById(R.id.AttSubTypeCond);

        String subjectType = childText.getSubjectName();
        String percentOfAttendane = childText.getPercennt();
        String resultOfAttn = childText.getResultOfAttendance();
        String totalOfAttendance = childText.getTotalOfAttendance();

        percentOfChildAtt.setText(percentOfAttendane);
        typeOfChildAtt.setText(subjectType);
        attget.setText(resultOfAttn);
        attTotal.setText(totalOfAttendance);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.subjectDetails.get(this.subject.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.subject.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.subject.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        AttSubDetails headerTitle = (AttSubDetails) getGroup(groupPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.attendance_main_summary, null);
        }

        TextView lblListHeader = (TextView)convertView.findViewById(R.id.lblListHeaderWithSubN);
        TextView lblListHeaderPerc = (TextView)convertView.findViewById(R.id.lblListHeaderWithPercent);

        String subjectType = headerTitle.getSubjectName();
        String percentOfAttendane = headerTitle.getSubjectPercent();
        lblListHeader.setText(subjectType);
        lblListHeaderPerc.setText(percentOfAttendane);

        return convertView;
    }

    /**
     * Ids are plain positions, which shift when the data changes, so they are reported as not
     * stable.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are display-only and do not react to taps.
        return false;
    }
}
