/*
 * A full-screen dialog whose content slides up from the bottom on first draw and slides down
 * before it closes. setContentView finds the outside area, the sheet container, the sliding panel
 * and the list inside the given view. It then stretches the window over the screen with a dimmed
 * background and turns off the window animation. Back presses and touches above the sheet go
 * through slideOutAndDismiss, while collapsing the panel dismisses at once. The given view must
 * hold those ids, since setupListeners uses them directly.
 */
package com.jrummyapps.android.directorypicker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class SlidingBottomSheetDialog extends Dialog {

    View outsideView;
    View contentView;
    ViewGroup bottomSheetContainer;
    SlidingUpPanelLayout slidingLayout;
    AbsListView listView;

    public SlidingBottomSheetDialog(Context context, int themeResId){
        super(context, themeResId);
    }

    @Override
    public void setContentView(View view){
        super.setContentView(view);
        contentView = view;
        outsideView = findViewById(R.id.outside_view);
        bottomSheetContainer = (ViewGroup) findViewById(R.id.bottom_sheet_container);
        slidingLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        listView = (AbsListView) findViewById(android.R.id.list);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.dimAmount = 0.6f;
        // A value of zero turns off the theme's window animation, so only the slides in this class
        // play.
        params.windowAnimations = 0;
        getWindow().setAttributes(params);

        setupListeners();
    }

    @Override
    public void onBackPressed(){
        slideOutAndDismiss();
    }

    public void slideOutAndDismiss(){
        // Moves the content's parent down by the gap between the content's top and the parent's
        // bottom. Example: with the parent bottom at 1920 and the content top at 800, it moves
        // down 1120 px.
        View decorView = (View) contentView.getParent();
        decorView.animate()
                .translationY(decorView.getBottom() - contentView.getTop())
                .setInterpolator(new DecelerateInterpolator(2f))
                .setDuration(700);

        // Dismissal fires after 200 ms, while the 700 ms slide is still running, so the window
        // closes partway through the slide.
        contentView.postDelayed(new Runnable() {
            @Override
            public void run(){
                dismiss();
            }
        }, 200);
    }

    protected void setupListeners(){
        outsideView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event){
                // Only a press that starts above the sheet's top dismisses. Returning false lets
                // the touch carry on to other handlers.
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    if(event.getY() < bottomSheetContainer.getTop()){
                        slideOutAndDismiss();
                    }
                }
                return false;
            }
        });
        slidingLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset){
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState){
                // Collapsing the panel counts as a swipe-down close and skips the slide-out
                // animation.
                if(newState == SlidingUpPanelLayout.PanelState.COLLAPSED){
                    dismiss();
                }
            }
        });
        // Runs just before the first draw, when sizes are known. It places the content below the
        // parent's bottom and animates it up to zero over 500 ms. The listener removes itself so
        // that the slide plays only once.
        contentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw(){
                contentView.setTranslationY(((View) contentView.getParent()).getBottom() - contentView.getTop());
                contentView
                        .animate()
                        .translationY(0f)
                        .setInterpolator(new DecelerateInterpolator(2f))
                        .setDuration(500)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation){
                                contentView.setVisibility(View.VISIBLE);
                            }
                        });
                contentView.getViewTreeObserver().removeOnPreDrawListener(this);
                // Returning true lets this frame draw.
                return true;
            }
        });
    }
}
