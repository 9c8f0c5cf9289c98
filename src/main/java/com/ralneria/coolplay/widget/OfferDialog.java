/*
 * Shows a bottom-anchored dialog fragment where the user picks or types a bid amount, then hands
 * that amount to a registered listener. newInstance stores the increment in the arguments.
 * onCreateView reads it back, labels four radio buttons with two to five times the increment, and
 * wires listeners that keep one shared offer field in step with either the checked button or the
 * typed text. The custom button checks that offer against the increment before calling the
 * listener, while the quick button passes the increment itself. setOnOfferClickListener must be
 * called before either button is tapped, and onDetach clears it again.
 */
package com.ralneria.coolplay.widget;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralneria.coolplay.R;

public class OfferDialog extends DialogFragment {

    private static final String ARG_PARAM2 = "param2";
    /**
     * Bundle key that newInstance writes and onCreateView reads for the increment.
     */
    private static final String BID_INCREMENT = "param1";

    @BindView(R.id.rb_200)
    RadioButton rb_200;

    @BindView(R.id.rb_500)
    RadioButton rb_500;

    @BindView(R.id.rb_1000)
    RadioButton rb_1000;

    @BindView(R.id.rb_2000)
    RadioButton rb_2000;

    @BindView(R.id.btn_quick_offer)
    Button btn_quickOffer;

    @BindView(R.id.rg_offer)
    RadioGroup rg_offer;

    @BindView(R.id.tv_title)
    TextView tv_title;

    @BindView(R.id.btn_custom_offer)
    Button btn_custom_offer;

    @BindView(R.id.et_offer)
    EditText et_offer;

    /**
     * Current candidate amount, null until a radio button is checked or non-empty text is typed;
     * the custom button refuses to go on while it is null.
     */
    Integer offer = null;

    /**
     * Filled in onCreateView from the arguments; it is both the lowest amount the custom button
     * accepts and the amount the quick button sends.
     */
    Integer bidIncrement = null;

    private OnOfferClickListener mListener;

    public OfferDialog() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Only use this factory to create the dialog, because onCreateView reads the increment from
     * these arguments. putInt unboxes bidIncrement, so passing null throws NullPointerException.
     */
    public static OfferDialog newInstance(Integer bidIncrement) {
        OfferDialog fragment = new OfferDialog();
        Bundle args = new Bundle();
        args.putInt(BID_INCREMENT, bidIncrement);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_offer_dialog, container, false);
        ButterKnife.bind(this, view);
        // getInt on a bundle without this key yields 0, which is then boxed into bidIncrement.
        bidIncrement = getArguments().getInt(BID_INCREMENT);
        tv_title.setText("加价幅度:RMB" + bidIncrement);
        // The labels are multiples of the increment rather than the numbers in the view ids: with
        // an increment of 100, the four buttons read 200, 300, 400 and 500.
        rb_200.setText(bidIncrement * 2 + "");
        rb_500.setText(bidIncrement * 3 + "");
        rb_1000.setText(bidIncrement * 4 + "");
        rb_2000.setText(bidIncrement * 5 + "");
        // Checking a button sets offer to the matching multiple and empties the text box, so the
        // two inputs never hold different amounts. When the text watcher calls clearCheck, this
        // listener fires with id -1, which matches no case and leaves offer alone.
        rg_offer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.rb_200:
                        if (rb_200.isChecked()) {
                            offer = bidIncrement * 2;
                            // Emptying the box triggers afterTextChanged, but the empty-text guard
                            // there skips it, so the offer just set survives.
                            et_offer.setText(null);
                        }
                        break;
                    case R.id.rb_500:
                        if (rb_500.isChecked()) {
                            offer = bidIncrement * 3;
                            et_offer.setText(null);
                        }
                        break;
                    case R.id.rb_1000:
                        if (rb_1000.isChecked()) {
                            offer = bidIncrement * 4;
                            et_offer.setText(null);
                        }
                        break;
                    case R.id.rb_2000:
                        if (rb_2000.isChecked()) {
                            offer = bidIncrement * 5;
                            et_offer.setText(null);
                        }
                        break;
                }
            }
        });
        et_offer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only non-empty text updates offer and unchecks the radios, so deleting every
                // typed digit leaves offer at the last parsed value. parseInt throws
                // NumberFormatException on text that is not an int or is out of int range.
                if (!TextUtils.isEmpty(et_offer.getText())) {
                    rg_offer.clearCheck();
                    offer = Integer.parseInt(et_offer.getText().toString());
                }
            }
        });
        btn_custom_offer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rejects in order, missing offer first and then too small, and only then calls
                // the listener. With an increment of 100, a typed 50 shows the second toast, while
                // 150 reaches offerClick.
                if (offer == null) {
                    Toast.makeText(getActivity(), "还没有输入或者选择金额哦！", Toast.LENGTH_LONG).show();
                    return;
                }
                if (offer < bidIncrement) {
                    Toast.makeText(getActivity(), "该拍品出价金额必须大等于 RMB" + bidIncrement + "！", Toast.LENGTH_LONG).show();
                    return;
                }
                mListener.offerClick(offer);
            }
        });
        btn_quickOffer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The quick offer bids exactly one increment, whatever is selected or typed.
                if (bidIncrement != null) {
                    mListener.offerClick(bidIncrement);
                }
            }
        });
        return view;
    }

    public void onButtonPressed(Uri uri) {
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener here keeps the fragment from holding the host after detaching.
        mListener = null;
    }

    public void setOnOfferClickListener(OnOfferClickListener mListener) {
        this.mListener = mListener;
    }

    public interface OnOfferClickListener {
        void offerClick(Integer offer);
    }

    /**
     * Both the close and the back control simply dismiss the dialog without notifying the
     * listener.
     */
    @OnClick(R.id.close_btn)
    void close() {
        dismiss();
    }

    @OnClick(R.id.back_btn)
    void back() {
        dismiss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // ColorDrawable(0) is fully transparent, so only the layout's own background shows. The
        // window attributes then pin it to the bottom, at full width and with a height that fits
        // the content.
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_offer_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);

        //设置 Dialog 背景的变暗程度（0 表示不变暗）
        window.setDimAmount((float) 0);
        return dialog;
    }
}
