/*
 * Toggles favorites from the details panel and checks that the favorites list keeps the order they
 * were added. It then checks that removing one, restarting the activity and clearing all show up
 * in that list.
 */
package com.cyvirix.explorer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

/** Favorites are toggled from the panel, listed, cleared, and kept across restarts. */
public class FavoritesTest extends ExplorerTest {

    @Test
    public void toggleListClearAndKeepFavorites() throws Exception {
        File a = write(new File(root, "a.txt"), "a");
        File b = write(new File(root, "b.txt"), "b");
        start(root);

        press(a);
        click(R.id.drawer_favorite);
        press(b);
        click(R.id.drawer_favorite);
        menu(R.id.favorites);
        assertEquals(Arrays.asList("Favorites", a, b), items());

        // Toggling again removes the file.
        press(a);
        click(R.id.drawer_favorite);
        assertEquals(Arrays.asList("Favorites", b), items());

        // A new activity built without start still lists b, so favorites are stored.
        controller.pause().stop().destroy();
        activity = Robolectric.buildActivity(FilesActivity.class).setup().get();
        settle();
        menu(R.id.favorites);
        assertEquals(Arrays.asList("Favorites", b), items());

        // Clearing leaves just the title row.
        menu(R.id.clear_favorites);
        assertEquals(Collections.singletonList("Favorites"), items());
    }
}
