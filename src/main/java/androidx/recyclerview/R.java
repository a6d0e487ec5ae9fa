package androidx.recyclerview;

public final class R {
    private R() {}

    public static final class attr {
        /* Whether the RecyclerView should use a fast scroller.
<p>May be a boolean value, such as "<code>true</code>" or "<code>false</code>".</p>
         */
        public static int fastScrollEnabled = 2130837516;
        public static int fastScrollHorizontalThumbDrawable = 2130837517;
        public static int fastScrollHorizontalTrackDrawable = 2130837518;
        public static int fastScrollVerticalThumbDrawable = 2130837519;
        public static int fastScrollVerticalTrackDrawable = 2130837520;
        /* Name of a layout manager to use with {@link RecyclerView}. The name must be a fully-qualified class name of a {@link RecyclerView.LayoutManager}. The name may be preceded with a package name abbreviation of <code>android.support.v7.widget.</code>
<p>Must be a string value, using '\\;' to escape characters such as '\\n' or '\\uxxxx' for a unicode character.</p>
         */
        public static int layoutManager = 2130837540;
        public static int recyclerViewStyle = 2130837551;
        /* When {@link #layoutManager} is set, this attribute can be used to control whether the layout should be flipped.
<p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".</p>
         */
        public static int reverseLayout = 2130837557;
        /* When {@link #layoutManager} is set to {@link GridLayoutManager}, this attribute controls the number of columns in the grid.
<p>Must be an integer value, such as "<code>100</code>".</p>
         */
        public static int spanCount = 2130837577;
        /* When {@link #layoutManager} is set, this attribute can be used to control whether new items in the adapter should appear at the beginning of the visual layout. LayoutManagers already give each item a position, but they appear from the {@link #reverseLayout} coordinate of the layout. When stackFromEnd is set to true, items will be laid out with the first item at the 'end' of the UI. When the first item is added, for instance, it will be positioned with top-left constraints in LTR apps in vertical LinearLayoutManager. The same item will be pinned to the bottom-left on the next item insert. In horizontal case, when orientation is horizontal and layout is LTR, first item will be pinned on the top right. Next insertion will keep the first item there but the cursor will be on the left of the first item. Using stackFromEnd makes most sense with reverseLayout = false; otherwise, items are first positioned at the 'end' of the UI and then appear like reversed because of the reverseLayout.
<p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".</p>
         */
        public static int stackFromEnd = 2130837579;

        private attr() {}
    }
    public static final class dimen {
        /* fastscroll_default_thickness refers to the width of the fastscroller for vertical scrolling, or the height of the fastscroller for horizontal scrolling. */
        public static int fastscroll_default_thickness = 2130968618;
        /* fastscroll_margin refers to the margin on the scrollbar along the axis of scrolling. */
        public static int fastscroll_margin = 2130968619;
        /* fastscroll_minimum_range refers to the minimum length of the thumb and track along the axis of scrolling. */
        public static int fastscroll_minimum_range = 2130968620;
        /* The maximum number of pixels that can be scrolled per frame when a user is dragging an item close to the edge. */
        public static int item_touch_helper_max_drag_scroll_per_frame = 2130968621;
        /* The maximum flinging velocity to reach when the user swipes an item out of bounds. */
        public static int item_touch_helper_swipe_escape_max_velocity = 2130968622;
        /* The minimum flinging velocity to reach when the user swipes an item out of bounds. */
        public static int item_touch_helper_swipe_escape_velocity = 2130968623;

        private dimen() {}
    }
    public static final class id {
        /* Used when requesting views to indicate the resource id of the view to keep above during animations. */
        public static int item_touch_helper_previous_elevation = 2131165300;

        private id() {}
    }
    public static final class styleable {
        /* Base attributes that are available to all RecyclerView objects. */
        public static int[] RecyclerView = { 0x010100c4, 0x010100eb, 0x010100f1, 0x7f02000c, 0x7f02000d, 0x7f02000e, 0x7f02000f, 0x7f020010, 0x7f020024, 0x7f020035, 0x7f020049, 0x7f02004b };
        public static int RecyclerView_android_clipToPadding = 1;
        public static int RecyclerView_android_descendantFocusability = 2;
        /*
<p>Must be one of the following constant values.</p>
<table>
<colgroup align="left" />
<colgroup align="left" />
<colgroup align="left" />
<tr><th>Constant</th><th>Value</th><th>Description</th></tr>
<tr><td><code>horizontal</code></td><td>0</td><td></td></tr>
<tr><td><code>vertical</code></td><td>1</td><td></td></tr>
</table>
         */
        public static int RecyclerView_android_orientation = 0;
        /* Whether the RecyclerView should use a fast scroller.
<p>This is a private symbol.</p>
         */
        public static int RecyclerView_fastScrollEnabled = 3;
        public static int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
        public static int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
        public static int RecyclerView_fastScrollVerticalThumbDrawable = 6;
        public static int RecyclerView_fastScrollVerticalTrackDrawable = 7;
        /* Name of a layout manager to use with {@link RecyclerView}. The name must be a fully-qualified class name of a {@link RecyclerView.LayoutManager}. The name may be preceded with a package name abbreviation of <code>android.support.v7.widget.</code>
<p>This is a private symbol.</p>
         */
        public static int RecyclerView_layoutManager = 8;
        /* When {@link #layoutManager} is set, this attribute can be used to control whether the layout should be flipped.
<p>This is a private symbol.</p>
         */
        public static int RecyclerView_reverseLayout = 9;
        /* When {@link #layoutManager} is set to {@link GridLayoutManager}, this attribute controls the number of columns in the grid.
<p>This is a private symbol.</p>
         */
        public static int RecyclerView_spanCount = 10;
        /* When {@link #layoutManager} is set, this attribute can be used to control whether new items in the adapter should appear at the beginning of the visual layout. LayoutManagers already give each item a position, but they appear from the {@link #reverseLayout} coordinate of the layout. When stackFromEnd is set to true, items will be laid out with the first item at the 'end' of the UI. When the first item is added, for instance, it will be positioned with top-left constraints in LTR apps in vertical LinearLayoutManager. The same item will be pinned to the bottom-left on the next item insert. In horizontal case, when orientation is horizontal and layout is LTR, first item will be pinned on the top right. Next insertion will keep the first item there but the cursor will be on the left of the first item. Using stackFromEnd makes most sense with reverseLayout = false; otherwise, items are first positioned at the 'end' of the UI and then appear like reversed because of the reverseLayout.
<p>This is a private symbol.</p>
         */
        public static int RecyclerView_stackFromEnd = 11;

        private styleable() {}
    }
}
