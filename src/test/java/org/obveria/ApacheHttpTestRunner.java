package org.obveria;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner whose sandbox takes all of org.apache.http from the classpath (httpclient
 * 4.5): the framework jar holds its own old org.apache.http.conn.ssl, which breaks the app's
 * DefaultHttpClient on https (NewUserRegistrationTask) when the two are mixed. The app's start
 * (AppStart) and every test run under it, so the whole app runs in this one set-up. The class entry
 * (already covered by the package) keeps this sandbox apart from the default one, since Robolectric
 * compares configurations without their packages.
 */
public class ApacheHttpTestRunner extends RobolectricTestRunner {

    public ApacheHttpTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Builds on the default configuration, so everything else stays instrumented as before.
        // Only the two org.apache.http entries are added on top.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory").build();
    }
}
