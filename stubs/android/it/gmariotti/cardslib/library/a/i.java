/*
 * Stand-in for the card library's card header, under the shortened name the app shipped it with:
 * its layout, its title A, and a(View) to fill the inflated layout.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i {
	public String A;
	public final int layoutId;

	public i(Context context, int layoutId) {
		this.layoutId = layoutId;
	}

	public void a(View view) {
	}
}
