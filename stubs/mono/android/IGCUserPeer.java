package mono.android;

/**
 * Stand-in for the Mono runtime's IGCUserPeer, which is the host's and not part of this project:
 * the reference hooks that every Java peer of a managed object implements.
 */
public interface IGCUserPeer {

    void monodroidAddReference(Object obj);

    void monodroidClearReferences();
}
