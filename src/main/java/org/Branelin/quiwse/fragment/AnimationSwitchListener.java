/*
 * Swaps which of two RecyclerViews is on screen once an animation ends: the outgoing list is
 * hidden, a follow-up animator is started, and the incoming list is shown.
 */
package org.Branelin.quiwse.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

class AnimationSwitchListener extends AnimatorListenerAdapter {
    final MyDownloadFragmentGt owner;
    final ObjectAnimator animator;
    final RecyclerView shownList;
    final RecyclerView hiddenList;

    AnimationSwitchListener(MyDownloadFragmentGt owner,
                            RecyclerView hiddenList, ObjectAnimator animator, RecyclerView shownList) {
        this.owner = owner;
        this.hiddenList = hiddenList;
        this.animator = animator;
        this.shownList = shownList;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // GONE rather than INVISIBLE, so the hidden list also gives up its layout space before the
        // other list appears.
        hiddenList.setVisibility(View.GONE);
        animator.start();
        shownList.setVisibility(View.VISIBLE);
    }
}
