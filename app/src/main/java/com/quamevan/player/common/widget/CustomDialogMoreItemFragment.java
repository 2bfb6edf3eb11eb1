/*
 * Shows a dialog with a title, scrollable content, up to three text buttons, an optional check box
 * and a close button. Each setter stores its value in a field and also writes it to the view if
 * the view exists. onCreateView inflates the layout, finds the views and replays the stored
 * values, so callers may configure the dialog before or after showing it. Each text button calls
 * its listener when one is set and otherwise dismisses, and a back press goes to the cancel
 * listener or dismisses. show and dismiss catch IllegalStateException, and showCleanDialog fills
 * in a cleanup prompt and shows it only while a global flag in States is clear.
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

/**
 * 自定义的对话框式fragment
 */
public class CustomDialogMoreItemFragment extends DialogFragment {
    private static final String TAG = "CustomDialogMoreItemFra";
    /**
     * Layout background resource. 0 means none was set, so onCreateView skips applying it.
     */
    private int                      backgroundDrawableID;
    private String                   title;
    public  TextView                 titleTextView;
    private String                   content;
    public  TextView                 contentTextView;
    public  ImageButton              closeBtn;
    public  RippleTextView           tv_first;
    public  RippleTextView           tv_second;
    public  RippleTextView           tv_third;
    CheckBox checkBtn;
    private String                   checkBoxStr;
    private String                   firstText;
    private String                   secondText;
    private String                   thirdText;
    /**
     * Mirrored onto the first button's enabled state, both in setCanCancel and again in
     * onCreateView.
     */
    private boolean                  canCancel                  = true;
    /**
     * Text colors are color ints, passed straight to setTextColor. 0 counts as unset, so
     * onCreateView does not reapply that value.
     */
    private int                      firstTvColorId;
    private int                      secondTvColorId;
    private int                      thirdTvColorId;
    private LinearLayout             background;
    /**
     * When a button's listener is null, a tap on that button dismisses the dialog instead.
     */
    private OnBtnClickListener       firstBtnOnBtnClickListener;
    private OnBtnClickListener       secondBtnOnBtnClickListener;
    private OnBtnClickListener       thirdBtnOnBtnClickListener;
    private OnCheckBtnClickListener  onCheckBtnClickListener;
    /**
     * Receives back presses. When it is null, a back press dismisses the dialog.
     */
    private OnCancelListener         onCancelListener;
    /**
     * Read by the dialog's onTouchEvent on every touch that reaches it.
     */
    private boolean                  ifCloseWhenTouchBlank      = true;
    /**
     * Each flag pairs with checkBoxStr, secondText or thirdText. onCreateView replays a control
     * only when its flag is true and its text is non-empty.
     */
    private boolean                  isShowCheckBox             = false;
    private boolean                  isShowSecondTv             = false;
    private boolean                  isShowThirdTv              = false;

    /**
     * 设置点击外部是否关闭
     * @param ifCloseWhenTouchBlank 是否关闭
     */
    public void setIfCloseWhenTouchBlank(boolean ifCloseWhenTouchBlank) {
        this.ifCloseWhenTouchBlank = ifCloseWhenTouchBlank;
    }

    /**
     * 是否可以取消
     * @param canCancel 是否可以消失
     */
    public void setCanCancel(boolean canCancel) {
        this.canCancel = canCancel;
        // tv_first is null until onCreateView runs. The stored field is applied there instead, and
        // the other setters follow the same pattern.
        if (tv_first != null) {
            tv_first.setEnabled(canCancel);
        }
    }

    public void setOnCancelListener(OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    public String getTitle() {
        return this.title;
    }

    public synchronized void setTitle(String title) {
        this.title = title;
        if (titleTextView != null) {
            titleTextView.setText(title);
        }
    }

    public String getContent() {
        return this.content;
    }

    public void setFirstText(String firstText) {
        this.firstText = firstText;
        if (tv_first != null) {
            tv_first.setText(firstText);
        }
    }

    public void setThirdText(String thirdText) {
        this.thirdText = thirdText;
        if (tv_third != null) {
            tv_third.setText(thirdText);
        }
    }

    /**
     * Only this setter and setTitle are synchronized. The lock covers just the field write and the
     * view update.
     */
    public synchronized void setContent(String content) {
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

    public void setFirstTvColor(int firstTvColorId) {
        this.firstTvColorId = firstTvColorId;
        if (tv_first != null) {
            tv_first.setTextColor(firstTvColorId);
        }
    }

    public void setSecondTvColor(int secondTvColorId) {
        this.secondTvColorId = secondTvColorId;
        if (tv_second != null) {
            tv_second.setTextColor(secondTvColorId);
        }
    }

    public void setThirdTvColor(int thirdTvColorId) {
        this.thirdTvColorId = thirdTvColorId;
        if (tv_third != null) {
            tv_third.setTextColor(thirdTvColorId);
        }
    }

    public void setFirstBtnOnBtnClickListener(OnBtnClickListener firstBtnOnBtnClickListener) {
        this.firstBtnOnBtnClickListener = firstBtnOnBtnClickListener;
    }

    public void setSecondBtnOnBtnClickListener(OnBtnClickListener secondBtnOnBtnClickListener) {
        this.secondBtnOnBtnClickListener = secondBtnOnBtnClickListener;
    }

    public void setThirdBtnOnBtnClickListener(OnBtnClickListener thirdBtnOnBtnClickListener) {
        this.thirdBtnOnBtnClickListener = thirdBtnOnBtnClickListener;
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
        // A transparent window background lets the back_layout background alone form the visible
        // dialog shape.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // The layout is inflated with a null parent, so the inflated view is returned unattached.
        View view = inflater.inflate(R.layout.fragment_dialog_more_item, null);
        titleTextView = (TextView) view.findViewById(R.id.title);
        contentTextView = (TextView) view.findViewById(R.id.update_content);
        // Lets content longer than the TextView's height scroll inside it.
        contentTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
        background = (LinearLayout) view.findViewById(R.id.back_layout);
        tv_first = (RippleTextView) view.findViewById(R.id.tv_first);
        // Applies a canCancel value that was set before the view existed.
        tv_first.setEnabled(canCancel);
        tv_second = (RippleTextView) view.findViewById(R.id.tv_second);
        tv_third = (RippleTextView) view.findViewById(R.id.tv_third);
        checkBtn = (CheckBox) view.findViewById(R.id.check_btn);
        closeBtn = (ImageButton) view.findViewById(R.id.img_bt_close);
        // Replays values set before onCreateView. Each setter now finds non-null views and writes
        // through to them.
        if (backgroundDrawableID != 0) {
            setBackground(backgroundDrawableID);
        }
        if (title != null) {
            setTitle(title);
        }
        if (content != null) {
            setContent(content);
        }
        if (firstTvColorId != 0x00) {
            setFirstTvColor(firstTvColorId);
        }
        if (secondTvColorId != 0x00) {
            setSecondTvColor(secondTvColorId);
        }
        if (thirdTvColorId != 0x00) {
            setThirdTvColor(thirdTvColorId);
        }
        // A set listener replaces the default dismiss, so the listener must dismiss the dialog
        // itself if that is wanted.
        tv_first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (firstBtnOnBtnClickListener != null) {
                    firstBtnOnBtnClickListener.onClick(v);
                } else {
                    CustomDialogMoreItemFragment.this.dismiss();
                }
            }
        });
        tv_second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (secondBtnOnBtnClickListener != null) {
                    secondBtnOnBtnClickListener.onClick(v);

                } else {
                    CustomDialogMoreItemFragment.this.dismiss();
                }
            }
        });
        tv_third.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (thirdBtnOnBtnClickListener != null) {
                    thirdBtnOnBtnClickListener.onClick(v);
                } else {
                    CustomDialogMoreItemFragment.this.dismiss();
                }
            }
        });
        // Fires on every change of checked state, including changes made from code.
        checkBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (onCheckBtnClickListener != null) {
                    onCheckBtnClickListener.onClick(buttonView, isChecked);
                }
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialogMoreItemFragment.this.dismiss();
            }
        });
        // The texts are replayed after the click listeners are attached. A control whose show flag
        // is false keeps the visibility the layout gives it.
        if (!TextUtil.isEmpty(firstText)) {
            setFirstText(firstText);
        }
        if (isShowSecondTv && !TextUtil.isEmpty(secondText)) {
            showSecondTv(isShowSecondTv, secondText);
        }
        if (isShowThirdTv && !TextUtil.isEmpty(thirdText)) {
            showThirdTv(isShowThirdTv, thirdText);
        }
        if (isShowCheckBox && !TextUtil.isEmpty(checkBoxStr)) {
            showCheckBox(isShowCheckBox, checkBoxStr);
        }
        // Removes the dialog's title bar so that only the inflated layout shows.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    @Override
    public void dismiss() {
        // The exception is caught so that a dismiss at a point where the fragment manager throws,
        // such as after the host saved its state, only logs the error.
        try {
            super.dismiss();
        } catch (java.lang.IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (java.lang.IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // An anonymous Dialog subclass sends back presses to onCancelListener and handles touches
        // that reach the dialog itself.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                if (onCancelListener != null) {
                    onCancelListener.onCancel(CustomDialogMoreItemFragment.this);
                } else {
                    dismiss();
                }
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // When the flag is true, any touch that reaches the dialog dismisses it. The event
                // is always consumed.
                if (ifCloseWhenTouchBlank) dismiss();
                return true;
            }
        };
    }

    public CheckBox getCheckBtn() {
        return checkBtn;
    }

    /**
     * Stores the flag and text so onCreateView can replay them. If the check box already exists,
     * its visibility and text are set at once.
     */
    public void showCheckBox(boolean isShow, String text) {
        isShowCheckBox = isShow;
        checkBoxStr = text;
        if (checkBtn != null) {
            checkBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);
            checkBtn.setText(text);
        }
    }

    public void showSecondTv(boolean isShow, String text) {
        isShowSecondTv = isShow;
        secondText = text;
        if (tv_second != null) {
            tv_second.setVisibility(isShow ? View.VISIBLE : View.GONE);
            tv_second.setText(text);
        }
    }

    public void showThirdTv(boolean isShow, String text) {
        isShowThirdTv = isShow;
        thirdText = text;
        if (tv_third != null) {
            tv_third.setVisibility(isShow ? View.VISIBLE : View.GONE);
            tv_third.setText(text);
        }
    }

    public synchronized void showCleanDialog(long mCacheFileSize, long mDownloadFileSize, String strPrompt, Context context,
                                             FragmentManager fragmentManager) {
        // Both reading and setting the States flag happen before the show. Further calls return
        // early for as long as the flag stays set.
        if (!States.getIsCleanDilogShowing()) {
            States.setIsCleanDilogShowing(true);
            setContent(strPrompt);
            // The first two labels come from the passed context's resources, and the rest come
            // through TextUtil.getString. The first button's color is resolved against the
            // application context.
            setFirstText(context.getResources().getString(R.string.clear_download));
            showSecondTv(true, context.getResources().getString(R.string.clear_cache));
            showThirdTv(true, TextUtil.getString(R.string.talk_later));
            setFirstTvColor(ContextCompat.getColor(UtilBase.getAppContext(), R.color.color_statusbar));
            setIfCloseWhenTouchBlank(true);
            showCheckBox(true, TextUtil.getString(R.string.no_prompt));
            // Uses the same tag for every cleanup dialog shown this way.
            show(fragmentManager, "clean_dialogfragment");
        }
    }

    /**
     * Receives the check box and its new checked state.
     */
    public interface OnCheckBtnClickListener {
        void onClick(View v, boolean ischecked);
    }

    /**
     * Passes the fragment itself, so the listener can dismiss it or leave it open.
     */
    public interface OnCancelListener {
        void onCancel(CustomDialogMoreItemFragment dialogFragment);
    }

    public interface OnBtnClickListener {
        void onClick(View v);
    }

}
