/*
 * Shows a list of subject code and name pairs in list order, one row each from the
 * list_of_subcode_and_subname layout. Rows passed back for reuse are filled again, not inflated
 * anew.
 */
package com.belmebex.christuniversity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrazo.revauniversity.R;
import com.belmebex.christuniversity.model.MarksCardCodeAndName;

import java.util.ArrayList;

/**
 * The marks card's legend: one row per subject with its code and name.
 */
public class SubjectCodeMarksCardListAdapter extends BaseAdapter {

    /**
     * Shares the caller's list rather than copying it, so each getView shows whatever that list
     * holds at that moment.
     */
    ArrayList<MarksCardCodeAndName> codeAndNameList;
    private final LayoutInflater l_Inflater;

    public SubjectCodeMarksCardListAdapter(Context context, ArrayList<MarksCardCodeAndName> results) {
        codeAndNameList = results;
        l_Inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return codeAndNameList.size();
    }

    @Override
    public Object getItem(int position) {
        return codeAndNameList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against parent without attaching, so the row gets the parent's layout
            // params and the ListView adds it.
            convertView = l_Inflater.inflate(R.layout.list_of_subcode_and_subname, parent, false);
        }
        TextView subCode = (TextView) convertView.findViewById(R.id.subCodeInListOfCard);
        TextView subName = (TextView) convertView.findViewById(R.id.subNameInListOfCard);

        // Both texts are set on each call, so a reused row never keeps an earlier subject; a null
        // code or name shows as empty text.
        subCode.setText(codeAndNameList.get(position).getSubjectCode());
        subName.setText(codeAndNameList.get(position).getSubjectName());
        return convertView;
    }
}
