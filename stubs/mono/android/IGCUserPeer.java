/*
 * Stand-in for the Xamarin.Android runtime's IGCUserPeer: the interface of the Java peers whose managed
 * objects' garbage collector keeps or lets go of the Java objects the peer references.
 */
package mono.android;

public interface IGCUserPeer {

    void monodroidAddReference(Object obj);

    void monodroidClearReferences();
}
