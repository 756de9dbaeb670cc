/*
 * Shows each check step by playing a Lottie animation and a tip image chosen for that step. The
 * retry view is visible only on failure, and an earphone prompt overlays the screen only on the
 * earphone step. The completed step instead slides the two images up and the two top animations
 * outward over one second. A later prepare step moves them back to zero. release cancels all
 * running animations, and the close and retry views forward their clicks to the listener given
 * through setOnViewClickListener.
 */
package com.midalix.orchestra.accompany.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.midalix.orchestra.accompany.R;
import com.midalix.orchestra.accompany.helper.QMUIDeviceHelper;
import com.midalix.orchestra.accompany.utils.ALOG;
import com.midalix.orchestra.accompany.utils.SizeUtils;

public class DefaultDelayCheckView extends BaseDelayCheckView {

    private LottieAnimationView leftTopAnim;
    private LottieAnimationView rightTopAnim;
    private LottieAnimationView centerTopAnim;
    private LottieAnimationView mainAnim;
    private ImageView mIvTip;
    private ImageView mIvBack;
    private ImageView mIvImg1;
    private ImageView mIvImg2;
    private AnimatorSet mAnimatorSet;
    private View mViewRetry;
    private LinearLayout mLlEarphoneTip;

    public DefaultDelayCheckView(@NonNull Context context) {
        super(context);
    }

    public DefaultDelayCheckView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DefaultDelayCheckView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.acc_default_delaycheck_anim_layout;
    }

    @Override
    public void initView() {
        leftTopAnim = findViewById(R.id.view_anim1);
        rightTopAnim = findViewById(R.id.view_anim2);
        centerTopAnim = findViewById(R.id.view_anim3);
        mainAnim = findViewById(R.id.view_anim4);
        mIvTip = findViewById(R.id.iv_tip);
        mIvBack = findViewById(R.id.iv_close);
        mIvImg1 = findViewById(R.id.iv_img1);
        mIvImg2 = findViewById(R.id.iv_img2);
        mViewRetry = findViewById(R.id.view_retry);
        mLlEarphoneTip = findViewById(R.id.ll_earphone_tip);
    }

    @Override
    public void initData() {
        // On tablets the main animation gets a 50 dp bottom margin. The cast requires its parent
        // to be a ConstraintLayout.
        boolean isTablet = QMUIDeviceHelper.isTablet(getContext());
        if (isTablet) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mainAnim.getLayoutParams();
            params.bottomMargin = SizeUtils.dp2px(50);
            mainAnim.setLayoutParams(params);
        }

        // Tapping the earphone prompt hides it without notifying the outside listener.
        mLlEarphoneTip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mLlEarphoneTip.setVisibility(GONE);
            }
        });


    }

    @Override
    public void setOnViewClickListener(OnClickListener onViewClickListener) {
        super.setOnViewClickListener(onViewClickListener);


        // The views already exist because init ran in the constructor; the null checks guard
        // against a layout that lacks them.
        if (mIvBack != null)
            mIvBack.setOnClickListener(onViewClickListener);

        if (mViewRetry != null)
            mViewRetry.setOnClickListener(onViewClickListener);
    }

    @Override
    public void showAnimStep(int animType) {
        // Retry is shown only for CHECK_FAIL and hidden for every other step, including completed
        // and the earphone prompt.
        if (mViewRetry != null)
            mViewRetry.setVisibility(animType == CHECK_FAIL ? VISIBLE : GONE);

        // Completed returns before the main animation or tip image change, so the last shown
        // frames stay in place while the images slide out.
        if (animType == CHECK_COMPLETED) {
            handleCompletedAnim();
            return;
        }

        // Prepare undoes translations left over from an earlier completed run, then continues down
        // the normal path.
        if (animType == CHECK_PREPARE) {
            resetAnim();
        }

        //只提醒插上耳机
        if (animType == CHECK_FAIL_TIP_EARPHONE) {

            // The earphone step shows only the overlay and keeps the previous main animation and
            // tip image. Every other step hides the overlay.
            mLlEarphoneTip.setVisibility(VISIBLE);
            return;
        } else {
            mLlEarphoneTip.setVisibility(GONE);
        }


        // Only prepare, checking, success and fail reach this point. Any other value falls back to
        // the prepare animation.
        int key = getMainAnimRes(animType);
        mainAnim.setAnimation(key);
        mainAnim.playAnimation();

        mIvTip.setImageResource(getTipImgRes(animType));
    }

    /**
     * Each view's offset is logged and zeroed only when it is not already zero.
     */
    private void resetAnim() {
        float translationY = mIvImg1.getTranslationY();
        if (translationY != 0) {
            ALOG.i("translationY:" + translationY);
            mIvImg1.setTranslationY(0);
        }

        float translationY2 = mIvImg2.getTranslationY();
        if (translationY2 != 0) {
            ALOG.i("translationY2:" + translationY2);
            mIvImg2.setTranslationY(0);
        }

        float translationX = leftTopAnim.getTranslationX();
        if (translationX != 0) {
            ALOG.i("translationX:" + translationX);
            leftTopAnim.setTranslationX(0);
        }

        float translationX2 = rightTopAnim.getTranslationX();
        if (translationX2 != 0) {
            ALOG.i("translationX2:" + translationX2);
            rightTopAnim.setTranslationX(0);
        }
    }

    private void handleCompletedAnim() {
        ALOG.i("handleCompletedAnim");

        // Sizes are read when the animation starts; a view not yet laid out reports 0 and does not
        // move. For example, a 120 px tall image goes from translationY 0 to -120, moving up by
        // its own height. The left animation moves left by its width, and the right one moves
        // right by its width.
        int imgHeight1 = mIvImg1.getHeight();
        int imgHeight2 = mIvImg2.getHeight();
        int leftWidth = leftTopAnim.getWidth();
        int rightWidth = rightTopAnim.getWidth();
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(mIvImg1, "translationY", 0, -imgHeight1);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(mIvImg2, "translationY", 0, -imgHeight2);
        ObjectAnimator animatorLeft = ObjectAnimator.ofFloat(leftTopAnim, "translationX", 0, -leftWidth);
        ObjectAnimator animatorRight = ObjectAnimator.ofFloat(rightTopAnim, "translationX", 0, rightWidth);

        // Kept in a field so stopAnim can cancel it.
        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(animator1, animator2, animatorLeft, animatorRight);
        mAnimatorSet.setDuration(1000);
        mAnimatorSet.start();
    }

    /**
     * The default is used for any step without its own tip.
     */
    private int getTipImgRes(int animType) {
        int key = R.drawable.as_icon_delay_check_tip1;
        if (animType == CHECK_PREPARE) {
            key = R.drawable.as_icon_delay_check_tip1;
        } else if (animType == CHECK_ING) {
            key = R.drawable.as_icon_delay_check_tip2;

        } else if (animType == CHECK_SUCCESS) {
            key = R.drawable.as_icon_delay_check_tip3;
        } else if (animType == CHECK_FAIL) {
            key = R.drawable.as_icon_delay_check_tip4;
        }
        return key;
    }

    private int getMainAnimRes(int animType) {
        int key = R.raw.as_check_prepare;
        if (animType == CHECK_PREPARE) {
            key = R.raw.as_check_prepare;
        } else if (animType == CHECK_ING) {
            key = R.raw.as_check_ing;

        } else if (animType == CHECK_SUCCESS) {
            key = R.raw.as_check_success;
        } else if (animType == CHECK_FAIL) {
            key = R.raw.as_check_fail;
        }
        return key;
    }


    @Override
    public void release() {
        super.release();
        stopAnim();
    }

    /**
     * Cancels Lottie playback and clears any view animation on each of the four animation views,
     * then cancels the slide animators and drops the reference. Views keep whatever translation
     * they had reached.
     */
    private void stopAnim() {
        if (leftTopAnim != null) {
            leftTopAnim.cancelAnimation();
            leftTopAnim.clearAnimation();
        }
        if (rightTopAnim != null) {
            rightTopAnim.cancelAnimation();
            rightTopAnim.clearAnimation();
        }

        if (centerTopAnim != null) {
            centerTopAnim.cancelAnimation();
            centerTopAnim.clearAnimation();
        }

        if (mainAnim != null) {
            mainAnim.cancelAnimation();
            mainAnim.clearAnimation();
        }

        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }

    }
}
