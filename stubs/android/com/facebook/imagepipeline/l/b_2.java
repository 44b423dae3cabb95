/*
 * Stand-in for the image library's image request builder, under the shortened name the app shipped
 * it with: a request for a drawable resource or for the image at a URI; a() builds it.
 */
package com.facebook.imagepipeline.l;

import android.net.Uri;

public final class b_2 {
	public final int resourceId;
	public final Uri uri;

	private b_2(int resourceId, Uri uri) {
		this.resourceId = resourceId;
		this.uri = uri;
	}

	public static b_2 a(int resourceId) {
		return new b_2(resourceId, null);
	}

	public static b_2 a(Uri uri) {
		return new b_2(0, uri);
	}

	public b_2 a() {
		return this;
	}
}
