// Stand-in for the WheelView picker library (com.contrarywind:wheelview, not served): told the
// index a WheelView settles on after the user scrolled it.
package com.contrarywind.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
