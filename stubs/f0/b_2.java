// Stand-in for the consent SDK's access to the default shared preferences, where the IABTCF values
// are stored.
package f0;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class b_2 {
    public static SharedPreferences a(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
