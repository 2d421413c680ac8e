/*
 * Binds SplashActivity's tvAsia field to the tvAsia view in the given hierarchy and clears it
 * again in unbind, which may run only once; a second call throws.
 */
package org.daldarel.letsread.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.daldarel.letsread.R;

public class SplashActivity_ViewBinding implements Unbinder
{
    private SplashActivity target;

    public SplashActivity_ViewBinding(SplashActivity target, View source)
    {
        this.target = target;

        target.tvAsia = Utils.findRequiredViewAsType(source, R.id.tvAsia, "field 'tvAsia'", TextView.class);
    }

    @Override
    public void unbind()
    {
        SplashActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvAsia = null;
    }
}
