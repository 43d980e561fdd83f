/*
 * Stand-in for ConvenientBanner 2.1.x (com.bigkoo.convenientbanner.listener.OnItemClickListener), which is not
 * served. Told the position (in the data list) of a tapped page.
 */
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {
    void onItemClick(int position);
}
