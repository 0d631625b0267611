/*
 * Gathers static UI helpers for the video screens: a dialog leading to location settings,
 * soft-keyboard mode, regex checks on input, title-bar setup, animation and styled-text factories,
 * screen size and item layout math. The title-bar helpers build on each other.
 * initSelectVideoHeadView builds parallel lists of views and drawable ids for showTitleBar, and
 * setSelectVideoHead then picks edit or follow by comparing user ids. MyEditText ties a comment
 * box to a 140-character limit, a remaining-count label and a clear control. Apart from each
 * MyEditText instance, the helpers keep no state between calls.
 */
package com.fentanex.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentanex.android.FentanexApplication;
import com.fentanex.android.R;
import com.fentanex.android.api.HttpRequest;
import com.fentanex.android.constant.ComMsg;
import com.fentanex.android.constant.ErrorConstant;
import com.fentanex.android.model.UserModel;
import com.fentanex.android.model.VideoModel;
import com.fentanex.android.ui.adapter.DropDownAdapter;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 封装控件相关操作的工具类
 */
public abstract class ViewUtil {

    /**
     * 提示开启定位服务的对话框
     */
    public static class EnableGpsDialogFragment extends DialogFragment {
        /**
         * Both fields are refilled from string resources every time onCreateDialog runs.
         */
        private String title;
        private String message;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            title = getString(R.string.enable_gps);
            message = getString(R.string.enable_gps_dialog);
            // The negative button only dismisses. The positive button starts the system
            // location-source settings screen through the fragment's startActivity, so the
            // fragment must still be attached when it is tapped.
            return new AlertDialog.Builder(getActivity())
                    .setTitle(title)
                    .setMessage(message)
                    .setIcon(R.drawable.bubble_icon)
                    .setNegativeButton(R.string.permission_ignore,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    EnableGpsDialogFragment.this.dismiss();

                                }
                            })
                    .setPositiveButton(R.string.accept,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent settingsIntent = new Intent(
                                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivity(settingsIntent);

                                }
                            }).create();
        }
    }

    /**
     * 设置软键盘模式
     * 
     * @param activity
     * @param isResize 是否重新调整大小（true：是；false：否）
     * 
     * @param isHidden 是否隐藏软键盘（true：是；false：否）
     */
    public static void setupInputWindow(Activity activity, Boolean isResize, Boolean isHidden) {
        int nCurrentUIMode = 0;
        // One adjust flag and one state flag are OR-ed together, since the window takes both in a
        // single int; isResize and isHidden must not be null or unboxing throws.
        if (isResize)
            nCurrentUIMode |= WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        else
            nCurrentUIMode |= WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
        if (isHidden)
            nCurrentUIMode |= WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
        else
            nCurrentUIMode |= WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;
        // This replaces whatever soft-input mode the window had, including one declared for the
        // activity.
        activity.getWindow().setSoftInputMode(nCurrentUIMode);
    }

    /**
     * 字符串校验
     * 
     * @param et
     * @param RegExp 正则表达式
     * @param message 格式不符时的提示
     * @param isNull 是否允许为空
     * @param nullMessage 为空时发生事件的描述
     * @return 校验是否通过
     */
    public static boolean VerifyFormat(TextView et, String RegExp, String message, boolean isNull,
            String nullMessage) {
        // Empty text passes without running the regex when isNull allows it. Emptiness is judged
        // by StringUtil.hasText on the untrimmed text.
        boolean bool = true;
        if (!StringUtil.hasText(et.getText().toString())) {
            if (!isNull) {
                Toast.makeText(
                        FentanexApplication.getInstance().getApplicationContext(),
                        nullMessage,
                        Toast.LENGTH_LONG).show();
                // setFocusable(true) only lets the view take focus; it does not move focus to it.
                et.setFocusable(true);
                bool = false;
            }
        } else {
            // The pattern is compiled on every call. matches() needs the whole trimmed text to
            // match, so "\\d+" rejects "12a" but accepts "  12 ".
            Pattern pattern = Pattern.compile(RegExp);
            Matcher matcher = pattern.matcher(et.getText().toString().trim());
            if (!matcher.matches()) {
                et.setFocusable(true);
                // The toast uses the application context, so the check works for any TextView
                // whichever activity owns it.
                Toast.makeText(FentanexApplication.getInstance().getApplicationContext(),
                        message,
                        Toast.LENGTH_LONG).show();
                bool = false;
            }
        }
        return bool;
    }

    /**
     * 显示action bar
     * 
     * @param mList
     * @param drawableIds
     */
    public static void showTitleBar(ArrayList<View> mList, ArrayList<Integer> drawableIds) {
        // Views and drawables are paired by index, so view i gets drawable i. With fewer drawables
        // than views, the loop breaks at i = 0 and nothing is shown. Extra drawables are ignored.
        for (int i = 0, size = mList.size(); i < size; i++) {
            if (drawableIds.size() < mList.size())
                break;
            View view = mList.get(i);
            // An ImageView gets the drawable as its image source; any other view gets it as
            // background.
            if (view instanceof ImageView) {
                ((ImageView) view).setImageResource(drawableIds.get(i));
            } else {
                view.setBackgroundResource(drawableIds.get(i));
            }
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置dropdown中的选项
     */
    public static DropDownAdapter setMenuItemAdapter() {
        // Entries come in fixed order: home, the logged-in user's name in upper case, then
        // settings.
        ArrayList<String> mArrayListString = new ArrayList<String>();
        mArrayListString.add(ComMsg.HOME);
        StringBuilder builder = new StringBuilder();
        try {
            // Any exception here, such as a null user model or name, leaves an empty middle entry
            // instead of failing the adapter.
            builder.append(BeanUtil.getUserInfoByModel().getName().toUpperCase());
        } catch (Exception e) {
            builder.append("");
        }
        mArrayListString.add(builder.toString().toUpperCase());
        mArrayListString.add(ComMsg.SETTING);
        DropDownAdapter mDropDownadapter = new DropDownAdapter(FentanexApplication.getInstance()
                .getApplicationContext(), mArrayListString);
        return mDropDownadapter;
    }

    /**
     * 设置旋转动画
     */
    public static Animation getRotateAnimation(float fromDegrees, float toDegrees, int duration) {
        // Both pivots sit at half the view's own size, so it turns about its center. setFillAfter
        // keeps the end angle, so 0 to 180 leaves the view upside down.
        RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotate.setDuration(duration);
        rotate.setFillAfter(true);
        return rotate;
    }

    /**
     * 根据String创建SpannableString对象(自定义)
     * 
     * @param str
     * @return
     */
    public static SpannableString getSpannableString(String str) {
        SpannableString spanableInfo = new SpannableString(str);
        // Both spans cover the range 0 to str.length(). EXCLUSIVE_EXCLUSIVE means text inserted
        // later at either edge does not take the color or underline.
        spanableInfo.setSpan(new ForegroundColorSpan(0xff077ebd), 0, str.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置前景色
        spanableInfo.setSpan(new UnderlineSpan(), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置下划线
        return spanableInfo;
    }

    /**
     * 向上平移的动画
     */
    public static AnimationSet getUpAnimationSet() {
        AnimationSet animup = new AnimationSet(true);
        // Y moves from 0 to -1.0 of the view's own height, so over 1500 ms the view slides up by
        // exactly its height. No fill-after is set, so it returns to place when the animation
        // ends.
        TranslateAnimation mytranslateanimup0 = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f);
        mytranslateanimup0.setDuration(1500);
        animup.addAnimation(mytranslateanimup0);

        return animup;
    }

    /**
     * 向下平移的动画
     */
    public static AnimationSet getDownAnimationSet() {
        AnimationSet animdn = new AnimationSet(true);
        // Mirror of the up animation: Y goes to +1.0 of the view's height, sliding it down by its
        // own height.
        TranslateAnimation mytranslateanimdn0 = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        mytranslateanimdn0.setDuration(1500);
        animdn.addAnimation(mytranslateanimdn0);

        return animdn;
    }

    /**
     * 在指定位置显示提示文字
     * 
     * @param context
     * @param gravity 显示位置
     * @param resID String文字id号
     */
    public static void showToast(Activity context, int gravity, int resID) {
        Toast mToast = Toast.makeText(context, context.getString(resID), Toast.LENGTH_SHORT);
        // Zero x and y offsets place the toast exactly at the given gravity.
        mToast.setGravity(gravity, 0, 0);
        mToast.show();
    }

    public static void initSelectVideoHeadView(Activity mContext, ImageView mBack,
            ImageView mSetting, ImageView mEdit, Button mButton) {
        boolean isUnLogin = false;
        // When HttpRequest.isLogin reports no login, edit and follow are left out of both lists.
        if (!HttpRequest.isLogin())
            isUnLogin = true;
        // Views and drawable ids must be added in the same order, because showTitleBar pairs them
        // by index: setting, back, then edit and follow.
        ArrayList<View> mList = new ArrayList<View>();
        mList.add(mSetting);
        mList.add(mBack);
        if (!isUnLogin) {
            mList.add(mEdit);
            mList.add(mButton);
        }

        ArrayList<Integer> drawableIds = new ArrayList<Integer>();
        drawableIds.add(R.drawable.selector_btn_setting);
        drawableIds.add(R.drawable.selector_btn_back);
        if (!isUnLogin) {
            drawableIds.add(R.drawable.btn_edit);
            drawableIds.add(R.drawable.btn_select_user_follow);
        }
        ViewUtil.showTitleBar(mList, drawableIds);
        // Edit and follow are hidden right after showTitleBar made them visible.
        // setSelectVideoHead is the helper that shows one of them.
        mEdit.setVisibility(View.GONE);
        mButton.setVisibility(View.GONE);
        // The title is looked up in the activity, so its layout must contain
        // txt_searchPlayerview_title.
        TextView txt_searchPlayerview_title = ((TextView) mContext
                .findViewById(R.id.txt_searchPlayerview_title));
        txt_searchPlayerview_title.setText(mContext.getString(R.string.friendsmktitle));
    }

    public static Point getSelectVideoItemSize(RelativeLayout userinfo_layout,
            LinearLayout bottombar_layout, Activity mContext, VideoModel mVideoModel,
            int mItemWidth) {
        // measure(0, 0) passes an UNSPECIFIED spec, so the measured heights are the views' natural
        // content heights.
        userinfo_layout.measure(0, 0);
        bottombar_layout.measure(0, 0);

        // Both the measured views and the two dimension resources are subtracted. For example,
        // screen 1920, measured 200 and 150, dimens 100 and 120 gives relHeight 1350.
        int relHeight = getScreenHeight(mContext) - userinfo_layout.getMeasuredHeight()
                - bottombar_layout.getMeasuredHeight()
                - mContext.getResources().getDimensionPixelSize(R.dimen.userinfo_height)
                - mContext.getResources().getDimensionPixelSize(R.dimen.bottombar_height);

        Point point = null;
        // A taller-than-wide image gets a target height of min(relHeight, image height) minus 100;
        // 720x1280 with relHeight 1350 passes 1180. Other images are sized to mItemWidth, and then
        // only their y is capped at relHeight.
        if (mVideoModel.getImgHeight() > mVideoModel.getImgWidth()) {
            point = BitmapUtil.getScaledHeightSize(Math.min(relHeight, mVideoModel.getImgHeight())
                    - 100, mVideoModel.getImgWidth(), mVideoModel.getImgHeight());
        } else {
            point = BitmapUtil.getScaledSize(mItemWidth, mVideoModel.getImgWidth(),
                    mVideoModel.getImgHeight());
            point.y = Math.min(point.y, relHeight);
        }
        return point;
    }

    public static void setSelectVideoHead(UserModel mLoginUserModel, VideoModel mVideoModel,
            Button mButton, ImageView mEdit) {
        // The video owner gets the edit control and everyone else gets the follow button. The
        // hidden control is also made unclickable. The login model's id must be non-null for
        // equals.
        if (mLoginUserModel.getId().equals(mVideoModel.getUserId())) {
            mButton.setClickable(false);
            mButton.setVisibility(View.GONE);
            mEdit.setVisibility(View.VISIBLE);
        } else {
            mEdit.setClickable(false);
            mEdit.setVisibility(View.GONE);
            mButton.setVisibility(View.VISIBLE);
        }

    }

    public static void setSelectVideoHead1(ImageView mSetting, Button mButton, ImageView mEdit,
            ImageView mUserPhoto) {
        // This hides setting, follow and edit whatever the owner is, and leaves the user photo
        // visible but unclickable.
        mSetting.setClickable(false);
        mSetting.setVisibility(View.GONE);
        mButton.setClickable(false);
        mButton.setVisibility(View.GONE);
        mEdit.setVisibility(View.GONE);
        mUserPhoto.setClickable(false);

    }

    /**
     * 评论框中的文本输入框
     */
    public static class MyEditText {

        /**
         * Package-private fields filled by init from either the activity or a comment-box view.
         * Either root must contain all four ids or the calls below throw.
         */
        EditText mEditText;
        TextView mTextView;
        ImageView mImageView;

        LinearLayout mLayout;

        Context mContext;

        public MyEditText(Activity activity) {
            mContext = activity;
            init(activity);
        }

        public MyEditText(Activity activity, View commentBoxview) {
            mContext = activity;
            init(commentBoxview);
        }

        private void init(Activity activity) {
            mEditText = (EditText) activity.findViewById(R.id.editCommentText);
            mTextView = (TextView) activity.findViewById(R.id.txtCommentText);
            mImageView = (ImageView) activity.findViewById(R.id.chkCommentText);
            mLayout = (LinearLayout) activity.findViewById(R.id.llayUnderline);
            // The clear action works through the watcher: clicking the underline layout sets empty
            // text, and the watcher then hides the check image and resets the counter to 140.
            mEditText.addTextChangedListener(watcher);
            mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(140) });

            mLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mEditText.setText("");
                }
            });

        }

        private void init(View view) {
            mEditText = (EditText) view.findViewById(R.id.editCommentText);
            mTextView = (TextView) view.findViewById(R.id.txtCommentText);
            mImageView = (ImageView) view.findViewById(R.id.chkCommentText);
            mLayout = (LinearLayout) view.findViewById(R.id.llayUnderline);
            // Same wiring as the activity variant; only the root used for the id lookups differs.
            mEditText.addTextChangedListener(watcher);
            mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(140) });

            mLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mEditText.setText("");
                }
            });

        }

        public String getText() {
            return mEditText.getText().toString();
        }

        public void setText(String str) {
            mEditText.setText(str);
        }

        /**
         * A field initializer runs before the constructor body, so watcher already exists when
         * init registers it.
         */
        TextWatcher watcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The label shows the characters left. For example, 25 typed shows "115". Empty
                // text shows "140" and makes the clear layout unclickable.
                if (s.length() == 0) {
                    mImageView.setVisibility(View.GONE);
                    mTextView.setText("140");
                    mLayout.setClickable(false);
                } else if (s.length() > 140) {
                    Toast.makeText(mContext, ErrorConstant.LENGTH, Toast.LENGTH_LONG).show();
                    // Past 140 the label goes negative; for example, 145 characters shows "-5".
                    // The check image visibility is left as it was.
                    mTextView.setText(new StringBuilder().append(140 - s.length()).toString());
                    mLayout.setClickable(true);
                } else {
                    mImageView.setVisibility(View.VISIBLE);
                    mTextView.setText(new StringBuilder().append(140 - s.length()).toString());

                    mLayout.setClickable(true);
                }
            }
        };

    }

    /**
     * Gets the screen width.
     * 
     * @return the screen width
     */
    public static int getScreenWidth(Activity mContext) {
        // Each call fills a fresh DisplayMetrics from the default display of the activity's window
        // manager.
        DisplayMetrics dm = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * Gets the screen height.
     * 
     * @return the screen height
     */
    public static int getScreenHeight(Activity mContext) {
        DisplayMetrics dm = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    public static void alignGalleryToLeft(Activity mContext, View linearLayout, Gallery mGallery,
            int mItemWidth, int mItemSpacing, int dp20) {
        // Available width is the display width minus 2 × dp20 when no layout is given. Otherwise
        // it is the display width minus that layout's left and right margins, whose params must be
        // MarginLayoutParams.
        int childSize = linearLayout == null ? mContext.getWindowManager().getDefaultDisplay()
                .getWidth() - 2 * dp20 : (mContext.getWindowManager().getDefaultDisplay()
                .getWidth() - ((ViewGroup.MarginLayoutParams) linearLayout.getLayoutParams()).leftMargin - ((ViewGroup.MarginLayoutParams) linearLayout.getLayoutParams()).rightMargin);
        int galleryWidth = mItemWidth;
        int galleryOffset = mItemSpacing;
        // For example, childSize 1000, item width 300 and spacing 10 take the else branch, giving
        // 1000 - 300 - 20 = 680 and a left margin of -680. With childSize 250 the result is 125 -
        // 150 - 10 = -35, so the margin becomes 35.
        if (childSize <= galleryWidth) { // if theres not enough horizontal
                                         // space just center the list
            galleryOffset = childSize / 2 - galleryWidth / 2 - galleryOffset;
        } else { // left justify the list
            galleryOffset = childSize - galleryWidth - galleryOffset * 2;
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mGallery.getLayoutParams();
        // Only the left margin changes; top, right and bottom keep their current values. The
        // Gallery's params must be MarginLayoutParams.
        lp.setMargins(-galleryOffset, lp.topMargin,
                lp.rightMargin, lp.bottomMargin);
    }
}
