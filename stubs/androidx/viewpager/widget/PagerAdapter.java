// Stands in for androidx.viewpager.widget.PagerAdapter (AndroidX ViewPager library): supplies the pages of a ViewPager
// and tells it when their number changes.
package androidx.viewpager.widget;

import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {

    private ViewPager mViewPager;

    public abstract int getCount();

    /** Makes the page for the given position inside the container and returns the object that stands for it. */
    public Object instantiateItem(ViewGroup container, int position) {
        throw new UnsupportedOperationException("Required method instantiateItem was not overridden");
    }

    /** Takes the page for the given position out of the container. */
    public void destroyItem(ViewGroup container, int position, Object object) {
        throw new UnsupportedOperationException("Required method destroyItem was not overridden");
    }

    /** Whether the given page view belongs to the object instantiateItem returned. */
    public abstract boolean isViewFromObject(View view, Object object);

    /** Called after a round of instantiateItem/destroyItem calls. */
    public void finishUpdate(ViewGroup container) {
    }

    public void notifyDataSetChanged() {
        if (mViewPager != null) mViewPager.dataSetChanged();
    }

    void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
    }
}
