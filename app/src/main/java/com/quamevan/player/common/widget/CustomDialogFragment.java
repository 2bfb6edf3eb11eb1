/*
 * Shows a centered dialog with a title, scrollable content, a cancel button, a confirm button, a
 * close button and an optional checkbox. Callers may configure it before or after its view exists.
 * Each setter stores its value and, once the views are present, also applies it at once.
 * onCreateView then replays any stored values onto the freshly inflated views. Button, checkbox,
 * back-key and outside-touch behavior goes to optional listeners or falls back to dismissing.
 * Exceptions from show and dismiss are logged instead of thrown.
 */
package com.quamevan.player.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.core.content.ContextCompat;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamevan.player.common.R;
import com.quamevan.player.common.States;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.widget.ripple.RippleTextView;

public class CustomDialogFragment extends DialogFragment {

    private String title;
    private CharSequence content;
    public TextView titleTextView, contentTextView;
    private String ignoreText;
    private String confirmText;
    public RippleTextView ignoreBtn, confirmBtn;
    CheckBox checkBtn;
    public ImageButton closeBtn;
    private LinearLayout background;
    /**
     * Zero means no custom background, so onCreateView skips it.
     */
    private int backgroundDrawableID;
    /**
     * Holds a color value passed straight to setTextColor, not a resource id. Zero means unset, so
     * fully transparent black cannot be chosen.
     */
    private int ignoreBtColorId;
    private int confirmBtColorId;
    /**
     * Only enables or disables the cancel button. Back-key and outside-touch handling do not read
     * it.
     */
    private boolean canCancel = true;
    private OnCancelListener onCancelListener;
    private OnCheckBtnClickListener onCheckBtnClickListener;
    /**
     * Read by the dialog's onTouchEvent, which sees touches that no view inside the dialog
     * handled.
     */
    private boolean ifCloseWhenTouchBlank = true;
    private OnBtnClickListener ignoreBtnOnBtnClickListener;
    private OnBtnClickListener confirmBtnOnBtnClickListener;
    /**
     * When non-empty, onCreateView shows the checkbox with this label.
     */
    private String strCheckBtText  = null;

    public void setIfCloseWhenTouchBlank(boolean ifCloseWhenTouchBlank) {
        this.ifCloseWhenTouchBlank = ifCloseWhenTouchBlank;
    }

    public void setCanCancel(boolean canCancel) {
        this.canCancel = canCancel;
        if (ignoreBtn != null) {
            ignoreBtn.setEnabled(canCancel);
        }
    }

    public void setOnCancelListener(OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    public String getTitle() {
        return title;
    }

    public synchronized void setTitle(String title) {
        this.title = title;
        if (titleTextView != null) {
            titleTextView.setText(title);
        }
    }

    public CharSequence getContent() {
        return content;
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        if (confirmBtn != null) {
            confirmBtn.setText(confirmText);
        }
    }

    public void setCancelText(String ignoreText) {
        this.ignoreText = ignoreText;
        if (ignoreBtn != null) {
            ignoreBtn.setText(ignoreText);
        }
    }

    public synchronized void setContent(String content) {
        this.content = content;
        if (contentTextView != null) {
            contentTextView.setText(content);
        }
    }

    public synchronized void setContent(CharSequence content) {
        this.content = content;
        if (contentTextView != null) {
            contentTextView.setText(content);
        }
    }

    public void setBackground(int backgroundDrawableID) {
        this.backgroundDrawableID = backgroundDrawableID;
        if (background != null) {
            background.setBackgroundResource(backgroundDrawableID);
        }
    }

    public void setIgnoreBtColor(int ignoreBtColorId) {
        this.ignoreBtColorId = ignoreBtColorId;
        if (ignoreBtn != null) {
            ignoreBtn.setTextColor(ignoreBtColorId);
        }
    }

    public void setConfirmBtColor(int confirmBtColorId) {
        this.confirmBtColorId = confirmBtColorId;
        if (confirmBtn != null) {
            confirmBtn.setTextColor(confirmBtColorId);
        }
    }

    public void setIgnoreBtnOnBtnClickListener(OnBtnClickListener ignoreBtnOnBtnClickListener) {
        this.ignoreBtnOnBtnClickListener = ignoreBtnOnBtnClickListener;
    }

    public void setConfirmBtnOnBtnClickListener(OnBtnClickListener confirmBtnOnBtnClickListener) {
        this.confirmBtnOnBtnClickListener = confirmBtnOnBtnClickListener;
    }

    public void setOnCheckBtnClickListener(OnCheckBtnClickListener onCheckBtnClickListener) {
        this.onCheckBtnClickListener = onCheckBtnClickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A transparent window background lets the inflated layout's own background set the
        // dialog's visible shape.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        View view = inflater.inflate(R.layout.fragment_dialog, null);
        titleTextView = (TextView) view.findViewById(R.id.tv_title);
        contentTextView = (TextView) view.findViewById(R.id.update_content);
        contentTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
        background = (LinearLayout) view.findViewById(R.id.back_layout);
        checkBtn = (CheckBox) view.findViewById(R.id.check_btn);
        closeBtn = (ImageButton) view.findViewById(R.id.img_bt_close);
        // On first creation ignoreBtn and confirmBtn are still unassigned here, so the two color
        // calls below only store values. They are reapplied after the button lookups further down.
        if (backgroundDrawableID != 0) {
            setBackground(backgroundDrawableID);
        }
        if (ignoreBtColorId != 0) {
            setIgnoreBtColor(ignoreBtColorId);
        }
        if (confirmBtColorId != 0) {
            setConfirmBtColor(confirmBtColorId);
        }
        // The checkbox's visibility is not stored, so any stored non-empty label makes it visible
        // again when the view is created.
        if (!TextUtil.isEmpty(strCheckBtText)){
            showCheckBox(true, strCheckBtText);
        }
        if (title != null) {
            setTitle(title);
        }
        if (content != null) {
            setContent(content);
        }
        // The cancel button takes its enabled state from canCancel, whatever was set before the
        // view existed.
        ignoreBtn = (RippleTextView) view.findViewById(R.id.ignore_tv);
        ignoreBtn.setEnabled(canCancel);
        confirmBtn = (RippleTextView) view.findViewById(R.id.confirm_tv);
        checkBtn = (CheckBox) view.findViewById(R.id.check_btn);
        if (ignoreBtColorId != 0) {
            setIgnoreBtColor(ignoreBtColorId);
        }
        if (confirmBtColorId != 0) {
            setConfirmBtColor(confirmBtColorId);
        }
        // A listener replaces the default dismiss, so it must dismiss the dialog itself if it
        // should close.
        ignoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ignoreBtnOnBtnClickListener != null) {
                    ignoreBtnOnBtnClickListener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmBtnOnBtnClickListener != null) {
                    confirmBtnOnBtnClickListener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Fires on every checked change, including ones made in code through the CheckBox returned
        // by getCheckBtn.
        checkBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (onCheckBtnClickListener != null) {
                    onCheckBtnClickListener.onClick(buttonView, isChecked);
                }
            }
        });
        // Button labels are replayed only when non-empty, so an empty label keeps the layout's own
        // text.
        if (!TextUtil.isEmpty(ignoreText)) {
            setCancelText(ignoreText);
        }
        if (!TextUtil.isEmpty(confirmText)) {
            setConfirmText(confirmText);
        }
        // Removes the platform title bar, since the layout supplies its own title view.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().
                setGravity(Gravity.CENTER);
        return view;
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing while the shared States flag reports a clean dialog as showing. It sets that
     * flag before showing, and the shown code never clears it. The cancel button gets the
     * clear-download string, the confirm button gets the clear-cache string, and the checkbox gets
     * the no-prompt label.
     */
    public synchronized void showCleanDialog(Context context, String strPrompt,
                                                      FragmentManager supportFragmentManager){
        if (!States.getIsCleanDilogShowing()){
            States.setIsCleanDilogShowing(true);
            setContent(strPrompt);
            setCancelText(context.getResources().getString(R.string.clear_download));
            setConfirmText(context.getResources().getString(R.string.clear_cache));
            setConfirmBtColor(ContextCompat.getColor(UtilBase.getAppContext(), R.color.colorBlueText));
            setIfCloseWhenTouchBlank(true);
            showCheckBox(true,TextUtil.getString(R.string.no_prompt));
            show(supportFragmentManager, "clean_dialogfragment");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is built here so the back-key and touch handling below can read this
        // fragment's listener and flag fields.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                // A cancel listener replaces the default dismiss on back press, so it decides
                // whether the dialog closes.
                if (onCancelListener != null) {
                    onCancelListener.onCancel(CustomDialogFragment.this);
                } else {
                    this.dismiss();
                }
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                if (ifCloseWhenTouchBlank) {
                    this.dismiss();
                }
                // Always consumes the touch, whether or not the dialog was dismissed.
                return true;
            }
        };
    }

    /**
     * The label is stored so onCreateView can replay it. Without a view, only the label is kept
     * and isShow is ignored.
     */
    public void showCheckBox(boolean isShow, String checkBtText){
        this.strCheckBtText = checkBtText;
        if (checkBtn != null){
            checkBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);
            checkBtn.setText(checkBtText);
        }
    }

    /**
     * Returns null until onCreateView has run.
     */
    public CheckBox getCheckBtn(){
        return checkBtn;
    }

    public interface OnBtnClickListener {
        void onClick(View view);
    }

    public interface OnCheckBtnClickListener {
        void onClick(View view, boolean isChecked);
    }

    public interface OnCancelListener {
        void onCancel(CustomDialogFragment dialog);
    }
}
