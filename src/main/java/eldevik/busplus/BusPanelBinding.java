/*
 * Gives typed access to a bus panel layout whose root is a LinearLayout. It holds forty button
 * views and three container views as final fields. bind is the entry point: it casts the root,
 * looks up each ID in a fixed order, and builds an instance only if every lookup succeeds.
 * Otherwise it throws, naming the first ID that was not found. The constructor only stores
 * references, so later changes to the view tree are not reflected in the fields.
 */
package eldevik.busplus;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.button.MaterialButton;

/**
 * Every field is final and is set once in the constructor, so an instance cannot be re-pointed at
 * other views after binding.
 */
public final class BusPanelBinding {
    /**
     * This is the same object as rootLayout, because bind passes the one root view for both
     * parameters; getRoot returns this field.
     */
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final LinearLayout rootLayout;

    /**
     * Fields button0 through button19 are MaterialButton, while button20 through button39 are
     * plain TextView, so MaterialButton-only calls compile only against the first twenty.
     */
    @NonNull
    public final MaterialButton button0;

    @NonNull
    public final MaterialButton button1;

    @NonNull
    public final MaterialButton button10;

    @NonNull
    public final MaterialButton button11;

    @NonNull
    public final MaterialButton button12;

    @NonNull
    public final MaterialButton button13;

    @NonNull
    public final MaterialButton button14;

    @NonNull
    public final MaterialButton button15;

    @NonNull
    public final MaterialButton button16;

    @NonNull
    public final MaterialButton button17;

    @NonNull
    public final MaterialButton button18;

    @NonNull
    public final MaterialButton button19;

    @NonNull
    public final MaterialButton button2;

    /**
     * From here up to button39, the views are typed TextView; if the layout puts a MaterialButton
     * at these IDs, it still binds, because MaterialButton is a TextView.
     */
    @NonNull
    public final TextView button20;

    @NonNull
    public final TextView button21;

    @NonNull
    public final TextView button22;

    @NonNull
    public final TextView button23;

    @NonNull
    public final TextView button24;

    @NonNull
    public final TextView button25;

    @NonNull
    public final TextView button26;

    @NonNull
    public final TextView button27;

    @NonNull
    public final TextView button28;

    @NonNull
    public final TextView button29;

    @NonNull
    public final MaterialButton button3;

    @NonNull
    public final TextView button30;

    @NonNull
    public final TextView button31;

    @NonNull
    public final TextView button32;

    @NonNull
    public final TextView button33;

    @NonNull
    public final TextView button34;

    @NonNull
    public final TextView button35;

    @NonNull
    public final TextView button36;

    @NonNull
    public final TextView button37;

    @NonNull
    public final TextView button38;

    @NonNull
    public final TextView button39;

    @NonNull
    public final MaterialButton button4;

    @NonNull
    public final MaterialButton button5;

    @NonNull
    public final MaterialButton button6;

    @NonNull
    public final MaterialButton button7;

    @NonNull
    public final MaterialButton button8;

    @NonNull
    public final MaterialButton button9;

    /**
     * This is the view found under view_buttons; bind looks it up only after all forty button IDs
     * have resolved.
     */
    @NonNull
    public final LinearLayout buttonsLayout;

    @NonNull
    public final View divider;

    /**
     * This is the view found under view_overflow, the last lookup that bind performs.
     */
    @NonNull
    public final HorizontalScrollView overflowScroll;

    public BusPanelBinding(
            @NonNull LinearLayout rootView,
            @NonNull LinearLayout rootLayout,
            @NonNull MaterialButton button0,
            @NonNull MaterialButton button1,
            @NonNull MaterialButton button10,
            @NonNull MaterialButton button11,
            @NonNull MaterialButton button12,
            @NonNull MaterialButton button13,
            @NonNull MaterialButton button14,
            @NonNull MaterialButton button15,
            @NonNull MaterialButton button16,
            @NonNull MaterialButton button17,
            @NonNull MaterialButton button18,
            @NonNull MaterialButton button19,
            @NonNull MaterialButton button2,
            @NonNull TextView button20,
            @NonNull TextView button21,
            @NonNull TextView button22,
            @NonNull TextView button23,
            @NonNull TextView button24,
            @NonNull TextView button25,
            @NonNull TextView button26,
            @NonNull TextView button27,
            @NonNull TextView button28,
            @NonNull TextView button29,
            @NonNull MaterialButton button3,
            @NonNull TextView button30,
            @NonNull TextView button31,
            @NonNull TextView button32,
            @NonNull TextView button33,
            @NonNull TextView button34,
            @NonNull TextView button35,
            @NonNull TextView button36,
            @NonNull TextView button37,
            @NonNull TextView button38,
            @NonNull TextView button39,
            @NonNull MaterialButton button4,
            @NonNull MaterialButton button5,
            @NonNull MaterialButton button6,
            @NonNull MaterialButton button7,
            @NonNull MaterialButton button8,
            @NonNull MaterialButton button9,
            @NonNull LinearLayout buttonsLayout,
            @NonNull View divider,
            @NonNull HorizontalScrollView overflowScroll) {
        this.rootView = rootView;
        this.rootLayout = rootLayout;
        this.button0 = button0;
        this.button1 = button1;
        this.button10 = button10;
        this.button11 = button11;
        this.button12 = button12;
        this.button13 = button13;
        this.button14 = button14;
        this.button15 = button15;
        this.button16 = button16;
        this.button17 = button17;
        this.button18 = button18;
        this.button19 = button19;
        this.button2 = button2;
        this.button20 = button20;
        this.button21 = button21;
        this.button22 = button22;
        this.button23 = button23;
        this.button24 = button24;
        this.button25 = button25;
        this.button26 = button26;
        this.button27 = button27;
        this.button28 = button28;
        this.button29 = button29;
        this.button3 = button3;
        this.button30 = button30;
        this.button31 = button31;
        this.button32 = button32;
        this.button33 = button33;
        this.button34 = button34;
        this.button35 = button35;
        this.button36 = button36;
        this.button37 = button37;
        this.button38 = button38;
        this.button39 = button39;
        this.button4 = button4;
        this.button5 = button5;
        this.button6 = button6;
        this.button7 = button7;
        this.button8 = button8;
        this.button9 = button9;
        this.buttonsLayout = buttonsLayout;
        this.divider = divider;
        this.overflowScroll = overflowScroll;
    }

    /**
     * Returns the root passed to bind, not a copy and not a newly inflated view.
     */
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }

    /**
     * The lookups run in the same string-sorted order as the fields: button_0, button_1, button_10
     * to button_19, button_2, button_20 to button_29, button_3, button_30 to button_39, then
     * button_4 to button_9, and finally the three containers. Only the first failure is reported.
     * For example, if both button_5 and button_12 are absent, button_12 is named, because it is
     * checked earlier. A view that exists under an ID but has an incompatible type fails with
     * ClassCastException at its assignment, not with the missing-ID message.
     */
    @NonNull
    public static BusPanelBinding bind(@NonNull View rootView) {
        // This holds the ID of the lookup in progress, so after a break it still names the view
        // that returned null.
        int id;
        // Every failed lookup breaks out of this labeled block, which skips the return and falls
        // through to the throw below.
        missingId:
        {
            // The cast happens before any lookup, so a root that is not a LinearLayout fails with
            // ClassCastException rather than with the missing-ID message.
            LinearLayout linearLayout = (LinearLayout) rootView;

            // The assignment to id comes before each findViewById so that the throw path reports
            // this exact ID if the result is null.
            id = R.id.button_0;
            MaterialButton button0 = rootView.findViewById(R.id.button_0);
            if (button0 == null) {
                break missingId;
            }

            id = R.id.button_1;
            MaterialButton button1 = rootView.findViewById(R.id.button_1);
            if (button1 == null) {
                break missingId;
            }

            id = R.id.button_10;
            MaterialButton button10 = rootView.findViewById(R.id.button_10);
            if (button10 == null) {
                break missingId;
            }

            id = R.id.button_11;
            MaterialButton button11 = rootView.findViewById(R.id.button_11);
            if (button11 == null) {
                break missingId;
            }

            id = R.id.button_12;
            MaterialButton button12 = rootView.findViewById(R.id.button_12);
            if (button12 == null) {
                break missingId;
            }

            id = R.id.button_13;
            MaterialButton button13 = rootView.findViewById(R.id.button_13);
            if (button13 == null) {
                break missingId;
            }

            id = R.id.button_14;
            MaterialButton button14 = rootView.findViewById(R.id.button_14);
            if (button14 == null) {
                break missingId;
            }

            id = R.id.button_15;
            MaterialButton button15 = rootView.findViewById(R.id.button_15);
            if (button15 == null) {
                break missingId;
            }

            id = R.id.button_16;
            MaterialButton button16 = rootView.findViewById(R.id.button_16);
            if (button16 == null) {
                break missingId;
            }

            id = R.id.button_17;
            MaterialButton button17 = rootView.findViewById(R.id.button_17);
            if (button17 == null) {
                break missingId;
            }

            id = R.id.button_18;
            MaterialButton button18 = rootView.findViewById(R.id.button_18);
            if (button18 == null) {
                break missingId;
            }

            id = R.id.button_19;
            MaterialButton button19 = rootView.findViewById(R.id.button_19);
            if (button19 == null) {
                break missingId;
            }

            id = R.id.button_2;
            MaterialButton button2 = rootView.findViewById(R.id.button_2);
            if (button2 == null) {
                break missingId;
            }

            // Lookups from this point through button_29 assign into TextView, so they accept any
            // TextView subclass found under these IDs.
            id = R.id.button_20;
            TextView button20 = rootView.findViewById(R.id.button_20);
            if (button20 == null) {
                break missingId;
            }

            id = R.id.button_21;
            TextView button21 = rootView.findViewById(R.id.button_21);
            if (button21 == null) {
                break missingId;
            }

            id = R.id.button_22;
            TextView button22 = rootView.findViewById(R.id.button_22);
            if (button22 == null) {
                break missingId;
            }

            id = R.id.button_23;
            TextView button23 = rootView.findViewById(R.id.button_23);
            if (button23 == null) {
                break missingId;
            }

            id = R.id.button_24;
            TextView button24 = rootView.findViewById(R.id.button_24);
            if (button24 == null) {
                break missingId;
            }

            id = R.id.button_25;
            TextView button25 = rootView.findViewById(R.id.button_25);
            if (button25 == null) {
                break missingId;
            }

            id = R.id.button_26;
            TextView button26 = rootView.findViewById(R.id.button_26);
            if (button26 == null) {
                break missingId;
            }

            id = R.id.button_27;
            TextView button27 = rootView.findViewById(R.id.button_27);
            if (button27 == null) {
                break missingId;
            }

            id = R.id.button_28;
            TextView button28 = rootView.findViewById(R.id.button_28);
            if (button28 == null) {
                break missingId;
            }

            id = R.id.button_29;
            TextView button29 = rootView.findViewById(R.id.button_29);
            if (button29 == null) {
                break missingId;
            }

            // button_3 sorts after button_29 as a string, which is why it is checked here rather
            // than fourth.
            id = R.id.button_3;
            MaterialButton button3 = rootView.findViewById(R.id.button_3);
            if (button3 == null) {
                break missingId;
            }

            id = R.id.button_30;
            TextView button30 = rootView.findViewById(R.id.button_30);
            if (button30 == null) {
                break missingId;
            }

            id = R.id.button_31;
            TextView button31 = rootView.findViewById(R.id.button_31);
            if (button31 == null) {
                break missingId;
            }

            id = R.id.button_32;
            TextView button32 = rootView.findViewById(R.id.button_32);
            if (button32 == null) {
                break missingId;
            }

            id = R.id.button_33;
            TextView button33 = rootView.findViewById(R.id.button_33);
            if (button33 == null) {
                break missingId;
            }

            id = R.id.button_34;
            TextView button34 = rootView.findViewById(R.id.button_34);
            if (button34 == null) {
                break missingId;
            }

            id = R.id.button_35;
            TextView button35 = rootView.findViewById(R.id.button_35);
            if (button35 == null) {
                break missingId;
            }

            id = R.id.button_36;
            TextView button36 = rootView.findViewById(R.id.button_36);
            if (button36 == null) {
                break missingId;
            }

            id = R.id.button_37;
            TextView button37 = rootView.findViewById(R.id.button_37);
            if (button37 == null) {
                break missingId;
            }

            id = R.id.button_38;
            TextView button38 = rootView.findViewById(R.id.button_38);
            if (button38 == null) {
                break missingId;
            }

            id = R.id.button_39;
            TextView button39 = rootView.findViewById(R.id.button_39);
            if (button39 == null) {
                break missingId;
            }

            // button_4 to button_9 come after every two-digit ID because of the string order, so a
            // layout missing only button_9 fails after thirty-nine successful lookups.
            id = R.id.button_4;
            MaterialButton button4 = rootView.findViewById(R.id.button_4);
            if (button4 == null) {
                break missingId;
            }

            id = R.id.button_5;
            MaterialButton button5 = rootView.findViewById(R.id.button_5);
            if (button5 == null) {
                break missingId;
            }

            id = R.id.button_6;
            MaterialButton button6 = rootView.findViewById(R.id.button_6);
            if (button6 == null) {
                break missingId;
            }

            id = R.id.button_7;
            MaterialButton button7 = rootView.findViewById(R.id.button_7);
            if (button7 == null) {
                break missingId;
            }

            id = R.id.button_8;
            MaterialButton button8 = rootView.findViewById(R.id.button_8);
            if (button8 == null) {
                break missingId;
            }

            id = R.id.button_9;
            MaterialButton button9 = rootView.findViewById(R.id.button_9);
            if (button9 == null) {
                break missingId;
            }

            // Container lookups run after all the buttons, so a missing container is reported only
            // when every button is present.
            id = R.id.view_buttons;
            LinearLayout buttonsLayout = rootView.findViewById(R.id.view_buttons);
            if (buttonsLayout == null) {
                break missingId;
            }

            id = R.id.view_divider;
            View divider = rootView.findViewById(R.id.view_divider);
            if (divider == null) {
                break missingId;
            }

            id = R.id.view_overflow;
            HorizontalScrollView overflowScroll = rootView.findViewById(R.id.view_overflow);
            if (overflowScroll == null) {
                break missingId;
            }

            // The root view also serves as the root layout.
            return new BusPanelBinding((LinearLayout) rootView, linearLayout, button0, button1,
                    button10, button11, button12, button13, button14, button15, button16, button17,
                    button18, button19, button2, button20, button21, button22, button23, button24,
                    button25, button26, button27, button28, button29, button3, button30, button31,
                    button32, button33, button34, button35, button36, button37, button38, button39,
                    button4, button5, button6, button7, button8, button9, buttonsLayout, divider,
                    overflowScroll);
        }
        // Turns the numeric ID kept by the last assignment into its resource name, so the message
        // names the view rather than an integer.
        String missingId = rootView.getResources().getResourceName(id);
        // Failure is signalled by this exception rather than by returning null, so callers always
        // receive a fully populated binding or nothing.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
