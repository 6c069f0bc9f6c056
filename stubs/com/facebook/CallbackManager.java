// Stand-in for the Facebook SDK's CallbackManager: the screen hands its activity results on to
// it. The stand-in sign-in (LoginManager) completes without opening another screen, so no result
// belongs to it.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /**
     * @return whether the result belonged to a Facebook screen
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
