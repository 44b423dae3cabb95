/*
 * Base for the forum screen tests. Before each test it starts a ForumServer on the port of
 * settings.ForumAddress, serving a copy of stubs/forum/forum.txt written under target/forum, and
 * it stops the server after the test. Subclasses restart the server with one piece of text
 * replaced to change what the forum reports. The helpers drive the main looper and read cards
 * through their header title and row views.
 */
package com.wellaren.forum.account;

import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bhim.app.guide.R;
import com.wellaren.context.ApplicationContext;

import forum.ForumServer;

import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Runs the forum stand-in at the settings' address for each test, with helpers to read the cards. */
public abstract class ForumTest {
	protected ApplicationContext app;
	protected ForumServer forum;

	@Before
	public void startForum() throws IOException {
		this.app = (ApplicationContext) RuntimeEnvironment.getApplication();
		this.startForum("", "");
	}

	@After
	public void stopForum() {
		this.forum.stop();
	}

	/** (Re)starts the stand-in on the forum data with one text replaced. */
	protected void startForum(String text, String replacement) throws IOException {
		// The old server is stopped first, so the new one can bind the same port.
		if(this.forum != null) {
			this.forum.stop();
		}
		Path dir = Files.createDirectories(Path.of("target/forum"));
		Files.copy(Path.of("stubs/forum/avatar.png"), dir.resolve("avatar.png"), REPLACE_EXISTING);
		// replace changes every occurrence of the text in the copied data.
		Files.writeString(dir.resolve("forum.txt"), Files.readString(Path.of("stubs/forum/forum.txt")).replace(text, replacement));
		this.forum = ForumServer.start(dir.resolve("forum.txt"), URI.create(this.app.settingsManager.settings.ForumAddress).getPort());
	}

	/** Runs the main thread's work until the condition holds, as the background tasks end. */
	protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// Up to 500 rounds of 10 ms each, about five seconds. Each round runs the posted
		// main-thread work, so results the background tasks have posted get delivered, and then
		// sleeps to let the background thread progress. The final assert reports a timeout.
		for(int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if(condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	protected static String title(CardViewNative card) {
		return ((TextView) card.findViewById(R.id.card_header_title)).getText().toString();
	}

	/** The labels of the card's rows, each "label" or "label=value". */
	protected static List<String> rows(CardViewNative card) {
		List<String> rows = new ArrayList<>();
		// Child 0 is the card header, so rows start at index 1; clickRow adds the same offset.
		for(int i = 1; i < card.getChildCount(); i++) {
			View row = card.getChildAt(i);
			String value = ((TextView) row.findViewById(R.id.row_value)).getText().toString();
			rows.add(((TextView) row.findViewById(R.id.row_label)).getText() + (value.isEmpty() ? "" : "=" + value));
		}
		return rows;
	}

	protected static void clickRow(CardViewNative card, int index) {
		assertTrue(card.getChildAt(index + 1).performClick());
	}
}
