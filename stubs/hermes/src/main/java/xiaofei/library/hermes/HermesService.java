// Stand-in for the Hermes library's service: what an app serves its registered classes through.
package xiaofei.library.hermes;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * The service another app binds to reach the classes this app registered with Hermes.
 */
public abstract class HermesService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // An empty binder in this stub; the library's binder carries the calls.
        return new Binder();
    }

    public static class HermesService0 extends HermesService {
    }
}
