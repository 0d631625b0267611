/*
 * Shows a full-screen PopupWindow used as a drop-down menu, set up in one of three ways depending
 * on the constructor. It can wrap a measured menu item layout, wrap a list layout whose outer area
 * dismisses the popup when touched, or be a bare popup when showConcat is false. showAsDropDown
 * needs the list layout's ListView, so only the adapter constructor prepares an instance for it;
 * that method fills the list and anchors the popup below a view. The item click, menu key and
 * scroll listeners are held as fields and all act on the same popup, and the key listener reopens
 * it under the anchor that showAsDropDown saved.
 */
package com.fentanex.android.widget;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.fentanex.android.R;
import com.fentanex.android.ui.adapter.DropDownAdapter;
import com.fentanex.android.util.ViewUtil;

import java.util.ArrayList;

public class PopMenuDialog {

    private PopupWindow popupWindow = null;

    private Activity context;
    private ListView listView = null;

    private boolean isFirst = true;
    public boolean isShow = false;
    private int width;

    private int height;
    private View mView;
    private TextView mParent;
    private ArrayList<String> mArrayList;
    private View mAnchor;

    /**
     * Toasts the clicked entry and copies it into mParent when one is set. mArrayList must hold an
     * entry at pos. isFirst stays cleared until scrolling stops.
     */
    private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos,
                long id) {
            isFirst = false;
            Toast.makeText(context, mArrayList.get(pos), Toast.LENGTH_SHORT).show();
            if (mParent != null) {
                mParent.setText(mArrayList.get(pos));
            }
        }
    };

    public PopMenuDialog(Activity context, int resourceId) {
        this.context = context;
        mView = LayoutInflater.from(context).inflate(R.layout.menuitem, null);
        // UNSPECIFIED specs let the view report its natural size into width and height, even
        // though the popup itself is created to fill the parent.
        mView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        width = mView.getMeasuredWidth();
        height = mView.getMeasuredHeight();
        popupWindow =new PopupWindow(mView,ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
        // A background drawable is set because, on older Android versions, a PopupWindow without
        // one does not dismiss on outside touches.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
    }

    public PopMenuDialog(Activity context, DropDownAdapter adapter ,int resourceId) {

        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.layout_popupwindow, null);
        listView = (ListView) view.findViewById(R.id.listItems);
        // Two thirds of the screen width, multiplied before the integer division: a 1080-pixel
        // screen gives a 720-pixel list.
        listView.getLayoutParams().width = ViewUtil.getScreenWidth(context) * 2/3;
        mView = view.findViewById(R.id.Layouts);
        listView.setFocusableInTouchMode(true);
        listView.setFocusable(true);

        popupWindow =new PopupWindow(view,ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        // A touch anywhere on the outer layout closes the popup; returning false leaves the event
        // unconsumed for other handlers.
        mView.setOnTouchListener(new View.OnTouchListener() {


            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if(popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });

    }

    /**
     * When showConcat is true no popup is created, so popupWindow stays null for this instance.
     */
    public PopMenuDialog(Activity context, boolean showConcat) {

        this.context = context;
        if(!showConcat) {
            popupWindow = new PopupWindow(context);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.update();
            popupWindow.setTouchable(true);
            popupWindow.setFocusable(true);
        }
    }

    public void showAsDropDown(View parent) {
        // The anchor is kept so the menu-key listener can reopen the popup in the same place. The
        // negative dimension shifts the popup up by that padding.
        mAnchor = parent;
        listView.setAdapter(ViewUtil.setMenuItemAdapter());
        popupWindow.setAnimationStyle(R.style.AnimationPreview);
        popupWindow.showAsDropDown(parent, Gravity.LEFT, -context.getResources().getDimensionPixelSize(R.dimen.padding_medium_0));

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }

    View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            // The menu key toggles the popup. Returning false still lets the key event reach other
            // handlers.
            if(keyCode == KeyEvent.KEYCODE_MENU) {
                if(popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    popupWindow.showAsDropDown(mAnchor);
                }
            }
            return false;
        }
    };

    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int state) {

            switch (state) {
                // When scrolling stops the popup gives up focus, update() applies that change, and
                // isFirst is set back for the next click.
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

                    popupWindow.setFocusable(false);
                    popupWindow.update();
                    isFirst = true;
                    ViewUtil.setupInputWindow(context, false, false);
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
    };

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    /**
     * Also clears the public isShow flag.
     */
    public void dismiss() {
        popupWindow.dismiss();
        isShow = false;
    }

    public View getView () {
        return mView;
    }
}
