// Stand-in for the consent SDK's request parameters and their builder (a_2): c tags the user as
// under the age of consent, b sets the debug settings, a builds.
package e2;

public class d_2 {
    final e2.a_2 debugSettings;

    private d_2(e2.a_2 debugSettings) {
        this.debugSettings = debugSettings;
    }

    public static class a_2 {
        private e2.a_2 debugSettings;

        /** The stand-in's forms ask nothing of age, so the tag changes nothing here. */
        public a_2 c(boolean tagForUnderAgeOfConsent) {
            return this;
        }

        public a_2 b(e2.a_2 settings) {
            debugSettings = settings;
            return this;
        }

        public d_2 a() {
            return new d_2(debugSettings);
        }
    }
}
