/*
 * Builds a white title bar from XML attributes: a centered title, an optional left item and an
 * optional right item that are each shown as text or else as an icon, and a thin divider along the
 * bottom. Only the two-argument constructor, the one used when inflating from XML, reads the
 * Title_bar attributes and creates the child views through init. Clicks on the side items are
 * forwarded to LeftClick and RightClick listeners, which are read when the click happens. The
 * public setters change the text and visibility of the children that init created.
 */
package com.dorlebex.msdx.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.dorlebex.msdx.R;

public class CommonTabbar extends RelativeLayout {
    String mCenterTitle = "";
    String mLeftText;
    int mLeftImageViewRes;
    String mRightText;
    int mRightImageViewRes;
    /**
     * These 18 initializers only survive in the constructors that skip init; init overwrites all
     * three sizes with pixel values.
     */
    float mTitleTextSize = 18;
    float mLeftTextSize = 18;
    float mRightTextSize = 18;
    /**
     * One color is shared by the title and both side text views, and it defaults to black when
     * tb_textColor is absent.
     */
    int mTextColor;
    private LeftClick mLeftClick;
    private RightClick mRightClick;
    private TextView mTvCenterTitle;
    private ImageView rightImageView;
    private ImageView leftImageview;
    private TextView leftTextView;
    private TextView rightTextView;
    private TextView baseLineView;
    /**
     * Each params object is created in init only for a child that is actually built, so the left
     * and right ones can stay null.
     */
    private RelativeLayout.LayoutParams mTitleParams;
    private RelativeLayout.LayoutParams mLeftParams;
    private RelativeLayout.LayoutParams mRightParams;
    private RelativeLayout.LayoutParams mTitleBaseLineParams;


    public CommonTabbar(Context context) {
        super(context);
    }

    public CommonTabbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The returned array is handed to init, which reads every attribute and then recycles it.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Title_bar);
        init(context, typedArray);
    }

    public CommonTabbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Children are added in a fixed order: title, left item, right item, divider.
     */
    private void init(Context context, TypedArray typedArray) {
        setBackgroundColor(Color.parseColor("#ffffff"));
        // 按 Title_bar 样式中的属性下标读取
        mCenterTitle = typedArray.getString(R.styleable.Title_bar_tb_title);
        mLeftText = typedArray.getString(R.styleable.Title_bar_tb_leftText);
        // -1 is what getResourceId returns when tb_leftImage is absent, and it serves as the "no
        // icon" marker tested below.
        mLeftImageViewRes = typedArray.getResourceId(R.styleable.Title_bar_tb_leftImage, -1);
        mRightText = typedArray.getString(R.styleable.Title_bar_tb_rightText);
        mRightImageViewRes = typedArray.getResourceId(R.styleable.Title_bar_tb_rightImage, -1);

        // getDimension returns pixels, so the sizes (defaults 18 and 14 sp) are set in pixels.
        mTitleTextSize = typedArray.getDimension(R.styleable.Title_bar_tb_titleTextSize, ConvertUtils.sp2px(18));
        mLeftTextSize = typedArray.getDimension(R.styleable.Title_bar_tb_leftTextSize, ConvertUtils.sp2px(14));
        mRightTextSize = typedArray.getDimension(R.styleable.Title_bar_tb_rightTextSize, ConvertUtils.sp2px(14));
        mTextColor = typedArray.getColor(R.styleable.Title_bar_tb_textColor, Color.BLACK);

        // After recycle the array must not be read again, so every attribute is copied into a
        // field above this line.
        typedArray.recycle();

        mTvCenterTitle = new TextView(context);
        // COMPLEX_UNIT_PX is needed because the stored sizes are already pixels; the one-argument
        // setTextSize would treat them as sp and scale them twice, e.g. 18 sp at scale 3 is 54 px,
        // which read as sp would become 162 px.
        mTvCenterTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTitleTextSize);
        mTvCenterTitle.setText(mCenterTitle);
        mTvCenterTitle.setTextColor(mTextColor);
        mTitleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mTitleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mTitleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        mTitleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(mTvCenterTitle, mTitleParams);

        // Text takes precedence over the icon: with both tb_leftText and tb_leftImage set, only
        // leftTextView is built and leftImageview stays null.
        if (!TextUtils.isEmpty(mLeftText) || mLeftImageViewRes != -1) {//有文字或者图标 为-1时，标志侗资源文件夹中没有，空
            if (!TextUtils.isEmpty(mLeftText)) {
                leftTextView = new TextView(context);
                leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLeftTextSize);
                leftTextView.setText(mLeftText);
                leftTextView.setPadding(ConvertUtils.dp2px(13), 0, ConvertUtils.dp2px(10), 0);
                leftTextView.setTextColor(mTextColor);
                // MATCH_PARENT height lets the touch area of the left item span the full height of
                // the bar.
                mLeftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                mLeftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                leftTextView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click that comes before setLeftListener has been called is ignored.
                        if (mLeftClick != null) {
                            mLeftClick.leftClick();
                        }
                    }
                });
                addView(leftTextView, mLeftParams);//顺序为层级
            } else if (mLeftImageViewRes != -1) {
                leftImageview = new ImageView(context);
                leftImageview.setImageResource(mLeftImageViewRes);
                // The horizontal padding widens the touch area beyond the icon itself, as for the
                // text variant.
                leftImageview.setPadding(ConvertUtils.dp2px(13), 0, ConvertUtils.dp2px(10), 0);
                mLeftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                mLeftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                leftImageview.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mLeftClick != null) {
                            mLeftClick.leftClick();
                        }
                    }
                });
                addView(leftImageview, mLeftParams);
            }
        }

        if (!TextUtils.isEmpty(mRightText) || mRightImageViewRes != -1) {
            if (!TextUtils.isEmpty(mRightText)) {
                rightTextView = new TextView(context);
                rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mRightTextSize);
                rightTextView.setText(mRightText);
                rightTextView.setPadding(0, 0, ConvertUtils.dp2px(13), 0);
                rightTextView.setTextColor(mTextColor);
                // Unlike the other side items, the right text wraps its height and is centered
                // vertically, so its touch area is only the text plus its 13 dp right padding.
                mRightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                mRightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                mRightParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                rightTextView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mRightClick != null) {
                            mRightClick.rightClick();
                        }
                    }
                });
                addView(rightTextView, mRightParams);
            } else if (mRightImageViewRes != -1) {
                rightImageView = new ImageView(context);
                rightImageView.setImageResource(mRightImageViewRes);
                //touch事件的判定区域是控件占用的空间区域，而不是所显示图标的区域
                rightImageView.setPadding(ConvertUtils.dp2px(10), ConvertUtils.dp2px(13), ConvertUtils.dp2px(13), ConvertUtils.dp2px(13));
                // MATCH_PARENT height plus the padding above give the right icon a touch area as
                // tall as the bar.
                mRightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                mRightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                rightImageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mRightClick != null) {
                            mRightClick.rightClick();
                        }
                    }
                });

                addView(rightImageView, mRightParams);
            }
        }
        //添加底部线
        baseLineView = new TextView(context);
        // A TextView with no text serves as a plain colored line, full width and 0.5 dp high.
        mTitleBaseLineParams = new LayoutParams(LayoutParams.MATCH_PARENT, ConvertUtils.dp2px(0.5f));
        baseLineView.setBackgroundColor(Color.parseColor("#EEEEEE"));//java16进制颜色值
        // Aligning to the parent bottom keeps the line at the lower edge whatever height the bar
        // is given.
        mTitleBaseLineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
        addView(baseLineView, mTitleBaseLineParams);
    }

    /**
     * Can only hide; passing true leaves hidden views hidden, unlike setRightVisible.
     */
    public void setLeftVisible(boolean left) {
        if (left == false) {
            if (leftTextView != null) {
                leftTextView.setVisibility(View.GONE);
            }
            if (leftImageview != null) {
                leftImageview.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Unlike setLeftVisible this works both ways, and it only touches whichever right view init
     * built; with neither built it does nothing.
     */
    public void setRightVisible(boolean right) {
        if (right == false) {
            if (rightTextView != null) {
                rightTextView.setVisibility(View.GONE);
            }
            if (rightImageView != null) {
                rightImageView.setVisibility(View.GONE);
            }
        } else {
            if (rightTextView != null) {
                rightTextView.setVisibility(View.VISIBLE);
            }
            if (rightImageView != null) {
                rightImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns null unless the left item was built as an icon, meaning tb_leftImage was set and
     * tb_leftText was empty.
     */
    public ImageView getLeftImageview(){
        return this.leftImageview;
    }

    /**
     * Null or empty titles are ignored, so this cannot clear the title. mTvCenterTitle exists only
     * once init has run.
     */
    public void setCenterTitle(String centerTitle) {
        if (!TextUtils.isEmpty(centerTitle)) {
            mTvCenterTitle.setText(centerTitle);
        }
    }

    /**
     * rightTextView exists only when tb_rightText was non-empty in XML; null or empty input is
     * ignored.
     */
    public void setRightText(String rightText) {
        if (!TextUtils.isEmpty(rightText)) {
            rightTextView.setText(rightText);
        }
    }

    /**
     * The listener is read at click time, so it may be set before or after the bar is laid out,
     * and null stops the forwarding.
     */
    public void setLeftListener(LeftClick leftListener) {
        mLeftClick = leftListener;
    }

    public void setRightListener(RightClick rightListener) {
        mRightClick = rightListener;
    }

    public interface LeftClick {
        void leftClick();
    }

    public interface RightClick {
        void rightClick();
    }
}
