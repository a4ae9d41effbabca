/*
 * Draws a rounded label over another view or as an ordinary view in a layout. The target
 * constructor rebuilds the view tree around the target, and after that, position and colour can be
 * changed at any time. Every change re-applies only what it affects: a position change rewrites
 * the layout gravity, and a colour change replaces the background drawable.
 */
package com.application.gameoftrades.Utility;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small rounded label, such as an unseen count or "New".
 *
 * Made with a target view, the badge is laid over that view: the target is moved into a new
 * FrameLayout that takes its place (and its layout params) in the parent, and the badge sits in
 * the same frame at the chosen position. It starts hidden; show and hide toggle it. Inflated from
 * a layout, it is an ordinary view in that layout, with the layout's text and size. Either way
 * the text is white and bold on a rounded red background until setBadgeBackgroundColor.
 */
public class BadgeView extends TextView {

    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_CENTER = 5;

    /**
     * Stays the colour of every badge until setBadgeBackgroundColor replaces it for that badge.
     */
    private static final int DEFAULT_BADGE_COLOR = Color.parseColor("#DE1F43");
    private static final float DEFAULT_TEXT_SIZE_SP = 11f;

    private int badgePosition = POSITION_TOP_RIGHT;
    private int badgeColor = DEFAULT_BADGE_COLOR;

    public BadgeView(Context context, View target) {
        super(context);
        // init runs before applyTo, so the badge already has its padding and background when it is
        // added to the frame.
        init();
        setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE_SP);
        setVisibility(View.GONE);
        applyTo(target);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // dipToPixels truncates, so at a density of 2.75 the 5dp horizontal padding is 13px and
        // the 1dp vertical padding is 2px.
        int paddingH = dipToPixels(5);
        int paddingV = dipToPixels(1);
        setPadding(paddingH, paddingV, paddingH, paddingV);
        setGravity(Gravity.CENTER);
        // Together with the padding, the minimum width keeps a one-digit badge from being narrower
        // than it is tall.
        setMinWidth(dipToPixels(16));
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextColor(Color.WHITE);
        setSingleLine(true);
        applyBackground();
    }

    /**
     * Puts target and this badge into one FrameLayout standing where target stood.
     */
    private void applyTo(View target) {
        // The target must already be in a parent, since the badge takes the target's place there.
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent == null)
            throw new IllegalStateException("BadgeView target must be attached to a parent");

        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        int index = parent.indexOfChild(target);
        // The target is removed before being added to the frame, since a view can have only one
        // parent and addView throws otherwise.
        parent.removeView(target);

        FrameLayout container = new FrameLayout(getContext());
        // The container takes the target's old index and layout params, so its siblings and its
        // size and margins in the parent stay the same.
        parent.addView(container, index, targetParams);

        // The target fills the frame, so the frame's size is the target's old size and the badge's
        // gravity is relative to the target's bounds.
        container.addView(target, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Runs only after the badge is in the frame, when its params are FrameLayout.LayoutParams.
        applyPosition();
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    /**
     * One of the POSITION_ constants; anything else is treated as POSITION_TOP_RIGHT.
     */
    public void setBadgePosition(int position) {
        badgePosition = position;
        applyPosition();
    }

    public void setBadgeBackgroundColor(int color) {
        badgeColor = color;
        applyBackground();
    }

    private void applyPosition() {
        // An inflated badge is positioned only if its parent is a FrameLayout. Otherwise the
        // position is kept but has no effect.
        if (!(getLayoutParams() instanceof FrameLayout.LayoutParams))
            return;

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        switch (badgePosition) {
            case POSITION_TOP_LEFT:
                params.gravity = Gravity.START | Gravity.TOP;
                break;
            case POSITION_BOTTOM_LEFT:
                params.gravity = Gravity.START | Gravity.BOTTOM;
                break;
            case POSITION_BOTTOM_RIGHT:
                params.gravity = Gravity.END | Gravity.BOTTOM;
                break;
            case POSITION_CENTER:
                params.gravity = Gravity.CENTER;
                break;
            default:
                params.gravity = Gravity.END | Gravity.TOP;
                break;
        }
        // Setting the params again makes the new gravity take effect on the next layout.
        setLayoutParams(params);
    }

    private void applyBackground() {
        // A new drawable is built on each call, so a colour change never alters a background
        // shared with another badge.
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setCornerRadius(dipToPixels(8));
        background.setColor(badgeColor);
        setBackground(background);
    }

    private int dipToPixels(int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                getResources().getDisplayMetrics());
    }
}
