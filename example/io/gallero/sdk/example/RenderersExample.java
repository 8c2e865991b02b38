/*
 * Builds each listed renderer class through its three public constructors by reflection: with a
 * context; with a context and attributes; and with a context, attributes and style 0. For each
 * class it then prints the runtime registration matching it, with its native methods. It also
 * prints the activation signatures the type manager recorded for each of the three instances.
 */
package io.gallero.sdk.example;

import android.content.Context;
import android.util.AttributeSet;

import mono.android.Runtime;
import mono.android.TypeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ralriria.*;

/** The Xamarin.Android runtime's part (stand-ins in stubs/mono): it makes each renderer peer in its three forms. */
@RunWith(RobolectricTestRunner.class)
public class RenderersExample {

    @Test
    public void constructEachPeer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AttributeSet attrs = Robolectric.buildAttributeSet().build();
        // Each class must declare all three constructors publicly, or getConstructor throws
        // NoSuchMethodException and the test stops.
        Class<?>[] peers = {NativeProgressbarRenderer.class, NativeScrollViewRenderer.class, NativeWebViewRenderer.class,
                NormalWebViewRenderer.class, SeekControlRenderer.class, SlideMenuDroidRenderer.class,
                TabPageRenderer.class, TouchViewRenderer.class, VerticalProgressBarRenderer.class};
        for (Class<?> peer : peers) {
            Object[] views = {
                    peer.getConstructor(Context.class).newInstance(context),
                    peer.getConstructor(Context.class, AttributeSet.class).newInstance(context, attrs),
                    peer.getConstructor(Context.class, AttributeSet.class, int.class).newInstance(context, attrs, 0)};
            // Registrations are matched by exact class, so one recorded under a superclass is not
            // printed.
            for (Runtime.Registration registration : Runtime.getRegistrations()) {
                if (registration.javaClass == peer) {
                    System.out.println("registered " + peer.getSimpleName() + " -> " + registration.managedType);
                    for (Runtime.RegisteredMethod method : registration.methods) {
                        System.out.println("  native " + method.name + method.signature + " -> " + method.handler);
                    }
                }
            }
            // Activations are read per instance, once for each constructor form.
            for (Object view : views) {
                for (TypeManager.Activation activation : TypeManager.getActivations(view)) {
                    System.out.println("  activated (" + activation.signature + ")");
                }
            }
        }
    }
}
