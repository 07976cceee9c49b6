/*
 * Bundles one HttpRequest with one HttpResponse in two public final fields that only the
 * constructor sets.
 */
package app.holder;

import app.network.HttpRequest;
import app.core.HttpResponse;

public final class ServicePair {
    public final HttpRequest first;
    public final HttpResponse second;

    public ServicePair(HttpRequest first, HttpResponse second) {
        this.first = first;
        this.second = second;
    }
}
