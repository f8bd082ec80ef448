/*
 * Runs DataBackup against a Robolectric application and checks that three stored rows for the same
 * key collapse into two HitTable entries with summed counters.
 */
package com.alvelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataBackupTest {
	/** Stored reports merge by hour, type, aid and bf with summed counters; no rows give no document. */
	@Test
	public void mergesRowsByHourTypeAidAndBf() {
		DataBackup db = new DataBackup();
		db.open(RuntimeEnvironment.getApplication());
		assertEquals("", db.getDataList());
		db.insertData(new Object[] {"k", "n1", 1, 1, 0, "us", 1, 0, 0, 0});
		db.insertData(new Object[] {"k", "n2", 1, 1, 0, "cn", 0, 1, 1, 0});
		// Differs from the first row only in the fifth value, so it must stay a separate entry.
		db.insertData(new Object[] {"k", "n1", 1, 1, 1, "us", 0, 0, 0, 1});
		String xml = db.getDataList();
		db.close();
		// split with limit -1 keeps trailing empty pieces, so the piece count minus one is the
		// number of HitTable tags.
		assertEquals(2, xml.split("<HitTable>", -1).length - 1);
		// Rows one and two merge despite different n and country values: 1+0 requests, 0+1
		// impressions, 0+1 clicks.
		assertTrue(xml.contains("<Type>1</Type><Requests>1</Requests><Impressions>1</Impressions><Clicks>1</Clicks><Blanks>0"));
		assertTrue(xml.contains("<Type>1</Type><Requests>0</Requests><Impressions>0</Impressions><Clicks>0</Clicks><Blanks>1"));
	}
}
