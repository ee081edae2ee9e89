// Stand-in for Google Play services' PendingResult: a result that will come to a callback.
package com.google.android.gms.common.api;

public interface PendingResult<R>
{
	void setResultCallback(ResultCallback<R> callback);
}
