/*
 * Holds static, private framework state: a logger, a String-keyed map of ILocalService instances,
 * a String-keyed map of plain objects, and a lock object. The private constructor keeps the class
 * from being instantiated from outside.
 */
package com.qualator.framework;

import com.qualator.framework.annotation.Export;
import com.qualator.framework.runtime.Logger;
import com.qualator.framework.service.ILocalService;

import java.util.HashMap;
import java.util.Map;

/**
 * The main class of the framework, it represent the framework
 */
@Export
public class Framework {
    private static final Logger logger = Logger.getDefault();

    private static final Map<String, ILocalService> services = new HashMap<>();

    private static final Map<String, Object> objects = new HashMap<String, Object>();

    private static final Object lock = new Object();

    private Framework() {

    }
}
