/*
 * Runs HistoriqueVideoAdapter against a Robolectric application with four rows, two of type Chrono
 * and two of type 0-100, each pair holding one video path and one "none". It checks three things:
 * getOnBoard returns only the rows with a video, in insertion order, with the id in column 0;
 * getHistorique returns only the 0-100 rows, with the date in column 0; delete removes just the
 * given id, returning 1 and then 0.
 */
package com.eltara.persistance.adapter;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HistoriqueVideoAdapterTest {

	private long ligne(HistoriqueVideoAdapter h, String type, String date, String video) {
		// Only type, date and video vary between rows; the returned id is what column 0 of
		// getOnBoard is compared with.
		return h.insert(type, date, "12:00", "T1 ", "l1", "T2 ", "l2", video, "com");
	}

	@Test
	public void onBoardGardeLesVideosHistoriqueLes0a100EtDeleteUnSeulId() {
		HistoriqueVideoAdapter h = new HistoriqueVideoAdapter(RuntimeEnvironment.getApplication());
		h.open();
		long a = ligne(h, "Chrono", "01.01.24", "/a.3gp");
		ligne(h, "Chrono", "02.01.24", "none");
		long c = ligne(h, "0-100", "03.01.24", "/c.3gp");
		ligne(h, "0-100", "04.01.24", "none");

		// getOnBoard laisse de côté les lignes sans vidéo
		Cursor cur = h.getOnBoard();
		assertEquals(2, cur.getCount());
		assertEquals(a, cur.getLong(0));
		cur.moveToNext();
		assertEquals(c, cur.getLong(0));
		cur.close();

		// getHistorique ne rend que les 0-100, vidéo ou non
		cur = h.getHistorique();
		assertEquals(2, cur.getCount());
		assertEquals("03.01.24", cur.getString(0));
		cur.moveToNext();
		assertEquals("04.01.24", cur.getString(0));
		cur.close();

		// delete n'enlève que la ligne de cet id
		assertEquals(1, h.delete(a));
		assertEquals(0, h.delete(a));
		cur = h.getOnBoard();
		assertEquals(1, cur.getCount());
		assertEquals(c, cur.getLong(0));
		cur.close();
		cur = h.getHistorique();
		assertEquals(2, cur.getCount());
		cur.close();
		h.close();
	}

}
