/*
 * Dialog that shows the authority-agreement text from the R.array.authority_agreement string
 * array, with each entry on its own line and indented by four spaces. The window is sized in
 * onStart to full width and content height. newInstance attaches an empty argument bundle, and the
 * listener interface passes a Contact when authority setup is complete.
 */
package com.ralneria.coolplay.fragment;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.Contact;

public class PrivacyPolicyDialog_v1 extends DialogFragment {


    public PrivacyPolicyDialog_v1() {
    }

    public static PrivacyPolicyDialog_v1 newInstance() {
         PrivacyPolicyDialog_v1 fragment = new  PrivacyPolicyDialog_v1();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so that the no-title style and the theme are in place before the dialog
        // is created.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
    }


    @Override
    public void onStart() {
        super.onStart();
        // The window exists only after the dialog is created, so its width and height are applied
        // here rather than in onCreateView.
        Window window = getDialog().getWindow();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;

        window.setAttributes(lp);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.authority_agreement, container, false);
        final TextView tvContent = (TextView) view.findViewById(R.id.tv_content);

        String[] explanations = getActivity().getResources().getStringArray(R.array.authority_agreement);

        // Each entry is followed by a newline and the next line's indent; for example, ["A","B"]
        // gives "    A\n    B\n    ", ending with an indented empty line.
        StringBuilder sb = new StringBuilder();
        sb.append("    ");
        for (int i = 0; i < explanations.length; i++) {
            String explanation = explanations[i];
            sb.append(explanation);
                sb.append("\n    ");

        }

        tvContent.setText(sb.toString());
        return view;
    }

    public void setInteractionListener(OnFragmentInteractionListener listener) {
    }

    public interface OnFragmentInteractionListener {
        void onSetAuthorityComplete(Contact targetInfo);
    }

}
