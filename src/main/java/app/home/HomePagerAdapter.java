/*
 * Builds the home tab pages from HomePagerFragment.Companion.getSortLabels(). Page count and page
 * titles are read straight from that label list, and each page's fragment type is chosen from the
 * label's keyword id, topic id and title. A parallel titles list records the title of each created
 * page at its index. getItemPosition looks a fragment's tab title up in that list to tell the
 * pager whether the page keeps its index or must be recreated. updateItems rebuilds the list for a
 * new label list, keeping only titles whose index did not change.
 */
package app.home;

import timber.log.Timber;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.home.feed.ui.SummaryBlogFragment;
import app.category.CategoryFragment;
import app.feature.category.CategoryFeatureFragment;
import app.home.feed.HomeSummaryFragment;
import app.home.list.KeywordFragment;
import app.news.ui.screen.home.top.HomeFragment;
import app.subcategory.SubCategoryFragment;
import app.news.home.list.TopicsKeywordFragment;

import com.linecorp.livedoornews.R;
import com.linecorp.livedoornews.app.home.follow.FollowKeywordFragment;
import com.linecorp.livedoornews.data.SortLabel;
import com.linecorp.livedoornews.utils.AppResources;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HomePagerAdapter extends FragmentStatePagerAdapter {

    @NotNull
    private List<String> titles;

    public HomePagerAdapter(@NotNull FragmentManager fm) {
        super(fm);
        this.titles = new ArrayList<>();
        Intrinsics.checkNotNullParameter(fm, "fm");
    }

    private final Fragment createFragment(int position) {
        BaseHomeTabFragment homeSummaryFragment;
        // The set(position, ...) call below needs titles to have at least position + 1 entries;
        // here the list is only sized when it is empty, and afterwards updateItems keeps it the
        // same length as the label list.
        if (this.titles.size() == 0) {
            int size = HomePagerFragment.Companion.getSortLabels().size();
            for (int index = 0; index < size; index++) {
                this.titles.add("");
            }
        }
        int topicsId = HomePagerFragment.Companion.getSortLabels().get(position).getTopicsId();
        String title = HomePagerFragment.Companion.getSortLabels().get(position).getTitle();
        int keywordId = HomePagerFragment.Companion.getSortLabels().get(position).getKeywordId();

        // Check order decides the page type: a nonzero keyword id wins over any topic id. Most
        // topic cases also need the title to equal a resource string, but the feature topic
        // matches by id alone. Category topics are tested before topic tabs. Any unmatched label
        // becomes a keyword page whose keyword id is zero here.
        if (keywordId != 0) {
            KeywordFragment keywordFragment = new KeywordFragment(false);
            homeSummaryFragment = keywordFragment;
            keywordFragment.setKeyword(title);
            keywordFragment.setKeywordId(keywordId);
        } else if (topicsId == AppResources.INSTANCE.getInteger(R.integer.topic_id_today) && Intrinsics.areEqual(title, AppResources.INSTANCE.getString(R.string.tab_name_main))) {
            homeSummaryFragment = new HomeFragment();
        } else if (topicsId == AppResources.INSTANCE.getInteger(R.integer.topic_id_summary) && Intrinsics.areEqual(title, AppResources.INSTANCE.getString(R.string.tab_name_summary))) {
            homeSummaryFragment = new HomeSummaryFragment();
        } else if (topicsId == AppResources.INSTANCE.getInteger(R.integer.topic_id_feature)) {
            homeSummaryFragment = new CategoryFeatureFragment();
        } else if (topicsId == AppResources.INSTANCE.getInteger(R.integer.topic_id_topics_keyword) && Intrinsics.areEqual(title, AppResources.INSTANCE.getString(R.string.tab_name_topics_keyword))) {
            homeSummaryFragment = new TopicsKeywordFragment();
        } else if (topicsId == AppResources.INSTANCE.getInteger(R.integer.topic_id_follow_keyword) && Intrinsics.areEqual(title, AppResources.INSTANCE.getString(R.string.tab_name_follow_keyword))) {
            homeSummaryFragment = new FollowKeywordFragment();
        } else if (topicsId == AppResources.INSTANCE.getInteger(R.integer.topic_id_summary_blog) && Intrinsics.areEqual(title, AppResources.INSTANCE.getString(R.string.tab_name_summary_blog))) {
            homeSummaryFragment = new SummaryBlogFragment();
        } else if (CategoryFragment.Companion.isCategoryTopic(topicsId)) {
            homeSummaryFragment = new SubCategoryFragment();
        } else if (CategoryFragment.Companion.isTopicTab(topicsId)) {
            homeSummaryFragment = new CategoryFragment();
        } else {
            KeywordFragment keywordFragment = new KeywordFragment(false);
            homeSummaryFragment = keywordFragment;
            keywordFragment.setKeyword(title);
            keywordFragment.setKeywordId(keywordId);
        }
        // The arguments carry the position and topic id. The title goes through setTitle and is
        // stored at the same index in titles so that getItemPosition can later match this page.
        Bundle bundle = new Bundle();
        bundle.putInt("arg_position", position);
        bundle.putInt("arg_topic_id", topicsId);
        homeSummaryFragment.setTitle(title);
        this.titles.set(position, title);
        homeSummaryFragment.setArguments(bundle);
        return homeSummaryFragment;
    }

    public final void updateItems(@NotNull List<SortLabel> newItems) {
        Intrinsics.checkNotNullParameter(newItems, "newItems");
        // The new list has one entry per new label, prefilled with "", so its length matches
        // getCount.
        List<String> newTitles = new ArrayList<>();
        int size = newItems.size();
        for (int index = 0; index < size; index++) {
            newTitles.add("");
        }
        int index = 0;
        Iterator<SortLabel> it = newItems.iterator();
        while (it.hasNext()) {
            SortLabel sortLabel = it.next();
            // A title survives only if it was at the same index before. For example, old [A,B,C]
            // and new [A,C,B] give [A,"",""]: A keeps its page, while the B and C pages get
            // POSITION_NONE and are recreated. Because indexOf finds the first match, a repeated
            // title at a later index is blanked.
            int indexOf = this.titles.indexOf(sortLabel.getTitle());
            if (indexOf >= 0 && indexOf == index) {
                newTitles.set(index, sortLabel.getTitle());
            } else {
                newTitles.set(index, "");
            }
            index++;
        }
        // Blank entries are filled in by createFragment when the pager asks for those pages again.
        this.titles = newTitles;
    }

    @Override
    public int getCount() {
        return HomePagerFragment.Companion.getSortLabels().size();
    }

    @Override
    @NotNull
    public Fragment getItem(int position) {
        return createFragment(position);
    }

    @Override
    public int getItemPosition(@NotNull Object object) {
        Intrinsics.checkNotNullParameter(object, "object");
        // The cast holds for every page this adapter creates, because every createFragment branch
        // returns a BaseHomeTabFragment.
        String tabTitle = ((BaseHomeTabFragment) object).getTabTitle();
        int indexOf = this.titles.indexOf(tabTitle);
        Timber.d("HomePagerAdapter getItemPosition title: %s → before position: %s", tabTitle, indexOf);
        // -2 is POSITION_NONE: the page is no longer present
        return indexOf < 0 ? -2 : indexOf;
    }

    @Override
    @Nullable
    public CharSequence getPageTitle(int position) {
        // The title comes from the labels, not from titles, so the tab strip shows new names even
        // for pages not yet recreated.
        Timber.d("HomePagerAdapter getPageTitle: %s", HomePagerFragment.Companion.getSortLabels().get(position).getTitle());
        return HomePagerFragment.Companion.getSortLabels().get(position).getTitle();
    }
}
