/*
 * Stand-in for the image library's controller builder and controller, under the shortened name the
 * app shipped it with: a(request) sets the image, c() builds the controller that an image view
 * shows. A drawable resource shows at once; the image at a URI is loaded off the main thread.
 */
package com.facebook.drawee.a.a;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.imagepipeline.l.b_2;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public final class c_2 {
	private b_2 request;

	public c_2 a(b_2 request) {
		this.request = request;
		return this;
	}

	/** A builder setting that the stand-in has no use for. */
	public c_2 a(boolean enabled) {
		return this;
	}

	/** The view's old controller; the stand-in builds a new one each time. */
	public c_2 a(c_2 oldController) {
		return this;
	}

	public c_2 c() {
		return this;
	}

	/** Shows this controller's image in the view. */
	public void show(ImageView view) {
		if(this.request.uri == null) {
			view.setImageResource(this.request.resourceId);
			return;
		}

		Handler mainThread = new Handler(Looper.getMainLooper());
		// Each call starts a new thread that fetches and decodes the whole image again, with none
		// of the memory or disk caching that Fresco's image pipeline does.
		new Thread(() -> {
			try(InputStream in = new URL(this.request.uri.toString()).openStream()) {
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				mainThread.post(() -> view.setImageBitmap(bitmap));
			}
			catch(IOException e) {
				Log.w("c_2", "Could not load " + this.request.uri, e);
			}
		}).start();
	}
}
