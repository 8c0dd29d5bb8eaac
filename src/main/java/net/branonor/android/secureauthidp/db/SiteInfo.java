/*
 * Immutable value for one website row. DBHelper builds it from a query and takes it back for
 * update and delete by its id.
 */
package net.branonor.android.secureauthidp.db;

/**
 * A website saved by the user.
 */
public final class SiteInfo
{
	private final long id;
	private final String name;
	private final String url;

	public SiteInfo(long id, String name, String url)
	{
		this.id = id;
		this.name = name;
		this.url = url;
	}

	public long getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public String getUrl()
	{
		return url;
	}
}
