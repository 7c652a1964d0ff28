/*
 * Shows a list of strings as one formatted HTML text. newInstance stores the list in the fragment
 * arguments under "content", and onCreateView inflates the layout. onViewCreated then reads the
 * list back, renders the first entry as a centered large title and every later entry as an
 * indented line.
 */
package com.lorriria.nt.module.base.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorriria.modolibrary.R;

import java.util.ArrayList;

public class PrivacyFragment extends Fragment {

    /**
     * The list travels in the arguments bundle, so it is still there when the framework recreates
     * the fragment.
     */
    public static Fragment newInstance(ArrayList<String> strings) {
        PrivacyFragment fragment = new PrivacyFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("content", strings);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_policy, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView textView = view.findViewById(R.id.content);
        // With no arguments or no list, the buffer stays empty and the TextView gets empty text.
        ArrayList<String> list = null;
        if (getArguments() != null) {
            list = getArguments().getStringArrayList("content");
        }
        // The first entry is the centered title, the rest are indented paragraphs
        boolean titleAdded = false;
        StringBuffer stringBuffer = new StringBuffer();
        if (list != null) {
            for (String content : list) {
                if (!titleAdded) {
                    stringBuffer.append("<p style='text-align: center; margin: 0 auto; '><big>")
                            .append(content).append("</big></p>");
                    titleAdded = true;
                } else {
                    // Example: ["Terms", "Rule one"] yields the centered Terms title, then eight
                    // non-breaking spaces, Rule one and a line break.
                    stringBuffer.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;")
                            .append("<span>")
                            .append("<font>")
                            .append(content)
                            .append("</font>")
                            .append("</span>").append("<br/>");
                }
            }
        }
        textView.setText(Html.fromHtml(stringBuffer.toString()));
    }
}
