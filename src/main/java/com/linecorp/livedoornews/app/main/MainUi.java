/*
 * Builds a two-level FrameLayout tree for a SubActivity through Anko's view factories: an outer
 * frame holding an inner frame that fills it. createView is the only code here that stores the
 * inner frame, so it must run before getMainLayout, which throws until then. The outer frame is
 * both handed to the AnkoContext and returned.
 */
package com.linecorp.livedoornews.app.main;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.AnkoComponent;
import org.jetbrains.anko.AnkoContext;
import org.jetbrains.anko._FrameLayout;
import org.jetbrains.anko.$$Anko$Factories$Sdk27ViewGroup;
import org.jetbrains.anko.internals.AnkoInternals;
import org.jetbrains.annotations.NotNull;

public final class MainUi implements AnkoComponent<SubActivity> {
    public View root;
    public FrameLayout mainLayout;

    @NotNull
    public FrameLayout createView(@NotNull AnkoContext<? extends SubActivity> ui) {
        Function1<Context, _FrameLayout> frameFactory = $$Anko$Factories$Sdk27ViewGroup.INSTANCE.getFRAME_LAYOUT();
        AnkoInternals viewHelper = AnkoInternals.INSTANCE;
        View rootView = frameFactory.invoke(viewHelper.wrapContextIfNeeded(viewHelper.getContext(ui), 0));
        FrameLayout frameLayout = (_FrameLayout) rootView;
        // View.generateViewId gives the frame a runtime id that cannot clash with the ids aapt
        // generates.
        frameLayout.setId(View.generateViewId());
        this.setRoot(frameLayout);
        View mainView = $$Anko$Factories$Sdk27ViewGroup.INSTANCE.getFRAME_LAYOUT()
                .invoke(viewHelper.wrapContextIfNeeded(viewHelper.getContext(frameLayout), 0));

        ((_FrameLayout) mainView).setId(View.generateViewId());

        viewHelper.addView(frameLayout, mainView);
        FrameLayout mainFrame = (FrameLayout) mainView;
        // The sizes given to the constructor are overwritten on the next two lines with
        // match-parent, so the inner frame fills the outer one.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);
        layoutParams.width = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
        layoutParams.height = org.jetbrains.anko.CustomLayoutPropertiesKt.getMatchParent();
        mainFrame.setLayoutParams(layoutParams);
        this.setMainLayout(mainFrame);


        // The outer frame is attached to the AnkoContext only after its subtree is complete;
        // rootView and frameLayout name the same object.
        viewHelper.addView(ui, rootView);
        return frameLayout;
    }

    @NotNull
    public FrameLayout getMainLayout() {
        // Copying the field to a local lets the null check and the return see the same value; null
        // means createView has not run, and the call throws UninitializedPropertyAccessException.
        FrameLayout mainLayout = this.mainLayout;
        if (mainLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mainLayout");
        }

        return mainLayout;
    }

    public void setMainLayout(@NotNull FrameLayout mainLayout) {
        this.mainLayout = mainLayout;
    }

    public void setRoot(@NotNull View root) {
        this.root = root;
    }
}
