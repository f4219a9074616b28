/*
 * Binds timetable entries to rows of the timetable_summary layout, setting seven text fields per
 * entry. Unlike the other list adapters here, getView inflates a new row and builds a new
 * ViewHolder on every call, ignoring the view the list offers for reuse. The holder is never
 * stored as a tag, so each row's views are looked up afresh.
 */
package com.belmebex.christuniversity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrazo.revauniversity.R;
import com.belmebex.christuniversity.model.TimeTableDetails;

import java.util.ArrayList;

/**
 * One timetable row per period: period number, subject and its code, start and end time, block and
 * room number.
 */
public class TimeTableAdapter extends BaseAdapter {

    /**
     * Assigned directly from the constructor argument, so getCount and getView always read the
     * caller's current list.
     */
    ArrayList<TimeTableDetails> timeTableList;
    private final LayoutInflater l_Inflater;

    public TimeTableAdapter(Context context, ArrayList<TimeTableDetails> results) {
        timeTableList = results;
        l_Inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return timeTableList.size();
    }

    @Override
    public Object getItem(int position) {
        return timeTableList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The passed-in convertView is overwritten immediately, so a row offered by the list is
        // discarded rather than refilled. Each returned row therefore starts from the layout's
        // defaults, with no text left from an earlier entry.
        convertView = l_Inflater.inflate(R.layout.timetable_summary, parent, false);
        holder = new ViewHolder();
        holder.txtview_period = (TextView) convertView.findViewById(R.id.period);
        holder.txtview_subject = (TextView) convertView.findViewById(R.id.subject);
        holder.txtview_time = (TextView) convertView.findViewById(R.id.time);
        holder.txtview_block = (TextView) convertView.findViewById(R.id.block);
        holder.textview_subCode = (TextView) convertView.findViewById(R.id.subCode);
        holder.textview_timeEnd = (TextView) convertView.findViewById(R.id.timeEnd);
        holder.textview_roomNo = (TextView) convertView.findViewById(R.id.roomNo);

        // The start time goes to the time view and the end time to timeEnd. The setText order does
        // not matter, since each call targets a separate view.
        holder.txtview_period.setText(timeTableList.get(position).getPeriod());
        holder.txtview_subject.setText(timeTableList.get(position).getSubject());
        holder.txtview_time.setText(timeTableList.get(position).getTime());
        holder.txtview_block.setText(timeTableList.get(position).getBlock());
        holder.textview_subCode.setText(timeTableList.get(position).getSubCode());
        holder.textview_roomNo.setText(timeTableList.get(position).getRoomNo());
        holder.textview_timeEnd.setText(timeTableList.get(position).getTimeEnd());

        return convertView;
    }

    /**
     * Serves only to group the lookups within one getView call, and is never attached to the row.
     */
    static class ViewHolder {
        TextView txtview_period;
        TextView txtview_subject;
        TextView txtview_time;
        TextView txtview_block;
        TextView textview_subCode;
        TextView textview_roomNo;
        TextView textview_timeEnd;
    }
}
