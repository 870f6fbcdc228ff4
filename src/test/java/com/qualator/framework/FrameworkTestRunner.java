package com.qualator.framework;

import com.qualator.framework.service.ILocalService;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Gives each test class a sandbox of its own, so the framework's singletons start with that
 * class's application.
 * <p>
 * A bundle's classes come from its dex on a device; the JVM has no dex, so the bundle loader finds
 * them through its parent. On a device that parent is the boot loader, which has no app classes:
 * here the demo bundle and the service type stay with the parent alone, so both sides see the same
 * classes.
 */
public class FrameworkTestRunner extends RobolectricTestRunner {

    public FrameworkTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass(getTestClass().getName() + "$Sandbox")
                .doNotAcquirePackage("com.qualator.framework.bundle.demo")
                .doNotAcquireClass(ILocalService.class.getName())
                .build();
    }
}
