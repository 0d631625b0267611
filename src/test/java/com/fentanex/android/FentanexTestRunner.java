package com.fentanex.android;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner whose sandbox takes org.apache.http from the app's httpclient 4.5 jars:
 * android-all holds a few old classes of that package, which would break HttpClient's TLS.
 */
public class FentanexTestRunner extends RobolectricTestRunner {

	public FentanexTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Leaving the package unacquired makes the sandbox load org.apache.http from the test
		// classpath instead of android-all, so only the 4.5 classes are used.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http").build();
	}
}
