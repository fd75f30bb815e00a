/*
 * Draws a two-sided score bar: a red bar grows from the start edge and a blue bar from the end
 * edge, each with an icon and a count on top, all built in code inside this RelativeLayout.
 * playIntroAnimation first grows both bars to half the width, then anchors the right bar to the
 * left bar's end so it fills whatever the left bar leaves. After that, setValues only animates the
 * left bar's width. onSizeChanged derives the corner radius, icon size and text size from the
 * height, and setValues clamps to that radius, so values size correctly only after the view has
 * been laid out.
 */
package com.rensatro.tklive.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.LayoutTransition;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;

/**
 * Only a Context constructor exists, so instances are created in code and added by the caller.
 */
public class PkValueBarView extends RelativeLayout {
    /**
     * Raw scores as last passed to setValues; reset sets both to 0.
     */
    private int leftValue = 0;
    private int rightValue = 0;

    private View leftBar;
    private GradientDrawable leftGradient;

    private View rightBar;
    private GradientDrawable rightGradient;

    /**
     * Kept as fields and mutated in place: the animators change width on these same objects and
     * call requestLayout instead of building new params.
     */
    private RelativeLayout.LayoutParams leftBarParams;
    private RelativeLayout.LayoutParams rightBarParams;

    private ImageView leftIcon;
    private RelativeLayout.LayoutParams leftIconParams;
    private ImageView rightIcon;
    private RelativeLayout.LayoutParams rightIconParams;

    private TextView leftText;
    private RelativeLayout.LayoutParams leftTextParams;
    private TextView rightText;
    private RelativeLayout.LayoutParams rightTextParams;

    /**
     * Shared 100 ms animator reused by every setValues call; the intro uses its own local
     * animator.
     */
    private ValueAnimator animator;

    /**
     * Truncates, e.g. 5 dp at density 2.75 is 13.75 px and becomes 13.
     */
    private int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public int getLeftValue() {
        return leftValue;
    }

    public int getRightValue() {
        return rightValue;
    }

    public PkValueBarView(Context context) {
        super(context);

        // 生成view id
        leftBar = new View(context);
        // Ids are needed because the text rules refer to the icons with END_OF and START_OF, and
        // the intro anchors the right bar to leftBar.
        leftBar.setId(generateViewId());
        rightBar = new View(context);
        rightBar.setId(generateViewId());
        leftIcon = new ImageView(context);
        leftIcon.setId(generateViewId());
        rightIcon = new ImageView(context);
        rightIcon.setId(generateViewId());
        leftText = new TextView(context);
        leftText.setId(generateViewId());
        rightText = new TextView(context);
        rightText.setId(generateViewId());

        // 创建Left Bar LayoutParams，初始值为宽度0，高度MATCH_PARENT
        leftBarParams = new RelativeLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        // The right bar keeps width 0 and only its parent-end rule until the intro ends, so before
        // that it shows nothing.
        leftBarParams.addRule(ALIGN_PARENT_START);
        // 创建 Right Bar LayoutParams，初始值为宽度0，高度MATCH_PARENT
        rightBarParams = new RelativeLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        rightBarParams.addRule(ALIGN_PARENT_END);
        // 创建左图标LayoutParams，宽高为WRAP_CONTENT，左边父对齐，垂直居中
        leftIconParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        leftIconParams.addRule(ALIGN_PARENT_START);
        leftIconParams.addRule(CENTER_VERTICAL);
        // 创建右图标LayoutParams，宽高为WRAP_CONTENT，右边父对齐，垂直居中
        rightIconParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rightIconParams.addRule(ALIGN_PARENT_END);
        rightIconParams.addRule(CENTER_VERTICAL);

        // 创建左边文字LayoutParams，左边于图标右边对齐，垂直居中,左边间距5dp
        leftTextParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        leftTextParams.addRule(END_OF, leftIcon.getId());
        leftTextParams.addRule(CENTER_VERTICAL);
               leftTextParams.setMarginStart(dpToPx(5));
        // 创建右边文字LayoutParams，右边于图标左边对齐，垂直居中,右边间距5dp
        rightTextParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rightTextParams.addRule(START_OF, rightIcon.getId());
        rightTextParams.addRule(CENTER_VERTICAL);
        rightTextParams.setMarginEnd(dpToPx(5));

        leftGradient = new GradientDrawable();
        leftGradient.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        leftGradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        // Default colors; setLeftBarColor and setRightBarColor replace them.
        leftGradient.setColor(Color.parseColor("#F94847"));

        rightGradient = new GradientDrawable();
        rightGradient.setOrientation(GradientDrawable.Orientation.RIGHT_LEFT);
        rightGradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        rightGradient.setColor(Color.parseColor("#3DC2FF"));

        leftBar.setBackground(leftGradient);
        rightBar.setBackground(rightGradient);
        // Icons and counts stay hidden until 200 ms after the intro ends.
        leftIcon.setVisibility(GONE);
        leftText.setTextColor(Color.WHITE);
        leftText.setText(String.valueOf(leftValue));
        leftText.setVisibility(GONE);
        rightIcon.setVisibility(GONE);
        rightText.setTextColor(Color.WHITE);
        rightText.setText(String.valueOf(rightValue));
        rightText.setVisibility(GONE);

        // 将view加入父布局
        addView(leftBar, leftBarParams);
        // Bars are added before icons and text, so they are drawn underneath them.
        addView(rightBar, rightBarParams);
        addView(leftIcon, leftIconParams);
        addView(leftText, leftTextParams);
        addView(rightIcon, rightIconParams);
        addView(rightText, rightTextParams);
        
        // Each update writes the animated width into leftBarParams and relayouts only the left
        // bar.
        animator = new ValueAnimator();
        animator.setDuration(100);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                leftBarParams.width = (int) animation.getAnimatedValue();
                leftBar.requestLayout();
            }
        });
    }

    /**
     * Half the height once measured, 0 before; shared by the corner radii, the icon margins and
     * the clamp in setValues.
     */
    private float cornerRadius;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        cornerRadius = h / 2f;

        // Radii come in x,y pairs per corner in the order top-left, top-right, bottom-right,
        // bottom-left, so the left bar rounds only its start side and the right bar only its end
        // side, and the flat ends meet where the bars touch.
        leftGradient.setCornerRadii(new float[]{
                cornerRadius, cornerRadius,//top-left
                0, 0,//top-right
                0, 0,//bottom-right
                cornerRadius, cornerRadius//bottom-left
        });

        rightGradient.setCornerRadii(new float[]{
                0, 0,//top-left
                cornerRadius, cornerRadius,//top-right
                cornerRadius, cornerRadius,//bottom-right
                0, 0//bottom-left
        });

        // For h = 40: radius 20, icon 28, margin 20 - 14 = 6, so the icon's center sits at x = 20,
        // the center of the rounded cap; text is 28 * 0.85 = 23.8 px.
        float iconSize = h * 0.7f;
        leftIconParams.height = (int) iconSize;
        leftIconParams.width = (int) iconSize;
        leftIconParams.leftMargin = (int) (cornerRadius - iconSize / 2);

        rightIconParams.height = (int) iconSize;
        rightIconParams.width = (int) iconSize;
        rightIconParams.rightMargin = (int) (cornerRadius - iconSize / 2);

        float textSize = iconSize * 0.85f;
        leftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /**
     * Brings back the pre-intro look: counts and icons hidden, left width 0, and the right bar
     * losing its END_OF anchor. Because the intro ends by setting its width to 0, the right bar
     * then shows nothing until the intro runs again.
     */
    public void reset() {
        leftValue = 0;
        rightValue = 0;

        leftIcon.setVisibility(GONE);
        rightIcon.setVisibility(GONE);
        leftText.setVisibility(GONE);
        rightText.setVisibility(GONE);

        leftText.setText("0");
        rightText.setText("0");

        leftBarParams.width = 0;
        leftBar.setLayoutParams(leftBarParams);

        rightBarParams.removeRule(END_OF);
        rightBar.setLayoutParams(rightBarParams);
    }

    public void setValues(int newLeftValue, int newRightValue) {
        leftValue = newLeftValue;
        rightValue = newRightValue;
        
        // Example with width 600 and height 40 (radius 20): 30 vs 10 gives 600 * 30 / 40 = 450; 0
        // vs 5 gives 0, raised to 20; 0 vs 0 gives 300.
        int total = leftValue + rightValue;
        // 双方都为0时各占一半
        int newValue = total == 0 ? getWidth() / 2 : getWidth() * leftValue / total;
        // Clamping to [radius, width - radius] keeps both rounded caps visible even when one side
        // scores 0, since the right bar gets the remaining width.
        if (newValue < cornerRadius) {
            newValue = (int) cornerRadius;
        }
        if (newValue > getWidth() - cornerRadius) {
            newValue = (int) (getWidth() - cornerRadius);
        }

        // Starts from the laid-out width, so a call during a running animation restarts from where
        // the bar is now.
        animator.setIntValues(leftBar.getWidth(), newValue);
        animator.start();

        // Counts change at once, without waiting for the bar animation.
        leftText.setText(String.valueOf(leftValue));
        rightText.setText(String.valueOf(rightValue));
    }

    /**
     * Needs a measured width; before layout getWidth() is 0 and both bars stay at 0.
     */
    public void playIntroAnimation() {
        // A separate 500 ms accelerating animator grows both bars together until they meet in the
        // middle.
        ValueAnimator animator = ValueAnimator.ofInt(0, getWidth() / 2);
        animator.setDuration(500);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                leftBarParams.width = value;
                rightBarParams.width = value;
                leftBar.requestLayout();
                rightBar.requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // From here the right bar is stretched between the left bar's end and the parent
                // end, so its width 0 is ignored and it fills whatever the left bar leaves; later
                // setValues only has to move the left bar.
                rightBarParams.addRule(END_OF, leftBar.getId());
                rightBarParams.width = 0;
                rightBar.setLayoutParams(rightBarParams);

                // 延迟200ms后显示图标和数值
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Installing a LayoutTransition just before the visibility changes makes
                        // the four views animate in instead of appearing at once.
                        setLayoutTransition(new LayoutTransition());
                        leftIcon.setVisibility(VISIBLE);
                        rightIcon.setVisibility(VISIBLE);
                        leftText.setVisibility(VISIBLE);
                        rightText.setVisibility(VISIBLE);
                    }
                }, 200);
            }
        });
        animator.start();
    }

    /**
     * The same drawable is used on both sides.
     */
    public void setImageResource(@DrawableRes int resId) {
        leftIcon.setImageResource(resId);
        rightIcon.setImageResource(resId);
    }

    public void setLeftBarColor(@ColorInt int color) {
        leftGradient.setColor(color);
    }

    public void setRightBarColor(@ColorInt int color) {
        rightGradient.setColor(color);
    }
}
