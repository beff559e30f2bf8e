/*
 * Tests the storage rules in Shared and LocalStorage. The uid lives both in preferences and in a
 * local file that only keeps the first non-empty uid, so clearing preferences falls back to the
 * file. Links are stored as JSON text, and unreadable text reads back as null. LocalStorage
 * appends each write to its file, and delete removes the file.
 */
package com.prilaria.chain.vid50028.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void uidFallsBackToFileAndRemoveClearsBoth() {
        // The first uid also goes to the file; the second replaces only the preferences value,
        // which is why "u1" comes back after clear.
        Shared.setUid(context, "u1");
        Shared.setUid(context, "u2");
        assertEquals("u2", Shared.getUid(context));
        // the file keeps the first uid; it serves once preferences are cleared
        Shared.clear(context);
        assertEquals("u1", Shared.getUid(context));

        Shared.setUid(context, "u3");
        Shared.removeUid(context);
        // removeUid clears both copies: the uid reads as empty and the file is gone.
        assertEquals("", Shared.getUid(context));
        assertFalse(new LocalStorage().isExistLocalFile(context));
        // an empty uid leaves an empty file, which counts as no uid
        Shared.setUid(context, "");
        Shared.setUid(context, "u4");
        assertEquals("u4", new LocalStorage().input(context));
    }

    @Test
    public void linksRoundTripAndInvalidText() throws Exception {
        // Before any links are stored, getLinks returns null.
        assertNull(Shared.getLinks(context));
        Shared.setLinks(context, new JSONObject("{\"top\":\"http://h/top\"}"));
        assertEquals("http://h/top", Shared.getLinks(context).getString("top"));
        Shared.setString(context, "{not json", Shared.LINKS);
        // Text that is not valid JSON under LINKS also reads back as null, not as an error.
        assertNull(Shared.getLinks(context));
        // A string key that was never set reads as an empty string.
        assertEquals("", Shared.getString(context, Shared.PWA_URL));
    }

    @Test
    public void localStorageAppendsAndDeletes() {
        LocalStorage storage = new LocalStorage();
        assertEquals("", storage.input(context));
        // Each output call appends to the file, so two writes read back joined in order as "ab"
        // followed by あ.
        assertTrue(storage.output(context, "ab"));
        assertTrue(storage.output(context, "\u3042"));
        assertTrue(storage.isExistLocalFile(context));
        assertEquals("ab\u3042", storage.input(context));
        storage.delete(context);
        assertFalse(storage.isExistLocalFile(context));
        assertEquals("", storage.input(context));
    }
}
