/*
 * Stand-in for the card library's card, under the shortened name the app shipped it with (no
 * registry serves it). A card is made with a Context, which subclasses read as v.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.ViewGroup;

public abstract class b_2 {
	protected final Context v;

	public b_2(Context context) {
		this.v = context;
	}

	/** Adds this card's views to the card view that shows it. */
	public abstract void render(ViewGroup container);
}
