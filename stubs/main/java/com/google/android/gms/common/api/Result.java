// Stand-in for Google Play services' call result.
package com.google.android.gms.common.api;

public interface Result {
}
