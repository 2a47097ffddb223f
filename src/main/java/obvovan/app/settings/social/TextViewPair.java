/*
 * Holds two TextViews, first and second, that are set and read through plain accessors; both stay
 * null until set.
 */
package obvovan.app.settings.social;

import android.widget.TextView;

class TextViewPair {

    private TextView first;
    private TextView second;

    public TextViewPair() {
        super();
    }

    public void setFirst(TextView first) {
        this.first = first;
    }

    public TextView getFirst() {
        return first;
    }

    public TextView getSecond() {
        return second;
    }

    public void setSecond(TextView second) {
        this.second = second;
    }

}
