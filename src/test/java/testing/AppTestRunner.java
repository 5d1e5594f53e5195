/*
 * Runs tests with Robolectric but leaves classes of the deliveryservice package to the ordinary
 * class loader. Every sandbox therefore sees one copy of those classes and their static state,
 * including the running server.
 */
package testing;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/** Robolectric, sharing one delivery-service stand-in between all sandboxes of the run. */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("deliveryservice.").build();
    }
}
