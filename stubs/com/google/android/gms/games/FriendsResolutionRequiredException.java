// Stand-in for Play Games' failure of a friends-collection load before the player has granted
// friends-list access; its resolution is the friends-list consent screen.
package com.google.android.gms.games;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;

public class FriendsResolutionRequiredException extends ResolvableApiException {
    FriendsResolutionRequiredException(Status status) {
        super(status);
    }
}
