/*
 * Stand-in for the card library's card with a list, under the shortened name the app shipped it
 * with: w() builds the header from a(), the set-up from b() and the rows from c(); each row shows in
 * a view of layout d() filled by a(row, view), and a tap on it calls the row's listener.
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {
	private i header;
	private List<c_2> rows;

	public a_2(Context context) {
		super(context);
	}

	public void w() {
		this.header = this.a();
		this.b();
		this.rows = this.c();
	}

	protected abstract i a();

	protected abstract void b();

	protected abstract List<c_2> c();

	public abstract int d();

	public abstract View a(c_2 row, View view);

	/** A card setting that the stand-in has no use for. */
	public void a(boolean enabled) {
	}

	@Override
	public void render(ViewGroup container) {
		LayoutInflater inflater = LayoutInflater.from(this.v);
		View headerView = inflater.inflate(this.header.layoutId, container, false);
		this.header.a(headerView);
		container.addView(headerView);
		for(c_2 row : this.rows) {
			View rowView = this.a(row, inflater.inflate(this.d(), container, false));
			rowView.setOnClickListener(view -> row.getOnItemClickListener().a(row));
			container.addView(rowView);
		}
	}

	/** A row of the list. */
	public interface c_2 {
		d_2 getOnItemClickListener();
	}

	/** Called with the row that was tapped. */
	public interface d_2 {
		void a(c_2 row);
	}

	/** A row of the given card; a(listener) sets what a tap on it does. */
	public static class a_3 implements c_2 {
		private d_2 listener = row -> {
		};

		public a_3(b_2 card) {
		}

		public void a(d_2 listener) {
			this.listener = listener;
		}

		@Override
		public d_2 getOnItemClickListener() {
			return this.listener;
		}
	}
}
