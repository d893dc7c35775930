/*
 * Expands and collapses the extra pay-method rows of a PayListView when the toggle is clicked. The
 * listener keeps its own expanded flag and flips it on each click. On expand it swaps the
 * collapsed row for the expanded one, relabels the toggle, and fills and wires the fourth to sixth
 * item views from the list's payMethods. On collapse it hides those views and restores the
 * collapsed row. It works directly on PayListView's payMethods, expandText, expandedRow and
 * collapsedRow fields.
 */
package com.bridetra.platform.single.ui.pay;

import android.view.View;

import com.bridetra.platform.single.setting.DKSingleSDKSettings;

class ToggleMoreListener implements View.OnClickListener {
    ToggleMoreListener(PayListView payListView, View fourthItem, View fifthItem, View sixthItem) {
        this.outerView = payListView;
        this.fourthItemView = fourthItem;
        this.fifthItemView = fifthItem;
        this.sixthItemView = sixthItem;
        this.expanded = false;
    }

    /**
     * The flag flips before the size check. With three or fewer methods a click still toggles the
     * flag but changes no view.
     */
    public void onClick(View view) {
        this.expanded = !this.expanded;
        if(this.outerView.payMethods.size() > 3) {
            if(this.expanded) {
                this.outerView.expandText.setText("收起" + "   " + "∧");
                this.outerView.expandedRow.setVisibility(View.VISIBLE);
                // When SCREEN_ORIENT is 0, the expanded row is hidden again right after being
                // shown, and the collapsed row is hidden next. In that setting neither row is left
                // visible.
                if (DKSingleSDKSettings.SCREEN_ORIENT == 0) {
                    this.outerView.expandedRow.setVisibility(View.GONE);
                }
                this.outerView.collapsedRow.setVisibility(View.GONE);
                // Only sizes four, five and six fill rows. Each case binds index 3 to the fourth
                // view, index 4 to the fifth and index 5 to the sixth. A list of five therefore
                // shows the fourth and fifth views and leaves the sixth as it was.
                switch(this.outerView.payMethods.size()) {
                    case 4:
                        // The item view and its pay method go to PayListView.access$500. The click
                        // handler below reads payMethods at click time, not at bind time, so it
                        // follows later changes to that list.
                        PayListView.access$500(this.outerView, this.fourthItemView, (String)this.outerView.payMethods.get(3));
                        this.fourthItemView.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                ToggleMoreListener.this.outerView.selectPayMethod((String)ToggleMoreListener.this.outerView.payMethods.get(3));
                            }
                        });
                        this.fourthItemView.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        PayListView.access$500(this.outerView, this.fourthItemView, (String)this.outerView.payMethods.get(3));
                        this.fourthItemView.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                ToggleMoreListener.this.outerView.selectPayMethod((String)ToggleMoreListener.this.outerView.payMethods.get(3));
                            }
                        });
                        this.fourthItemView.setVisibility(View.VISIBLE);
                        PayListView.access$500(this.outerView, this.fifthItemView, (String)this.outerView.payMethods.get(4));
                        this.fifthItemView.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                ToggleMoreListener.this.outerView.selectPayMethod((String)ToggleMoreListener.this.outerView.payMethods.get(4));
                            }
                        });
                        this.fifthItemView.setVisibility(View.VISIBLE);
                        break;
                    case 6:
                        PayListView.access$500(this.outerView, this.fourthItemView, (String)this.outerView.payMethods.get(3));
                        this.fourthItemView.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                ToggleMoreListener.this.outerView.selectPayMethod((String)ToggleMoreListener.this.outerView.payMethods.get(3));
                            }
                        });
                        this.fourthItemView.setVisibility(View.VISIBLE);
                        PayListView.access$500(this.outerView, this.fifthItemView, (String)this.outerView.payMethods.get(4));
                        this.fifthItemView.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                ToggleMoreListener.this.outerView.selectPayMethod((String)ToggleMoreListener.this.outerView.payMethods.get(4));
                            }
                        });
                        this.fifthItemView.setVisibility(View.VISIBLE);
                        PayListView.access$500(this.outerView, this.sixthItemView, (String)this.outerView.payMethods.get(5));
                        this.sixthItemView.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                ToggleMoreListener.this.outerView.selectPayMethod((String)ToggleMoreListener.this.outerView.payMethods.get(5));
                            }
                        });
                        this.sixthItemView.setVisibility(View.VISIBLE);
                }
            } else {
                // Collapsing hides all three extra views whatever the list size, which covers any
                // count the expand branch may have shown.
                this.fourthItemView.setVisibility(View.GONE);
                this.fifthItemView.setVisibility(View.GONE);
                this.sixthItemView.setVisibility(View.GONE);
                // The label gets the show-more text with a down arrow, the inverse of the collapse
                // text and up arrow set on expand.
                this.outerView.expandText.setText("显示更多" + "   " + "∨");
                this.outerView.expandedRow.setVisibility(View.GONE);
                this.outerView.collapsedRow.setVisibility(View.VISIBLE);
                // Same SCREEN_ORIENT rule as on expand: at 0 the collapsed row is hidden too.
                if (DKSingleSDKSettings.SCREEN_ORIENT == 0) {
                    this.outerView.collapsedRow.setVisibility(View.GONE);
                }
            }

        }
    }

    /**
     * Package-visible so the anonymous item listeners can reach the list view and its payMethods.
     */
    final PayListView outerView;
    /**
     * Starts false, so the first click expands; the constructor sets it false as well.
     */
    boolean expanded = false;
    private final View fourthItemView;
    private final View fifthItemView;
    private final View sixthItemView;
}
