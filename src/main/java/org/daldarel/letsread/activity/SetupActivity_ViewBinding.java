/*
 * Wires SetupActivity's views to its fields and click handlers. The constructor finds each
 * required view in the source hierarchy, casts it to the field's type, and hooks the next and
 * finish buttons to onNext and onFinish through debouncing listeners. unbind reverses this: it
 * nulls the activity fields and detaches both listeners. It may run once, and a second call
 * throws. The constructor needs the layout holding these ids to be inflated already, because a
 * missing view makes the lookup fail.
 */
package org.daldarel.letsread.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.daldarel.letsread.R;

public class SetupActivity_ViewBinding implements Unbinder
{
    private SetupActivity target;

    /**
     * Kept so unbind can remove the click listeners from the two buttons; the other views get no
     * listener and so are not held here.
     */
    private View nextBtnView;
    private View finishBtnView;

    public SetupActivity_ViewBinding(final SetupActivity target, View source)
    {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.intro_btn_next, "field 'mNextBtn' and method 'onNext'");
        target.mNextBtn = Utils.castView(view, R.id.intro_btn_next, "field 'mNextBtn'", ImageView.class);
        nextBtnView = view;
        // The debouncing listener ignores repeated rapid taps, so a quick double tap reaches
        // onNext only once.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View view)
            {
                target.onNext(view);
            }
        });
        view = Utils.findRequiredView(source, R.id.intro_btn_finish, "field 'mFinishBtn' and method 'onFinish'");
        target.mFinishBtn = Utils.castView(view, R.id.intro_btn_finish, "field 'mFinishBtn'", ImageButton.class);
        finishBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View view)
            {
                target.onFinish(view);
            }
        });
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
        target.indicator0 = Utils.findRequiredViewAsType(source, R.id.intro_indicator_0, "field 'indicator0'", ImageView.class);
        target.indicator1 = Utils.findRequiredViewAsType(source, R.id.intro_indicator_1, "field 'indicator1'", ImageView.class);
        target.indicator2 = Utils.findRequiredViewAsType(source, R.id.intro_indicator_2, "field 'indicator2'", ImageView.class);
    }

    @Override
    public void unbind()
    {
        SetupActivity target = this.target;
        // A second unbind call fails here instead of touching views that were already released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mNextBtn = null;
        target.mFinishBtn = null;
        target.mViewPager = null;
        target.indicator0 = null;
        target.indicator1 = null;
        target.indicator2 = null;

        // Removing the listeners drops the anonymous classes' hold on the activity held in the
        // final target parameter.
        nextBtnView.setOnClickListener(null);
        nextBtnView = null;
        finishBtnView.setOnClickListener(null);
        finishBtnView = null;
    }
}
