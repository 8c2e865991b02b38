/*
 * Checks the Java peer classes of the app's custom renderers through the recording mono.android
 * Runtime and TypeManager. Each of the nine peers in PEERS is built with each of its three view
 * constructors. Each construction must record exactly one activation, carrying the peer's managed
 * type name, the constructor's parameter types as managed names, and the same arguments. Each
 * class must also hold exactly one registration, whose method list rebuilds its __md_methods
 * string. A second test requires that anonymous subclasses record no activation.
 */
package ralriria;

import static org.junit.Assert.*;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mono.android.IGCUserPeer;
import mono.android.Runtime;
import mono.android.TypeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RenderersTest {

    private static final List<Class<? extends IGCUserPeer>> PEERS = Arrays.asList(
            NativeProgressbarRenderer.class, NativeScrollViewRenderer.class, NativeWebViewRenderer.class,
            NormalWebViewRenderer.class, SeekControlRenderer.class, SlideMenuDroidRenderer.class,
            TabPageRenderer.class, TouchViewRenderer.class, VerticalProgressBarRenderer.class);

    private static final String CONTEXT = "Android.Content.Context, Mono.Android";
    private static final String ATTRS = CONTEXT + ":Android.Util.IAttributeSet, Mono.Android";
    private static final String ATTRS_STYLE = ATTRS + ":System.Int32, mscorlib";

    private final Context context = RuntimeEnvironment.getApplication();
    private final AttributeSet attrs = Robolectric.buildAttributeSet().build();

    @Test
    public void eachPeerRegistersOnceAndActivatesInEachForm() throws Exception {
        // The three rows are the argument lists for the (Context), (Context, AttributeSet) and
        // (Context, AttributeSet, int) constructors, kept index-aligned with signatures and with
        // the Class arrays built below; the int row passes 0 boxed as an Integer, and
        // assertArrayEquals compares it with the recorded arguments by equals.
        Object[][] forms = {{context}, {context, attrs}, {context, attrs, 0}};
        String[] signatures = {CONTEXT, ATTRS, ATTRS_STYLE};
        for (Class<? extends IGCUserPeer> peer : PEERS) {
            // For NormalWebViewRenderer this gives
            // "OnePokerMongolia.Droid.CustomRenderer.NormalWebViewRenderer,
            // OnePokerMongolia.Android", the type name followed by its assembly.
            String managedType = "OnePokerMongolia.Droid.CustomRenderer." + peer.getSimpleName()
                    + ", OnePokerMongolia.Android";
            for (int form = 0; form < forms.length; form++) {
                Class<?>[] types = form == 0 ? new Class<?>[]{Context.class}
                        : form == 1 ? new Class<?>[]{Context.class, AttributeSet.class}
                        : new Class<?>[]{Context.class, AttributeSet.class, int.class};
                // getConstructor finds only public constructors, so every peer must declare all
                // three forms as public, or the test throws NoSuchMethodException.
                IGCUserPeer view = peer.getConstructor(types).newInstance(forms[form]);
                List<TypeManager.Activation> activations = TypeManager.getActivations(view);
                // The peer's simple name is the failure message, so a count other than one names
                // the failing class.
                assertEquals(peer.getSimpleName(), 1, activations.size());
                assertEquals(managedType, activations.get(0).managedType);
                assertEquals(signatures[form], activations.get(0).signature);
                assertArrayEquals(forms[form], activations.get(0).arguments);
            }

            // Runtime keeps one global list across all tests, so entries are filtered by class;
            // even after three constructions, exactly one registration may exist for the peer.
            List<Runtime.Registration> registrations = new ArrayList<>();
            for (Runtime.Registration registration : Runtime.getRegistrations()) {
                if (registration.javaClass == peer) {
                    registrations.add(registration);
                }
            }
            assertEquals(1, registrations.size());
            assertEquals(managedType, registrations.get(0).managedType);
            List<String> methods = new ArrayList<>();
            for (Runtime.RegisteredMethod method : registrations.get(0).methods) {
                methods.add(method.name + ":" + method.signature + ":" + method.handler + "\n");
            }
            // Rejoining each entry as name:signature:handler plus a newline must rebuild the
            // static __md_methods string exactly. That string must therefore end every entry, the
            // last included, with a newline and hold no blank lines, because register skips empty
            // entries.
            assertEquals(peer.getField("__md_methods").get(null), String.join("", methods));
        }
    }

    @Test
    public void subclassesAreNotActivatedAsTheirParent() {
        // Each anonymous subclass calls one of the three constructor forms; the test requires that
        // only the exact peer class triggers activation, so none of these may record one.
        List<IGCUserPeer> subclasses = Arrays.asList(
                new NativeProgressbarRenderer(context) {}, new NativeScrollViewRenderer(context) {},
                new NativeWebViewRenderer(context) {}, new NormalWebViewRenderer(context, attrs) {},
                new SeekControlRenderer(context, attrs) {}, new SlideMenuDroidRenderer(context, attrs) {},
                new TabPageRenderer(context, attrs, 0) {}, new TouchViewRenderer(context, attrs, 0) {},
                new VerticalProgressBarRenderer(context, attrs, 0) {});
        for (IGCUserPeer subclass : subclasses) {
            assertTrue(TypeManager.getActivations(subclass).isEmpty());
        }
    }
}
