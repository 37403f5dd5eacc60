// Stand-in for the Hermes library's connection listener.
package xiaofei.library.hermes;

/**
 * Hears the connection to the other app's Hermes service come and go.
 */
public abstract class HermesListener {

    public abstract void onHermesConnected(Class<? extends HermesService> service);

    public void onHermesDisconnected(Class<? extends HermesService> service) {
    }
}
