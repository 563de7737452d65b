/*
 * Implements a five-button bottom bar. init inflates fragment_bottom_bar, keeps each button's
 * container and icon in parallel arrays indexed 0 to 4, and tags each container with its index. A
 * tap goes through onClick, which resets every icon to its unselected drawable through
 * setNormalState and then calls setSelectedState. That method swaps in the selected drawable,
 * notifies the OnItemChangedListener and records the index in lastButton. setButtonDown highlights
 * a button without notifying anyone, and the two badge setters show or hide counters on the third
 * and fourth buttons.
 */
package com.brataro.safecampus.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brataro.safecampus.R;

/**
 * 自定义底边栏
 */
@SuppressLint("NewApi")
public class IndicatorBottomBar extends LinearLayout implements View.OnClickListener {
    /**
     * Base for the container tags: button i gets tag TAG_0 + i, and onClick ignores tags outside
     * TAG_0 to max_size - 1.
     */
    static final int TAG_0 = 0;//用于给按钮设置Tag
    final int max_size = 5;//BUTTON的数量
    ImageView[] imgViews;
    TextView tv_num_3, tv_num_4;
    RelativeLayout[] bgLayouts;
    OnItemChangedListener onItemChangedListener;
    /**
     * Drawables per button index, in the same order as bgLayouts and imgViews; bitmap_select holds
     * the highlighted counterpart of each entry.
     */
    int[] bitmap_normal = new int[]{R.drawable.bar_pos_unsel, R.drawable.bar_inout_unsel, R.drawable.bar_talk_unsel, R.drawable.bar_notice_unsel, R.drawable.bar_set_unsel};
    int[] bitmap_select = new int[]{R.drawable.bar_pos_sel, R.drawable.bar_inout_sel, R.drawable.bar_talk_sel, R.drawable.bar_notice_sel, R.drawable.bar_set_sel};
    Context mContext;
    /**
     * Index of the last selected button; -1 means none has been selected yet.
     */
    int lastButton = -1;

    public IndicatorBottomBar(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public IndicatorBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        bgLayouts = new RelativeLayout[max_size];
        imgViews = new ImageView[max_size];
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inflate = inflater.inflate(R.layout.fragment_bottom_bar, null);
        // The view is inflated with a null parent, so its layout params are set here, with weight
        // 1 so it takes the space of this LinearLayout.
        inflate.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f));
        addView(inflate);
        bgLayouts[0] = (RelativeLayout) inflate.findViewById(R.id.ly_btn_1);
        bgLayouts[1] = (RelativeLayout) inflate.findViewById(R.id.ly_btn_2);
        bgLayouts[2] = (RelativeLayout) inflate.findViewById(R.id.ly_btn_3);
        bgLayouts[3] = (RelativeLayout) inflate.findViewById(R.id.ly_btn_4);
        bgLayouts[4] = (RelativeLayout) inflate.findViewById(R.id.ly_btn_5);

        imgViews[0] = (ImageView) inflate.findViewById(R.id.iv_btn_1);
        imgViews[1] = (ImageView) inflate.findViewById(R.id.iv_btn_2);
        imgViews[2] = (ImageView) inflate.findViewById(R.id.iv_btn_3);
        imgViews[3] = (ImageView) inflate.findViewById(R.id.iv_btn_4);
        imgViews[4] = (ImageView) inflate.findViewById(R.id.iv_btn_5);

        for (int i = 0; i < max_size; i++) {
            bgLayouts[i].setOnClickListener(this);
            bgLayouts[i].setTag(TAG_0 + i);
        }
        tv_num_3 = (TextView) inflate.findViewById(R.id.tv_num_3);
        tv_num_4 = (TextView) inflate.findViewById(R.id.tv_num_4);
    }

    @Override
    public void onClick(View v) {
        // The tag set in init is the button index, so tapping the third button gives 2.
        int tag = (Integer) v.getTag();
        if (tag < TAG_0 || tag >= max_size) {
            return;
        }
        setNormalState(lastButton);
        // getX and getY are the tapped container's position relative to its parent and are passed
        // on unchanged to the listener.
        setSelectedState(tag, v.getX(), v.getY());
    }

    /**
     * 设置某个Item被选中
     *
     * @param i
     */
    public void setSelectedState(int i, double x, double y) {
        // -1 is the "nothing selected" value of lastButton, so it is skipped instead of being used
        // as an index.
        if (i == -1) {
            return;
        }
        // Without a listener neither the highlight nor lastButton changes, so taps have no visible
        // effect until setOnItemChangedListener is called.
        if (onItemChangedListener != null) {
            imgViews[i].setBackgroundDrawable(getResources().getDrawable(bitmap_select[i]));
            onItemChangedListener.onItemChanged(i, x, y);
            lastButton = i;
        }
    }

    /**
     * 设置所有Item为正常状态
     *
     * @param i
     */
    public void setNormalState(int i) {
        // i is only range-checked, and values up to 5, including -1, pass; all five icons are
        // reset whatever its value.
        if (i > bgLayouts.length) {
            throw new RuntimeException(
                    "the value of default bar item can not bigger than string array's length");
        }
        imgViews[0].setBackgroundDrawable(getResources().getDrawable(bitmap_normal[0]));
        imgViews[1].setBackgroundDrawable(getResources().getDrawable(bitmap_normal[1]));
        imgViews[2].setBackgroundDrawable(getResources().getDrawable(bitmap_normal[2]));
        imgViews[3].setBackgroundDrawable(getResources().getDrawable(bitmap_normal[3]));
        imgViews[4].setBackgroundDrawable(getResources().getDrawable(bitmap_normal[4]));
    }

    /**
     * 设置被点击监听器
     *
     * @param onItemChangedListener
     */
    public void setOnItemChangedListener(OnItemChangedListener onItemChangedListener) {
        this.onItemChangedListener = onItemChangedListener;
    }

    /**
     * 当底边栏Item被点击后的监听
     */
    public interface OnItemChangedListener {
        public void onItemChanged(int index, double x, double y);
    }

    public void setButtonDown(int i) {
        // Highlights button i without calling the listener and without the -1 check of
        // setSelectedState.
        setNormalState(lastButton);
        lastButton = 0;
        imgViews[i].setBackgroundDrawable(getResources().getDrawable(bitmap_select[i]));
    }

    public void setBtn3Num(int num){
        // Positive counts are shown as text; zero or negative hides the badge with GONE, so it
        // takes no space.
        if(num>0){
            tv_num_3.setText(num+"");
            tv_num_3.setVisibility(View.VISIBLE);
        }else{
            tv_num_3.setVisibility(View.GONE);
        }
    }

    public void setBtn4Num(int num){
        // Only visibility changes here; the badge keeps whatever text the layout gave it.
        if(num>0){
            tv_num_4.setVisibility(View.VISIBLE);
        }else{
            tv_num_4.setVisibility(View.GONE);
        }
    }
}
