/*
 * Stores the user's websites as rows of id, name and url in one SQLite table and reads them back
 * as SiteInfo objects. A caller makes a helper, runs one operation and closes it. Each operation
 * opens the database through SQLiteOpenHelper when first needed. Full and single reads share one
 * private query that is ordered by id.
 */
package net.branonor.android.secureauthidp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the user's websites in the application's SQLite database.
 */
public final class DBHelper extends SQLiteOpenHelper
{
	private static final String DATABASE_NAME = "secureauth.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE = "sites";
	private static final String[] COLUMNS = { "id", "name", "url" };

	public DBHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// AUTOINCREMENT makes ids rise and never be reused, so ordering by id gives the order in
		// which the websites were added.
		db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, url TEXT NOT NULL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}

	/**
	 * Returns every website, in the order they were added.
	 */
	public List<SiteInfo> selectAll()
	{
		return select(null, null);
	}

	/**
	 * Returns the website with the given id, or null if there is none.
	 */
	public SiteInfo select(long id)
	{
		// The id is bound as a string. SQLite applies the INTEGER column's affinity in the
		// comparison, so select(5) still finds the row with id 5.
		List<SiteInfo> list = select("id = ?", new String[] { String.valueOf(id) });
		return list.isEmpty() ? null : list.get(0);
	}

	private List<SiteInfo> select(String selection, String[] selectionArgs)
	{
		List<SiteInfo> list = new ArrayList<SiteInfo>();
		// A null selection and null arguments match every row. The cursor's columns follow
		// COLUMNS, which the indexes 0, 1 and 2 below depend on.
		Cursor cursor = getReadableDatabase().query(TABLE, COLUMNS, selection, selectionArgs, null, null, "id");
		try {
			while (cursor.moveToNext())
				list.add(new SiteInfo(cursor.getLong(0), cursor.getString(1), cursor.getString(2)));
		} finally {
			// The cursor is closed even when reading a row throws.
			cursor.close();
		}
		return list;
	}

	public void insert(String name, String url)
	{
		getWritableDatabase().insert(TABLE, null, values(name, url));
	}

	public void update(SiteInfo siteInfo)
	{
		// Matches on the id alone. An id with no row changes nothing and raises no error.
		getWritableDatabase().update(TABLE, values(siteInfo.getName(), siteInfo.getUrl()), "id = ?",
				new String[] { String.valueOf(siteInfo.getId()) });
	}

	public void delete(SiteInfo siteInfo)
	{
		getWritableDatabase().delete(TABLE, "id = ?", new String[] { String.valueOf(siteInfo.getId()) });
	}

	private static ContentValues values(String name, String url)
	{
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("url", url);
		return values;
	}
}
