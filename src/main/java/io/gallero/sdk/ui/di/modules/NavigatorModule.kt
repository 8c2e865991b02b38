package io.gallero.sdk.ui.di.modules

import dagger.Module
import dagger.Provides
import io.gallero.sdk.ui.di.PerFragment
import io.gallero.sdk.ui.utils.navigator.Navigable
import io.gallero.sdk.ui.utils.navigator.Navigator

/**
 * Provides the navigator of the fragment the component is built for.
 */
@Module
class NavigatorModule(private val navigable: Navigable) {
    @Provides
    @PerFragment
    fun providesNavigator(): Navigator = navigable.getNavigator()
}
