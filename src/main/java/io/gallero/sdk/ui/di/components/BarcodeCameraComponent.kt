/*
 * Dagger component, scoped per fragment, that joins SDKUIComponent's bindings with NavigatorModule
 * to inject a BarcodeCameraFragment.
 */
package io.gallero.sdk.ui.di.components

import dagger.Component
import io.gallero.sdk.ui.di.PerFragment
import io.gallero.sdk.ui.di.modules.NavigatorModule
import io.gallero.sdk.ui.view.barcode.BarcodeCameraFragment

@PerFragment
@Component(
    dependencies = [(SDKUIComponent::class)],
    modules = [(NavigatorModule::class)]
)
interface BarcodeCameraComponent {
    fun inject(fragment: BarcodeCameraFragment)
}
