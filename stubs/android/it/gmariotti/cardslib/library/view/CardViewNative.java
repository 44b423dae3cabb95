/*
 * Stand-in for the card library's card view, under the name the app shipped it with: a view in the
 * layouts that shows the card set with setCard, or with a(card) in place of the one it shows.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.a.b_2;

public class CardViewNative extends LinearLayout {
	private b_2 card;

	public CardViewNative(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOrientation(VERTICAL);
	}

	public void setCard(b_2 card) {
		this.card = card;
		this.removeAllViews();
		card.render(this);
	}

	public b_2 getCard() {
		return this.card;
	}

	public void a(b_2 card) {
		this.setCard(card);
	}
}
