// Stand-in for Google Play services sign-in: play services are not served and sign-in is an outside service.
// Marks an API with its options type for GoogleApiClient.Builder.addApi.
package com.google.android.gms.common.api;

public class Api<O> {
}
