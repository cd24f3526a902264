/*
 * Supplies tutorial pages to a pager: 2 pages for the earthquake tutorial type and 4 for any other
 * type. Each page is a new TutorialPageFragment whose arguments carry its position and the type,
 * and the page reads both back when its view is built.
 */
package com.linecorp.livedoornews.app.tutorial;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.linecorp.livedoornews.R;
import com.linecorp.livedoornews.app.tutorial.page.TutorialPageFragment;
import com.linecorp.livedoornews.utils.AppResources;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class TutorialPagerAdapter extends FragmentPagerAdapter
{
    @NotNull
    private final String tutorialType;

    public TutorialPagerAdapter(@NotNull FragmentManager fm, @NotNull String tutorialType)
    {
        // With this behaviour only the shown page reaches onResume, so each TutorialPageFragment
        // plays its animation only while it is on screen.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.tutorialType = tutorialType;
    }

    @Override
    public int getCount()
    {
        // The type is compared with a string resource, so the page count follows that resource's
        // text.
        return Intrinsics.areEqual(this.tutorialType, AppResources.INSTANCE.getString(R.string.tutorial_type_earthquake)) ? 2 : 4;
    }

    @Override
    @NotNull
    public Fragment getItem(int position)
    {
        Fragment fragment = new TutorialPageFragment();
        Bundle bundle = new Bundle();
        // These keys must match the ones TutorialPageFragment.onCreateView reads.
        bundle.putInt("key_page", position);
        bundle.putString("key_type", tutorialType);
        fragment.setArguments(bundle);
        return fragment;
    }

}
