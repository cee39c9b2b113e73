/*
 * Stores and reads video history rows in one SQLite table, using HistoriqueVideoHelper for the
 * table and column names. A caller must call open first. open builds the helper and keeps the
 * database handle in a field. insert, the two queries and delete all use that field, and close
 * releases it through the helper. insert maps its nine strings onto columns through ContentValues.
 * getOnBoard and getHistorique return cursors already moved to their first row.
 */
package com.eltara.persistance.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.eltara.persistance.helper.HistoriqueVideoHelper;

/**
 * 
 * Ce classe implémente une méthode de stockage des données vidéos dans une
 * table de la base de données ci dessous
 */

public class HistoriqueVideoAdapter {

	/**
	 * Variables et constantes nécéssaires
	 */

	private HistoriqueVideoHelper historiqueVideoHelper;
	/**
	 * Only open sets this, so insert, the queries and delete throw NullPointerException if called
	 * before open.
	 */
	private SQLiteDatabase dataBase;
	private Context context;

	/**
	 * Only keeps the context; no database is touched until open is called.
	 */
	public HistoriqueVideoAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Ouverture de la base de données
	 * 
	 * @return database
	 */
	public SQLiteDatabase open() {
		// Each call builds a new helper, and close acts on the one built last.
		historiqueVideoHelper = new HistoriqueVideoHelper(context);
		dataBase = historiqueVideoHelper.getReadableDatabase();
		return dataBase;
	}

	public void close() {
		historiqueVideoHelper.close();
	}

	public boolean updateTodo(int level, int priority) {

		return false;
	}

	/**
	 * 
	 * Insertion des données dans la table
	 * 
	 * @param typeChrono
	 * @param date
	 * @param heure
	 * @param titre_1
	 * @param ligne_1
	 * @param titre_2
	 * @param ligne_2
	 * @param pathVideo
	 * @param com
	 */
	public long insert(String typeChrono, String date, String heure,
			String titre_1, String ligne_1, String titre_2, String ligne_2,
			String pathVideo, String com) {

		// The nine arguments map one to one onto columns. The helper declares every column except
		// id NOT NULL, so any null argument breaks that constraint.
		ContentValues initialValues = createContentValues(typeChrono, date,
				heure, titre_1, ligne_1, titre_2, ligne_2, pathVideo, com);

		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, for example
		// on a NOT NULL violation.
		return dataBase.insert(HistoriqueVideoHelper.TABLE_NAME, null,
				initialValues);
	}

	/**
	 * 
	 * Création des données à stocker
	 * 
	 */
	private ContentValues createContentValues(String typeChrono, String date,
			String heure, String titre_1, String ligne_1, String titre_2,
			String ligne_2, String pathVideo, String com) {

		ContentValues values = new ContentValues();
		values.put(HistoriqueVideoHelper.COL_TYPE, typeChrono);
		values.put(HistoriqueVideoHelper.COL_EDATE, date);
		values.put(HistoriqueVideoHelper.COL_EHEURE, heure);
		values.put(HistoriqueVideoHelper.COL_TITRE1, titre_1);
		values.put(HistoriqueVideoHelper.COL_LINE1, ligne_1);
		values.put(HistoriqueVideoHelper.COL_TITRE2, titre_2);
		values.put(HistoriqueVideoHelper.COL_LINE2, ligne_2);

		values.put(HistoriqueVideoHelper.COL_VIDEO, pathVideo);
		values.put(HistoriqueVideoHelper.COL_COM, com);

		return values;
	}

	public Cursor getOnBoard() throws SQLException {
		// Distinct query over every column except the time, keeping rows whose video column is not
		// the text none. LIKE without wildcards acts as a case-insensitive match for ASCII, so
		// 'None' is also excluded.
		Cursor mCursor = dataBase.query(true,
				HistoriqueVideoHelper.TABLE_NAME, new String[] {
						HistoriqueVideoHelper.COL_ID,
						HistoriqueVideoHelper.COL_TYPE,
						HistoriqueVideoHelper.COL_EDATE,
						HistoriqueVideoHelper.COL_TITRE1,
						HistoriqueVideoHelper.COL_LINE1,
						HistoriqueVideoHelper.COL_TITRE2,
						HistoriqueVideoHelper.COL_LINE2,
						HistoriqueVideoHelper.COL_VIDEO,
						HistoriqueVideoHelper.COL_COM }, "video NOT LIKE 'none'",
						null, null, null, null, null);
		// Positions the cursor on its first row so callers can read it at once. On an empty result
		// moveToFirst returns false and the cursor has no current row.
		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	public Cursor getHistorique() throws SQLException {
		// Selects the date, time and both title and line pairs of rows whose type is
		// TYPE_ZEROCENT; the id is not returned. The condition is built only from that constant.
		Cursor mCursor = dataBase.query(true,
				HistoriqueVideoHelper.TABLE_NAME, new String[] {
						HistoriqueVideoHelper.COL_EDATE,
						HistoriqueVideoHelper.COL_EHEURE,
						HistoriqueVideoHelper.COL_TITRE1,
						HistoriqueVideoHelper.COL_LINE1,
						HistoriqueVideoHelper.COL_TITRE2,
						HistoriqueVideoHelper.COL_LINE2 }, "type LIKE '"
						+ HistoriqueVideoHelper.TYPE_ZEROCENT + "'", null, null,
						null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	public boolean isEmpty() throws SQLException {

		return false;
	}

	public int delete(long id) {
		// The id is bound as a string through the ? placeholder; the result is the count of rows
		// removed, 0 when no row has that id.
		return dataBase.delete(HistoriqueVideoHelper.TABLE_NAME,
				HistoriqueVideoHelper.COL_ID + "=?", new String[] { id + "" });

	}
}
