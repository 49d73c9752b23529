// Stand-in for Google Play services' Result (no registry serves it); not the real library.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
