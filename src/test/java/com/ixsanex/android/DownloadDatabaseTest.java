/*
 * Saves ranges for two URLs out of thread order, closes the store and updates one row. It then
 * checks that reads come back sorted by thread_id with the new complete_size, and that delete
 * removes only its own URL's rows.
 */
package com.ixsanex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadDatabaseTest {

	@Test
	public void keepsEachUrlsRangesInThreadOrderAcrossClose() {
		DownloadDatabase store = new DownloadDatabase(RuntimeEnvironment.getApplication());
		store.saveSegments(Arrays.asList(new DownloadSegment(1, 50, 99, 0, "a"),
				new DownloadSegment(0, 0, 49, 0, "a"), new DownloadSegment(0, 0, 9, 0, "b")));
		// The update after close checks that each method opens the database again on its own.
		store.close();
		store.updateSegment(1, 20, "a");

		List<DownloadSegment> a = store.getSegments("a");
		assertEquals(2, a.size());
		assertEquals(0, a.get(0).getCompleteSize());
		// Thread 1 was saved first but comes back second, because getSegments orders by thread_id.
		assertEquals(50, a.get(1).getStartPos());
		assertEquals(99, a.get(1).getEndPos());
		assertEquals(20, a.get(1).getCompleteSize());

		store.delete("a");
		assertTrue(store.getSegments("a").isEmpty());
		assertEquals(1, store.getSegments("b").size());
	}
}
