// Stand-in for Google Play services (com.google.android.gms.common.api): a PendingResult whose result
// may already be there (isDone) and can then be read with get().
package com.google.android.gms.common.api;

public interface OptionalPendingResult<R> extends PendingResult<R> {

    boolean isDone();

    R get();
}
