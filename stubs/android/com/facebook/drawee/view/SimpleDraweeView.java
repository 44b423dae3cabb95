/*
 * Stand-in for the image library's image view, under the name the app shipped it with: shows the
 * image of the controller it is given.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.a.a.c_2;

public class SimpleDraweeView extends ImageView {
	private c_2 controller;

	public SimpleDraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setController(c_2 controller) {
		this.controller = controller;
		controller.show(this);
	}

	public c_2 getController() {
		return this.controller;
	}
}
