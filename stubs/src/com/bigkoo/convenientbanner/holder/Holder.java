/*
 * Stand-in for ConvenientBanner 2.1.x (com.bigkoo.convenientbanner.holder.Holder), which is not served.
 * One banner page: the view is built from the creator's layout, initView finds its parts, updateUI shows one item.
 */
package com.bigkoo.convenientbanner.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class Holder<T> extends RecyclerView.ViewHolder {
    public Holder(View itemView) {
        super(itemView);
        initView(itemView);
    }

    protected abstract void initView(View itemView);

    public abstract void updateUI(T data);
}
