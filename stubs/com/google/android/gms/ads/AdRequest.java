/*
 * Only keywords and a location are kept; none of the SDK's other request options exist here.
 */
package com.google.android.gms.ads;

import android.location.Location;

import java.util.HashSet;
import java.util.Set;

/** Stand-in for the AdMob SDK's ad request: it only carries the targeting that was set. */
public final class AdRequest {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private final Set<String> keywords;
    private final Location location;

    private AdRequest(Builder builder) {
        keywords = builder.keywords;
        location = builder.location;
    }

    public Set<String> getKeywords() {
        return keywords;
    }

    public Location getLocation() {
        return location;
    }

    public static final class Builder {
        private final Set<String> keywords = new HashSet<String>();
        private Location location;

        public Builder addKeyword(String keyword) {
            keywords.add(keyword);
            return this;
        }

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
