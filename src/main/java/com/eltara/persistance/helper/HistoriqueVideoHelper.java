/*
 * Declares the schema of the video history table and lets Android's SQLiteOpenHelper create it in
 * the database file rms.data. Its public constants give the table, column and type names that the
 * adapter uses for its values and queries. onCreate runs CREATE_BDD when the database is first
 * created. onUpgrade drops the table and rebuilds it when DATABASE_VERSION rises, so stored rows
 * are lost on upgrade.
 */
package com.eltara.persistance.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Ce classe implémente une table dans la base de données
 * 
 * Sur chaque champs de la table, des opérations de lecture ou d'écriture
 * peuvent être effectuées.
 * 
 */
public class HistoriqueVideoHelper extends SQLiteOpenHelper {

	/**
	 * Variables et constantes nécéssaires
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * Values for the type column; the adapter's getHistorique filters on TYPE_ZEROCENT.
	 */
	public static final String TYPE_ZEROCENT = "0-100";
	public static final String TYPE_CHRONO = "Chrono";
	public static final String TABLE_NAME = "table_video";
	public static final String COL_ID = "id";
	public static final String COL_TYPE = "type";
	public static final String COL_EDATE = "eDate";
	public static final String COL_EHEURE = "eHeure";
	public static final String COL_TITRE1 = "titre_1";
	public static final String COL_LINE1 = "line_1";
	public static final String COL_TITRE2 = "titre_2";
	public static final String COL_LINE2 = "line_2";

	public static final String COL_VIDEO = "video";
	public static final String COL_COM = "commentaire";
	/**
	 * id autoincrements, so ids of deleted rows are not reused; every other column is TEXT NOT
	 * NULL.
	 */
	public static final String CREATE_BDD = "CREATE TABLE " + TABLE_NAME + " ("
			+ COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COL_TYPE
			+ " TEXT NOT NULL, " + COL_EDATE + " TEXT NOT NULL, " + COL_EHEURE
			+ " TEXT NOT NULL, " + COL_TITRE1 + " TEXT NOT NULL, " + COL_LINE1
			+ " TEXT NOT NULL, " + COL_TITRE2 + " TEXT NOT NULL, " + COL_LINE2
			+ " TEXT NOT NULL, " + COL_VIDEO + " TEXT NOT NULL, " + COL_COM
			+ " TEXT NOT NULL);";

	public HistoriqueVideoHelper(Context context) {
		// A null cursor factory makes queries return the default cursor type.
		super(context, "rms.data", null, DATABASE_VERSION);
	}

	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_BDD);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE " + TABLE_NAME + ";");
		onCreate(db);

	}

}
