/*
 * Marker type for plugin services: serializable and declaring no methods.
 */
package com.qualator.framework.service;

import com.qualator.framework.annotation.Export;

import java.io.Serializable;

@Export
public interface ILocalService extends Serializable {
}
