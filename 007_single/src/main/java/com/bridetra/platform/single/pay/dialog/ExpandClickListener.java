/*
 * Expands and collapses the overflow payment methods of a PayMainView2 on each click. The expanded
 * flag flips every time. When the owner has more than three methods, expanding binds the methods
 * at indexes 3 to 5 onto up to three extra buttons and shows the guardian link in phoneLayout.
 * Collapsing hides those buttons and moves the link to phone2Layout.
 */
package com.bridetra.platform.single.pay.dialog;

import android.view.View;

import com.bridetra.platform.single.setting.DKSingleSDKSettings;

class ExpandClickListener implements View.OnClickListener {
    /**
     * Starts false, so the first click expands; it flips even when the owner has three or fewer
     * methods and nothing else changes.
     */
    boolean expanded;
	final PayMainView2 owner;
	final View secondButton;
    final View firstButton;
    final View thirdButton;
    /**
     * The arguments map as view to firstButton, view1 to secondButton and view2 to thirdButton,
     * which then receive the methods at indexes 3, 4 and 5 respectively.
     */
    ExpandClickListener(PayMainView2 paymainview2, View view, View view1, View view2) {
        owner = paymainview2;
        secondButton = view1;
        firstButton = view;
        thirdButton = view2;
        expanded = false;
    }

    @Override
    public void onClick(View view) {
        // The flag is toggled before the size check, so with three or fewer methods it still
        // alternates, and a longer list later starts from whichever state was last reached.
        expanded = !expanded;
        // With three methods or fewer, no view is touched.
        if (owner.availableMethods.size() > 3) {
            if (expanded) {
                owner.toggleText.setText("\u6536\u8D77   \u2227");
                owner.phoneLayout.setVisibility(0);
                // The link is bound to phoneLayout before the orientation check, so when
                // SCREEN_ORIENT is 0 it is bound but the layout is hidden again right after.
                owner.bindGuardianshipLink(owner.phoneLayout);
                if (DKSingleSDKSettings.SCREEN_ORIENT == 0)
                {
                    owner.phoneLayout.setVisibility(8);
                }
                owner.phone2Layout.setVisibility(8);
                // The size decides how many extra buttons are filled: 4 fills one, 5 fills two and
                // 6 fills three. Above 6 the default case fills none, though the label and layouts
                // set above still change.
                switch (owner.availableMethods.size()) {
                    case 4:
                        owner.bindPayItem(firstButton, owner.availableMethods.get(3));
                        // Each listener reads availableMethods when it is clicked, so it selects
                        // whatever sits at that index then. Expanding again replaces the earlier
                        // listener on the same button.
                        firstButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                owner.onPayMethodSelected(owner.availableMethods.get(3));
                            }
                        });
                        firstButton.setVisibility(0);
                        break;
                    case 5:
                        owner.bindPayItem(firstButton, owner.availableMethods.get(3));
                        firstButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                owner.onPayMethodSelected(owner.availableMethods.get(3));
                            }
                        });
                        firstButton.setVisibility(0);
                        owner.bindPayItem(secondButton, owner.availableMethods.get(4));
                        secondButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view1) {
                                owner.onPayMethodSelected(owner.availableMethods.get(4));
                            }
                        });
                        secondButton.setVisibility(0);
                        break;
                    case 6:
                        owner.bindPayItem(firstButton, owner.availableMethods.get(3));
                        firstButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                owner.onPayMethodSelected(owner.availableMethods.get(3));
                            }
                        });
                        firstButton.setVisibility(0);
                        owner.bindPayItem(secondButton, owner.availableMethods.get(4));
                        secondButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                owner.onPayMethodSelected(owner.availableMethods.get(4));
                            }
                        });
                        secondButton.setVisibility(0);
                        owner.bindPayItem(thirdButton, owner.availableMethods.get(5));
                        thirdButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                owner.onPayMethodSelected(owner.availableMethods.get(5));
                            }
                        });
                        thirdButton.setVisibility(0);
                        break;
                    default:
                        break;
                }
            } else {
                // Collapsing hides all three buttons whatever the count, so slots never filled on
                // expand are simply kept hidden.
                firstButton.setVisibility(8);
                secondButton.setVisibility(8);
                thirdButton.setVisibility(8);
                owner.toggleText.setText("\u663E\u793A\u66F4\u591A   \u2228");
                owner.phoneLayout.setVisibility(8);
                owner.phone2Layout.setVisibility(0);
                // Mirrors the expand path: the link moves to phone2Layout, which is hidden again
                // when SCREEN_ORIENT is 0.
                owner.bindGuardianshipLink(owner.phone2Layout);
                if (DKSingleSDKSettings.SCREEN_ORIENT == 0)
                {
                    owner.phone2Layout.setVisibility(8);
                }
            }
        }
    }
}
