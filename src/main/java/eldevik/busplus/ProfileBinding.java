/*
 * Holds typed references to the views of a profile layout whose root is an OverScrollView. bind
 * looks up twenty-two child views by id in a fixed order and casts the root. It builds the binding
 * only when every lookup succeeds and otherwise reports the first missing id in a
 * NullPointerException. The root reference ends up in two fields.
 */
package eldevik.busplus;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.imageview.ShapeableImageView;

import eldevik.busplus.libs.OverScrollView;

public final class ProfileBinding {
    /**
     * Found under R.id.imageView_avatar, the first id that bind checks.
     */
    public final ShapeableImageView avatar;

    /**
     * Found under R.id.view_avatar.
     */
    public final FrameLayout avatarContainer;

    /**
     * Found under R.id.view_avatar_dot.
     */
    public final FrameLayout avatarDot;

    /**
     * A TextView found under R.id.view_bike.
     */
    public final TextView bike;

    /**
     * Found under R.id.view_divider1; divider2 comes from R.id.view_divider2.
     */
    public final View divider1;

    public final View divider2;

    /**
     * A TextView found under R.id.view_dot.
     */
    public final TextView dot;

    /**
     * Found under R.id.view_facebook.
     */
    public final TextView facebook;

    /**
     * Found under R.id.view_intro.
     */
    public final TextView intro;

    /**
     * Found under R.id.view_invite.
     */
    public final TextView invite;

    /**
     * Found under R.id.layout_main; this lookup happens before the root cast.
     */
    public final LinearLayout mainLayout;

    /**
     * Found under R.id.textView_member_type.
     */
    public final TextView memberType;

    /**
     * A plain View found under R.id.view_mask.
     */
    public final View mask;

    /**
     * Found under R.id.textView_nickname.
     */
    public final TextView nickname;

    /**
     * Found under R.id.textView_notification.
     */
    public final TextView notification;

    /**
     * Set from the constructor's scrollView argument. bind fills that argument with the root view,
     * so this is the same object as the scrollView field.
     */
    public final OverScrollView scrollContent;

    /**
     * Set from the constructor's rootView argument, which is the view passed to bind, cast to
     * OverScrollView.
     */
    public final OverScrollView scrollView;

    /**
     * A FrameLayout found under R.id.view_profile.
     */
    public final FrameLayout profile;

    /**
     * Found under R.id.view_railway.
     */
    public final TextView railway;

    /**
     * Found under R.id.view_report.
     */
    public final TextView report;

    /**
     * Found under R.id.textView_settings_drawer.
     */
    public final TextView settingsDrawer;

    /**
     * A FrameLayout found under R.id.view_stars.
     */
    public final FrameLayout stars;

    /**
     * Found under R.id.view_termini, the last id that bind checks.
     */
    public final TextView termini;

    /**
     * Found under R.id.imageView_vip.
     */
    public final ImageView vipBadge;

    /**
     * Stores every argument as given, with no checks. The rootView argument goes to the scrollView
     * field, and the scrollView argument goes to scrollContent. bind is the path that guarantees
     * every argument is non-null.
     */
    public ProfileBinding(OverScrollView rootView,
            ShapeableImageView avatar,
            ImageView vipBadge,
            LinearLayout mainLayout,
            OverScrollView scrollView,
            TextView memberType,
            TextView nickname,
            TextView notification,
            TextView settingsDrawer,
            FrameLayout avatarContainer,
            FrameLayout avatarDot,
            TextView bike,
            View divider1,
            View divider2,
            TextView dot,
            TextView facebook,
            TextView intro,
            TextView invite,
            View mask,
            FrameLayout profile,
            TextView railway,
            TextView report,
            FrameLayout stars,
            TextView termini) {
        this.scrollView = rootView;
        this.avatar = avatar;
        this.vipBadge = vipBadge;
        this.mainLayout = mainLayout;
        this.scrollContent = scrollView;
        this.memberType = memberType;
        this.nickname = nickname;
        this.notification = notification;
        this.settingsDrawer = settingsDrawer;
        this.avatarContainer = avatarContainer;
        this.avatarDot = avatarDot;
        this.bike = bike;
        this.divider1 = divider1;
        this.divider2 = divider2;
        this.dot = dot;
        this.facebook = facebook;
        this.intro = intro;
        this.invite = invite;
        this.mask = mask;
        this.profile = profile;
        this.railway = railway;
        this.report = report;
        this.stars = stars;
        this.termini = termini;
    }

    public static ProfileBinding bind(View view) {
        // Holds the id currently being looked up. It is set before each lookup, so after a null
        // result it still names the missing view for the error message.
        int id;
        id = R.id.imageView_avatar;
        // findViewById searches the given view and all its descendants, so each view may sit at
        // any depth in the layout.
        ShapeableImageView avatar = view.findViewById(R.id.imageView_avatar);
        if (avatar != null) {
            id = R.id.imageView_vip;
            ImageView vipBadge = view.findViewById(R.id.imageView_vip);
            if (vipBadge != null) {
                id = R.id.layout_main;
                LinearLayout mainLayout = view.findViewById(R.id.layout_main);
                if (mainLayout != null) {
                    // The cast runs only after the first three lookups succeed. A root of the
                    // wrong type throws ClassCastException here, while a missing avatar, VIP image
                    // or main layout is still reported as a missing id first. No id is recorded
                    // because the root is not looked up.
                    OverScrollView scrollView = (OverScrollView) view;
                    id = R.id.textView_member_type;
                    TextView memberType = view.findViewById(R.id.textView_member_type);
                    if (memberType != null) {
                        id = R.id.textView_nickname;
                        TextView nickname = view.findViewById(R.id.textView_nickname);
                        if (nickname != null) {
                            id = R.id.textView_notification;
                            TextView notification = view.findViewById(R.id.textView_notification);
                            if (notification != null) {
                                id = R.id.textView_settings_drawer;
                                TextView settingsDrawer = view.findViewById(R.id.textView_settings_drawer);
                                if (settingsDrawer != null) {
                                    id = R.id.view_avatar;
                                    FrameLayout avatarContainer = view.findViewById(R.id.view_avatar);
                                    if (avatarContainer != null) {
                                        id = R.id.view_avatar_dot;
                                        FrameLayout avatarDot = view.findViewById(R.id.view_avatar_dot);
                                        if (avatarDot != null) {
                                            id = R.id.view_bike;
                                            TextView bike = view.findViewById(R.id.view_bike);
                                            if (bike != null) {
                                                id = R.id.view_divider1;
                                                View divider1 = view.findViewById(R.id.view_divider1);
                                                if (divider1 != null) {
                                                    id = R.id.view_divider2;
                                                    View divider2 = view.findViewById(R.id.view_divider2);
                                                    if (divider2 != null) {
                                                        id = R.id.view_dot;
                                                        TextView dot = view.findViewById(R.id.view_dot);
                                                        if (dot != null) {
                                                            id = R.id.view_facebook;
                                                            TextView facebook = view.findViewById(R.id.view_facebook);
                                                            if (facebook != null) {
                                                                id = R.id.view_intro;
                                                                TextView intro = view.findViewById(R.id.view_intro);
                                                                if (intro != null) {
                                                                    id = R.id.view_invite;
                                                                    TextView invite = view.findViewById(R.id.view_invite);
                                                                    if (invite != null) {
                                                                        id = R.id.view_mask;
                                                                        View mask = view.findViewById(R.id.view_mask);
                                                                        if (mask != null) {
                                                                            id = R.id.view_profile;
                                                                            FrameLayout profile = view.findViewById(R.id.view_profile);
                                                                            if (profile != null) {
                                                                                id = R.id.view_railway;
                                                                                TextView railway = view.findViewById(R.id.view_railway);
                                                                                if (railway != null) {
                                                                                    id = R.id.view_report;
                                                                                    TextView report = view.findViewById(R.id.view_report);
                                                                                    if (report != null) {
                                                                                        id = R.id.view_stars;
                                                                                        FrameLayout stars = view.findViewById(R.id.view_stars);
                                                                                        if (stars != null) {
                                                                                            id = R.id.view_termini;
                                                                                            TextView termini = view.findViewById(R.id.view_termini);
                                                                                            if (termini != null) {
                                                                                                // Reached only when all twenty-two lookups succeed;
                                                                                                // the same root object is passed as both rootView
                                                                                                // and scrollView.
                                                                                                return new ProfileBinding(scrollView, avatar,
                                                                                                        vipBadge, mainLayout, scrollView,
                                                                                                        memberType, nickname, notification,
                                                                                                        settingsDrawer, avatarContainer,
                                                                                                        avatarDot, bike, divider1, divider2, dot,
                                                                                                        facebook, intro, invite, mask, profile,
                                                                                                        railway, report, stars, termini);
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Lookups stop at the first null, so only one missing id is reported even when several
        // views are absent. getResourceName turns the numeric id into its package:type/name form.
        String missingId = view.getResources().getResourceName(id);
        // Example: if R.id.view_invite is missing, every view up to view_intro was found, id holds
        // R.id.view_invite, and view_mask through view_termini are never looked up.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
