// Stand-in for Google Play services' GoogleApiClient: only carries the Context; there is nothing to connect to.
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient
{
	private final Context context;

	GoogleApiClient(Context context)
	{
		this.context = context;
	}

	// Nothing to do, here and in disconnect(): the Places stand-in calls the web service itself.
	public void connect()
	{
	}

	public void disconnect()
	{
	}

	public Context getContext()
	{
		return context;
	}

	public static final class Builder
	{
		private final Context context;

		public Builder(Context context)
		{
			this.context = context;
		}

		public Builder addApi(Api api)
		{
			return this;
		}

		public Builder useDefaultAccount()
		{
			return this;
		}

		public GoogleApiClient build()
		{
			return new GoogleApiClient(context);
		}
	}
}
