package com.baidu.platformsdk.pay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.baidu.bdgame.sdk.core.BoundCard;

import java.util.ArrayList;
import java.util.List;

/**
 * The bound cards to pay with, one choice each; the first is chosen at first.
 */
public class CreditCardChooseLayout extends LinearLayout {

    private List<BoundCard> cards = new ArrayList<BoundCard>();
    private int selection;

    public CreditCardChooseLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public CreditCardChooseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setCards(List<BoundCard> cards) {
        this.cards = cards == null ? new ArrayList<BoundCard>() : cards;
        removeAllViews();
        for (int i = 0; i < this.cards.size(); i++) {
            final int index = i;
            BoundCard card = this.cards.get(i);
            RadioButton button = new RadioButton(getContext());
            button.setText(card.getBankName() + " " + card.getCardNumber());
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelection(index);
                }
            });
            addView(button);
        }
        setSelection(selection < this.cards.size() ? selection : 0);
    }

    public void setSelection(int index) {
        selection = index;
        for (int i = 0; i < getChildCount(); i++) {
            ((RadioButton) getChildAt(i)).setChecked(i == index);
        }
    }

    public int getSelection() {
        return selection;
    }

    /** The chosen card, or null when none is bound. */
    public BoundCard getSelectedCard() {
        return selection >= 0 && selection < cards.size() ? cards.get(selection) : null;
    }
}
