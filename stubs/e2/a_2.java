// Stand-in for the consent SDK's debug settings and their builder (a_3): c sets the debug
// geography (1 is inside the EEA), a adds a test device, b builds.
package e2;

import android.content.Context;

public class a_2 {
    final int debugGeography;

    private a_2(int debugGeography) {
        this.debugGeography = debugGeography;
    }

    public static class a_3 {
        private int debugGeography;

        public a_3(Context context) {
        }

        public a_3 c(int geography) {
            debugGeography = geography;
            return this;
        }

        /** Only the real service tells test devices apart; here every device is one. */
        public a_3 a(String testDeviceHashedId) {
            return this;
        }

        public a_2 b() {
            return new a_2(debugGeography);
        }
    }
}
