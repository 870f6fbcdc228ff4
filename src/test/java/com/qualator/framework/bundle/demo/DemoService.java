package com.qualator.framework.bundle.demo;

import com.qualator.framework.service.ILocalService;

/** A local service of the demo bundle. */
public class DemoService implements ILocalService {
}
